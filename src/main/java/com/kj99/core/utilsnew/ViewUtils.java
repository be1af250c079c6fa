/*
 * Shows, hides and toggles views, found directly or by id in a layout or activity. Every path ends
 * in the one setVisibility call below.
 */
package com.kj99.core.utilsnew;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
	/**
	 * 可视
	 * 
	 * @param view
	 * @param show
	 */
	public static void viewVisible(View view, boolean show) {
		// Hiding uses GONE, so the view also gives up its layout space.
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public static void viewShowOrHidden(View view) {
		// Only VISIBLE counts as shown, so an INVISIBLE view toggles to VISIBLE and a visible one
		// toggles to GONE.
		viewVisible(view, !isVisible(view));
	}

	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static void viewVisible(View layout, int viewId, boolean show) {
		View view = layout.findViewById(viewId);
		viewVisible(view, show);
	}

	public static void viewShow(int vid, View layout) {
		View view = layout.findViewById(vid);
		viewShow(view);
	}

	public static void viewShow(View view) {
		viewVisible(view, true);
	}

	public static void viewShow(Activity act, int vid) {
		viewShow(act.findViewById(vid));
	}

	public static void viewGone(int vid, View layout) {
		View view = layout.findViewById(vid);
		viewGone(view);
	}

	public static void viewGone(View view) {
		viewVisible(view, false);
	}

	public static void viewGone(Activity act, int vid) {
		viewGone(act.findViewById(vid));
	}

}
