/*
 * Gathers small helpers for activities behind static methods. Collection checks and view
 * visibility go straight to CollectionUtils and ViewUtils in this package, and the network check
 * goes to NetUtils. Only the toast methods add logic of their own. Callers pass an IAct, which
 * supplies both the Activity whose UI thread shows the toast and the Context the toast is built
 * with.
 */
package com.kj99.core.utilsnew;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.NetUtils;

import com.kj99.core.jiekou.IAct;

import java.util.Collection;

public class ActUtils {

	public static boolean collectionNoItem(Collection coll) {
		return CollectionUtils.collectionNoItem(coll);
	}

	public static void printCollection(String title, Collection coll) {
		CollectionUtils.printCollection(title, coll);
	}

	public static boolean hasNet(Context context) {
		return NetUtils.hasNet(context);
	}

	/**
	 * 无网络信息
	 * 
	 * @param act
	 */
	public static void toastNoNet(IAct act) {
		toast(act, "现在网络不可用。请先设置网络");
	}

	/**
	 * Posts to the activity's UI thread, so it can be called from a background thread. A message
	 * that StrUtils treats as blank shows nothing, and that check runs inside the posted task.
	 */
	public static void toast(final IAct act, final String msg) {
		Activity activity = act.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (StrUtils.isNotBlank(msg))
					Toast.makeText(act.getContext(), msg, 1000)
							.show();
			}
		});
	}

	/**
	 * Resolves the string resource through the activity, then takes the same path as the text
	 * overload.
	 */
	public static void toast(IAct iAct, int resId) {
		toast(iAct, iAct.getActivity().getString(resId));
	}

	public static void viewVisible(View view, boolean show) {
		ViewUtils.viewVisible(view, show);
	}

	public static void viewShowOrHidden(View view) {
		ViewUtils.viewShowOrHidden(view);
	}

	public static boolean isVisible(View view) {
		return ViewUtils.isVisible(view);
	}

	public static void viewVisible(View layout, int viewId, boolean show) {
		ViewUtils.viewVisible(layout, viewId, show);
	}

	public static void viewShow(int vid, View layout) {
		ViewUtils.viewShow(vid, layout);
	}

	public static void viewShow(View view) {
		ViewUtils.viewShow(view);
	}

	public static void viewShow(Activity act, int vid) {
		ViewUtils.viewShow(act, vid);
	}

	public static void viewGone(int vid, View layout) {
		ViewUtils.viewGone(vid, layout);
	}

	public static void viewGone(View view) {
		ViewUtils.viewGone(view);
	}

	public static void viewGone(Activity act, int vid) {
		ViewUtils.viewGone(act, vid);
	}

}
