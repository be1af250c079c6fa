package cn.solritec.core.utils.a;

import android.content.Context;

import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.cache.CacheMsg;

import java.util.ArrayList;

/**
 * Unread counts for the message tab, read from the user's cached dialogues and notice count.
 */
public class MsgUtils {

	/**
	 * Unread dialogue messages plus unread notices.
	 */
	public static int getMsgNum(Context context, long uid) {
		CacheMsg cacheMsg = new CacheMsg(context);
		return getDialogNum(cacheMsg, uid) + getNoticeNum(cacheMsg, uid);
	}

	/**
	 * Sum of the unread counts of the cached dialogues; 0 when none are cached.
	 */
	public static int getDialogNum(CacheMsg cacheMsg, long uid) {
		int num = 0;
		ArrayList<Dialogue> dialogues = cacheMsg.getDialogues(uid);
		if (dialogues != null) {
			for (Dialogue dialogue : dialogues) {
				num += dialogue.getUnReadNum();
			}
		}
		return num;
	}

	public static int getNoticeNum(CacheMsg cacheMsg, long uid) {
		return cacheMsg.getNoticesNum(uid);
	}
}
