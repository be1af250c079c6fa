/*
 * Checks collections for items and writes their contents to the log through LogUtils.
 */
package com.kj99.core.utilsnew;

import cn.solritec.core.utils.LogUtils;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtils {


	public static boolean collectionNoItem(Collection coll) {
		return coll == null || coll.size() <= 0;
	}

	/**
	 * A null or empty collection gets a single line with the title. Otherwise each element's
	 * toString goes on its own line between start and end markers.
	 */
	public static void printCollection(String title, Collection coll) {
		if (coll == null) {
			log(title + "[null]");
			return;
		}
		if (coll.size() <= 0) {
			log(title + "[]");
			return;
		}

		Iterator it = coll.iterator();
		log("------[" + title + "]start--------->");
		while (it.hasNext()) {
			log(it.next().toString());
		}
		log("------[" + title + "]end--------->");

	}
   	public static void log(String msg) {
   		LogUtils.logInfo(msg);		
	}

}
