package com.kj99.core.utilsnew;

import cn.solritec.core.utils.LogUtils;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtils {


	/**
	 * True for both null and empty, so callers need no separate null check.
	 */
	public static boolean collectionNoItem(Collection c) {
		return c == null || c.size() <= 0;
	}

	public static void printCollection(String title, Collection dao) {
		if (dao == null) {
			log(title + "[null]");
			return;
		}
		if (dao.size() <= 0) {
			log(title + "[]");
			return;
		}

		// Each element's toString is logged on its own line, so elements must not be null.
		Iterator it4 = dao.iterator();
		log("------[" + title + "]start--------->");
		while (it4.hasNext()) {
			log(it4.next().toString());
		}
		log("------[" + title + "]end--------->");

	}
   	public static void log(String format) {
   		LogUtils.logInfo(format);		
	}

}
