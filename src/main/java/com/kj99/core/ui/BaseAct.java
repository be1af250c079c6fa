/*
 * A base activity that hands nearly all of its work to one lazily built Act helper reached through
 * getAct. It also implements Act, IAct, the click listener and the database and HTTP callback
 * interfaces, so the same object can be passed wherever any of them is wanted. Android lifecycle
 * methods call the platform super method first and then the helper's matching hook, and key,
 * click, database and HTTP events go straight to the helper. View and toast shortcuts go to
 * ActUtils, network images go to ImageUtils, and a few JSON readers pick fields out of server
 * replies.
 */
package com.kj99.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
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
import cn.solritec.jiyang.R;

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

public class BaseAct extends Activity implements View.OnClickListener, OnClick,DBCallBack ,HttpCallBack,Act,IAct{
	
	/**
	 * 实现类
	 */
	private Act act;
	
	
	
	protected ManageAct actManager;
	
	
	
	/* **********************************
	 *************** 限制 ***************
	 ********************************** */
		
	@Override
	public Context getContext() {
		// Returns the application context rather than the activity, so code that needs a window,
		// such as the loading dialog, uses getActivity instead.
		return getApplicationContext();
	}
	
	/**
	 * Each of these getters returns this same activity typed as one of its interfaces, so helper
	 * and utility classes can reach the callbacks without casting.
	 */
	@Override
	public DBCallBack getDBCallBack() {
		return this;
	}
	@Override
	public HttpCallBack getHttpCallBack() {
		return this;
	}
	
	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public IAct getIAct() {
		return this;
	}
	
	/* **********************************
	 ******** 静态共通方法/JAVA *********
	 ********************************** */
	/**
	 * 集合是否为空
	 * @param collection 需要判断的集合
	 * @return true 集合为空 false集合有内容
	 */
	public boolean collectionNoItem(Collection collection){
		return ActUtils.collectionNoItem(collection);
	}
	
	/**
	 * 用于测试输出集合元素
	 */
	public void printCollection(String tag,Collection collection){
		ActUtils.printCollection(tag,collection);
	}
	
	/**
	 * 判断是否有网
	 * @return true 有网络
	 */
	public boolean hasNet(){
		return ActUtils.hasNet(getContext());
	}
	
	/**
	 * 无网络吐丝
	 */
	public void toastNoNet(){
		ActUtils.toastNoNet(getIAct());
	}
	
	
	/**
	 * 吐丝
	 * @param msg
	 */
	public void toast(String msg){
		ActUtils.toast(getIAct(), msg);
	}
	public void toast(int resID){
		ActUtils.toast(getIAct(),resID);
	}
	
	/* **********************************
	 ******* 静态共通方法/VIEW **********
	 ********************************** */
	
	/**
	 * view 显示隐藏 true 显示 false 隐藏
	 * @param view 要控制的view
	 * @param isVisible	控制显示隐藏的boolean
	 */
	public void viewVisible(View view,boolean isVisible){
		ActUtils.viewVisible(view,isVisible);
	}

	
	/**
	 * 视图 显示/隐藏 切换
	 * @param view
	 */
	public void viewShowOrHidden(View view){
		ActUtils.viewShowOrHidden(view);
	}
	
	/**
	 * 判断view是否显示
	 * @param view
	 * @return true 显示
	 */
	public boolean isVisible(View view){
		return ActUtils.isVisible(view);
	}
	
	
	/**
	 * 控制显示隐藏
	 * @param view view
	 * @param id id
	 * @param isVisible 控制boolean
	 */
	public void viewVisible(View view,int id,boolean isVisible){
		ActUtils.viewVisible(view,id,isVisible);
	}
	
	
	/**
	 * 相对视图显示
	 * @param id
	 * @param itemView
	 */
	public void viewShow(int id,View itemView){
		// The forms that take an itemView resolve the id against that view, for example a list
		// row, while the single-id forms pass getActivity so the id is looked up in this activity.
		ActUtils.viewShow(id, itemView);
	}

	/**
	 * 显示视图
	 * @param view
	 */
	public void viewShow(View view) {
		ActUtils.viewShow(view);
	}
	

	/**
	 * 视图显示
	 * @param viewId
	 */
	public void viewShow(int viewId){
		ActUtils.viewShow(getActivity(), viewId);
	}
	
