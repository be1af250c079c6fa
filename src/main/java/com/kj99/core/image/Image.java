/*
 * Derives local cache locations from an image URL. The last non-empty path segment, hashed with
 * MD5, becomes the file name, and the earlier segments are hashed into a directory path.
 */
package com.kj99.core.image;

import cn.solritec.core.utils.Md5Utils;
import cn.solritec.core.utils.StrUtils;

public class Image {
	private long id = -1;
	private String url = "", totalName = "", path = "";
	
	public Image(String imageUrl){
		// If splitting fails, as for a null URL, fields keep what they had so far, so totalName
		// and path stay empty.
		try {
			url = imageUrl;
			String[] all = imageUrl.split("/");
			boolean flag = true;
			for(int i = all.length-1; i >= 0; i--){
				String str = all[i];
				if(!StrUtils.isEmpty(str)){
					if(flag){
						totalName = Md5Utils.MD5(str);
						flag = false;
					}else{
						if(!str.startsWith("http:")){
							path += "/"+Md5Utils.MD5(str);
						}
					}
				}
			}
			path = path +"/";
		} catch (Exception e) {
		}
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTotalName() {
		return totalName;
	}
	public void setTotalName(String totalName) {
		this.totalName = totalName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	@Override
	public String toString() {
		return "Image [id=" + id + ", url=" + url + ", totalName="
				+ totalName + ", path=" + path + "]";
	}
}
