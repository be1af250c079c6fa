/*
 * Contract for a screen built on an Activity, extending ViewSetting. It covers lifecycle hooks
 * with the Act suffix, back-key handling, closing with result codes, and opening other screens by
 * class or Intent. It also covers id-only view lookups, transition animations, click wiring,
 * toasts, network checks, dialogs, and callbacks for HttpTask and database results.
 */
package com.kj99.core.jiekou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.enums.RequestCode;
import com.kj99.core.enums.ResultCode;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;

public interface Act extends ViewSetting {

	public void setAct(Act act);

	public Act getAct();

	public boolean onKeyDownBackNormal(final int keyCode, KeyEvent event);

	public boolean onKeyDownBackExit(final int keyCode, final KeyEvent event);

	/**
	 * The Act-suffixed hooks follow the names of Activity's lifecycle callbacks; onDateRecovery
	 * and onDateClear sit among them.
	 */
	public void onCreateAct(Bundle savedInstanceState);

	public void onStartAct();

	public void onResumeAct();

	public void onPauseAct();

	public void onStopAct();

	public void onDateRecovery();

	public void onRestartAct();

	public void onDestroyAct();

	public void callBack(HttpTask ht);

	public void alertExit();

	public void onDateClear();

	// 普通操作

	public void closeAct();

	/**
	 * The ForResult variants below fix the code to canceled, ok or error instead of taking it as
	 * an argument.
	 */
	public void closeAct(int resultCode);

	public void closeAct(int resultCode, Intent data);

	public void closeActForResultCanceled();

	public void closeActForResultOk();

	public void closeActForResultOk(Intent data);

	public void closeActForResultError();

	/**
	 * These two map raw int codes to the ResultCode and RequestCode enums, while resultOk and the
	 * three after it give raw ints.
	 */
	public ResultCode resultCode(int resultCode);

	public RequestCode requestCode(int requestCode);

	public int resultOk();

	public int resultCancel();

	public int resultError();

	public int resultDelete();

	public void openAct(Class clazz);

	/**
	 * Each openActForResult comes as an int overload and a RequestCode overload, for either a
	 * Class or an Intent.
	 */
	public void openActForResult(Class clazz, int requestCode);

	public void openActForResult(Class clazz, RequestCode requestCode);

	public void openAct(Intent intent);

	public void openActForResult(Intent intent, int requestCode);

	public void openActForResult(Intent intent, RequestCode requestCode);

	/**
	 * These take only an id; ViewSetting adds overloads that take a parentView.
	 */
	public void viewGone(int viewId);

	public void viewShow(int viewId);

	public void setLayout(int layout);

	public Button findButtonById(int id);

	public EditText findEditTextById(int id);

	public ImageButton findImageButtonById(int id);

	public ImageView findImageViewById(int id);

	public TextView findTextViewById(int id);

	public RelativeLayout findRelativeLayoutById(int id);

	public LinearLayout findLinearLayoutById(int id);

	public FrameLayout findFrameLayoutById(int id);

	public CheckBox findCheckBoxById(int id);

	public ListView findListViewById(int id);

	public ProgressBar findProgressBarById(int id);

	// 动画 anim

	public void animTranslateRightIn();

	public void animTranslateLeftIn();

	public void animTranslateBottomIn();

	public void animTranslateTopIn();

	public void animScaleOpen();

	public void animScaleClose();

	public void animAlpha();

	// 其他

	public void setContentView(int layoutId);

	/**
	 * These setContentView overloads have the same signatures as Activity's public ones, so an
	 * Activity subclass already satisfies them by inheritance.
	 */
	public void setContentView(View view);

	public void setContentView(View view, ViewGroup.LayoutParams params);

	/**
	 * The setClick trio has the same signatures as OnClick's members.
	 */
	public void setClick(View view);

	public void setClick(int viewId);

	public void setClick(int viewId, View parentView);

	public void inputHidden(EditText et);

	public void inputShow(EditText et);

	/**
	 * hasNet, toastNoNet and both toast methods match IViewer's signatures, so one class can
	 * satisfy both interfaces with the same methods.
	 */
	public boolean hasNet();

	public void toastNoNet();

	public void toast(String msg);

	public void toast(int msgId);

	/**
	 * Both database hooks take an int method code and an untyped result.
	 */
	public void onDbCallBack(int method, Object res);

	public void dbTaskFinish(int method, Object res);

	public void dialogCancel(AlertDialog alertDialog);

	public Activity getActivity();

	public AlertDialog getAlertDialog();

	public AlertDialog.Builder getAlertDialogBuilder();

	/**
	 * These three getters match IViewer's signatures exactly.
	 */
	public HttpCallBack getHttpCallBack();

	public DBCallBack getDBCallBack();

	public View.OnClickListener getOnClickListener();

	/**
	 * This has View.OnClickListener's onClick signature.
	 */
	public void onClick(View view);

}
