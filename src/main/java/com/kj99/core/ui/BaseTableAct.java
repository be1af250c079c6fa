/*
 * Wraps a TabActivity so that nearly all UI, navigation, result, dialog, animation and callback
 * work is forwarded to an Act delegate, which getAct creates lazily as an ActImpl bound to this
 * activity. The activity also serves as its own click listener, database callback and HTTP
 * callback, and the getters for those roles return this. Each lifecycle override runs the
 * TabActivity step first and then calls the matching onXxxAct on the delegate, so framework state
 * is in place before delegate code runs. A few helpers stay local: JSON reply parsing, the Back
 * key fallback, exception upload and an installed-package version check.
 */
package com.kj99.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import cn.solritec.core.utils.a.ApiUtils;

import com.kj99.core.config.AppConfigs;
import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.enums.RequestCode;
import com.kj99.core.enums.ResultCode;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.jiekou.Act;
import com.kj99.core.jiekou.IAct;
import com.kj99.core.jiekou.OnClick;
import com.kj99.core.jiekou.sub.ActImpl;
import com.kj99.core.manage.ManageAct;
import com.kj99.core.utilsnew.ActUtils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了TabActivity的基类，加入了接口IAct的外观模式
 *
 */

public class BaseTableAct extends TabActivity implements View.OnClickListener,
		DBCallBack, HttpCallBack, OnClick ,Act,IAct{

	/**
	 * 外观模式，对外关联接口IAct，内部关联Act对象，即ActImpl
	 */
	private Act act;
	
	/** Activity管理器 */
	protected ManageAct actManager;
	
	/**
	 * Returns the application context, not this activity, so the delegate built in getAct holds
	 * the application context; code that needs the activity itself should use getActivity.
	 */
	public Context getContext(){
		return getApplicationContext();
	}
	
	/**
	 * The activity acts as the database callback itself; dbTaskFinish and onDbCallBack below pass
	 * every result on to the delegate.
	 */
	public DBCallBack getDBCallBack(){
		return this;
	}
	
	public HttpCallBack getHttpCallBack(){
		return this;
	}
	
	public View.OnClickListener getOnClickListener() {
		return this;
	}
	
	public Activity getActivity() {
		return this;
	}
	
	public IAct getIAct(){
		return this;
	}
		
	public boolean collectionNoItem(Collection coll) {
		return ActUtils.collectionNoItem(coll);
	}

	public void printCollection(String flag, Collection coll) {
		ActUtils.printCollection(flag, coll);
	}	
	
	public boolean hasNet(){
		return ActUtils.hasNet(getContext());
	}
	
	public void toastNoNet(){
		ActUtils.toastNoNet(getIAct());
	}
	
	public void toast(String text){
		ActUtils.toast(getIAct(), text);
	}
	
	public void toast(int textResId){
		ActUtils.toast(getIAct(), textResId);
	}
	
	public void setImageViewBg(ImageView imageView, int resid) {
		getAct().setImageViewBg(imageView, resid);
	}
	
	public void setImageViewSrc(ImageView imageView, int resid) {
		getAct().setImageViewSrc(imageView, resid);
	}
	
	/** 设置图片资源 */
	public void setImageViewBg(ImageView imageView,  String url,int defaultId) {
		// Builds the image request directly through ImageUtils with the directory from
		// getImageFileDir; the delegate is not involved, unlike the resource-id overloads above.
		ImageUtils.setImageViewBg(getContext(),imageView,url,defaultId,getImageFileDir());
	}
	
	public void setImageViewSrc(ImageView imageView,  String url,int defaultId) {
		ImageUtils.setImageViewSrc(getContext(),imageView,url,defaultId,getImageFileDir());
	}
	
	/**
	 * Resolved from AppConfigs with the application context on every call, and shared by both URL
	 * image setters.
	 */
	public String getImageFileDir(){
		return AppConfigs.getImageFileDir(getContext());
	}
	
	//========================================================================================
	// 数据库操作
	//========================================================================================
	
	public void dbTaskFinish(int dbTaskType, Object obj) {
		// Both database callbacks forward the task type and payload unchanged, so any handling of
		// them lives in the delegate.
		getAct().dbTaskFinish(dbTaskType, obj);
	}
	
	public void onDbCallBack(int dbTaskType, Object obj) {
		getAct().onDbCallBack(dbTaskType, obj);		
	}
	
	//========================================================================================
	// 扩展功能：按钮事件等
	//========================================================================================
	
	/** 设置ImageButton背景 */
	protected void setImageButtom(int viewId, int resid) { 
		// Because of the null check, a lookup that finds nothing makes this call do nothing and
		// raise no error.
		ImageButton ibSet = findImageButtonById(viewId);
		if (ibSet != null) 
			ibSet.setBackgroundResource(resid);
	}  
	
	/** 解析Json信息 */
	protected boolean backResult(JSONObject jo) throws JSONException {
		// getString throws JSONException when "result" is absent, and the comparison is exact and
		// case-sensitive: {"result":"ok"} gives true, while "OK" or "fail" gives false.
		return jo.getString("result").equals("ok");
	}
	
	/** 解析Json信息 */
	protected String backMessage(JSONObject jo) throws JSONException {
		// Throws JSONException when "message" is missing, so callers must catch it like the other
		// parsing helpers.
		return jo.getString("message");
	}
	
	/** 解析Json信息 */
	protected JSONArray backDataArray(JSONObject jo) throws JSONException {
		// Expects "data" to be an array; backData below reads the same key as an object, so
		// callers pick the one that matches the reply shape, and a mismatch throws JSONException.
		return jo.getJSONArray("data");
	}
	
	/** 解析Json信息 */
	protected JSONObject backData(JSONObject jo) throws JSONException {
		return jo.getJSONObject("data");
	}
	
	/** 返回键设置 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Every key press takes the normal Back path; a subclass that wants the exit behaviour
		// overrides this to call onKeyDownBackExit instead.
		return onKeyDownBackNormal(keyCode, event);
	}
	
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		// The delegate sees the event first; true means it consumed the key, and the TabActivity
		// default runs only when it returns false.
		boolean result = getAct().onKeyDownBackNormal(keyCode, event);
		if (result)
			return true;
   		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		// Follows the same fallback order as onKeyDownBackNormal but uses the delegate's exit
		// variant; it is not wired to onKeyDown here, so it applies only when a subclass routes
		// key events to it.
		boolean result = getAct().onKeyDownBackExit(keyCode, event);
		if (result)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	//========================================================================================
	// View的一些常用操作
	//========================================================================================
	
	public void viewShowOrHidden(View view) {
		getAct().viewShowOrHidden(view);
	}
	
	public boolean isVisible(View view){
		return getAct().isVisible(view);
	}
	
	
	public void viewVisible(View view, boolean isVisible) {
		getAct().viewVisible(view, isVisible);		
	}
	
	public void viewVisible(View itemView, int id, boolean isVisible){
		getAct().viewVisible(itemView, id, isVisible);
	}
	
	public void viewShow(int id, View itemView) {
		getAct().viewShow(id, itemView);		
	}
	
	public void viewShow(View view) {
		getAct().viewShow(view);		
	}
	
	public void viewShow(int viewID) {
		getAct().viewShow(viewID);		
	}
	
	public void viewGone(int id, View itemView) {
		getAct().viewGone(id, itemView);
	}
	
	public void viewGone(View view) {
		getAct().viewGone(view);
	}
	
	public void viewGone(int viewID) {
		getAct().viewGone(viewID);		
	}
	
	//========================================================================================
	// findViewById兼容为ViewHolder
	//========================================================================================
	
	public LinearLayout findLinearLayoutById(int resId) {
		// Lookups come in pairs: the id-only form and the (id, View) form, which takes the parent
		// view to search and suits list row views.
		return getAct().findLinearLayoutById(resId);
	}
	
	public LinearLayout findLinearLayoutById(int resId, View view) {
		return getAct().findLinearLayoutById(resId, view);
	}
	
    public ListView findListViewById(int resId) {
    	return getAct().findListViewById(resId);
    }

    public ListView findListViewById(int resId, View view) {
    	return getAct().findListViewById(resId, view);
    }
	
    public Button findButtonById(int resid) {
    	return getAct().findButtonById(resid);
    }
    
    public Button findButtonById(int resid, View view) {
    	return getAct().findButtonById(resid, view);
    }
    
    public ProgressBar findProgressBarById(int resid) {
    	return getAct().findProgressBarById(resid);
    }

    public ProgressBar findProgressBarById(int resid, View view) {
    	return getAct().findProgressBarById(resid, view);
    }
    
    public ImageView findImageViewById(int resid) {
    	return getAct().findImageViewById(resid);
    }
    
    public ImageView findImageViewById(int resid, View view) {
    	return getAct().findImageViewById(resid, view);
    }
    
    public RelativeLayout findRelativeLayoutById(int resid) {
    	return getAct().findRelativeLayoutById(resid);
    }
    
    public RelativeLayout findRelativeLayoutById(int resid, View view) {
    	return getAct().findRelativeLayoutById(resid, view);
    }
    
    public TextView findTextViewById(int resid) {
    	return getAct().findTextViewById(resid);
    }
    
    public TextView findTextViewById(int resid, View view) {
    	return getAct().findTextViewById(resid, view);
    }
    
	public CheckBox findCheckBoxById(int resid) {
		return getAct().findCheckBoxById(resid);
	}

	public CheckBox findCheckBoxById(int resid, View view) {
		return getAct().findCheckBoxById(resid, view);
	}
	
	public FrameLayout findFrameLayoutById(int resid) {
		return getAct().findFrameLayoutById(resid);
	}
	
	public FrameLayout findFrameLayoutById(int resid, View view) {
		return getAct().findFrameLayoutById(resid, view);
	}
	
	public ImageButton findImageButtonById(int resid) {
		return getAct().findImageButtonById(resid);
	}
	
	public ImageButton findImageButtonById(int resid, View view) {
		return getAct().findImageButtonById(resid, view);
	}
	
	public EditText findEditTextById(int resid) {
		return getAct().findEditTextById(resid);
	}
	
	public EditText findEditTextById(int resid, View view) {
		return getAct().findEditTextById(resid, view);
	}
	
	//========================================================================================
	// 字符串操作相关
	//========================================================================================
	
	public void setText(TextView tv, String text){
		getAct().setText(tv, text);
	}
	
	public void setText(TextView tv,Object obj){
		getAct().setText(tv, obj);;
	}	
	
	//========================================================================================
	// 错误相关监控
	//========================================================================================
	
	public void log(String msg){
		getAct().log(msg);
	}
	
	public void log(Object obj){
		getAct().log(obj);
	}
	
	public void isNull(String flag,Object obj){
		getAct().isNull(flag, obj);
	}
	
	public void exception(Exception e){
		getAct().exception(e);
	}
	
	public void exception(HttpTask ht,Exception e){
		// Reports the exception through the delegate first, then sends it with the HttpTask to
		// ApiUtils.uploadException using the application context; the plain exception(Exception)
		// overload uploads nothing.
		getAct().exception(e);
		ApiUtils.uploadException(getContext(), e, ht);
	}
	
	// ==============================================================
	// 添加退出提示窗口函数
	// ==============================================================
	
	/** 提示是否退出APP */
	public void alertExit() {
		getAct().alertExit();
	}
	
	//========================================================================================
	// 与OnClickListener接口中的操作相关
	//========================================================================================
	
	/** 根据ID 设置需要点击的View */
	public void setClick(int resid) {
		getAct().setClick(resid);
	}
	
	public void setClick(int resid, View view) {
		getAct().setClick(resid, view);
	}
	
	public void setClick(View view) {
		getAct().setClick(view);
	}
	
	// ==============================================================
	// 设置键盘事件，输入框。
	// ==============================================================
	
	/** 键盘隐藏 */
	public void inputHidden(EditText editText) {
		getAct().inputHidden(editText);
	}
	
	/** 键盘显示 */
	public void inputShow(EditText editText) {
		getAct().inputShow(editText);
	}
	
	//========================================================================================
	// 返回数据相关
	//========================================================================================

	/** 直接关闭结束 */
	public void closeAct() {
		getAct().closeAct();
	}

	/** 直接关闭结束，并返回一个  RESULT_OK结果码 */
	public void closeActForResultOk() {
		getAct().closeActForResultOk();
	}
	
	/** 直接关闭结束，并返回一个  RESULT_CANCELED结果码 */
	public void closeActForResultCanceled() {
		getAct().closeActForResultCanceled();
	}
	
	/** 直接关闭结束，并返回一个  RESULT_ERROR结果码 */
	public void closeActForResultError() {
		getAct().closeActForResultError();
	}
	
	/**
	 * 直接关闭结束，并返回一个  RESULT_OK结果码
	 * @param intent 要传递的对象
	 */
	public void closeActForResultOk(Intent intent) {
		getAct().closeActForResultOk(intent);
	}
	
	/**
	 * 直接关闭结束，并返回一个结果码
	 * @param resultCode 要显示的结果码
	 */
	public void closeAct(int resultCode) {
		getAct().closeAct(resultCode);
	}
	
	/**
	 * 直接关闭结束，并返回一个结果码
	 * @param resultCode 要显示的结果码
	 * @param intent 要传递的对象
	 */
	public void closeAct(int resultCode, Intent intent) {
		getAct().closeAct(resultCode, intent);
	}
	
	// ==============================================================
	// 动画效果
	// ==============================================================
	
	public void animAlpha() {
		getAct().animAlpha();
	}
	
	public void animScaleOpen() {
		getAct().animScaleOpen();
	}
	
	public void animScaleClose() {
		getAct().animScaleClose();
	}
	
	public void animTranslateTopIn() {
		getAct().animTranslateTopIn();
	}

	public void animTranslateBottomIn() {
		getAct().animTranslateBottomIn();
	}
	
	public void animTranslateRightIn(){
		getAct().animTranslateRightIn();
	}
	
	public void animTranslateLeftIn(){
		getAct().animTranslateLeftIn();
	}

	//========================================================================================
	// 设置Activity跳转到新的对应界面
	//========================================================================================
	
	public void openAct(Intent intent) {
		getAct().openAct(intent);
	}

	public void openAct(Class actClass) {
		getAct().openAct(actClass);
	}
	
	/** 打开新的Act，明确请求码 */
	public void openActForResult(Class actClass, int requestCode) {
		getAct().openActForResult(actClass, requestCode);
	}
	
	public void openActForResult(Intent intent, int requestCode) {
		getAct().openActForResult(intent, requestCode);
	}
	
	/** 打开新的Act，明确请求码 */
	public void openActForResult(Class actClass, RequestCode requestCode) {
		getAct().openActForResult(actClass, requestCode);
	}
	
	public void openActForResult(Intent intent, RequestCode requestCode) {
		getAct().openActForResult(intent, requestCode);
	}

	// ==============================================================
	// Http请求相关
	// ==============================================================
	
	public void callBack(HttpTask ht) {
		// HTTP replies arrive here because the activity is its own HttpCallBack, and each HttpTask
		// goes unchanged to the delegate.
		getAct().callBack(ht);
	}
	
	// ==============================================================
	// Alert操作相关，不要与ui中的操作混合到一起
	// ==============================================================
	
	/** 获取AlertDialog */
	public AlertDialog getAlertDialog() {
		return getAct().getAlertDialog();
	}
	
	/** 取消AlertDialog */
	public void dialogCancel(AlertDialog dialog) {
		getAct().dialogCancel(dialog);
	}
	
	// ==============================================================
	// 与OnClickListener相关操作，包括setContentView()
	// ==============================================================
	
	public void onClick(View v) {
		// The activity is the View.OnClickListener that getOnClickListener returns, so clicks on
		// views using it land here and go straight to the delegate.
		getAct().onClick(v);
	}
	
	public void setContentView(View view){
		// The view is handed to TabActivity first so the window already has its content when the
		// delegate sees it; the overload with layout params keeps the same order.
		super.setContentView(view);
		getAct().setContentView(view);
	}
	
	public void setContentView(View view,ViewGroup.LayoutParams params){
		super.setContentView(view,params);
		getAct().setContentView(view,params);
	}
	
	public void setContentView(int layoutResID){
		// Unlike the two View overloads, this does not call super; showing the layout is left
		// wholly to the delegate's setContentView(int).
		getAct().setContentView(layoutResID);
	}
	
	public void setLayout(int layoutResID) {
		getAct().setLayout(layoutResID);
	}

	//========================================================================================
	// 7个周期函数监听
	//========================================================================================

	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before the delegate, as the framework requires; the call goes to the
		// delegate's onCreateAct, not to the empty onCreateAct declared just below.
		super.onCreate(savedInstanceState);
		getAct().onCreateAct(savedInstanceState);
	}
	
	public void onCreateAct(Bundle savedInstanceState) {}
	
	public void onStart() {
		super.onStart();
		getAct().onStartAct();
	}
	
	public void onStartAct() {}
	
	public void onResume() {	
		super.onResume();
		getAct().onResumeAct();
	}
	
	public void onResumeAct() {}
	
	public void onDateRecovery() {
	}
	
	public void onRestart() {
		super.onRestart();
		getAct().onRestartAct();
	}
	
	public void onRestartAct() {}
	
	public void onPause() {
		// Pause, stop and destroy keep the same super-first order, so the delegate's teardown runs
		// after the framework's.
		super.onPause();
		getAct().onPauseAct();
	}
	
	public void onPauseAct() {}
	
	public void onDateClear() {
	}
	
	public void onStop() {
		super.onStop();
		getAct().onStopAct();
	}
	
	public void onStopAct() {}
	
	public void onDestroy() {
		super.onDestroy();
		getAct().onDestroyAct();
	}
	
	public void onDestroyAct() {}

	// ==============================================================
	// 对话框构建
	// ==============================================================
	
	public AlertDialog.Builder getAlertDialogBuilder() {
		return getAct().getAlertDialogBuilder();
	}
	
	//========================================================================================
	// 其他
	//========================================================================================

	/** 
	 * 判断新浪微博SSO功能是否可用（主版本号不低于3）
	 * @return 是否可用
	 */
	public boolean isSso() {
		PackageManager pm = getPackageManager();
        try {
            // Takes the major version from the installed package's versionName: "3.2.1" splits on
            // the dot into "3", giving 3 and true, while "2.9" gives 2 and false. A missing
            // package returns false, but a first segment that is not a number makes parseInt throw
            // NumberFormatException, which this method does not catch.
            int ver = Integer.parseInt(pm.getPackageInfo("com.sina.weibo", 0).versionName.split("\\.")[0]);
            return (ver >= 3);
        } catch (PackageManager.NameNotFoundException  e) { return false; }
	}
	
	/**
	 * 获取公共的代理类，IAct的代理是 ActImpl
	 */
	public Act getAct(){
		// Uses three separate checks rather than one creation step: the delegate is built once,
		// but its context and back-reference are supplied again on any later call where it reports
		// them as null, so every forwarding method reaches a fully wired delegate.
		if(act==null)
			act = new ActImpl(this,getContext());
		if(act.getContext()==null)
			act.setContext(getContext());
		if(act.getAct() == null)
			act.setAct(this);
		return act;
	}

	/**
	 * 空实现，不允许外界替换代理对象和Context
	 */
	public void setContext(Context context) {}
	public void setAct(Act act) {}

	public View inflate(int resourceId) {
		return getAct().inflate(resourceId);
	}

	public void layoutSetting(ViewGroup container) {
		getAct().layoutSetting(container);
	}

	public void measureView(View child) {
		getAct().measureView(child);
	}

	public void adjustTextView(TextView target) {
		getAct().adjustTextView(target);
	}

	public int layoutAdjustSize(int size) {
		return getAct().layoutAdjustSize(size);
	}

	public Float layoutAdjustSize(Float size) {
		return getAct().layoutAdjustSize(size);
	}

	public int adjustSize(int ori) {
		return getAct().adjustSize(ori);
	}

	public int getScreenWidth() {
		return getAct().getScreenWidth();
	}

	public int getScreenHight() {
		return getAct().getScreenHight();	
	}

	public int getDesignWidth() {
		return getAct().getDesignWidth();
	}

	public float getDensity() {
		return getAct().getDensity();
	}

	/**
	 * Every result value is read from the delegate; this class defines none of the numbers itself.
	 */
	public int resultOk() {
		return getAct().resultOk();
	}

	public int resultError() {
		return getAct().resultError();
	}

	public int resultCancel() {
		return getAct().resultCancel();
	}

	public int resultDelete() {
		return getAct().resultDelete();
	}

	/**
	 * Converts raw ints to the RequestCode and ResultCode enums through the delegate, matching the
	 * enum overloads of openActForResult.
	 */
	public RequestCode requestCode(int requestCode) {
		return getAct().requestCode(requestCode);
	}

	public ResultCode resultCode(int resultCode) {
		return getAct().resultCode(resultCode);
	}

}
