/*
 * Keeps one WeiboInfo under weibo_info and one QQInfo under qq_info; both types implement
 * OpenInfo. Both getters swallow any exception silently and return null, so a missing entry and an
 * unreadable one look the same to callers.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import com.kj99.solritec.bean.passport.QQInfo;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.core.cache.BaseCache;

public class CacheOpenInfo extends BaseCache {

	public CacheOpenInfo(Context context) {
		super(context);
	}

	public void cacheWeiboInfo(WeiboInfo weiboInfo) {
		cacheObjByMd5(weiboInfo, "weibo_info");
	}

	public WeiboInfo getWeiboInfo() {
		WeiboInfo weiboInfo = null;
		try {
			weiboInfo = (WeiboInfo) getObjByMd5("weibo_info");
		} catch (Exception e) {
		}
		return weiboInfo;
	}

	public void cacheQQInfo(QQInfo qqInfo) {
		cacheObjByMd5(qqInfo, "qq_info");
	}

	public QQInfo getQQInfo() {
		QQInfo qqInfo = null;
		try {
			qqInfo = (QQInfo) getObjByMd5("qq_info");
		} catch (Exception e) {
		}
		return qqInfo;
	}
}
