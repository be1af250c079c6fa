/*
 * Tracks the latest published app version and the APK download state. The version lives in a
 * static field that getVersion fills lazily from CacheVersion, and both setVersion overloads
 * update the field and the cache together. Download state is a version string stored under key
 * version in the download_apk preferences. A shared HttpUtils downloader can also be kept in a
 * static field for later retrieval.
 */
package cn.solritec.core.utils.a;

import android.content.Context;
import android.content.SharedPreferences;

import cn.solritec.core.utils.StrUtils;

import com.kj99.solritec.bean.Version;
import com.kj99.solritec.cache.CacheVersion;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.json.utils.JsonUtils;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONObject;

public class VersionUtils {

	private static HttpUtils HTTPUTILS;
	public static int PER;
	
	private static Version VERSION;

	/**
	 * Only the first call reads the cache. Later calls return the in-memory copy until setVersion
	 * replaces it.
	 */
	public static Version getVersion(Context context) {
		if (VERSION == null) {
			VERSION = new CacheVersion(context).getVersion();
		}
		return VERSION;
	}

	/**
	 * Returns false if either string is blank; otherwise it is an exact string comparison with the
	 * installed version name.
	 */
	public static boolean isSame(Context context, String version) {
		String appVersionName = AppConfigs.getVersionName(context);
		return StrUtils.isNotBlank(version) && StrUtils.isNotBlank(appVersionName) ? version
				.equals(appVersionName) : false;
	}

	/**
	 * Expects a JSON object whose result is ok and whose data array's first element maps to
	 * Version; any other result is ignored. Parse errors, missing keys or an empty array are
	 * reported through ApiUtils.uploadException.
	 */
	public static void setVersion(Context context, HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getJson());
			String result = jo.getString("result");
			if (result.equals("ok")) {
				JSONObject backData = jo.getJSONArray("data").getJSONObject(0);
				Version version = JsonUtils.jsonObjectToBean(Version.class,
						backData);
				setVersion(context, version);
			}
		} catch (Exception e) {
			ApiUtils.uploadException(context, e, task);
		}
	}

	public static void setVersion(Context context, Version version) {
		VERSION = version;
		new CacheVersion(context).cacheVersion(version);
	}

	/**
	 * The cached versionCode string must parse as an integer. A new version means strictly greater
	 * than the installed code, so an equal code or no cached version returns false.
	 */
	public static boolean hasNewVersion(Context context) {
		boolean result = false;
		Version localVersion = getVersion(context);
		if (localVersion != null) {
			int version = Integer.valueOf(localVersion.getVersionCode());
			int appVersion = AppConfigs.getVersionCode(context);
			if (version > appVersion) {
				result = true;
			}
		}
		return result;

	}

	public static boolean isDownload(Context context, String version) {
		// Compares the version recorded by setDownload with the one asked about.
		String downloadVersion = getDownloadSp(context).getString("version", "");
		return downloadVersion.equals(version);
	}

	public static SharedPreferences getDownloadSp(Context context) {
		return context.getSharedPreferences(getSpName(),
				Context.MODE_PRIVATE);
	}

	private static String getSpName() {
		return "download_apk";
	}

	public static void setDownloader(HttpUtils httpUtils) {
		HTTPUTILS = httpUtils;
	}

	public static HttpUtils getDownloader() {
		return HTTPUTILS;
	}

	public static void setDownload(Context context, String version) {
		SharedPreferences sp = getDownloadSp(context);
		// commit writes synchronously, so isDownload sees the value as soon as this returns.
		sp.edit().putString("version", version).commit();
	}

}
