/*
 * View helpers shared by Act and Adap. They include the context, screen density and size, and the
 * design-draft width used for scaling sizes. They also cover layout inflation, logging, manual
 * measuring, images from a resource or a URL with a default id, text setting, null and exception
 * reporting, visibility changes, and typed lookups by id inside a parent view.
 */
package com.kj99.core.jiekou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public interface ViewSetting {
	public Context getContext();

	public void setContext(Context context);

	/** 自适应大小 **/
	public int adjustSize(int size);

	public void adjustTextView(TextView tv);

	/** 获取屏幕密度 **/
	public float getDensity();

	/** 获取屏幕宽度 **/
	public int getScreenWidth();

	/**
	 * The name is kept as declared; implementers must use this exact spelling.
	 */
	public int getScreenHight();

	/** 获取设计稿宽度 **/
	public int getDesignWidth();

	/**
	 * Inflates a layout by id; the lookups below then find children inside the returned view.
	 */
	public View inflate(int layoutId);

	/** 控件布局参数自适应 **/
	public int layoutAdjustSize(int param);

	/** 自适应系列 **/
	public Float layoutAdjustSize(Float param);

	/** 控件布局设置 **/
	public void layoutSetting(final ViewGroup view);

	public void log(String text);

	public void log(Object obj);

	/** 手动测量view **/
	public void measureView(View view);

	/** 设置图片 **/
	public void setImageViewSrc(final ImageView iv, final int id);

	/**
	 * ImageUtils has static methods with these same resource-id signatures.
	 */
	public void setImageViewBg(final ImageView iv, final int resid);

	/**
	 * ImageUtils's URL loaders also take a Context and a cache directory, which these signatures
	 * leave to the implementer.
	 */
	public void setImageViewSrc(final ImageView iv, final String url,
			final int id);

	public void setImageViewBg(final ImageView iv, final String url,
			final int id);

	/**
	 * A String argument, or a null literal, binds to the String overload because it is more
	 * specific; any other value goes to the Object one.
	 */
	public void setText(TextView tv, Object value);

	public void setText(final TextView tv, final String value);

	public void isNull(String str, Object obj);

	public void exception(Exception e);

	/**
	 * The same signature appears in IViewer.
	 */
	public boolean isVisible(View view);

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

	/**
	 * These typed lookups search inside parentView; Act adds id-only versions.
	 */
	public Button findButtonById(int id, View parentView);

	public EditText findEditTextById(int id, View parentView);

	public ImageButton findImageButtonById(int id, View parentView);

	public ImageView findImageViewById(int id, View parentView);

	public TextView findTextViewById(int id, View parentView);

	public RelativeLayout findRelativeLayoutById(int id, View parentView);

	public LinearLayout findLinearLayoutById(int id, View parentView);

	public FrameLayout findFrameLayoutById(int id, View parentView);

	public CheckBox findCheckBoxById(int id, View parentView);

	public ListView findListViewById(int id, View parentView);

	public ProgressBar findProgressBarById(int id, View parentView);
}
