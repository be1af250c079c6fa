/*
 * Gives data classes one entry point that hands a request code, callback and DBDeal to AsyncData.
 */
package com.kj99.solritec.data;

import com.kj99.core.database.async.AsyncData;
import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.database.callback.DBDeal;

public class DataBase {

	public static void deal(int what, DBCallBack callBack, DBDeal dbDeal) {
		AsyncData.deal(what, callBack, dbDeal);
	}
}
