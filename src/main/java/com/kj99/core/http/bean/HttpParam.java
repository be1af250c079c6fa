/*
 * Collects request parameters as index-aligned key and value lists, keeping insertion order and
 * duplicate keys. It can render them as a GET query string, and isMultipart reports whether they
 * should be sent as multipart. Values keep their Java type until paramForGet turns each into text,
 * so getValue returns numbers, booleans or File objects as they were added.
 */
package com.kj99.core.http.bean;

import cn.solritec.core.utils.StrUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpParam {
	
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<Object> mValues = new ArrayList<Object>();
	/**
	 * Set by the constructor or by adding a File; nothing resets it to false.
	 */
	private boolean isMultipart = false;
	
	public HttpParam() {
		
	}	
	
	public HttpParam(boolean isMultipart){
		this.isMultipart = isMultipart;
	}
	
	/**
	 * 添加参数
	 * key/value都不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, String value){
		// Unlike the other overloads, a blank String value is skipped along with its key.
		if(StrUtils.isNotBlank(key) && StrUtils.isNotBlank(value)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key/value都不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, URLEncoderStr value){
		// value itself must be non-null, since getStr() is called on it before any check.
		if(StrUtils.isNotBlank(key) && value.getStr() != null){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, int value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, long value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, boolean value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, double value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, char value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * 添加参数
	 * key不能为null
	 * @param key
	 * @param value
	 */
	public void add(String key, float value){
		if(StrUtils.isNotBlank(key)){
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, File value){
		// Adding one file switches the whole parameter set to multipart.
		if(StrUtils.isNotBlank(key) && value != null){
			isMultipart = true;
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
	
	public Object getValue(String key){
		// With duplicate keys, indexOf returns the first match.
		int i = mKeys.indexOf(key);
		return i >=0 && i < mKeys.size()?mValues.get(i):null;
	}
	
	public Object getValue(int location){
		return location >= 0 && location < mKeys.size()?mValues.get(location):null;
	}
	
	public String paramForGet(){
		if(mKeys != null && mKeys.size() > 0){
			StringBuilder query = new StringBuilder();
			boolean first = true;
			// For add("q","a b") then add("n",2) the result is "?q=a+b&n=2"; with no parameters it
			// is an empty string, not "?".
			query.append("?");
			for(int i = 0; i < this.size(); i++){
				if(first){
					first = false;
				}else{
					query.append("&");
				}
				String key = getKey(i);
				Object value = getValue(i);
				String valueClass = value.getClass().getName();
				String valueStr = "";
				// Class names are compared exactly: Strings are URL-encoded, URLEncoderStr text
				// goes in exactly as getStr() returns it, and every other value goes through
				// String.valueOf.
				if(String.class.getName().equals(valueClass)){
					valueStr = URLEncoder.encode((String)value);
				}else if(URLEncoderStr.class.getName().equals(valueClass)){
					valueStr = ((URLEncoderStr)value).getStr();
				}else {
					valueStr = String.valueOf(value);
				}
				if(StrUtils.isNotBlank(key) && StrUtils.isNotBlank(valueStr)){
					query.append(key+"="+valueStr);
				}
			}
			return query.toString();
		}
		return "";
	}

	public boolean isMultipart(){
		return isMultipart;
	}
}
