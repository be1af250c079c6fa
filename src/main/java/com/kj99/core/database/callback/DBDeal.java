/*
 * One unit of database work returning any result; AsyncData passes null.
 */
package com.kj99.core.database.callback;

public interface DBDeal {
	
	public Object deal(Object param);

}
