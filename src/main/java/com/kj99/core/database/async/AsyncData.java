/*
 * Runs a DBDeal on a new thread with a null argument, then passes its result and taskFlag to
 * dbTaskFinish on that same thread.
 */
package com.kj99.core.database.async;

import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.database.callback.DBDeal;

public class AsyncData {
	
	public static void deal(final int taskFlag,final DBCallBack callBack,final DBDeal deal){
		new Thread(){

			public void run() {
					Object obj = deal.deal(null);
					if (callBack != null)
						callBack.dbTaskFinish(taskFlag, obj);
			}
			
		}.start();
	}

}
