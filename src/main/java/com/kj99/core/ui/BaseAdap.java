/*
 * Gives list adapters view lookup, visibility, sizing, image, text and logging helpers by
 * forwarding almost every call to a lazily created Adap delegate, an AdapImpl built around this
 * adapter and its context. getAdap is the single path to that delegate, so any forwarding method
 * finds it already created and pointing back at this adapter. The two URL-based image setters skip
 * the delegate and call ImageUtils directly with a cache directory taken from AppConfigs.
 * getContext is not defined here or in BaseAdapter, so a concrete subclass supplies it along with
 * the usual BaseAdapter list methods.
 */
package com.kj99.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import com.kj99.core.config.AppConfigs;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.jiekou.Adap;
import com.kj99.core.jiekou.sub.AdapImpl;

/**
 * 完全实现Adap接口的类
 */

public abstract class BaseAdap extends BaseAdapter implements Adap {

	/**
	 * Holds the delegate that receives the forwarded calls; it is assigned only inside getAdap, so
	 * read it through getAdap rather than directly.
	 */
	private Adap adap;

	/**
	 * Creates the delegate on first use from this adapter and getContext(), so a subclass's
	 * getContext must already return a usable context the first time any helper is called. The
	 * second check runs on every call, not only on creation, and re-attaches this adapter whenever
	 * the delegate reports no back-reference.
	 */
	public Adap getAdap() {
		if (adap == null)
			adap = new AdapImpl(this, getContext());
		if (adap.getAdap() == null)
			adap.setAdap(this);
		return adap;
	}

	/**
	 * Empty, so outside code cannot swap the delegate; getAdap is the only place that sets the
	 * field.
	 */
	public void setAdap(Adap adap) {
	}

	/**
	 * Also empty; a context reaches the delegate only through getContext when getAdap builds it.
	 */
	public void setContext(Context context) {
	}

	public int getScreenWidth() {
		return getAdap().getScreenWidth();
	}

	public int getScreenHight() {
		return getAdap().getScreenHight();
	}

	public int getDesignWidth() {
		return getAdap().getDesignWidth();
	}

	public float getDensity() {
		return getAdap().getDensity();
	}

	public void viewShowOrHidden(View view) {
		getAdap().viewShowOrHidden(view);
	}

	public boolean isVisible(View view) {
		return getAdap().isVisible(view);
	}

	public void viewVisible(View view, boolean isVisible) {
		getAdap().viewVisible(view, isVisible);
	}

	public void viewVisible(View itemView, int id, boolean isVisible) {
		getAdap().viewVisible(itemView, id, isVisible);
	}

	public void viewShow(int id, View itemView) {
		getAdap().viewShow(id, itemView);
	}

	public void viewShow(View view) {
		getAdap().viewShow(view);
	}

	public void viewGone(int id, View itemView) {
		getAdap().viewGone(id, itemView);
	}

	public void viewGone(View view) {
		getAdap().viewGone(view);
	}

	public LinearLayout findLinearLayoutById(int resId, View view) {
		return getAdap().findLinearLayoutById(resId, view);
	}

	public ListView findListViewById(int resId, View view) {
		return getAdap().findListViewById(resId, view);
	}

	public Button findButtonById(int resid, View view) {
		return getAdap().findButtonById(resid, view);
	}

	public ProgressBar findProgressBarById(int resid, View view) {
		return getAdap().findProgressBarById(resid, view);
	}

	public ImageView findImageViewById(int resid, View view) {
		return getAdap().findImageViewById(resid, view);
	}

	public RelativeLayout findRelativeLayoutById(int resid, View view) {
		return getAdap().findRelativeLayoutById(resid, view);
	}

	public TextView findTextViewById(int resid, View view) {
		return getAdap().findTextViewById(resid, view);
	}

	public CheckBox findCheckBoxById(int resid, View view) {
		return getAdap().findCheckBoxById(resid, view);
	}

	public FrameLayout findFrameLayoutById(int resid, View view) {
		return getAdap().findFrameLayoutById(resid, view);
	}

	public ImageButton findImageButtonById(int resid, View view) {
		return getAdap().findImageButtonById(resid, view);
	}

	public EditText findEditTextById(int resid, View view) {
		return getAdap().findEditTextById(resid, view);
	}

	public View inflate(int resourceId) {
		return getAdap().inflate(resourceId);
	}

	public void layoutSetting(ViewGroup ll) {
		getAdap().layoutSetting(ll);
	}

	public void measureView(View child) {
		getAdap().measureView(child);
	}

	public void adjustTextView(TextView tv) {
		getAdap().adjustTextView(tv);
	}

	public void setImageViewBg(ImageView imageView, int resid) {
		getAdap().setImageViewBg(imageView, resid);
	}

	public void setImageViewSrc(ImageView imageView, int resid) {
		getAdap().setImageViewSrc(imageView, resid);
	}

	/**
	 * Unlike the resource-id overload, this hands the URL, the fallback resource and the cache
	 * directory straight to ImageUtils without going through the delegate.
	 */
	public void setImageViewBg(ImageView imageView, String url, int defaultId) {
		ImageUtils.setImageViewBg(getContext(), imageView, url, defaultId,
				getImageCacheDir());
	}

	public void setImageViewSrc(ImageView imageView, String url, int defaultId) {
		ImageUtils.setImageViewSrc(getContext(), imageView, url, defaultId,
				getImageCacheDir());
	}

	/**
	 * Read from AppConfigs on each call rather than stored, so both URL setters always use the
	 * directory AppConfigs reports for the current context.
	 */
	private String getImageCacheDir() {
		return AppConfigs.getImageFileDir(getContext());
	}

	public int layoutAdjustSize(int size) {
		return getAdap().layoutAdjustSize(size);
	}

	public Float layoutAdjustSize(Float size) {
		return getAdap().layoutAdjustSize(size);
	}

	public int adjustSize(int ori) {
		return getAdap().adjustSize(ori);
	}

	public void log(String msg) {
		getAdap().log(msg);
	}

	public void log(Object obj) {
		getAdap().log(obj);
	}

	public void isNull(String flag, Object obj) {
		getAdap().isNull(flag, obj);
	}

	public void exception(Exception e) {
		getAdap().exception(e);
	}

	public void setText(TextView tv, String text) {
		getAdap().setText(tv, text);
	}

	public void setText(TextView tv, Object obj) {
		getAdap().setText(tv, obj);
	}

	public String getString(int resID) {
		return getAdap().getString(resID);
	}

}
