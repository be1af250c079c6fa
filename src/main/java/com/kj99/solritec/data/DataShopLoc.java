/*
 * Loads the shop locations inside a map rectangle by handing a DbShopLoc query to the shared
 * AsyncData path. The resulting list reaches the caller through the DBCallBack.
 */
package com.kj99.solritec.data;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.kj99.solritec.db.DbShopLoc;
import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.database.callback.DBDeal;

public class DataShopLoc extends DataBase {
	
	public static void getShopLocs(final Context context,final GeoPoint startPoint,final GeoPoint endPoint,DBCallBack callBack){
		deal(0, callBack, new DBDeal() {
			
			@Override
			public Object deal(Object o) {
				// A new DbShopLoc, and with it a new helper, is built from the captured context on
				// every request.
				DbShopLoc dbShopLoc = new DbShopLoc(context);
				return dbShopLoc.getShopLocs(startPoint, endPoint);
			}
		});
	}

}
