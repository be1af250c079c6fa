/*
 * Caches Pet objects by id and records the day an item was liked. cacheZanTime stores today's date
 * as yyyyMMdd under a prefix plus the id, and getZan reports whether the stored string equals
 * today's. The pet, picture and adoption-pet like methods differ only in the prefix they pass.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.DateUtils;

import com.kj99.solritec.bean.Pet;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

public class CachePet extends BaseCache {

	public CachePet(Context activity) {
		super(activity);
	}

	/**
	 * 缓存单个宠物
	 */
	public void cachePet(Pet pet, long petId) {
		cacheObjByMd5(pet, "pet-" + petId);
	}

	/**
	 * 获取单个宠物
	 * 
	 * @param petId
	 * @return
	 */
	public Pet getPet(long petId) {
		Pet output = null;
		try {
			output = (Pet) getObjByMd5("pet-" + petId);

		} catch (CacheException e) {
			LogUtils.logInfo("没有缓存此宠物信息");
		}
		return output;
	}

	/**
	 * 获取今天是否已赞过宠物
	 * 
	 * @param petId
	 */
	public boolean getPetZan(long petId) {
		return getZan("pet-zan-time-", petId);
	}

	/**
	 * 缓存宠物的赞
	 * 
	 * @param petId
	 */
	public void cachePetZanTime(long petId) {
		cacheZanTime("pet-zan-time-", petId);
	}

	/**
	 * Only year, month and day are compared, so a like recorded on an earlier day reads as false
	 * today.
	 */
	private String getTime() {
		return DateUtils.getFormatStr("yyyyMMdd", System.currentTimeMillis());
	}

	/**
	 * 获取今天是否已赞过图片
	 * 
	 * @param picId
	 */
	public boolean getPicZan(long picId) {
		return getZan("pic-zan-time-", picId);
	}

	/**
	 * 缓存图片的赞
	 * 
	 * @param picId
	 */
	public void cachePicZanTime(long picId) {
		cacheZanTime("pic-zan-time-", picId);
	}

	// 领养宠物
	/**
	 * 获取今天是否已赞过领养宠物
	 * 
	 * @param lingyangPetId
	 */
	public boolean getLingyangZan(long lingyangPetId) {
		return getZan("lingyang-pet-zan-time-", lingyangPetId);
	}

	/**
	 * 缓存领养宠物的赞
	 * 
	 * @param lingyangPetId
	 */
	public void cacheLingyangZanTime(long lingyangPetId) {
		cacheZanTime("lingyang-pet-zan-time-", lingyangPetId);
	}

	/**
	 * flag and id join with no separator, as in pic-zan-time-15. The flag must carry its own
	 * trailing hyphen and match the one given to getZan.
	 */
	public void cacheZanTime(String flag, long id) {
		cacheObjByMd5(getTime(), flag + id);
	}

	/**
	 * A missing entry, whether the cache throws or returns null (then equals throws), is caught
	 * and yields false. So "not liked today" and "never cached" give the same answer.
	 */
	public boolean getZan(String flag, long id) {
		boolean isZan = false;
		try {
			String zanTime = (String) getObjByMd5(flag + id);
			isZan = zanTime.equals(getTime());
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存此赞的信息");
		}
		return isZan;
	}

}
