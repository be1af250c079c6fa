/*
 * Shows one order's details and lets the user pay for it, comment on it, call the shop or open its
 * page or map. The order arrives serialized in the intent and is drawn at once. Two requests then
 * refresh it: the order-detail reply (HttpMethod 64) merges the contact phone, status and payment
 * fields, and the shop reply (HttpMethod 8) stores the shop used for its phone and detail page.
 * initOrder is the single render routine, run again after every change. Payment hands the
 * server-supplied parameters and signature to AliPay on a worker thread; the result comes back
 * through mHandler, which re-fetches the order so its status is current.
 */
package com.kj99.solritec.act.geren;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.alipay.Result;
import cn.solritec.core.utils.OrderUtils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.StringUtils;
import cn.solritec.jiyang.R;

import com.alipay.android.app.sdk.AliPay;
import com.kj99.solritec.act.jiyang.ActComment;
import com.kj99.solritec.act.jiyang.ActShopDetailNew;
import com.kj99.solritec.act.jiyang.ActShopMap;
import com.kj99.solritec.api.OrderAPI;
import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.bean.Order;
import com.kj99.solritec.bean.Shop;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActOrderDetail extends BaseAct {

	/**
	 * Message codes read by mHandler; both get the same handling.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	@InjectView(R.id.avatarIv)
	private ImageView avatarIv;

	@InjectView(R.id.shopNameTv)
	private TextView shopNameTv;

	@InjectView(R.id.orderTimeTv)
	private TextView orderTimeTv;

	@InjectView(R.id.petInfoTv)
	private TextView petInfoTv;

	@InjectView(R.id.statusTv)
	private TextView statusTv;

	@InjectView(R.id.dataTv)
	private TextView dataTv;

	@InjectView(R.id.orderNumTv)
	private TextView orderNumTv;

	@InjectView(R.id.priceTv)
	private TextView priceTv;

	@InjectView(R.id.locTv)
	private TextView locTv;

	@InjectView(R.id.nametTv)
	private TextView nametTv;

	@InjectView(R.id.phoneTv)
	private TextView phoneTv;

	@InjectView(R.id.shopPhoneTv)
	private TextView shopPhoneTv;

	@InjectView(R.id.commentBt)
	private Button commentBt;
	@InjectView(R.id.payBt)
	private Button payBt;

	@InjectView(R.id.shopLl)
	private LinearLayout shopLl;

	private AlertDialog dialog;
	/**
	 * Set when the shop row is tapped before the shop has loaded, so that tsShopDetail opens the
	 * page once the reply arrives.
	 */
	private boolean openShopWhenLoaded;
	private Shop shop;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_order_detail);
		// Every later step reads this order, so callers must put an Order under the key "order".
		order = (Order) getIntent().getSerializableExtra("order");
		initOrder();
		// Both requests are asynchronous; their replies arrive in tsOrderDetail and tsShopDetail,
		// in either order.
		new OrderAPI(getContext()).getOrderDetail(order.getId(),
				getHttpCallBack());
		new ShopAPI(getContext()).getShopDetail(order.getShopId(),
				order.getShopName(), getHttpCallBack());
	}

	private void initOrder() {
		String status = order.getStatus();
		setText(statusTv, OrderUtils.getOrdeStatus(status));
		// The comment button appears for "success" or "verified" and the pay button for "topay";
		// equals is called on the status, so it must not be null.
		viewVisible(commentBt, status.equals("success")
				|| status.equals("verified"));
		viewVisible(payBt, status.equals("topay"));
		setImageViewBg(avatarIv, order.getShopLogo(),
				R.drawable.default_avatar_pet);
		setText(shopNameTv, order.getShopName());
		setText(petInfoTv, order.getOrderName());
		setText(dataTv, "入住时间:" + order.getOrderDateStart() + " 到 "
				+ order.getOrderDateEnd());
		setText(nametTv, "姓名：" + order.getContacts());
		setText(phoneTv, "电话：" + order.getContactTel());
		setText(orderNumTv, "订单号：" + order.getOrderId());
		setText(orderTimeTv,
				"创建时间："
						+ DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss",
								order.getAddTime() * 1000L));
		// This stays blank until the shop reply arrives and initOrder runs again.
		setText(shopPhoneTv, "店铺电话：" + getShopPhone());
		{
			double account = order.getAccount();
			log("account:" + account);
			String strMoney = StringUtils.getStrMoney(order.getAccount());
			log("strMoney:" + strMoney);
		}
		setText(priceTv, StringUtils.getStrMoney(order.getAccount()));
		setText(locTv, order.getShopAddr());
	}

	public void clickReturn(View view) {
		// The caller gets the id and the latest status, so it can update its own copy of this
		// order.
		Intent data = new Intent();
		data.putExtra("order_id", order.getId());
		data.putExtra("status", order.getStatus());
		closeActForResultOk(data);
	}

	@ClickMethod(R.id.shopLl)
	protected void clickShop(View view) {
		// Without a loaded shop, the tap sets the flag and requests the shop again instead of
		// opening an empty page.
		if (shop != null) {
			Intent intent = new Intent(getContext(), ActShopDetailNew.class);
			intent.putExtra("shop", shop);
			openAct(intent);
		} else {
			openShopWhenLoaded = true;
			new ShopAPI(getContext()).getShopDetail(order.getShopId(),
					order.getShopName(), getHttpCallBack());
		}
	}

	@HttpMethod(8)
	protected void tsShopDetail(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				shop = JsonUtils.jsonObjectToBean(Shop.class,
						backDataArray(jo).getJSONObject(0));
				log(shop.toString());
				HttpParam param = task.getParam();
				// Name and id are taken from the request parameters, so the shop carries the
				// values this screen sent.
				shop.setShopName((String) param.getValue("name"));
				shop.setShopId((Long) param.getValue("id"));
				initOrder();
				if (openShopWhenLoaded) {
					// The flag is cleared before opening, so a later reload does not open the page
					// a second time.
					openShopWhenLoaded = false;
					Intent intent = new Intent(getContext(),
							ActShopDetailNew.class);
					intent.putExtra("shop", shop);
					openAct(intent);
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
		}
		dialogCancel(dialog);
	}

	@ClickMethod(R.id.mapLl)
	protected void clickMap(View view) {
		try {
			ArrayList<Double> shopMap = order.getShopMap();
			Shop shop = new Shop();
			// The coordinate list is ordered longitude first, then latitude; a null list or one
			// with fewer than two entries ends in the catch block.
			shop.setLat(shopMap.get(1));
			shop.setLon(shopMap.get(0));
			Intent intent = new Intent(getContext(), ActShopMap.class);
			intent.putExtra("shop", shop);
			openAct(intent);
		} catch (Exception e) {
			exception(e);
		}

	}

	@ClickMethod(R.id.shopPhoneLl)
	protected void clickShopPhone(View view) {
		String shopPhone = getShopPhone();
		if (StrUtils.isNotBlank(shopPhone)) {
			// ACTION_DIAL only fills in the dialer; the user still has to place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ shopPhone));
			startActivity(intent);
		} else {
			toast("此店铺没有联系方式");
		}
	}

	private String getShopPhone() {
		String shopTel = "";
		if (shop != null) {
			log("---------------->" + shop.toString());
			shopTel = shop.getShopTel();
			log("shopTel1:" + shopTel);
			// Falls back to the mobile number when the landline is empty, and turns null into an
			// empty string so callers can use the result directly.
			if (StrUtils.isEmpty(shopTel)) {
				shopTel = shop.getShopMobile();
				log("shopTel2:" + shopTel);
			}
			if (shopTel == null) {
				shopTel = "";
			}
		}
		return shopTel;
	}

	@ClickMethod(R.id.serviceNumLl)
	protected void clickServiceNum(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + "4000000000"));
		startActivity(intent);
	}

	@HttpMethod(64)
	protected void tsOrderDetail(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			boolean isOk = backResult(jo);
			if (isOk) {

				Order order = JsonUtils.jsonObjectToBean(Order.class,
						backDataArray(jo).getJSONObject(0));
				// Only these five fields are copied; everything else keeps the values from the
				// intent's order.
				this.order.setContactTel(order.getContactTel());
				this.order.setStatus(order.getStatus());
				this.order.setSign(order.getSign());
				this.order.setSignType(order.getSignType());
				this.order.setParameter(order.getParameter());
				initOrder();
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}

	private Order order;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is always the String that the pay thread produced.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				String resultMsg = result.getResult();
				// The order is fetched again so the status and buttons reflect the payment outcome
				// before the result text is shown.
				new OrderAPI(getContext()).getOrderDetail(order.getId(),
						getHttpCallBack());
				toast(resultMsg);
			}
				break;
			default:
				break;
			}
		}
	};

	public void clickPay(View view) {
		String sign;
		String info;
		final String orderInfo;
		try {
			// Builds parameter + &sign="<url-encoded sign>"&sign_type="RSA"; a sign of x+y becomes
			// x%2By. A null sign throws inside encode and ends in the catch block, so no payment
			// starts.
			info = order.getParameter();
			log("info:" + info);
			sign = order.getSign();
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();
			orderInfo = info;
			log("param:" + orderInfo);
		} catch (Exception e) {
			exception(e);
			toast("Failure calling remote service");
			return;
		}

		Runnable payRunnable = new Runnable() {

			public void run() {
				// 构造AliPay对象
				AliPay alipay = new AliPay(getActivity(), mHandler);
				// 调用支付接口
				String result = alipay.pay(orderInfo);

				log("payResult:" + result);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private String getNewOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(getOutTradeNo());
		sb.append("\"&subject=\"");
		sb.append(order.getOrderName());
		sb.append("\"&body=\"");
		sb.append(order.getOrderName());
		sb.append("\"&total_fee=\"");
		sb.append(order.getAccount());
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode("http://www.shop.example/alipay_notify_url.php"));

		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"" + "UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://www.shop.example/alipay_callback_url.php"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("support@shop.example");

		sb.append("\"&it_b_pay=\"1m");

		sb.append("\"");
		return sb.toString();
	}

	private String getSignType() {
		// The sign type is always RSA.
		return "sign_type=\"RSA\"";
	}

	private String getOutTradeNo() {
		return order.getOrderId();
	}

	/**
	 * Request code for the comment screen, checked in onActivityResult.
	 */
	private final int REQUEST_CODE_ORDER_COMMENT = 0;

	public void clickComment(View view) {
		Intent intent = new Intent(getContext(), ActComment.class);
		intent.putExtra("order_id", order.getId());
		openActForResult(intent, REQUEST_CODE_ORDER_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ORDER_COMMENT:
				dealComment(data);
				break;

			default:
				break;
			}
		}
	}

	private void dealComment(Intent data) {
		// The comment screen reports the order's new status; re-rendering updates the label and
		// the visibility of both buttons.
		order.setStatus(data.getStringExtra("status"));
		initOrder();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back is routed through clickReturn so the caller always gets the OK result with the
			// order's id and status.
			clickReturn(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
