/*
 * Keeps one shared Version record, loaded lazily from CacheVersion or replaced from a server JSON
 * reply, and writes any replacement back to the cache. Callers use it to check whether a version
 * is known, whether it differs from the installed version name, and whether its APK is already
 * downloaded.
 */
package com.kj99.solritec.manager;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.PathUitls;
import cn.solritec.core.utils.a.VersionUtils;

import com.kj99.solritec.bean.Version;
import com.kj99.solritec.cache.CacheVersion;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.json.utils.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public class VersionManager {
	private static VersionManager instance=null;
	
	/**
	 * The instance is checked again inside the class lock, so concurrent first calls build only
	 * one instance.
	 */
	public static VersionManager getInstance(){
		if(instance==null){
			synchronized (VersionManager.class) {
				if(instance==null){
					instance=new VersionManager();
				}
			}
		}
		return instance;
	}
	
	private Version version;
	private VersionManager(){
		
	}
	
	/**
	 * The cache is read only while no version is held; if it returns null, each later call reads
	 * it again.
	 */
	public Version getVersion(Context ctx){
		if(this.version==null){
			CacheVersion cache=new CacheVersion(ctx);
			this.version=cache.getVersion();
		}
		return this.version;
	}
	
	/**
	 * Expects result "ok" and a data array, of which only the first object is used; on any other
	 * result or a parse error, the error is logged and the version already held is returned
	 * unchanged.
	 */
	public Version setVersion(Context ctx,String json){
		try {
			JSONObject jobj=new JSONObject(json);
			String result=jobj.getString("result");
			if(result.equals("ok")){
				Version version=JsonUtils.jsonObjectToBean(Version.class, jobj.getJSONArray("data").getJSONObject(0));
				setVersion(ctx,version);
			}
			
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
		
		return this.version;
	}
	
	public void setVersion(Context ctx,Version version){
		this.version=version;
		CacheVersion cache=new CacheVersion(ctx);
		cache.cacheVersion(version);
	}
	
	public boolean hasVersion(Context ctx){
		Version version=getVersion(ctx);
		return version!=null;
	}
	
	/**
	 * Any difference from the installed version name counts as new, so an older server version
	 * also gives true. hasVersion runs first so that the field is loaded before it is read.
	 */
	public boolean hasNewVersion(Context ctx){
		boolean isNew=false;
		if(hasVersion(ctx)){
			String newV=version.getVersion();
			String oldV=AppConfigs.getVersionName(ctx);
			if(!oldV.equals(newV)){
				isNew=true;
			}
		}
		return isNew;
	}
	
	public boolean hasApk(Context ctx){
		boolean downloaded=false;
		Version version=getVersion(ctx);
		if(version!=null){
			String path=PathUitls.downloadApkDir(ctx);
			// The name comes from the version string, e.g. "2.1" gives bagongjiayang_v2.1.apk.
			// Both the file and the VersionUtils download flag must be present.
			File apk=new File(path, "bagongjiayang_v"+version.getVersion()+".apk");
			if(apk.exists()){
				if(VersionUtils.isDownload(ctx, version.getVersion())){
					downloaded=true;
				}
			}
		}
		return downloaded;
	}
}
