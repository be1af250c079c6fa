/*
 * Base contract for IAct and IAdap. It provides the context, a network check with a no-network
 * toast, toasts from text or a resource id, and visibility changes by view or by id inside a
 * parent view. It also exposes the HTTP, database and click callbacks and collection checks. Many
 * signatures equal ViewSetting's, so a class implementing both satisfies them once.
 */
package com.kj99.core.jiekou;

import android.content.Context;
import android.view.View;

import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.http.callback.HttpCallBack;

import java.util.Collection;

public interface IViewer {
	/** 获取上下文 **/
	public Context getContext();

	/** 网络状态是否可用 **/
	public boolean hasNet();

	/** 网络状态不可用提示 **/
	public void toastNoNet();

	/** 提示 **/
	public void toast(String toastStr);

	/** 提示 **/
	public void toast(int resId);

	/** 显示控件 **/
	public void viewShow(View view);

	/** 显示控件 **/
	public void viewShow(int viewId, View parentView);

	/** 隐藏控件 **/
	public void viewGone(View view);

	/** 隐藏控件 **/
	public void viewGone(int viewId, View parentView);

	/** 显示或隐藏控件 **/
	public void viewShowOrHidden(View view);

	/** 显示或隐藏控件 **/
	public void viewVisible(View view, boolean visible);

	/** 显示或隐藏控件 **/
	public void viewVisible(View parentView, int viewId, boolean visible);

	/** Http操作回调 **/
	public HttpCallBack getHttpCallBack();

	/** 数据库操作回调 **/
	public DBCallBack getDBCallBack();

	/** 点击事件操作回调 **/
	public View.OnClickListener getOnClickListener();

	/** 集合是否为空 **/
	public boolean collectionNoItem(Collection coll);

	/** 是否看见 **/
	public boolean isVisible(View view);

	/**
	 * The tag comes first, matching how log tags are passed.
	 */
	public void printCollection(String TAG, Collection coll);
}
