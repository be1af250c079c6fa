/*
 * Pairs a local File with a JSONObject. Both are set through the two-argument constructor or the
 * setters; the no-argument constructor leaves both null.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

import java.io.File;

import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFile extends BaseBean{
	private File file;
	private JSONObject uploadJo;
	
	public UploadFile(){};
	
	public UploadFile(File file, JSONObject uploadJo){
		this.file = file;
		this.uploadJo = uploadJo;
	}

	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public JSONObject getUploadJo() {
		return uploadJo;
	}
	public void setUploadJo(JSONObject uploadJo) {
		this.uploadJo = uploadJo;
	}
	
	
}
