/*
 * Persists objects as Java-serialized files and reads them back, with a layer that wraps JSON
 * strings in JsonCache and parses them into beans through JsonUtils. Each operation comes in
 * overloads that chain downward: an Object name becomes a string through String.valueOf, a ByMd5
 * variant replaces the name with its MD5 hash, and every chain ends in cacheObj or getObj. Write
 * failures are only logged, while on read a missing file throws CacheException and other failures
 * are logged and give null.
 */
package com.kj99.core.cache.utils;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.Md5Utils;

import com.kj99.core.cache.bean.JsonCache;
import com.kj99.core.exception.CacheException;
import com.kj99.core.json.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class CacheUtils {
    /**
     * For example, an Integer key 42 becomes "42", is hashed by Md5Utils.MD5, and the JsonCache is
     * written under that hash.
     */
    public static void jsonCacheByMd5(Context mContext, String cachObj, String appDataDir, Object name) {
        jsonCacheByMd5(mContext, cachObj, appDataDir, String.valueOf(name));
    }

    public static void jsonCacheByMd5(Context mContext, String cachObj, String appDataDir, String name) {
        jsonCache(mContext,cachObj, appDataDir, Md5Utils.MD5(name));
    }

    public static void jsonCache(Context mContext, String cachObj, String appDataDir, Object name) {
        jsonCache(mContext, cachObj, appDataDir, String.valueOf(name));
    }

    /**
     * The new JsonCache stamps the current version code and a one-week expiry before it is
     * serialized.
     */
    public static void jsonCache(Context mContext, String cachObj, String appDataDir, String name) {
        cacheObj(new JsonCache(mContext,cachObj),appDataDir, name);
    }

    public static void cacheObjByMd5(Object obj, String path, Object name) {
		cacheObjByMd5(obj, path, String.valueOf(name));
	}

	public static void cacheObjByMd5(Object obj, String path, String name) {
		cacheObj(obj, path, Md5Utils.MD5(name));
	}

	public static void cacheObj(Object obj, String path, Object name) {
		cacheObj(obj, path, String.valueOf(name));
	}

	/**
	 * Writes obj with ObjectOutputStream to the file name inside directory path, creating missing
	 * directories first; an existing file is overwritten. obj must be Serializable, otherwise the
	 * write fails and is only logged.
	 */
	public static void cacheObj(Object obj, String path, String name) {
		ObjectOutputStream os = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Joining with File(dir, name) means path does not need a trailing separator here.
			fos = new FileOutputStream(new File(dir, name));

			os = new ObjectOutputStream(fos);
			os.writeObject(obj);
			os.flush();
			fos.flush();
		} catch (Exception e) {
			// Any exception, including NotSerializableException, is logged and swallowed, so
			// callers cannot tell that a write failed.
			LogUtils.logThrowable(e);
		} finally {
			// fos is also closed on its own, which covers the case where os.close() throws.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtils.logThrowable(e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogUtils.logThrowable(e);
						}
					}
				}
			} else {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						LogUtils.logThrowable(e);
					}
				}
			}
		}
	}



	public static <T> ArrayList<T> getBeanArrayByMd5(Context context, Class<T> clazz, String appDataDir, Object name){
		return getBeanArrayByMd5(context, clazz, appDataDir, String.valueOf(name));
	}

	public static <T> ArrayList<T> getBeanArrayByMd5(Context context, Class<T> clazz, String dataDir, String name) {
		return getBeanArray(context, clazz, dataDir, Md5Utils.MD5(name));
	}

	public static <T> ArrayList<T> getBeanArray(Context context, Class<T> clazz, String appDataDir, Object name){
		return getBeanArray(context, clazz, appDataDir, String.valueOf(name));
	}

	public static <T> ArrayList<T> getBeanArray(Context context, Class<T> clazz, String appDataDir, String name){
		JsonCache json = getJsonCache(appDataDir, name);
		// A null cache entry gives null; otherwise the stored text is parsed as a JSON array of
		// clazz beans.
		return json != null?JsonUtils.jsonArrayToBeans(clazz, json.getData()):null;
	}


	public static <T> T getBeanByMd5(Context context, Class<T> clazz, String appDataDir, Object name){
		return getBeanByMd5(context, clazz, appDataDir, String.valueOf(name));
	}

	public static <T> T getBeanByMd5(Context context, Class<T> clazz, String dataDir, String name) {
		return getBean(context, clazz, dataDir, Md5Utils.MD5(name));
	}

	public static <T> T getBean(Context context, Class<T> clazz, String appDataDir, Object name){
		return getBean(context, clazz, appDataDir, String.valueOf(name));
	}

	public static <T> T getBean(Context context, Class<T> clazz, String appDataDir, String name){
		JsonCache json = getJsonCache(appDataDir, name);
		// Relies on getJsonCache returning non-null; a file that cannot be deserialized gives null
		// and getData() then throws NullPointerException.
		return JsonUtils.jsonObjectToBean(clazz, json.getData());
	}

	public static JsonCache getJsonCacheByMd5(String appDataDir, Object name){
		return getJsonCacheByMd5(appDataDir,String.valueOf(name));
	}

	public static JsonCache getJsonCacheByMd5(String appDataDir, String name) {
		return getJsonCache(appDataDir, Md5Utils.MD5(name));
	}

	public static JsonCache getJsonCache(String appDataDir, Object name){
		return getJsonCache(appDataDir,String.valueOf(name));
	}

	public static JsonCache getJsonCache(String appDataDir, String name){
		// The cast throws ClassCastException if the file holds an object of another type.
		return (JsonCache) getObj(appDataDir, name);
	}

	


	public static Object getObjByMd5(String appDataPath, Object name) {
		return getObjByMd5(appDataPath, String.valueOf(name));
	}

	public static Object getObjByMd5(String appDataPath, String name) {
		return getObj(appDataPath, Md5Utils.MD5(name));
	}

	public static Object getObj(String appDataPath, Object name) {
		return getObj(appDataPath, String.valueOf(name));
	}

	/**
	 * Reads one serialized object from appDataPath + name joined by plain concatenation, so
	 * appDataPath must end with a path separator, unlike cacheObj which joins with File.
	 */
	public static Object getObj(String appDataPath, String name) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(appDataPath + name);
		} catch (FileNotFoundException e) {
			// A missing file becomes an unchecked CacheException rather than a null result.
			throw new CacheException(e);
		}
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			fis.close();
			ois.close();
		} catch (StreamCorruptedException e) {
			// Corrupt streams, read errors and unknown classes are all logged, leaving obj null.
			LogUtils.logThrowable(e);
		} catch (IOException e) {
			LogUtils.logThrowable(e);
		} catch (ClassNotFoundException e) {
			LogUtils.logThrowable(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					LogUtils.logThrowable(e);
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (Exception e) {
							LogUtils.logThrowable(e);
						}
					}
				}
			} else {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						LogUtils.logThrowable(e);
					}
				}
			}
		}
		return obj;
	}

}
