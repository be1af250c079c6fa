/*
 * Carries one request and its outcome through the HTTP layer. The caller fills in url, method,
 * parameters, headers, cookies and an optional HttpDataDeal, and AsyncHttp hands this same object
 * to the HttpCallBack when the request ends. There are fields for responseCode, data and json to
 * hold results. Its only logic is the GET query builder and the has-checks for headers and
 * cookies.
 */
package com.kj99.core.http.bean;

import com.kj99.core.http.Http;
import com.kj99.core.http.callback.HttpDataDeal;

public class HttpTask{
	/**
	 * 任务id
	 */
	private int id;
	/**
	 * 数据
	 */
	private Object data;
	/**
	 * 请求头
	 */
	private HttpHeader httpHeader;
	/**
	 * cookie
	 */
	private HttpCookie httpCookie;
	/**
	 * 用于处理响应数据的类
	 */
	private HttpDataDeal dataDeal;
	/**
	 * 响应状态值
	 */
	private int responseCode;
	/**
	 * request链接地址
	 */
	private String url;
	/**
	 * 调用请求的方式，get/post
	 */
	private int method;
	/**
	 * post/get方式所携带的参数
	 */
	private HttpParam param;
	
	/**
	 * 任务类型
	 */
	private int taskType;
	
	/**
	 * json数据
	 */
	private String json;
	
	/**
	 * method defaults to 0, which is Http.GET, so a task counts as GET until setMethod changes it;
	 * any other method makes this throw.
	 */
	public String paramForGet(){
		if(method != Http.GET){
			throw new RuntimeException("不是get方法");
		}
		// A null param gives an empty query string.
		return param == null?"":param.paramForGet();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	public HttpParam getParam() {
		return param;
	}
	public void setParam(HttpParam param) {
		this.param = param;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
	public HttpHeader getHttpHeader() {
		return httpHeader;
	}
	public void setHttpHeader(HttpHeader httpHeader) {
		this.httpHeader = httpHeader;
	}
	
	/**
	 * False both when no header object is set and when it holds no pairs.
	 */
	public boolean hasHttpHeader(){
		return this.httpHeader != null && this.httpHeader.size() > 0;
	}
	
	public HttpCookie getHttpCookie() {
		return httpCookie;
	}

	public void setHttpCookie(HttpCookie httpCookie) {
		this.httpCookie = httpCookie;
	}
	
	public boolean hasHttpCookie(){
		return this.httpCookie != null && this.httpCookie.size() > 0;
	}
	
	public int getTaskType() {
		return taskType;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public HttpDataDeal getDataDeal() {
		return dataDeal;
	}
	public void setDataDeal(HttpDataDeal dataDeal) {
		this.dataDeal = dataDeal;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
}