	/**
	 * 相对视图隐藏
	 * @param id
	 * @param itemView
	 */
	public void viewGone(int id,View itemView){
		ActUtils.viewGone(id, itemView);
	}

	/**
	 * 隐藏视图
	 * @param view
	 */
	public void viewGone(View view) {
		ActUtils.viewGone(view);
	}

	/**
	 * 视图隐藏
	 * @param viewId
	 */
	public void viewGone(int viewId){
		ActUtils.viewGone(getActivity(), viewId);
	}
	
	
	/**
	 * 设置imageView背景
	 * 
	 * @param imageView
	 * @param resid
	 */
	public void setImageViewBg(ImageView imageView, int resid) {
		getAct().setImageViewBg(imageView, resid);
	}
	/**
	 * 设置imageView图片
	 * 
	 * @param imageView
	 * @param resid
	 */
	public void setImageViewSrc(ImageView imageView, int resid) {
		getAct().setImageViewSrc(imageView, resid);
	}
	
	
	
	/**
	 * 从网络获取图片,然后放在imageView中
	 * @param imageView 放图片的imageView
	 * @param url 图片的url
	 * @param defaultId 如果出错 使用背景图片的id
	 */
	public void setImageViewBg(ImageView imageView,String url,int defaultId){
		// Both network image setters pass ImageUtils the application context and the directory
		// from getImageFileDir, and defaultId is the resource used when loading fails.
		ImageUtils.setImageViewBg(getContext(),imageView,url, defaultId,getImageFileDir());
	}
	
	/**
	 * 从网络获取图片,然后放在imageView中
	 * @param imageView 放图片的imageView
	 * @param url 图片的url
	 * @param defaultId 如果出错 使用前景图片的id
	 */
	public void setImageViewSrc(ImageView imageView,String url,int defaultId){
		ImageUtils.setImageViewSrc(getContext(),imageView,url, defaultId,getImageFileDir());
	}
	
	public String getImageFileDir(){
		return AppConfigs.getImageFileDir(getContext());
	}

	
	@Override
	public void dbTaskFinish(int dbTaskType, Object data) {
		// Database results arrive here because getDBCallBack returns this activity, and both
		// callbacks are handed to the helper unchanged.
		getAct().dbTaskFinish(dbTaskType, data);
	}
	
	@Override
	public void onDbCallBack(int dbTaskType, Object data) {
		getAct().onDbCallBack(dbTaskType, data);
	}
	
	/**
	 * 设置ImageButton 图片
	 * 
	 * @param viewId
	 */
	protected void setImageButtom(int viewId, int resid) {
		// The lookup can return null when the id is not in the current layout, and in that case
		// the call does nothing instead of throwing.
		ImageButton imageButton = findImageButtonById(viewId);
		if (imageButton != null)
			imageButton.setBackgroundResource(resid);
	}
	
	/**
	 * These readers assume the reply holds result, message and data keys; each one throws
	 * JSONException when its key is missing or has the wrong type.
	 */
	protected boolean backResult(JSONObject jo) throws JSONException{
		// Only the exact string ok counts as success, so a result of OK or fail returns false.
		return jo.getString("result").equals("ok");
	}
	
	protected String backMessage(JSONObject jo) throws JSONException{
		return jo.getString("message");
	}
	
	/**
	 * Use backDataArray when data is a list and backData when it is an object, because calling the
	 * wrong one throws rather than converting.
	 */
	protected JSONArray backDataArray(JSONObject jo) throws JSONException{
		return jo.getJSONArray("data");
	}
	
	protected JSONObject backData(JSONObject jo) throws JSONException{
		return jo.getJSONObject("data");
	}
	
