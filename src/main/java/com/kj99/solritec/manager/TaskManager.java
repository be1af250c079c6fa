/*
 * Hands out task ids from one static counter, so the first call gives 1, then 2, 3 and so on.
 */
package com.kj99.solritec.manager;

/**
 * taskId管理人员
 */
public class TaskManager {
	//任务id
	private static int taskId=0;
	
	/**
	 * 获取任务id，每次调用递增
	 */
	public static int getTaskId(){
		return ++taskId;
	}
}
