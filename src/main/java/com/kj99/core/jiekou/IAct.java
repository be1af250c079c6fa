/*
 * Extends IViewer with an Activity link and id-based show/hide, alongside IViewer's overloads that
 * take a view.
 */
package com.kj99.core.jiekou;

import android.app.Activity;

public interface IAct extends IViewer {
	/**
	 * 关联Activity
	 * */
	public Activity getActivity();

	public IAct getIAct();

	public void viewShow(int viewId);

	public void viewGone(int viewId);

}
