/*
 * Main tab screen hosting four child activities, each picked by a bottom ImageButton. Tab index 0
 * to 3 matches tabTags, the ibBgs rows and the button order. Creation runs a fixed sequence: push
 * service, WeChat registration, city list request and location lookup, auto login, registration
 * with BgMessageManager, tab setup, badge counts, the page-change receiver, and the version check.
 * Child pages broadcast ACTION_MAIN_PAGE_CHANGE so the receiver can redraw the bottom buttons.
 * Push intents, whether from launch or delivered later, go through onNewIntent to the message,
 * notice or order handlers, which switch tabs.
 */
package com.kj99.solritec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.ChannelUtils;
import cn.solritec.core.utils.a.MsgUtils;
import cn.solritec.core.utils.a.VersionUtils;
import cn.solritec.jiyang.R;

import com.igexin.slavesdk.MessageManager;
import com.kj99.solritec.act.geren.ActGerenMain;
import com.kj99.solritec.act.geren.ActOrders;
import com.kj99.solritec.act.jiyang.ActJiyangMain;
import com.kj99.solritec.act.more.ActMoreMain;
import com.kj99.solritec.act.msg.ActMsgMain;
import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.api.InfoAPI;
import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.JiyangPageDate;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheNum;
import com.kj99.solritec.contants.WeixinConstants;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.manager.JiyangManager;
import com.kj99.solritec.manager.LocManager;
import com.kj99.solritec.manager.LocationManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.manager.ShopMapManager;
import com.kj99.solritec.manager.VersionManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.service.DefaultService;
import com.kj99.core.ui.BaseTableAct;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends BaseTableAct {

	/**
	 * Assigned in setTabPage. onStartAct and clickTabButton both read it, so it must be set before
	 * either runs.
	 */
	private TabHost mTabHost;

	/**
	 * Sent by ActMainPage.onResumeAct with an "index" extra that mainPageReceiver reads.
	 */
	public static final String ACTION_MAIN_PAGE_CHANGE = "com.kj99.solritec.ui.main_page_change";
	/**
	 * 底部按钮背景：{选中, 未选中}
	 */
	private int[][] ibBgs = { { R.drawable.bt_act_main_bottom_jiyang_press, R.drawable.bt_act_main_bottom_jiyang_unpress },
		{ R.drawable.bt_act_main_bottom_msg_press, R.drawable.bt_act_main_bottom_msg_unpress },
		{ R.drawable.bt_act_main_bottom_geren_press, R.drawable.bt_act_main_bottom_geren_unpress },
		{ R.drawable.bt_act_main_bottom_more_press, R.drawable.bt_act_main_bottom_more_unpress } };
	/**
	 * Position i is the tag of tab i. The order must match the addTab calls in setTabPage.
	 */
	private String[] tabTags = { "ONE", "TWO", "THREE", "FOUR" };
	/**
	 * Filled in tabButtonSetting in the same 0 to 3 order. mainPageReceiver pairs position i with
	 * ibBgs[i].
	 */
	private ArrayList<ImageButton> imageButtons;
	
	private VersionManager versionM;
	
	@InjectView(R.id.moreMsgTv)
	private TextView moreMsgTv;
	
	@InjectView(R.id.moreGerenTv)
	private TextView moreGerenTv;
	
	@InjectView(R.id.moreNoticeTv)
	private TextView moreNoticeTv;
	
	private IWXAPI api;
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kj99.core.ui.BaseAct#onCreateAct(android.os.Bundle)
	 */
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_main);
		
		
		// 1。初始化GeTui
		startService();
		
		initGetui();

		// 2。初始化微信
		weixinRegister();

		// 3。设置自动定位
		getCitys();
		getLoc();

		// 4。设置自动登陆
		autoLogin();

		// 5。多activity 信息数据共享
		BgMessageManager.getInstance().setActMain(this);

		// The buttons and tabs are built before the receiver is registered and the launch intent
		// is replayed, because both of those use imageButtons and mTabHost.
		tabButtonSetting();
		setTabPage();

		// 6。更新用户 消息数
		Me me = MeManager.getInstance(getContext()).getMe();
		// With no logged-in user, both badges keep their layout state. Otherwise a count of 0 or
		// less hides the message badge, and counts above 99 show as "99+" (150 gives "99+", 7
		// gives "7").
		if (me != null) {
			int total = MsgUtils.getMsgNum(getContext(), me.getId());

			if (total <= 0) {
				viewGone(moreMsgTv);
			} else {
				viewShow(moreMsgTv);
				setText(moreMsgTv, total > 99 ? "99+" : total + "");
			}
			setNewGeren();
		}

		// 7。注册底部导航切换广播
		setMainPageReceiver();

		// 8。检测版本信息
		initVersion();
		
		// 9。个人中心状态的更新
		getGerenUnreadCount();
		
		// Replays the launch intent so that a push which started this activity is handled the same
		// way as one delivered later.
		Intent intent = getIntent();
		this.onNewIntent(intent);
	}
	
	
	private void getCitys() {
		new ShopAPI(getContext()).getCitys(getHttpCallBack());
	}

	/**
	 * Handles the getCitys response. Only when backResult succeeds is the city array cached and
	 * the open-city list rebuilt from it. Exceptions are caught here and go no further.
	 */
	@HttpMethod(70)
	protected void tsGetCitys(HttpTask task) {
		try {
			String json = task.getJson();
			JSONObject jsonObject = new JSONObject(json);
			if (backResult(jsonObject)) {
				JSONArray ja = backDataArray(jsonObject);
				LocationManager instance = LocationManager.getInstance();
				instance.cacheCitys(getContext(), ja);
				instance.initOpenCity(getContext());
			}
		} catch (Exception e) {
		}
	}	

	protected void startService() {
		// Checks DefaultService.serviceState so the service is not started again while the flag
		// says it is running.
		if (!DefaultService.serviceState) {
			Intent intent = new Intent(this, DefaultService.class);
			startService(intent);
		}
	}

	private void initGetui() {
		MessageManager.getInstance().initialize(getApplicationContext());
	}

	private void weixinRegister() {
		api = WXAPIFactory.createWXAPI(this, WeixinConstants.AppID(),true);
		api.registerApp(WeixinConstants.AppID());
	}
	
	private void getLoc(){
		final JiyangManager jiyangManager = JiyangManager.getInstance(getContext());
		JiyangPageDate jiyangPageDate = jiyangManager.getJiyangPageDate();
		// A cached page date that has a city only refreshes shop locations for that city.
		// Otherwise the device is located, and the callback caches a new JiyangPageDate. It uses
		// the located city, with search type 0, if that city is open; if not, or if the location
		// is null, it uses defaultSetting. Both paths then refresh shop locations.
		if(jiyangPageDate!=null && StrUtils.isNotBlank(jiyangPageDate.getCity()) ){
			//执行城市的修改
			ShopMapManager.getInstance(getContext()).updateShopLocs(jiyangPageDate.getCity());
		}else{
			//定位获取城市
			LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack(){
				@Override
				public void callBack(BgLocation location) {
					JiyangPageDate jpd = new JiyangPageDate();
					if (location != null && LocationManager.getInstance().isOpenCity(getContext(),location.getCity() )){
						jpd.setCity(location.getCity());
						jpd.setLocation(location);
						jpd.setSearchType(0);
					}else{
						jpd.defaultSetting();
					}
					jiyangManager.cacheJiyangPageDate(jpd);
					ShopMapManager.getInstance(getContext()).updateShopLocs(jpd.getCity());
				}
			});
		}
		
	}

	private void autoLogin() {
		MeManager meManager = MeManager.getInstance(getContext());
		boolean hasMe = meManager.hasMe();
		// changeV is called only when a stored user exists. Without one, nothing is done.
		if (hasMe) {
			// 需要自动登陆
			meManager.changeV();
		}
	}
	
	private void getGerenUnreadCount(){
	}
	
	private void initVersion(){
		new InfoAPI(getContext()).checkVersion(ChannelUtils.getChannel(getContext()),
				getHttpCallBack());
	}
	
	/**
	 * Stores the version info from the response, then shows the notice badge only when
	 * VersionUtils reports a newer version.
	 */
	@HttpMethod(56)
	protected void tsCheckVersion(HttpTask task) throws JSONException{
		VersionUtils.setVersion(getContext(), task);
		viewVisible(moreNoticeTv, VersionUtils.hasNewVersion(getContext()));
	}
	

	private void setMainPageReceiver() {
		IntentFilter mainPageChangeIf = new IntentFilter();
		mainPageChangeIf.addAction(ACTION_MAIN_PAGE_CHANGE);
		registerReceiver(mainPageReceiver, mainPageChangeIf);
	}

	/**
	 * Gives the button at the broadcast index (default 0) its pressed background and every other
	 * button its unpressed one. An index outside 0 to 3 leaves all four unpressed.
	 */
	public BroadcastReceiver mainPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int index = intent.getIntExtra("index", 0);

			for (int i = 0; i < imageButtons.size(); i++) {
				ImageButton imageButton = imageButtons.get(i);
				if (i == index) {
					imageButton.setBackgroundResource(ibBgs[i][0]);
				} else {
					imageButton.setBackgroundResource(ibBgs[i][1]);
				}
			}
		}
	};

	@Override
	public void onStartAct() {
		super.onStartAct();
		
		log("------------------------------------------->onStartAct");
		
		// Reselecting the current tab on each start routes it through the same tag lookup as a
		// button click.
		int currentTab = mTabHost.getCurrentTab();
		clickTabButton(currentTab);
		
	}
	
	@Override
	public void onPauseAct() {
		super.onPauseAct();
		
		log("------------------------------------------->onPauseAct");
	}
	
	@Override
	public void onResumeAct() {
		super.onResumeAct();
		
		log("------------------------------------------->onResumeAct");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only "notice", "order" and "message" are acted on. A blank or unknown push_type does
		// nothing.
		String pushType = intent.getStringExtra("push_type");
		if(StrUtils.isNotBlank(pushType)){
			if(pushType.equals("notice")){
				this.pushNotice();
			}else if(pushType.equals("order")){
				this.pushOrder();
			}else if(pushType.equals("message")){
				this.pushMsg(intent);
			}
		}
	}
	
	/**
	 * If the message tab's activity is registered with BgMessageManager, the dialogue opens there
	 * at once. Otherwise it is stored in BgMessageManager instead. Either way tab 1 is selected.
	 */
	private void pushMsg(Intent intent){
		Dialogue dialog = (Dialogue) intent.getSerializableExtra("dialog");
		BgMessageManager instance = BgMessageManager.getInstance();
		ActMsgMain actMsgMain = instance.getActMsgMain();
		if(actMsgMain!=null){
			actMsgMain.openMsg(dialog);
		}else{
			instance.setDialogue(dialog);
		}
		
		clickTabButton(1);
	}
	
	private void pushNotice(){
		BgMessageManager instance = BgMessageManager.getInstance();
		ActMsgMain actMsgMain = instance.getActMsgMain();
		if(actMsgMain!=null){
			actMsgMain.openNotice();
		}else{
			instance.setNotice(true);
		}
		
		clickTabButton(1);
	}
	
	private void pushOrder(){
		MeManager instance = MeManager.getInstance(getContext());
		// Only a logged-in user gets order handling. If the personal tab's activity exists, it
		// opens the orders. Otherwise the cached order count is reset to 0, the badge is refreshed
		// and ActOrders opens. Tab 2 is selected whether or not a user is logged in.
		if(instance.hasMe()){
			Me me = instance.getMe();
			
			BgMessageManager bmm = BgMessageManager.getInstance();
			ActGerenMain actGerenMain = bmm.getActGerenMain();
			if(actGerenMain!=null){
				actGerenMain.openOrders();
			}else{
				CacheNum cacheNum = new CacheNum(getContext());
				cacheNum.cacheOrderNum(0, me.getId());
				setNewGeren();
				openAct(ActOrders.class);
			}
			
		}
		
		clickTabButton(2);
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		
		// Balances the registerReceiver call made in onCreateAct through setMainPageReceiver.
		unregisterReceiver(mainPageReceiver);
	}

	private void setTabPage() {
		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(new Intent(this, ActJiyangMain.class)));

		mTabHost.addTab(mTabHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(new Intent(this, ActMsgMain.class)));

		mTabHost.addTab(mTabHost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(new Intent(this, ActGerenMain.class)));

		mTabHost.addTab(mTabHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(new Intent(this, ActMoreMain.class)));

		// Tab ONE, the first tab, is shown first.
		mTabHost.setCurrentTabByTag("ONE");
	}

	private void tabButtonSetting() {
		imageButtons = new ArrayList<ImageButton>();

		imageButtons.add(findImageButtonById(R.id.main_ib_jiyang));
		imageButtons.add(findImageButtonById(R.id.main_ib_msg));
		imageButtons.add(findImageButtonById(R.id.main_ib_geren));
		imageButtons.add(findImageButtonById(R.id.main_ib_more));
	}

	@ClickMethod(R.id.main_ib_jiyang)
	protected void clickJiyang(View view) {
		clickTabButton(0);
	}

	@ClickMethod(R.id.main_ib_msg)
	protected void clickMsg(View view) {
		// The message tab needs a logged-in user. Without one the login screen opens and the
		// current tab stays as it is.
		boolean hasMe = MeManager.getInstance(getContext()).hasMe();
		if (hasMe) {
			clickTabButton(1);
		} else {
			openAct(ActLogin.class);
		}
	}

	@ClickMethod(R.id.main_ib_geren)
	protected void clickGeren(View view) {
		clickTabButton(2);
	}

	@ClickMethod(R.id.main_ib_more)
	protected void clickMore(View view) {
		clickTabButton(3);
	}

	/**
	 * The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException from
	 * tabTags.
	 */
	private void clickTabButton(int index) {
		mTabHost.setCurrentTabByTag(tabTags[index]);
	}
	
	/**
	 * The update is posted through runOnUiThread, so this method can be called from any thread.
	 * The count is recomputed from MsgUtils each time.
	 */
	public void setNewMsg(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MeManager mm = MeManager.getInstance(getContext());
				if(mm.hasMe()){
					int totalNum = MsgUtils.getMsgNum(getContext(), mm.getMe().getId());
					viewVisible(moreMsgTv, totalNum>0);
					setText(moreMsgTv, totalNum>99?"99+":totalNum+"");
				}else{
					viewGone(moreMsgTv);
				}
			}
		});
	}

	public void setNewGeren() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MeManager mm = MeManager.getInstance(getContext());
				if (mm.hasMe()) {
					CacheNum cacheNum = new CacheNum(getContext());
					int orderNum = cacheNum
							.getOrderNum(mm.getMe().getId());
					// The personal badge counts only the cached order number for the current user,
					// with the same "99+" cap as the message badge.
					int totalNum = orderNum;
					viewVisible(moreGerenTv, totalNum > 0);
					setText(moreGerenTv, totalNum > 99 ? "99+"
							: totalNum + "");
				} else {
					viewGone(moreGerenTv);
				}
			}
		});
	}

}
