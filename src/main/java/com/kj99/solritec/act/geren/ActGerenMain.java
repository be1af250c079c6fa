/*
 * The personal-center tab page of the main screen. When a user is logged in it shows their avatar,
 * their name and a badge with the count of new orders; otherwise it shows a guest state with a
 * login prompt. It registers itself with the BgMessageManager singleton so that other code can
 * reach it and call setOrderNum. loginOrNot picks between the two states and runs on create, on
 * resume, after a successful login and after logout. The badge count is kept per user in CacheNum,
 * and each change asks ActMain to refresh its indicators through setNewGeren.
 */
package com.kj99.solritec.act.geren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.jiyang.R;

import com.kj99.solritec.ActMain;
import com.kj99.solritec.ActMainPage;
import com.kj99.solritec.act.geren.pet.ActFindPets;
import com.kj99.solritec.act.geren.pet.ActLingyangs;
import com.kj99.solritec.act.geren.pet.ActNeighborhoods;
import com.kj99.solritec.act.geren.pet.ActPets;
import com.kj99.solritec.act.geren.pet.ActRenlings;
import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.api.PassportAPI;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheNum;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.InjectView;

public class ActGerenMain extends ActMainPage {

	@InjectView(R.id.geren_ib_logout)
	private Button logoutIb;

	@InjectView(R.id.avatarIv)
	private ImageView avatarIv;

	@InjectView(R.id.nicknameTv)
	private TextView nicknameTv;

	@InjectView(R.id.orderNumTv)
	private TextView orderNumTv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_geren_main);
		BgMessageManager mm = BgMessageManager.getInstance();
		// Registration comes before the first render so that background updates can find this page
		// through the manager.
		mm.setActGerenMain(this);
		loginOrNot();
	}

	private void loginOrNot() {
		if (getMeManager().hasMe()) {
			viewShow(logoutIb);
			initGeren();
		} else {
			viewGone(logoutIb);
			viewGone(orderNumTv);
			BgMessageManager mm = BgMessageManager.getInstance();
			ActMain actMain = mm.getActMain();
			actMain.setNewGeren();
			actMain.setNewMsg();
			setText(nicknameTv, "点击登录");
			avatarIv.setBackgroundResource(R.drawable.icon_geren_unlogin_avatar);
		}
	}

	private void initGeren() {
		Me me = getMeManager().getMe();
		setImageViewBg(avatarIv, me.getAvatar(),
				R.drawable.default_avatar_pet);
		setText(nicknameTv, me.getName());
		CacheNum cacheNum = new CacheNum(getContext());
		// The count is stored under the user id, so each account that logs in on the device keeps
		// its own badge value.
		int orderNum = cacheNum.getOrderNum(me.getId());
		// A count of 0 hides the badge, while any positive count shows it.
		viewVisible(orderNumTv, orderNum > 0);
		setText(orderNumTv, orderNum);
		BgMessageManager mm = BgMessageManager.getInstance();
		ActMain actMain = mm.getActMain();
		actMain.setNewGeren();
	}

	public MeManager getMeManager() {
		return MeManager.getInstance(getContext());
	}

	public boolean hasMe() {
		return getMeManager().hasMe();
	}

	@Override
	public int getMainIndex() {
		return 2;
	}

	@Override
	public void onResumeAct() {
		super.onResumeAct();
		// Login, logout or profile edits can happen in other screens, so the state is re-checked
		// every time the page returns.
		loginOrNot();
	}

	@ClickMethod(R.id.ib_geren)
	protected void clickGeren(View view) {
		if (hasMe()) {
			// Request code 22 is not handled in onActivityResult; after profile editing the page
			// refreshes only through onResumeAct.
			openActForResult(ActEditMyInfo.class, 22);
		} else {
			openActForResult(ActLogin.class, 10);
		}
	}

	public void clickLogout(View view) {
		alertLogout();
	}

	public void alertLogout() {
		AlertDialog.Builder ab = getAlertDialogBuilder();
		ab.setTitle("提示");
		ab.setMessage("确定注销帐户吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The server logout request goes first, while the user's session cookie is still
				// there; then the local user is cleared and the view switches to guest mode.
				new PassportAPI(getContext()).logout();
				getMeManager().setMe(null);
				loginOrNot();
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key means the dialog can be closed only with one of its two
				// buttons.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		ab.create().show();
	}

	public void setOrderNum(final long orderId) {
		// Posting to the UI thread lets background code call this. Example: a cached count of 2
		// becomes 3, is written back, and the badge then shows 3.
		runOnUiThread(new Runnable() {
			public void run() {
				Me me = getMeManager().getMe();
				CacheNum cacheNum = new CacheNum(getContext());
				int orderNum = cacheNum.getOrderNum(me.getId());
				orderNum++;
				cacheNum.cacheOrderNum(orderNum, me.getId());
				viewVisible(orderNumTv, orderNum > 0);
				setText(orderNumTv, orderNum);
				BgMessageManager mm = BgMessageManager.getInstance();
				ActMain actMain = mm.getActMain();
				actMain.setNewGeren();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 10 (login) triggers a reload; cancelled or
		// other results are ignored.
		if (resultCode == resultOk()) {
			switch (requestCode) {
			case 10: {
				loginOrNot();
			}
				break;
			default:
				break;
			}
		}
	}

	public void openOrders() {
		clickOrders(null);
	}

	/**
	 * 查看订单
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.orders)
	protected void clickOrders(View view) {
		if (hasMe()) {
			Me me = getMeManager().getMe();
			CacheNum cacheNum = new CacheNum(getContext());
			// Opening the list resets the stored count to zero before the new screen starts, so
			// the badge is gone on return.
			cacheNum.cacheOrderNum(0, me.getId());
			viewGone(orderNumTv);
			BgMessageManager mm = BgMessageManager.getInstance();
			ActMain actMain = mm.getActMain();
			actMain.setNewGeren();
			openAct(ActOrders.class);
		} else {
			clickLogin();
		}

	}

	/**
	 * 宠物
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.pet)
	protected void clickPet(View view) {

		if (hasMe()) {
			openAct(ActPets.class);
		} else {
			clickLogin();
		}
	}

	/**
	 * 查看邻居
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.neighbor)
	protected void clickNeighbor(View view) {
		// Neighbors, adoption, lost pets and claiming open without a login check, unlike pets,
		// collections and orders.
		openAct(ActNeighborhoods.class);
	}

	/**
	 * 收藏商铺
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.collection)
	protected void clickCollection(View view) {

		if (hasMe()) {
			openAct(ActCollections.class);
		} else {
			clickLogin();
		}
	}

	/**
	 * 领养宠物
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.lingyang)
	protected void clickLingyang(View view) {
		openAct(ActLingyangs.class);
	}

	/**
	 * 找宠物
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.find_pet)
	protected void clickFindPet(View view) {
		openAct(ActFindPets.class);
	}

	/**
	 * 认领宠物
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.renling)
	protected void clickRenling(View view) {
		openAct(ActRenlings.class);
	}

	/*
	 * 登录
	 */
	private void clickLogin() {
		// Shares request code 10 with clickGeren, so a successful login here also refreshes this
		// page through onActivityResult.
		openActForResult(ActLogin.class, 10);
	}
}
