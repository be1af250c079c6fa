/*
 * Serializable base for beans, giving subclasses logging helpers that send text and exceptions to
 * LogUtils; isNull logs whether a value is null.
 */
package com.kj99.core.bean;

import cn.solritec.core.utils.LogUtils;

import java.io.Serializable;

public class BaseBean  implements Serializable{
	public void log(String msg){
		LogUtils.logInfo(msg);
	}
	
	public void log(Object msg){
		log(String.valueOf(msg));
	}
	
	public void isNull(String msg,Object obj){
		log(msg+"==null:"+(obj==null));
	}
	
	public void exception(Exception e){
		LogUtils.logThrowable(e);
	}
}
