/*
 * Holds app-wide settings in static fields. It computes screen size, density, storage directories
 * and package version on first request, then caches each one in a field where -1 or an empty
 * string means not yet loaded. The directory getters choose external storage unless it is
 * unavailable or IS_CACHE_LOCAL is set. That flag must therefore be set, normally through
 * Settings.init, before the first directory call, because the chosen path is kept for all later
 * calls.
 */
package com.kj99.core.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.Md5Utils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.AppUtils;
import cn.solritec.core.utils.a.SDCardUtils;

public class AppConfigs {
	
	public static boolean IS_CACHE_LOCAL=false;
	
	public static int getDesignWidth(){
		return 640;
	}
	
	/**
	 * Held only in memory and null until setClientId is called.
	 */
	private static String clientId;
	
	
	public static String getClientId() {
		return clientId;
	}



	public static void setClientId(String clientId) {
		AppConfigs.clientId = clientId;
	}



	public static String getOs() {
		return "a";
	}
	
	/**
	 * These start values are the sentinels that the lazy getters below test before loading the
	 * real value.
	 */
	private static int screenWidth = -1;
	private static int screenHight = -1;
	private static float density = -1;
	private static String imageFileDir = "";
	private static String appDataDir="";
	private static int versionCode = -1;
	private static String versionName = "";
	
	/**
	 * DisplayMetrics is read only on the first call, and that width is returned afterwards even if
	 * the display changes.
	 */
	public static int getSreenWidth(Context context){
		if(screenWidth<0){
			screenWidth = getDm(context).widthPixels;
		}
		return screenWidth;
	}
	
	public static int getScreenHight(Context context){
		if (screenHight < 0) {
			screenHight = getDm(context).heightPixels;
		}
		return screenHight;
	}
	
	public static float getDensity(Context context){
		if (density < 0) {
			density = getDm(context).density;
		}
		return density;
	}
	
	private static DisplayMetrics getDm(Context context){
		return AppUtils.getDisplayMetrics(context);
	}
	
	public static String getAppDataDir(Context context){
		if(strIsEmpty(appDataDir)){
			if (sdCardCanUse() && !IS_CACHE_LOCAL) {
				// With external storage the path is <sdcard path>/<app name>/file/<MD5 of "app">/;
				// otherwise the same hashed folder is placed under the app cache directory.
				appDataDir = getSdCardDir(context)+"/file/"+Md5Utils.MD5("app")+"/";
			}else{
				appDataDir = getCacheDir(context)+"/"+Md5Utils.MD5("app")+"/";
			}
		}
		return appDataDir;
	}
	
	public static String getImageFileDir(Context context){
		if (strIsEmpty(imageFileDir)) {
			if (sdCardCanUse() && !IS_CACHE_LOCAL) {
				imageFileDir = getSdCardDir(context)+"/file/image/";
			}else{
				// Unlike getAppDataDir, the local fallback here uses the app files directory, not
				// the cache directory.
				imageFileDir = getFileDir(context)+"/image/";
			}
		}
		return imageFileDir;
	}
	
	
	public static int getVersionCode(Context context){
		if (versionCode < 0) {
			PackageInfo packagetInfo = getPackagetInfo(context);
			// If package info cannot be read, versionCode stays -1 and the lookup is retried on
			// the next call.
			if(packagetInfo!=null)versionCode = packagetInfo.versionCode;
		}
		return versionCode;
	}

	public static String getVersionName(Context context){
		if(strIsEmpty(versionName)){
			PackageInfo packagetInfo = getPackagetInfo(context);
			if(packagetInfo!=null)versionName = packagetInfo.versionName;
		}
		return versionName;
	}
	
	/**
	 * Returns null, after logging, when the package manager cannot find this app's own package
	 * name.
	 */
	private static PackageInfo getPackagetInfo(Context context){
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			logException(e);
		}
		return packageInfo;
	}
	
	private static boolean strIsEmpty(String str){
		return StrUtils.isEmpty(str);
	}
	
	private static String getCacheDir(Context context){
		return AppUtils.getCacheDirAbsolutePath(context);
	}
	
	private static String getFileDir(Context context){
		return AppUtils.getFileDirAbsolutePath(context);
	}
	
	private static boolean sdCardCanUse(){
		return SDCardUtils.sdCardCanUse();
	}
	
	private static String getSdCardDir(Context context){
		return SDCardUtils.getSdCardAbsolutePath()+"/"+getAppName(context);
	}
	
	private static String getAppName(Context context){
		return AppUtils.getAppName(context);
	}
	
	private static void logException(Exception e){
		LogUtils.logThrowable(e);
	}
}
