/*
 * A chat screen for one dialogue between two users. It shows the messages in a pull-to-refresh
 * list, loads older pages, sends new text and appends pushed messages. The dialogue comes from the
 * intent extra "dialog", and the current user is always shown on the right. lastIdTime is the
 * paging cursor shared by the load methods. The list is cached under the dialogue's cache id after
 * each load and each push. The screen registers with BgMessageManager on create and unregisters on
 * destroy, so push calls reach it only while it is alive.
 */
package com.kj99.solritec.act.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.jiyang.ActShopDetailNew;
import com.kj99.solritec.api.MessageAPI;
import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.Message;
import com.kj99.solritec.bean.PushMessage;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheMsg;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.view.CircularImageNew;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.Push;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ActMessage extends BaseAct implements HeadListView.OnRefreshListener, Push{
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private AdapMessage msgAdap;
	private ArrayList<Message> messages;
	private Dialogue dialogue;
	@InjectView(R.id.shopNameTv)
	private TextView shopNameTv;
	/**
	 * Left is the other party and right is the current user, after the swap in onCreateAct.
	 */
	private String nameLeft;
	private String nameRight;
	private String imageUrlLeft;
	private String imageUrlRight;
	/**
	 * Add time of the oldest loaded message, used as the paging cursor; a negative value makes
	 * tsMessage replace the list instead of prepending to it.
	 */
	private long lastIdTime = -1;
	private boolean hasMore = false;
	private Me me;
	@InjectView(R.id.messageEt)
	private EditText messageEt;
	/**
	 * Last text sent or received and its time in seconds; clickReturn hands both back to the
	 * caller.
	 */
	private String messageStr;
	private long sendTime;
	/**
	 * List index to scroll to once a load finishes.
	 */
	private int selection;
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_messages);
		dialogue=(Dialogue) getIntent().getSerializableExtra("dialog");
		log("actMessage dialog"+dialogue.toString());
		me=MeManager.getInstance(getContext()).getMe();
		BgMessageManager mm=BgMessageManager.getInstance();
		mm.putPush(this);
		nameLeft = dialogue.getFromName();
		nameRight = dialogue.getToName();
		imageUrlLeft = dialogue.getFromAvatar();
		imageUrlRight = dialogue.getToAvatar();
		// When the current user is the sender, the sides are swapped so the right side still shows
		// the current user.
		if(me.getId()==dialogue.getFrom()){
			nameLeft = dialogue.getToName();
			nameRight = dialogue.getFromName();
			imageUrlLeft = dialogue.getToAvatar();
			imageUrlRight = dialogue.getFromAvatar();
		}
		setText(shopNameTv,nameLeft+"与"+nameRight+"的对话");
		msgAdap=new AdapMessage();
		hlv.setAdapter(msgAdap);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> arg0,View arg1, int arg2, long arg3) {
				
			};
		});
		hlv.setonRefreshListener(this);
		if(messages!=null&&messages.size()>0){
			selection=messages!=null&&messages.size()!=0?messages.size()-1:0;;
			hlv.setSelection(selection);
		}else{
			getNewMessage();
		}
	}
	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		BgMessageManager mm=BgMessageManager.getInstance();
		mm.removePush(this);
	};
	
	/**
	 * 获取最新信息
	 * */
	public void getNewMessage() {
		// Resetting the cursor makes the next response replace the whole list.
		lastIdTime = -1;
		getMsg();
	}
	@Override
	public void onRefresh() {
		getMsg();
	}
	
	private void getMsg() {
		new UserAPI(getContext()).getMessages(dialogue.getId(), dialogue.getShopId(), dialogue.getUid(), lastIdTime, getHttpCallBack());
	}
	
	@HttpMethod(24)
	protected void tsMessage(HttpTask task){
		String json=task.getJson();
		try {
			JSONObject jsonObject=new JSONObject(json);
			if(backResult(jsonObject)){
				// The page is reversed into display order, so element 0 becomes the message
				// updateLastId uses as the next cursor.
				ArrayList<Message> page=JsonUtils.jsonArrayToBeans(Message.class, backDataArray(jsonObject));
				if(page!=null){
					Collections.reverse(page);
				}
				// A fresh load scrolls to the last row; for example, 20 messages give selection
				// 19.
				if(messages==null||lastIdTime<0){
					messages=page;
					selection = messages!=null&&messages.size()>0?messages.size()-1:0;
				}else{
					try {
						// If page is null, addAll throws, and the catch resets the selection to
						// the top.
						messages.addAll(0, page);
						// After older messages are prepended, selecting index page.size() keeps
						// the previous top message in view; e.g. with 10 shown and 5 older loaded,
						// the old top moves to index 5.
						selection = page != null && page.size() > 0 ? page.size() : 0;
					} catch (Exception e) {
						selection=0;
						exception(e);
					}
				}
				updateLastId(page);
				msgAdap.notifyDataSetChanged();
			}else{
				// A failed result keeps the current list and scrolls to the top.
				selection=0;
				hasMore=false;
				msgAdap.notifyDataSetChanged();
			}
			// The first (oldest) message's to-shop id overrides the one updateLastId set.
			if (messages!=null&&messages.size()>0) {
				Message msg = messages.get(0);
				long shopId = msg.getToShopId();
				dialogue.setShopId(shopId);
			}
			// The cache is written after every response, including failures; a blank cache id
			// skips it.
			String cacheId = dialogue.getCacheId();
			if(StrUtils.isNotBlank(cacheId)){
				CacheMsg cm = new CacheMsg(getContext());
				cm.cacheMessages(messages, cacheId);
			}
		} catch (Exception e) {
			selection = 0;
			exception(task, e);
		}
		// Runs after errors too, so the refresh header always closes.
		hlv.onRefreshComplete();
		hlv.setSelection(selection);
	}
	
	/**
	 * A null or empty page sets hasMore to false and leaves the cursor unchanged, so the next
	 * refresh sends the same lastIdTime again.
	 */
	private void updateLastId(ArrayList<Message> page) {
		hasMore = page != null && page.size() > 0;
		if (hasMore) {
			Message message = page.get(0);
			dialogue.setShopId(message.getToShopId());
			dialogue.setUid(message.getToUid());
			lastIdTime = message.getAddTime();
		}
	}
	
	public class ViewHolder{
	    public TextView timeTv;
	    public CircularImageNew avatarIv;
	    public TextView contentTv;
	}
	
	/**
	 * Inflates a new row on every call, with no convertView reuse, and picks the layout by whether
	 * the sender is the current user.
	 */
	private class AdapMessage extends BaseAdap{
		@Override
		public Context getContext() {
			return ActMessage.this.getApplicationContext();
		}
		@Override
		public int getCount() {
			return messages==null?0:messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message=messages.get(position);
			View view=null;
			MeManager meManager = MeManager.getInstance(getContext());
			boolean isMe=meManager.isMe(message.getFrom());
			if (isMe) {
				view=inflate(R.layout.a_act_message_me_item_list);
			}else {
				view=inflate(R.layout.a_act_message_other_item_list);
			}
				TextView timeTv=findTextViewById(R.id.timeTv, view);
			    TextView contentTv=findTextViewById(R.id.contentTv, view);
			    ImageView avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
			    ActMessage.this.setClick(avatarIv);
			    // Tag 0 marks the current user's avatar and 1 the other party's; clickAvatar acts
			    // only on 1.
			    avatarIv.setTag(isMe?0:1);
			    // Add times are in seconds, so they are scaled to milliseconds; for example, 1000
			    // becomes 1000000. Only the hour and minute are shown.
			    setText(timeTv, DateUtils.getFormatStr("HH:mm", message.getAddTime() * 1000L));
				setText(contentTv,message.getContent());
				if(isMe){
					setImageViewBg(avatarIv, imageUrlRight,R.drawable.default_avatar_pet);
				}else{
					setImageViewBg(avatarIv, imageUrlLeft,R.drawable.default_avatar_pet);
				}
			return view;
		}
	}
	
	@ClickMethod(R.id.avatarIv)
	protected void clickAvatar(View view){
		// Only the other party's avatar opens the shop, and only when the shop id is positive. The
		// dialog stays open until tsShopDetail dismisses it.
		int tag = ((Integer)view.getTag()).intValue();
		if(tag==1){
			long shopId = dialogue.getShopId();
			if(shopId>0){
				dialog = getAlertDialog();
				ShopAPI shopAPI = new ShopAPI(getContext());
				shopAPI.getShopDetail(shopId,nameLeft,getHttpCallBack());
			}
		}
	}
	
	@HttpMethod(8)
	protected void tsShopDetail(HttpTask task){
		String json = task.getJson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(backResult(jsonObject)){
				// The shop is built from the first element of the data array, then its name and id
				// are overwritten with the request's "name" and "id" parameters.
				Shop shop = JsonUtils.jsonObjectToBean(Shop.class, backDataArray(jsonObject).getJSONObject(0));
				log(shop.toString());
				HttpParam param = task.getParam();
				shop.setShopName((String) param.getValue("name"));
				shop.setShopId((Long) param.getValue("id"));
				Intent intent = new Intent(getContext(), ActShopDetailNew.class);
				intent.putExtra("shop",shop);
				openAct(intent);
			}else{
				toast(backMessage(jsonObject));
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// Dismissed on success, failure or exception alike.
		dialogCancel(dialog);
	}
	public void clickReturn(View view){
		// A result is returned only after a message was sent or received. A failed send clears
		// these fields, so nothing is reported back.
		if(StrUtils.isNotBlank(messageStr)&&sendTime>0){
			log(dialogue.toString());
			Intent intentSend= new Intent();
			dialogue.setContent(messageStr);
			dialogue.setAddTime(sendTime);
			intentSend.putExtra("dialog",dialogue);
			closeActForResultOk(intentSend);
		}else{
			closeAct();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through clickReturn.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			clickReturn(null);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public void clickSend(View view){
		String str = messageEt.getText().toString();
		if(StrUtils.isEmpty(str)){
			toast("写点什么吧");
		}else{
			messageStr = str;
			// Stored in seconds to match the add times of messages.
			sendTime = System.currentTimeMillis() / 1000;
			messageEt.setText("");
			inputHidden(messageEt);
			// Scrolls to the newest row before the request goes out.
			if (!collectionNoItem(messages)) {
				hlv.setSelection(messages.size() - 1);
			}
			MessageAPI messageAPI = new MessageAPI(getContext());
			messageAPI.sendMessage(dialogue.getUid(), dialogue.getShopId(), messageStr,
					getHttpCallBack());
		}
	}
	
	@HttpMethod(25)
	protected void tsSendMessage(HttpTask task) {
		try {
			JSONObject jsonObject = new JSONObject(task.getJson());

			if (backResult(jsonObject)) {
				toast("发送成功");
				// On success the sent message is not added locally; the newest page is reloaded
				// from the server.
				getNewMessage();
			} else {
				// Clearing these keeps a failed send from being reported back by clickReturn.
				messageStr = "";
				sendTime = -1;
				toast(backMessage(jsonObject));
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}
	@Override
	public String getId() {
		return dialogue.getId();
	}
	@Override
	public void push(final PushMessage pushMsg) {
		// All list and adapter changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pushMsg != null){
					Message msg = new Message();
					// add times are kept in seconds
					msg.setAddTime(System.currentTimeMillis() / 1000L);
					msg.setContent(pushMsg.getMsg());
					msg.setFrom(pushMsg.getFrom());
					if (messages == null) {
						messages = new ArrayList<Message>();
					}
					messages.add(msg);
					msgAdap.notifyDataSetChanged();
					selection = messages != null && messages.size() != 0 ? messages.size() - 1 : 0;
					hlv.setSelection(selection);
					// A pushed message carries no shop id, so only a loaded one sets it.
					if (messages!=null&&messages.size()>0&&messages.get(0).getToShopId()>0) {
						Message first = messages.get(0);
						long shopId = first.getToShopId();
						dialogue.setShopId(shopId);
					}
					String cacheId = dialogue.getCacheId();
					if(StrUtils.isNotBlank(cacheId)){
						CacheMsg cm = new CacheMsg(getContext());
						cm.cacheMessages(messages, cacheId);
					}
					// A pushed message also counts as the latest content, so returning updates the
					// caller's dialogue.
					messageStr = pushMsg.getMsg();
					sendTime = msg.getAddTime();
				}
			}
		});
	}
}
