/*
 * Chooses how to share to Weibo. If the installed Weibo app has major version 3 or higher, the
 * share goes straight through ShareUtils.shareWeibo. Otherwise a Weibo token is taken from the
 * logged-in user, or from cached open-login info when no user is logged in. With no token the
 * Weibo login screen is opened for a result; otherwise ActShare opens with the content, image URL
 * and token.
 */
package cn.solritec.core.utils.a;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.kj99.solritec.act.jiyang.ActShare;
import com.kj99.solritec.act.passport.ActWeibo;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.solritec.cache.CacheOpenInfo;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.jiekou.Act;

public class WeiboUtils {

	public static void shareToWeibo(Act activity, String content,
			String imageUrl) {
		
		if (isSso(activity)) {
			ShareUtils.shareWeibo(activity.getActivity(), content, imageUrl);
		} else {
			MeManager meManager = MeManager.getInstance(activity.getContext());
			boolean hasMe = meManager.hasMe();
			Me me = meManager.getMe();
			WeiboInfo weiboInfo;
			if (hasMe) {
				weiboInfo = me.getWeibo();
			} else {
				weiboInfo = new CacheOpenInfo(activity.getContext())
						.getWeiboInfo();
			}

			if (weiboInfo == null) {
				// 13 is the request code that the caller's result handling must match.
				activity.openActForResult(ActWeibo.class, 13);
			} else {
				openActShare(activity, weiboInfo, content, imageUrl);
			}
		}
	}

	private static void openActShare(Act activity, WeiboInfo weiboInfo,
			String content, String imageUrl) {
		Intent intent = new Intent(activity.getContext(), ActShare.class);
		intent.putExtra("shareType", ActShare.SHARE_WEIBO);
		intent.putExtra("shareContent", content);
		intent.putExtra("weibo_token", weiboInfo.getToken());
		intent.putExtra("imageUrl", imageUrl);
		activity.openAct(intent);
	}

	private static boolean isSso(Act activity) {
		boolean result = false;
		try {
			String versionName = activity.getContext().getPackageManager()
					.getPackageInfo("com.sina.weibo", 0).versionName;
			// Only the part before the first dot counts: 5.2.0 gives 5 and passes, while 2.8 gives
			// 2 and fails. A missing Weibo app is caught and yields false.
			String version = versionName.split("\\.")[0];
			int majorVersion = Integer.parseInt(version);
			if (majorVersion >= 3) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

}
