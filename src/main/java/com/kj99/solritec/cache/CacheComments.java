/*
 * Caches a comment list per shop under shop-comments-<shopId>; for example, shop 7 uses
 * shop-comments-7. getComments logs and returns null on a CacheException, while other exceptions,
 * such as a failed cast, are not caught.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.bean.Comment;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

import java.util.ArrayList;

public class CacheComments extends BaseCache {

	public CacheComments(Context activity) {
		super(activity);
	}

	/**
	 * 保存缓存评论
	 * 
	 * @param comments
	 * @param shopId
	 */
	public void cacheComments(ArrayList<Comment> comments, long shopId) {
		cacheObjByMd5(comments, "shop-comments" + "-" + shopId);
	}

	/**
	 * 获取缓存的评论
	 * 
	 * @param shopId
	 * @return
	 */
	public ArrayList<Comment> getComments(long shopId) {
		ArrayList<Comment> comments = null;
		try {
			comments = (ArrayList<Comment>) getObjByMd5("shop-comments" + "-"
					+ shopId);
		} catch (CacheException e) {
			LogUtils.logInfo("没有缓存店铺评论");

		}
		return comments;
	}
}
