/*
 * Stores two per-user lists, Shop and LingyangPet, under the keys shop_collections-<userId> and
 * lingyang_collections-<userId>, so each user's lists stay apart. Both getters log and return null
 * on a CacheException; other exceptions reach the caller.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.bean.Shop;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

import java.util.ArrayList;

public class CacheCollections extends BaseCache {

	public CacheCollections(Context activity) {
		super(activity);
	}

	/**
	 * 缓存收藏商铺集合
	 * 
	 * @param shops
	 * @param userId
	 */
	public void cacheShopCollections(ArrayList<Shop> shops, long userId) {
		cacheObjByMd5(shops, "shop_collections" + "-" + userId);
	}

	/**
	 * Returns null when no list is cached for this user. The cast to ArrayList<Shop> is unchecked,
	 * so a wrong element type only shows up when elements are used.
	 */
	public ArrayList<Shop> getShopCollections(long userId) {
		ArrayList<Shop> output = null;
		try {
			output = (ArrayList<Shop>) getObjByMd5("shop_collections" + "-"
					+ userId);
		} catch (CacheException e) {
			LogUtils.logInfo("还没有收藏的缓存");
		}
		return output;
	}

	/**
	 * 缓存收藏领养宠物集合
	 * 
	 * @param lingyangPets
	 * @param userId
	 */
	public void cacheLingyangCollections(ArrayList<LingyangPet> lingyangPets,
			long userId) {
		cacheObjByMd5(lingyangPets, "lingyang_collections" + "-" + userId);
	}

	/**
	 * The key must match cacheLingyangCollections exactly; for example, userId 42 reads
	 * lingyang_collections-42.
	 */
	public ArrayList<LingyangPet> getLingyangCollections(long userId) {
		ArrayList<LingyangPet> output = null;
		try {
			output = (ArrayList<LingyangPet>) getObjByMd5("lingyang_collections"
					+ "-" + userId);
		} catch (CacheException e) {
			LogUtils.logInfo("还没有收藏的缓存");
		}
		return output;
	}

}
