/*
 * Handles broadcasts from the push service: one action carries a JSON payload with a type and
 * content, and another carries a client id to store. Payloads are parsed on a new background
 * thread. For a signed-in user, chat messages, notices and order updates each go to whichever
 * screen BgMessageManager currently holds, or else are saved in the caches and flagged on ActMain.
 * Except for chat messages taken by a registered Push handler, each is then shown as a system
 * notification whose tap opens ActMain with a push_type extra. cachePushMsg keeps the cached
 * dialogue list newest first, and showNotification builds the notices' and orders' notifications
 * keyed by their ids.
 */
package com.kj99.solritec.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.ActMain;
import com.kj99.solritec.act.geren.ActGerenMain;
import com.kj99.solritec.act.geren.ActOrders;
import com.kj99.solritec.act.msg.ActMsgMain;
import com.kj99.solritec.act.msg.Notice;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.PushMessage;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheClientId;
import com.kj99.solritec.cache.CacheMsg;
import com.kj99.solritec.cache.CacheNum;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.jiekou.Push;
import com.kj99.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver {
	@Override
 	public void onReceive(final Context context, Intent intent) {
     Bundle bundle = intent.getExtras();
     // A missing action key reads as 0 and falls to the default case, which does nothing.
     switch (bundle.getInt("action")) {

      case 10001:
          // 获取透传数据
          byte[] payload = bundle.getByteArray("payload");
          if (payload != null) {
           // Decoded with the platform default charset.
           final String data = new String(payload);
           
           // Parsing, cache access and notifications run on a fresh thread so onReceive returns at
           // once; any exception inside, including a missing JSON key, is only logged and the push
           // is dropped.
           new Thread(new Runnable() {
			public void run() {
				try {

                    JSONObject jo=new JSONObject(data);
                    LogUtils.logInfo("push jo:"+jo.toString());
                    // type selects one of three branches; any other value is ignored and shows no
                    // notification.
                    String type=jo.getString("type");
                    if(type.equals("message")){
                    	// Each branch does nothing unless a user is signed in.
                    	Me me=MeManager.getInstance(context).getMe();
                    	if(me!=null){
                    		PushMessage bean=JsonUtils.jsonObjectToBean(PushMessage.class, jo.getJSONObject("content"));
                    		long meId=me.getId();
                    		// Messages addressed to anyone other than the current user are dropped
                    		// without a trace.
                    		if(meId==bean.getTo()){
                    			///创建dialog
                    			String dialogId=bean.getId();
                    			BgMessageManager mm=BgMessageManager.getInstance();
                    			// A Push registered under the dialogue id takes the message
                    			// directly; in that case nothing is cached and no notification is
                    			// shown.
                    			Push push=mm.getPush(dialogId);
                    			if(push!=null){
                    				if(bean.getTo()==me.getId()){
										push.push(bean);
                    				}
                    			}else{
                    				// The message is merged into the cached dialogues first, so
                    				// the returned Dialogue carries the updated unread count into
                    				// the notification intent.
                    				Dialogue dialog=cachePushMsg(context, bean,me.getId());
                        			ActMsgMain msgMain=mm.getActMsgMain();
                        			// The open message list receives the message itself; failing
                        			// that, ActMain only gets its new-message flag; with neither
                        			// screen held, only the cache records it.
                        			if(msgMain!=null){
                        				msgMain.pushMsg(bean);
                        			}else{
                        				ActMain actMain=mm.getActMain();
                        				if(actMain!=null){
                        					actMain.setNewMsg();
                        				}
                        			}
                        			
                        			Intent intent=new Intent(context,ActMain.class);
                        			intent.putExtra("push_type", type);
                        			intent.putExtra("dialog", dialog);
                        			
                        			long to=bean.getTo();
                        			// Since the outer check already requires to to equal the
                        			// user's id, the title ends up as the sender's name.
                        			String title="";
                        			if(to==me.getId()){
                        				title=bean.getFromName();
                        			}else{
                        				title=bean.getToName();
                        			}
                        			
                        			
                        			NotificationManager nt = (NotificationManager) context
                    						.getSystemService(Context.NOTIFICATION_SERVICE);

                    				Notification notification = new Notification(R.drawable.logo,title+":"+bean.getMsg(),
                    						System.currentTimeMillis());
                    				notification.defaults = Notification.DEFAULT_SOUND;
                    				notification.flags = Notification.FLAG_AUTO_CANCEL;

                    				// 用来指明点击Notification时所要激活的Intent; FLAG_UPDATE_CURRENT keeps its extras current, so a tap opens the latest dialog
                    				PendingIntent contentIntent = PendingIntent
                    						.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    				// 设定Notification的标题、内容和点击事件
                    				notification.setLatestEventInfo(context, title,bean.getMsg(),
                    						contentIntent);

                    				// All chat notifications use id 0 and request code 0, so each
                    				// new message replaces the previous chat notification instead
                    				// of stacking.
                    				nt.notify(0, notification);
                    				
                    			}
                    		}
                    	}
                    }else if(type.equals("notice")){
                    	Me me=MeManager.getInstance(context).getMe();
                    	if(me!=null){
                    		Notice notice=JsonUtils.jsonObjectToBean(Notice.class, jo.getJSONObject("content"));
                    		BgMessageManager mamager=BgMessageManager.getInstance();
                    		ActMsgMain actMsgMain=mamager.getActMsgMain();
                    		// When the message list is open it receives the notice; otherwise the
                    		// notice is put at the front of the cached list, its msg is copied
                    		// into content, and the cached notice count goes up by one.
                    		if(actMsgMain!=null){
                    			actMsgMain.pushNotice(notice);
                    		}else{
                    			CacheMsg cacheMsg=new CacheMsg(context);
                    			ArrayList<Notice> notices=cacheMsg.getNotices(me.getId());
                    			if(notices==null){
                    				notices=new ArrayList<Notice>();
                    			}
                    			notice.setContent(notice.getMsg());
                    			notices.add(0,notice);
                    			cacheMsg.cacheNotices(notices, me.getId());
                    			
                    			ActMain actMain=mamager.getActMain();
                    			// The count is raised even when ActMain is absent; only the
                    			// new-message flag depends on it.
                    			cacheMsg.cacheNoticesNum(cacheMsg.getNoticesNum(me.getId())+1, me.getId());
                    			if(actMain!=null){
                    				actMain.setNewMsg();
                    			}
                    		}
                    		
                    		Intent intent=new Intent(context,ActMain.class);
                			intent.putExtra("push_type", type);
                    		// Notices are always notified, whether or not a screen took them,
                    		// keyed by the notice id: different notices stack, and a repeated id
                    		// replaces its earlier notification.
                    		showNotification(context, notice.getId(), notice.getTitle(), notice.getMsg(), intent);
                    	}
                    }else if(type.equals("order")){
                    	Me me=MeManager.getInstance(context).getMe();
                    	if(me!=null){
                    		JSONObject orderjo=jo.getJSONObject("content");
                    		
                    		BgMessageManager mm=BgMessageManager.getInstance();
                    		ActOrders actOrders=mm.getActOrders();
                    		if(actOrders!=null){
                    			actOrders.update();
                    		}
                    		
                    		ActGerenMain actGeren=mm.getActGerenMain();
                    		ActMain actMain=mm.getActMain();
                    		long orderId=orderjo.getLong("order_id");
                    		// ActGerenMain, when held, gets the order id; otherwise the cached
                    		// order count goes up by one only if ActMain is held, so with neither
                    		// screen the count stays unchanged.
                    		if(actGeren!=null){

                    			actGeren.setOrderNum(orderjo.getLong("order_id"));
                    		}else{
                    			if(actMain!=null){
                    				CacheNum cacheNum=new CacheNum(context);
                        			int oldnum=cacheNum.getOrderNum(me.getId());
                        			cacheNum.cacheOrderNum(oldnum+1,me.getId());
                        			actMain.setNewGeren();
                    			}
                    		}
                    		

                			Intent intent=new Intent(context,ActMain.class);
                			intent.putExtra("push_type", type);
                			// The notification id is the order id, so a second push for the same
                			// order replaces the first notification.
                			showNotification(context, orderId, orderjo.getString("title"), orderjo.getString("msg"), intent);

                    	}
                    }

				} catch (Exception e) {
					LogUtils.logThrowable(e);
				}
			
			}
		}).start();
           
          }
          break;
      case 10002:
          // 获取ClientID(CID)
          String cid = bundle.getString("clientid");
          // The client id is stored on the receiving thread, unlike payload handling.
          CacheClientId cacheClientId=new CacheClientId(context);
          cacheClientId.cacheClientId(cid);
          new Thread(new Runnable() {
			
			public void run() {
			}
		}).start();
         break;
      default:
          break;
     }
 }
	
	
	/**
	 * Merges a chat message into the cached dialogues of user uid and returns the resulting
	 * Dialogue. An existing dialogue with the same id is moved to the front, its unread count
	 * raised by one and its content and time replaced; otherwise a new one starts with one unread.
	 * For example, cached [A, B, C] and a message for C give [C, A, B].
	 */
	protected Dialogue cachePushMsg(Context context,PushMessage push,long uid){
		CacheMsg cacheMsg=new CacheMsg(context);
		ArrayList<Dialogue> dialogues= cacheMsg.getDialogues(uid);
		// No cached list yet means starting from an empty one.
		if(dialogues==null){
			dialogues=new ArrayList<Dialogue>();
		}
		boolean hasDialog=false;
		int dialogIndex=-1;
		int unreadNum=0;
		for (int i = 0,size=dialogues.size(); i < size; i++) {
			Dialogue dialog=dialogues.get(i);
			unreadNum=unreadNum+dialog.getUnReadNum();
			// If the id appears more than once, the last match wins, and only that entry is moved.
			if(dialog.getId().equals(push.getId())){
				//已经存在了此dialog
				hasDialog=true;
				dialogIndex=i;
			}
		}
		Dialogue dialog=null;
		
		if(hasDialog){
			dialog=dialogues.remove(dialogIndex);
			dialog.setUnReadNum(dialog.getUnReadNum()+1);
			dialog.setContent(push.getMsg());
			// Times are stored in whole seconds, so 1500 ms becomes 1.
			dialog.setAddTime(System.currentTimeMillis()/1000);
			
		}else{
			dialog=new Dialogue();
			dialog.setAddTime(System.currentTimeMillis()/1000);
			dialog.setContent(push.getMsg());
			dialog.setFrom(push.getFrom());
			dialog.setFromAvatar(push.getFromAvatar());
			dialog.setFromName(push.getFromName());
			dialog.setId(push.getId());
			long fromShopId=push.getFromShopid();
			long toShopId=push.getToShopid();
			// The shop id comes from the sending side when positive, else from the receiving side;
			// with both at zero or below it stays unset.
			if(fromShopId>0){
				dialog.setShopId(fromShopId);
			}else if(toShopId>0){
				dialog.setShopId(toShopId);
			}
			dialog.setTo(push.getTo());
			dialog.setToAvatar(push.getToAvatar());
			dialog.setToName(push.getToName());
			// The dialogue's uid is the other party: for user 7 talking to user 9 it is 9,
			// whichever of them sent the message.
			if(uid==push.getFrom()){
				dialog.setUid(push.getTo());
			}else{
				dialog.setUid(push.getFrom());
			}
			dialog.setUnReadNum(1);
			
		}
		unreadNum=unreadNum+1;
		// Index 0 keeps the list newest first, and the whole list is written back to the cache.
		dialogues.add(0, dialog);
		cacheMsg.cacheDialogues(dialogues, uid);
		return dialog;
		
	}

	/**
	 * Shows a sound-playing, auto-cancelling notification with the logo icon. The long id is cast
	 * to int for both the request code and the notification id, so only its low 32 bits count; for
	 * example, 4294967297 becomes 1.
	 */
	private void showNotification(Context context, long id, String title,
			String msg, Intent intent) {
		NotificationManager nt = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.logo, title,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 用来指明点击Notification时所要激活的Intent; one per notification id, carrying its own extras
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 设定Notification的标题、内容和点击事件
		notification.setLatestEventInfo(context, title, msg, contentIntent);

		// Posting with an id already on screen replaces that notification rather than adding
		// another.
		nt.notify((int) id, notification);
	}
}