	/* **********************************
	 * *************** 事件 *************
	 * ********************************* */

	
	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press takes the normal-back path; onKeyDownBackExit is reached only when a
		// subclass routes keys to it.
		return onKeyDownBackNormal(keyCode, event);
	}
	@Override
	/**
	 * 按键事件，先交给实现类处理
	 */
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		// If the helper reports the key as handled, the event is consumed; otherwise
		// super.onKeyDown applies the default Activity behaviour, such as finishing on back.
		// Calling super instead of this.onKeyDown keeps the call from looping back into this
		// method.
		return getAct().onKeyDownBackNormal(keyCode, event)?true:super.onKeyDown(keyCode, event);
	}

	
	@Override
	/**
	 * 程序关闭事件
	 */
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		// Follows the same consume-or-fall-back rule as onKeyDownBackNormal, but asks the helper's
		// exit variant first.
		return getAct().onKeyDownBackExit(keyCode, event)?true:super.onKeyDown(keyCode, event);
	}
	
	
	
	/* **********************************
	 ******* 静态共通方法 /FIND VIEW *****
	 ********************************** */
	@Override
	public LinearLayout findLinearLayoutById(int id) {
		// Each finder has a form that takes a view. Use it for layouts not attached to this
		// activity, as getAlertDialog does with its inflated progress view.
		return getAct().findLinearLayoutById(id);
	}
	
	@Override
	public LinearLayout findLinearLayoutById(int id, View view) {
		return getAct().findLinearLayoutById(id, view);
	}
	
	@Override
	public ListView findListViewById(int id) {
		return getAct().findListViewById(id);
	}
	
	@Override
	public ListView findListViewById(int id, View view) {
		return getAct().findListViewById(id, view);
	}
	@Override
	public Button findButtonById(int id) {
		return getAct().findButtonById(id);
	}
	
	@Override
	public Button findButtonById(int id, View view) {
		return getAct().findButtonById(id, view);
	}

	@Override
	public ProgressBar findProgressBarById(int id) {
		return getAct().findProgressBarById(id);
	}
	
	@Override
	public ProgressBar findProgressBarById(int id, View view) {
		return getAct().findProgressBarById(id, view);
	}
	
	@Override
	public ImageView findImageViewById(int id) {
		return getAct().findImageViewById(id);
	}
	
	@Override
	public ImageView findImageViewById(int id, View view) {
		return getAct().findImageViewById(id, view);
	}
	

	@Override
	public RelativeLayout findRelativeLayoutById(int id) {
		return getAct().findRelativeLayoutById(id);
	}
	
	@Override
	public RelativeLayout findRelativeLayoutById(int id, View view) {
		return getAct().findRelativeLayoutById(id, view);
	}
	
	@Override
	public TextView findTextViewById(int id) {
		return getAct().findTextViewById(id);
	}
	
	@Override
	public TextView findTextViewById(int id, View view) {
		return getAct().findTextViewById(id, view);
	}
	
	@Override
	public CheckBox findCheckBoxById(int id) {
		return getAct().findCheckBoxById(id);
	}
	
	@Override
	public CheckBox findCheckBoxById(int id, View view) {
		return getAct().findCheckBoxById(id, view);
	}
	@Override
	public FrameLayout findFrameLayoutById(int id) {
		return getAct().findFrameLayoutById(id);
	}
	@Override
	public FrameLayout findFrameLayoutById(int id, View view) {
		return getAct().findFrameLayoutById(id, view);
	}
	
	
	@Override
	public ImageButton findImageButtonById(int id) {
		return getAct().findImageButtonById(id);
	}
	@Override
	public ImageButton findImageButtonById(int id, View view) {
		return getAct().findImageButtonById(id, view);
	}
	
	
	@Override
	public EditText findEditTextById(int id) {
		return getAct().findEditTextById(id);
	}
	@Override
	public EditText findEditTextById(int id, View view) {
		return getAct().findEditTextById(id, view);
	}
	
	@Override
	public void setText(TextView tv, String str) {
		getAct().setText(tv, str);
	}
	
	@Override
	public void setText(TextView tv, Object obj) {
		getAct().setText(tv, obj);
	}
	
	@Override
	public void log(String msg) {
		getAct().log(msg);
	}
	
	@Override
	public void log(Object msg) {
		getAct().log(msg);
	}
	
	@Override
	public void isNull(String name, Object obj) {
		getAct().isNull(name, obj);
	}
	
	@Override
	public void exception(Exception e) {
		getAct().exception(e);
	}
	
	/**
	 * Unlike exception(Exception), this overload also sends the failure and its HTTP task to
	 * ApiUtils.uploadException after the helper has handled it.
	 */
	public void exception(HttpTask task, Exception e) {
		getAct().exception(e);
		ApiUtils.uploadException(getContext(), e,task);
	}

	@Override
	public void alertExit() {
		getAct().alertExit();
	}

	@Override
	public void setClick(int viewID) {
		getAct().setClick(viewID);
	}

	@Override
	public void setClick(int viewID, View view) {
		getAct().setClick(viewID, view);
	}

	@Override
	public void setClick(View view) {
		getAct().setClick(view);
	}

	@Override
	public void inputHidden(EditText et) {
		getAct().inputHidden(et);
	}

	@Override
	public void inputShow(EditText et) {
		getAct().inputShow(et);
	}

	@Override
	public void closeAct() {
		getAct().closeAct();
	}

	@Override
	public void closeActForResultOk() {
		getAct().closeActForResultOk();
	}

	@Override
	public void closeActForResultCanceled() {
		getAct().closeActForResultCanceled();
	}

	@Override
	public void closeActForResultError() {
		getAct().closeActForResultError();
	}

	@Override
	public void closeActForResultOk(Intent data) {
		getAct().closeActForResultOk(data);
	}

	@Override
	public void closeAct(int resultCode) {
		getAct().closeAct(resultCode);
	}
	

	@Override
	public void closeAct(int resultCode, Intent data) {
		getAct().closeAct(resultCode, data);
	}
	
	@Override
	public void animAlpha() {
		getAct().animAlpha();
	}
	
	@Override
	public void animScaleOpen() {
		getAct().animScaleOpen();
	}
	
	@Override
	public void animScaleClose() {
		getAct().animScaleClose();
	}
	
	@Override
	public void animTranslateTopIn() {
		getAct().animTranslateTopIn();
	}

	@Override
	public void animTranslateBottomIn() {
		getAct().animTranslateBottomIn();
	}

	@Override
	public void animTranslateRightIn() {
		getAct().animTranslateRightIn();
	}

	@Override
	public void animTranslateLeftIn() {
		getAct().animTranslateLeftIn();
	}

	@Override
	public void openAct(Intent intent) {
		getAct().openAct(intent);
	}

	@Override
	public void openAct(Class newActClass) {
		getAct().openAct(newActClass);
	}

	@Override
	public void openActForResult(Class newActClass, int requestCode) {
		getAct().openActForResult(newActClass, requestCode);
	}

	@Override
	public void openActForResult(Intent intent, int requestCode) {
		getAct().openActForResult(intent, requestCode);
	}

	@Override
	public void openActForResult(Class newActClass, RequestCode code) {
		getAct().openActForResult(newActClass, code);
	}

	@Override
	public void openActForResult(Intent intent, RequestCode code) {
		getAct().openActForResult(intent, code);
	}

	@Override
	public void callBack(HttpTask task) {
		// HTTP results arrive here because getHttpCallBack returns this activity.
		getAct().callBack(task);
	}
	
	@Override
	public AlertDialog getAlertDialog() {
		AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced, because an AlertDialog builds
		// its own content when first shown and would cover a view set earlier.
		myDialog.show();
		View progressView = inflate(R.layout.a_progress);
		ImageView loadingIv = findImageViewById(R.id.loadingIv,progressView);
		// The cast requires loadingIv's background in that layout to be an AnimationDrawable; any
		// other background throws ClassCastException here.
		AnimationDrawable animLoading = (AnimationDrawable) loadingIv
				.getBackground();
		animLoading.start();
		myDialog.getWindow().setContentView(progressView);
		// The dialog is already visible when it is returned, and the caller keeps it to close
		// later, for example through dialogCancel.
		return myDialog;
	}
	@Override
	public void dialogCancel(AlertDialog dialog) {
		getAct().dialogCancel(dialog);
	}
	@Override
	public void onClick(View v) {
		getAct().onClick(v);
	}
	
	
	/* **********************************
	 ********* 生命周期 / MAIN **********
	 ********************************** */
	@Override
	public void setContentView(int layoutResID) {
		// Unlike the two View overloads, this one does not call super, so putting the layout on
		// screen is left to the helper.
		getAct().setContentView(layoutResID);
	}
	
	@Override
	public void setContentView(View view) {
		// Sets the view on the window first and then lets the helper see it.
		super.setContentView(view);
		getAct().setContentView(view);
	}

	
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getAct().setContentView(view, params);
	}

	@Override
	public void setLayout(int layoutResID){
		getAct().setLayout(layoutResID);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires super.onCreate before other work, and only after it does the helper's
		// onCreateAct run. The other lifecycle overrides below keep the same super-then-helper
		// order.
		super.onCreate(savedInstanceState);
		getAct().onCreateAct(savedInstanceState);
	}
	
	/**
	 * Empty in this class; subclasses can override it and the other empty onXxxAct methods.
	 */
	public void onCreateAct(Bundle savedInstanceState) {
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		getAct().onStartAct();
	}
	
	@Override
	public void onStartAct() {
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		getAct().onResumeAct();
	}
	

	@Override
	public void onResumeAct() {
	}
	
	
	public void onDateRecovery(){
	}

	
	
	@Override
	public void onRestart() {
		super.onRestart();
		getAct().onRestartAct();
	}
	
	@Override
	public void onRestartAct() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getAct().onPauseAct();
	}
	
	@Override
	public void onPauseAct() {
		
	}
	
	public void onDateClear(){
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		getAct().onStopAct();
	}
	
	@Override
	public void onStopAct() {

	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper's onDestroyAct runs only after the platform destroy has finished.
		getAct().onDestroyAct();
	}
	
	@Override
	public void onDestroyAct() {

	}

	@Override
	public AlertDialog.Builder getAlertDialogBuilder() {
		return getAct().getAlertDialogBuilder();
	}

	/**
	 * 获取实现类，首次使用时创建，并补齐缺失的context和act
	 */
	@Override
	public Act getAct() {
		// The first call creates ActImpl with this activity and the application context, and later
		// calls return that same instance.
		if (act == null) {
			act = new ActImpl(this, getContext());
		}
		// Refills the helper's context or owning activity if either has become null, so every
		// caller gets a helper tied to this activity and the application context.
		if (act.getContext() == null) {
			act.setContext(getContext());
		}
		if (act.getAct() == null) {
			act.setAct(this);
		}
		return act;
	}
	
	/**
	 * Both setters ignore their argument, so outside code cannot replace the helper or its context
	 * through this activity; getAct keeps them set instead.
	 */
	@Override
	public void setAct(Act act) {

	}
	@Override
	public void setContext(Context context) {

	}

	@Override
	public View inflate(int resourceId) {
		return getAct().inflate(resourceId);
	}


	@Override
	public void layoutSetting(ViewGroup ll) {
		getAct().layoutSetting(ll);
	}


	@Override
	public void measureView(View child) {
		getAct().measureView(child);
	}


	@Override
	public void adjustTextView(TextView tv) {
		getAct().adjustTextView(tv);
	}


	@Override
	public int layoutAdjustSize(int size) {
		// Size scaling and screen metrics all come from the helper, and the int and Float
		// overloads let callers keep their own numeric type.
		return getAct().layoutAdjustSize(size);
	}


	@Override
	public Float layoutAdjustSize(Float size) {
		return getAct().layoutAdjustSize(size);
	}


	@Override
	public int adjustSize(int ori) {
		return getAct().adjustSize(ori);
	}


	@Override
	public int getScreenWidth() {
		return getAct().getScreenWidth();
	}


	@Override
	public int getScreenHight() {
		return getAct().getScreenHight();
	}


	@Override
	public int getDesignWidth() {
		return getAct().getDesignWidth();
	}


	@Override
	public float getDensity() {
		return getAct().getDensity();
	}

	
	public int resultOk(){
		// Result code values come from the helper rather than being fixed here.
		return getAct().resultOk();
	}
	
	public int resultError(){
		return getAct().resultError();
	}
	

	public int resultCancel(){
		return getAct().resultCancel();
	}
	
	
	
	public int resultDelete(){
		return getAct().resultDelete();
	}
	
	public boolean isSso(){
		// Returns true when the package named below is installed with a major version of 3 or
		// more. For example, versionName 3.2.1 splits on dots to 3 and gives true, while 2.9 gives
		// false. A package that is not installed throws NameNotFoundException, which is caught, so
		// the result stays false.
		boolean isSso = false;
		try
		{
			String weiboVersion = getPackageManager().getPackageInfo("com.sina.weibo", 0).versionName;
			// The dot is escaped because split takes a regular expression, where an unescaped dot
			// matches any character.
			String majorVersion = weiboVersion.split("\\.")[0];
			int num = Integer.parseInt(majorVersion);
			if(num >=3){
				isSso = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return isSso;
	}
	
	@Override
	public RequestCode requestCode(int requestCode) {
		// Raw int codes are turned into the RequestCode and ResultCode enums by the helper.
		return getAct().requestCode(requestCode);
	}
	
	@Override
	public ResultCode resultCode(int resultCode) {
		return getAct().resultCode(resultCode);
	}
	
}
