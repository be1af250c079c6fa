/*
 * Gives an Activity-backed Act its shared behaviour: lifecycle hooks wrapped in exception
 * handling, annotation-driven view injection with click and HTTP dispatch, navigation,
 * transitions, toasts and a double-press exit. Every call reaches the real Activity through the
 * Act delegate's getActivity(). After a layout is set, inject() fills @InjectView fields and
 * builds two id-to-method maps from @ClickMethod and @HttpMethod. onClick and HTTP callbacks then
 * look up the mapped method and invoke it on the Activity by reflection. HTTP results, database
 * results and toasts are moved onto the UI thread before they touch views.
 */
package com.kj99.core.jiekou.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.Toast;

import cn.solritec.core.utils.ManagerUitls;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.NetUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.database.callback.DBCallBack;
import com.kj99.core.enums.RequestCode;
import com.kj99.core.enums.ResultCode;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.jiekou.Act;
import com.kj99.core.manage.ManageAct;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActImpl extends ViewSettingImpl implements Act {

	/**
	 * Host that owns the real Activity; getActivity(), the click listener and the callbacks all
	 * come from it, so it must be set before any other method runs.
	 */
	private Act act;
	private SparseArray<Method> methods;
	private SparseArray<Method> httpMethods;

	/**
	 * Volatile because the Timer thread clears it while the UI thread reads it in alertExit().
	 */
	volatile boolean isExit = false;

	public ActImpl(Act act, Context context) {
		super(context);
		this.act = act;
	}

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		try {
			// 竖屏
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Registers the Activity with ManageAct so alertExit() can later finish it;
			// onDestroyAct removes it again.
			ManageAct.getInstance().addAct(getActivity());
			getAct().onCreateAct(savedInstanceState);
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onStartAct() {
		try {
			getAct().onStartAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onResumeAct() {
		// Each lifecycle hook sends its exception to exception() rather than letting it escape, so
		// one failing host callback does not crash the Activity.
		try {
			MobclickAgent.onResume(getActivity());
			// Data restore runs before the host's own resume logic, so that logic sees restored
			// data.
			getAct().onDateRecovery();
			getAct().onResumeAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Empty here; hosts supply their own restore, reached through getAct().
	 */
	@Override
	public void onDateRecovery() {
	}

	@Override
	public void onRestartAct() {
		try {
			getAct().onRestartAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onPauseAct() {
		try {
			MobclickAgent.onPause(getActivity());
			// Data clearing runs before the host's pause logic, mirroring the resume order.
			getAct().onDateClear();
			getAct().onPauseAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onDateClear() {
	}

	@Override
	public void onStopAct() {
		try {
			getAct().onStopAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onDestroyAct() {
		try {
			ManageAct.getInstance().deleteAct(getActivity());
			getAct().onDestroyAct();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates and applies layoutSetting first, then gives the finished view to the host's
		// setContentView(View).
		View layout = inflate(layoutResID);
		getAct().setContentView(layout);
	}

	@Override
	public View inflate(int resourceId) {
		// Inflated with a null parent, so the root's layout params come from the caller that
		// attaches it.
		View layout = getActivity().getLayoutInflater().inflate(
				resourceId, null);
		// A root that is not a ViewGroup makes this throw a RuntimeException instead of being
		// returned.
		if (layout instanceof ViewGroup) {
			layoutSetting((ViewGroup) layout);
		} else {
			throw new RuntimeException("这个布局不是ViewGroup类型的");
		}
		return layout;
	}

	@Override
	public void setContentView(View view) {
		// The view is not used here; only injection runs, and it needs the layout already attached
		// because it searches with findViewById.
		inject();

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams paramsm) {
		inject();
	}

	@Override
	public void setLayout(int layoutResID) {
		setContentView(layoutResID);
	}

	private void inject() {
		injectView();
		clickMethod();
	}

	/**
	 * Reads only fields declared on the Activity's concrete class, because getDeclaredFields
	 * leaves out inherited fields. An id that is not in the layout stores null in its field.
	 */
	private void injectView() {
		Activity activity = getActivity();
		Class<? extends Activity> classType = activity.getClass();
		Field[] fields = classType.getDeclaredFields();
		for (Field field : fields) {
			InjectView injectView = field.getAnnotation(InjectView.class);
			if (injectView != null) {
				int viewID = injectView.value();
				View view = getActivity().findViewById(viewID);
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (Exception e) {
					exception(e);
				}
			}
		}
	}

	/**
	 * One pass over the Activity's own declared methods fills both maps. A click id also gets the
	 * host listener if its view exists now. When two methods claim the same id, the later put
	 * wins, and the order of getDeclaredMethods is not fixed.
	 */
	private void clickMethod() {
		Activity activity = getActivity();
		Class<? extends Activity> classType = activity.getClass();
		Method[] methods = classType.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {
				Class<? extends Annotation> annoType = annotation
						.annotationType();
				if (annoType == ClickMethod.class) {
					ClickMethod clickMethod = (ClickMethod) annotation;
					int[] viewIDs = clickMethod.value();
					SparseArray<Method> ms = getClickMethods();
					for (int viewID : viewIDs) {
						ms.put(viewID, method);
						View view = getActivity().findViewById(viewID);

						if (view != null) {
							view.setOnClickListener(getOnClickListener());
						}
					}
				} else if (annoType == HttpMethod.class) {
					HttpMethod httpMethod = (HttpMethod) annotation;
					int[] taskTypes = httpMethod.value();
					SparseArray<Method> ms = getHttpMethods();
					for (int taskType : taskTypes) {
						ms.put(taskType, method);
					}

				}

			}
		}
	}

	@Override
	public void onClick(View view) {
		// The target method gets the clicked view as its only argument, so it must take one View
		// parameter.
		Method method = getMethods().get(view.getId());
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(getActivity(), view);
			} catch (Exception e) {
				// Logs the method name before the exception, because a reflective failure on its
				// own does not show which handler failed.
				log("异常：methodName:" + method.getName());
				exception(e);
			}
		}
	}

	@Override
	public AlertDialog getAlertDialog() {
		AlertDialog dialog = getAlertDialogBuilder().create();
		// show() comes before setContentView so that the progress layout replaces the dialog's
		// default content in its window.
		dialog.show();
		dialog.getWindow().setContentView(inflate(R.layout.a_progress));
		return dialog;
	}

	@Override
	public void dialogCancel(AlertDialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	private SparseArray<Method> getClickMethods() {
		if (methods == null) {
			methods = new SparseArray<Method>();
		}
		return methods;
	}

	private SparseArray<Method> getHttpMethods() {
		if (httpMethods == null) {
			httpMethods = new SparseArray<Method>();
		}
		return httpMethods;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return getAct().getOnClickListener();
	}

	@Override
	public HttpCallBack getHttpCallBack() {
		return getAct().getHttpCallBack();
	}

	@Override
	public void callBack(final HttpTask task) {
		// HTTP results can arrive off the UI thread, so dispatch is posted to it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onCallBack(task);
			}
		});

	}

	private void onCallBack(HttpTask task) {

		int taskType = task.getTaskType();

		Activity activity = getActivity();

		Method method;
		try {
			// A task type with no @HttpMethod method is ignored. A matching method gets the
			// HttpTask as its only argument.
			method = getHttpMethods().get(taskType);
			if (method != null) {
				method.setAccessible(true);
				method.invoke(activity, task);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void dbTaskFinish(final int dbTaskType, final Object data) {
		// Posted to the UI thread for the same reason as callBack; the host's onDbCallBack handles
		// the result.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getAct().onDbCallBack(dbTaskType, data);
			}
		});

	}

	@Override
	public void onDbCallBack(int dbTaskType, Object data) {
	}

	@Override
	public DBCallBack getDBCallBack() {
		return getAct().getDBCallBack();
	}

	@Override
	public void openAct(Intent intent) {
		getActivity().startActivity(intent);
	}

	@Override
	public void openAct(Class actClass) {
		openAct(new Intent(getActivity(), actClass));
	}

	@Override
	public void openActForResult(Class actClass,
			int requestCode) {
		openActForResult(new Intent(getActivity(), actClass), requestCode);
	}

	@Override
	public void openActForResult(Class actClass,
			RequestCode requestCode) {
		// The enum's ordinal is sent as the request code; requestCode(int) maps it back.
		openActForResult(actClass, requestCode.ordinal());
	}

	@Override
	public void openActForResult(Intent intent, int requestCode) {
		getActivity().startActivityForResult(intent, requestCode);
	}

	@Override
	public void openActForResult(Intent intent, RequestCode requestCode) {
		openActForResult(intent, requestCode.ordinal());
	}

	@Override
	public void animAlpha() {
		getActivity().overridePendingTransition(R.anim.alpha0to100,
				R.anim.alpha100to0);
	}

	@Override
	public void animScaleOpen() {
		getActivity().overridePendingTransition(R.anim.scale0to100,
				R.anim.scale100to100);
	}

	@Override
	public void animScaleClose() {
		getActivity().overridePendingTransition(R.anim.scale100to100,
				R.anim.scale100to0);
	}

	@Override
	public void animTranslateTopIn() {
		getActivity().overridePendingTransition(R.anim.translateyf100to0,
				R.anim.translatey0to100);
	}

	@Override
	public void animTranslateBottomIn() {
		getActivity().overridePendingTransition(R.anim.translatey100to0,
				R.anim.translatey0tof100);
	}

	@Override
	public void animTranslateRightIn() {
		getActivity().overridePendingTransition(R.anim.translatex100to0,
				R.anim.translatex0tof100);
	}

	@Override
	public void animTranslateLeftIn() {
		getActivity().overridePendingTransition(R.anim.translatexf100to0,
				R.anim.translatex0to100);
	}

	@Override
	public void closeAct() {
		// A transition set after finish() applies to this close, as in onKeyDownBackNormal.
		getActivity().finish();
	}

	@Override
	public void closeAct(int resultCode) {
		getActivity().setResult(resultCode);
		closeAct();
	}

	@Override
	public void closeAct(int resultCode, Intent data) {
		getActivity().setResult(resultCode, data);
		closeAct();
	}

	@Override
	public void closeActForResultOk() {
		closeAct(resultOk());
	}

	@Override
	public void closeActForResultCanceled() {
		closeAct(resultCancel());
	}

	@Override
	public void closeActForResultError() {
		closeAct(resultError());
	}

	@Override
	public void closeActForResultOk(Intent data) {
		closeAct(resultOk(), data);
	}

	@Override
	public void inputHidden(EditText et) {
		if (et != null) {
			InputMethodManager imm = getInputMethodManager();
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	@Override
	public void inputShow(EditText et) {
		if (et != null) {
			InputMethodManager imm = getInputMethodManager();
			imm.showSoftInput(et, 0);
		}

	}

	private InputMethodManager getInputMethodManager() {
		return ManagerUitls.getInputMethodManager(getContext());
	}

	@Override
	public void toast(final String msg) {
		// Posted to the UI thread so it can be called from background threads. Blank messages are
		// skipped.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (StrUtils.isNotBlank(msg)) {
					Toast.makeText(getContext(), msg, 1000).show();
				}
			}
		});

	}

	@Override
	public void toast(int resID) {
		toast(getActivity().getString(resID));
	}

	@Override
	public void alertExit() {
		// Double press to exit: the first press toasts and opens a 2000 ms window. A second press
		// inside it finishes every tracked Activity and clears the references. For example,
		// presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only toast twice.
		if (isExit) {
			ManageAct manageAct = ManageAct.getInstance();
			ArrayList<Activity> acts = manageAct.getAllAct();
			for (int i = 0; i < acts.size(); i++) {
				Activity act = acts.get(i);
				act.finish();
			}
			ArrayList<Activity> actsMainpage = manageAct.getActMainPage();
			for (int i = 0; i < actsMainpage.size(); i++) {
				Activity act = actsMainpage.get(i);
				act.finish();
			}

			// Clears the registry after both lists are finished, so none of those Activities is
			// still tracked.
			manageAct.clear();

			BgMessageManager manager = BgMessageManager.getInstance();
			manager.setActGerenMain(null);
			manager.setActMain(null);
			manager.setActMsgMain(null);

		} else {
			isExit = true;
			toast(R.string.logout_app_notice);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
					// Cancelling ends the Timer's thread once it has run its single task.
					timer.cancel();
				}

			}, 2000);
		}

	}

	@Override
	public void setClick(int viewID) {
		setClick(getActivity().findViewById(viewID));
	}

	@Override
	public void setClick(int viewID, View view) {
		if (view != null) {
			// Searches inside the given view rather than the whole Activity, for views in inflated
			// sub-layouts.
			setClick(view.findViewById(viewID));
		}
	}

	@Override
	public void setClick(View view) {
		if (view != null) {
			view.setOnClickListener(getOnClickListener());
		}
	}

	@Override
	public LinearLayout findLinearLayoutById(int id) {
		// Returns null when the id is absent; a view of a different type makes the cast throw
		// ClassCastException, as in the finders below.
		return (LinearLayout) getActivity().findViewById(id);
	}

	@Override
	public ListView findListViewById(int id) {
		return (ListView) getActivity().findViewById(id);
	}

	@Override
	public Button findButtonById(int id) {
		return (Button) getActivity().findViewById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id) {
		return (ProgressBar) getActivity().findViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id) {
		return (ImageView) getActivity().findViewById(id);
	}

	@Override
	public RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) getActivity().findViewById(id);
	}

	@Override
	public TextView findTextViewById(int id) {
		return (TextView) getActivity().findViewById(id);
	}

	@Override
	public CheckBox findCheckBoxById(int id) {
		return (CheckBox) getActivity().findViewById(id);
	}

	@Override
	public FrameLayout findFrameLayoutById(int id) {
		return (FrameLayout) getActivity().findViewById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id) {
		return (ImageButton) getActivity().findViewById(id);
	}

	@Override
	public EditText findEditTextById(int id) {
		return (EditText) getActivity().findViewById(id);
	}

	@Override
	public void viewShow(int id) {
		viewShow(getActivity().findViewById(id));
	}

	@Override
	public void viewGone(int id) {
		viewGone(getActivity().findViewById(id));
	}

	@Override
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAct();
			// Returns true to consume the back key after closing with the left-in transition;
			// other keys return false and go on to normal handling.
			animTranslateLeftIn();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertExit();
			return true;
		} else {
			return false;
		}
	}

	private SparseArray<Method> getMethods() {
		if (methods == null) {
			methods = new SparseArray<Method>();
		}
		// An empty map starts a new scan, so clicks still resolve if inject() has not run. An
		// Activity with no @ClickMethod rescans on every click.
		if (methods.size() <= 0) {
			clickMethod();
		}
		return methods;
	}

	@Override
	public Act getAct() {
		return act;
	}

	@Override
	public void setAct(Act act) {
		this.act = act;
	}

	@Override
	public Activity getActivity() {
		return getAct().getActivity();
	}

	@Override
	public AlertDialog.Builder getAlertDialogBuilder() {
		return new AlertDialog.Builder(getActivity());
	}

	private int dealResultCode(ResultCode resultCode) {
		// Shifts ordinals down by one: ordinal 0 gives -1 and ordinal 1 gives 0. resultCode(int)
		// adds the one back, so the two are inverses.
		return resultCode.ordinal() - 1;
	}

	@Override
	public int resultOk() {
		return dealResultCode(ResultCode.RESULT_OK);
	}

	@Override
	public int resultCancel() {
		return dealResultCode(ResultCode.RESULT_CANCELED);
	}

	@Override
	public int resultError() {
		return dealResultCode(ResultCode.RESULT_ERROR);
	}

	@Override
	public int resultDelete() {
		return dealResultCode(ResultCode.RESULT_DELETE);
	}

	@Override
	public RequestCode requestCode(int requestCode) {
		RequestCode code;
		try {
			// A negative or too-large code throws ArrayIndexOutOfBoundsException, which is caught
			// and falls back to RequestCode.NO.
			code = RequestCode.values()[requestCode];
		} catch (Exception e) {
			exception(e);
			code = RequestCode.NO;
		}
		return code;
	}

	@Override
	public ResultCode resultCode(int resultCode) {
		ResultCode code = null;
		try {
			// Reverses dealResultCode; a code outside the enum's range returns null, not a
			// default.
			code = ResultCode.values()[resultCode + 1];
		} catch (Exception e) {
			exception(e);
		}

		return code;
	}

	@Override
	public boolean hasNet() {
		return NetUtils.hasNet(getContext());
	}

	@Override
	public void toastNoNet() {
		toast("现在网络不可用。请先设置网络");
	}

}
