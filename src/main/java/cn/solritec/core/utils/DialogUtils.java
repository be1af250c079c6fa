package cn.solritec.core.utils;

/**
 * Conversation ids, made on the client and used by the server as the same key.
 */
public class DialogUtils {

	/**
	 * A user talking to a shop: "s<shopId>_<userId>", e.g. (12, 7) gives "s12_7".
	 */
	public static String getDialogIdByS2U(long shopId, long userId) {
		return "s" + shopId + "_" + userId;
	}

	/**
	 * Two users: "u<smaller uid>_<larger uid>", so both sides get the same id, e.g. (9, 4) and
	 * (4, 9) both give "u4_9".
	 */
	public static String getDialogIdByU2U(long uid1, long uid2) {
		return "u" + Math.min(uid1, uid2) + "_" + Math.max(uid1, uid2);
	}
}
