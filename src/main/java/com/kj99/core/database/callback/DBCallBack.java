/*
 * Receives a task type and a result object; AsyncData calls only dbTaskFinish.
 */
package com.kj99.core.database.callback;

public interface DBCallBack {
	
	public void onDbCallBack(int dbTaskType,Object result);
	public void dbTaskFinish(int dbTaskType,Object result);

}
