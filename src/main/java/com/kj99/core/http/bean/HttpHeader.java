/*
 * Stores request header pairs in two parallel lists that add and clear keep index-aligned; a
 * repeated name is stored again, not replaced.
 */
package com.kj99.core.http.bean;

import cn.solritec.core.utils.StrUtils;

import java.util.ArrayList;

/**
 * 请求头
 */
public class HttpHeader {
	
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();
	
	/**
	 * 添加请求头
	 * key/value都不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, String value){
		// A blank key or null value is dropped silently, but an empty value is accepted.
		if(StrUtils.isNotBlank(key) && value != null){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public int size(){
		return mKeys.size();
	}
	
	public String getKey(int location){
		return location >= 0 && location < mKeys.size()?mKeys.get(location):"";
	}
	
	public String getValue(int location){
		return location >= 0 && location < mKeys.size()?mValues.get(location):"";
	}
	
	public void clear(){
		mKeys.clear();
		mValues.clear();
	}
}
