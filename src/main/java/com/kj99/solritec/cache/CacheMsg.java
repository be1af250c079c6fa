/*
 * Caches message data under keys built from a prefix and an id: dialogues and notices per user, a
 * notice count per user, and messages per usersIds string. Getters log a miss and return null, or
 * 0 for the count. getDialogues catches only CacheException, while the other getters catch any
 * exception.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.act.msg.Notice;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.Message;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

import java.util.ArrayList;

public class CacheMsg extends BaseCache {

	public CacheMsg(Context activity) {
		super(activity);
	}

	public void cacheDialogues(ArrayList<Dialogue> dialogues, long userId) {
		cacheObjByMd5(dialogues, "dialogue" + "-" + userId);
	}

	public ArrayList<Dialogue> getDialogues(long userId) {
		ArrayList<Dialogue> output = null;
		try {
			output = (ArrayList<Dialogue>) getObjByMd5("dialogue" + "-"
					+ userId);
		} catch (CacheException e) {
			LogUtils.logInfo("没有缓存对话信息");
		}
		return output;
	}

	public void cacheNotices(ArrayList<Notice> notices, long userId) {
		cacheObjByMd5(notices, "notice" + "-" + userId);
	}

	public ArrayList<Notice> getNotices(long userId) {
		ArrayList<Notice> output = null;
		try {
			output = (ArrayList<Notice>) getObjByMd5("notice" + "-" + userId);
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存通知信息");
		}
		return output;
	}

	/**
	 * The key is notice-num-<userId>, distinct from notice-<userId>, so the count and the list
	 * never share a key; for userId 5 they are notice-num-5 and notice-5.
	 */
	public void cacheNoticesNum(int num, long userId) {
		cacheObjByMd5(num, "notice-num" + "-" + userId);
	}

	public int getNoticesNum(long userId) {
		int output = 0;
		try {
			output = (Integer) getObjByMd5("notice-num" + "-" + userId);
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存通知信息");
		}
		return output;
	}

	/**
	 * usersIds is appended unchanged, so getMessages must receive the identical string to find
	 * this list.
	 */
	public void cacheMessages(ArrayList<Message> messages, String usersIds) {
		cacheObjByMd5(messages, "message" + "-" + usersIds);
	}

	public ArrayList<Message> getMessages(String usersIds) {
		ArrayList<Message> output = null;
		try {
			output = (ArrayList<Message>) getObjByMd5("message" + "-"
					+ usersIds);
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存消息");
		}
		return output;
	}
}
