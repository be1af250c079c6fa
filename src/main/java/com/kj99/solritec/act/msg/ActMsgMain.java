package com.kj99.solritec.act.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.MsgUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.ActMain;
import com.kj99.solritec.ActMainPage;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.PushMessage;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheMsg;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.MoreView;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主页
 */
public class ActMsgMain extends ActMainPage {

	
	@InjectView(R.id.dialogueHlv)
	private HeadListView dialogueHlv;
	@InjectView(R.id.noticeHlv)
	private HeadListView noticeHlv;	
	@InjectView(R.id.messageIb)
	private Button messageIb;
	@InjectView(R.id.noticeIb)
	private Button noticeIb;
	private Button[] bts;
	private int filterType;
	
	@InjectView(R.id.msgDotIv)
	private ImageView msgDotIv;
	@InjectView(R.id.noticeDotIv)
	private ImageView noticeDotIv;
	
	private AdapDialog dialogueAdap;
	private MoreView dialogueMore;
	private boolean dialogueHasMore;
	private long dialogueLastIdTime;
	private long	uid;
	
	private AdapNotice noticeAdap;
	private MoreView noticeMore;
	private boolean noticeHasMore;
	private long noticeLastId;
	private ArrayList<Dialogue> dialogues;
	private ArrayList<Notice> notices;
	
	private MeManager meManager;

	
	
	private BgMessageManager mm;
	private BgMessageManager getBgMessageManager(){
		if(mm==null){
			mm =  BgMessageManager.getInstance();
		}
		return mm;
	}
	
	public ActMsgMain(){
		dialogueHasMore=true;
		dialogueLastIdTime=-1;
		
		noticeHasMore=true;
		noticeLastId=-1;
		
		filterType=0;
	}
	

	@Override
	public int getMainIndex() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_msg_main);
		BgMessageManager mm=getBgMessageManager();
		mm.setActMsgMain(this);
		bts =new Button[]{ messageIb,noticeIb};
		
	
		meManager = MeManager.getInstance(getContext());
		if(meManager.hasMe()){
			CacheMsg cacheMsg =new CacheMsg(getContext());
			uid =meManager.getMe().getId();
			
			dialogues =cacheMsg.getDialogues(uid);
			dialogueLastIdTime=collectionNoItem(dialogues) ? -1 :dialogues.get(dialogues.size()-1).getAddTime();			
			notices=cacheMsg.getNotices(uid);
			noticeLastId=collectionNoItem(notices) ? -1 :notices.get(notices.size()-1).getId();
		}
		
		//设置红点
		
		int noticenum=MsgUtils.getNoticeNum(new CacheMsg(this.getContext()),uid);
		
		this.viewVisible(noticeDotIv,noticenum > 0);
		
		dialogueMore=new BgMoreView(){		
			@Override
			public boolean getHasMore() {
				return dialogueHasMore;
			}
		
			@Override
			public void moreItem() {
				getDialogues();
			}
		
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		
		noticeMore= new BgMoreView(){		
			@Override
			public boolean getHasMore() {
				return noticeHasMore;
			}
		
			@Override
			public void moreItem() {
				getNotices();
			}
		
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		
		dialogueAdap = new AdapDialog();		
		dialogueHlv.setAdapter(dialogueAdap);
		dialogueHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Dialogue dialog=(Dialogue)dialogueHlv.getItemAtPosition(position);
				if(dialog!=null){				
					 clearUnReadNum(dialog.getId());
					
					Intent  intent = new Intent(getContext(),ActMessage.class);
					intent.putExtra("dialog", dialog);
					openActForResult(intent,19);
				}
			}
		});
		dialogueHlv.setonRefreshListener(new  HeadListView.OnRefreshListener() {		
			@Override
			public void onRefresh() {
				onDialogRefresh();
			}
		});
		
		
		noticeAdap = new AdapNotice();
		noticeHlv.setAdapter(noticeAdap);
		noticeHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				
			}
		});
		noticeHlv.setonRefreshListener(new  HeadListView.OnRefreshListener() {		
			@Override
			public void onRefresh() {
				onNoticeRefresh();
			}
		});
	}
	
	
	
	public void clearUnReadNum(String id){
		CacheMsg cacheMsg = new CacheMsg(getContext());
		ArrayList<Dialogue> dialogues= cacheMsg.getDialogues(uid);
	
		if(dialogues!=null){
			for(int i=0;i<dialogues.size();i++){
				Dialogue dialogue= dialogues.get(i);		
				if(dialogue.getId().equals(id)){			
					dialogue.setUnReadNum(0);
				}
			}			
		}
		cacheMsg.cacheDialogues(dialogues, uid);
	
		this.dialogues= dialogues;
		dialogueAdapRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Me me=meManager.getMe();
		if(me!=null){			
			long nuid = me.getId();		
			if(uid!=nuid){
				uid=nuid;				
				CacheMsg cacheMsg =new CacheMsg(getContext());
				dialogues =cacheMsg.getDialogues(uid);
				dialogueLastIdTime=collectionNoItem(dialogues) ? -1 :dialogues.get(dialogues.size()-1).getAddTime();
				notices=cacheMsg.getNotices(uid);
				noticeLastId=collectionNoItem(notices) ? -1 :notices.get(notices.size()-1).getId();
				dialogueHasMore=true;
				noticeHasMore=true;
				if(dialogueAdap!=null)	dialogueAdap.notifyDataSetChanged();
				if(noticeAdap!=null)	noticeAdap.notifyDataSetChanged();
			}
		}
		
		BgMessageManager mm=getBgMessageManager();		
		
		boolean isNotice=mm.isNotice();
		if (isNotice) {
			openNotice();
			mm.setNotice(false);
		}
		
		Dialogue dialogue=mm.getDialogue();
		if(dialogue!=null){	
			openMsg(dialogue);
			mm.setDialogue(null);
		}
		
	}
	
	private void onDialogRefresh(){
		dialogueLastIdTime=-1;
		getDialogues();
	}
	
	private void onNoticeRefresh(){
		noticeLastId=-1;
		getNotices();
	}
	
	private void getDialogues(){
		UserAPI	api = new UserAPI(getContext());
		api.getMessages(dialogueLastIdTime, getHttpCallBack());
	}
	
	private void getNotices(){
		UserAPI	api = new UserAPI(getContext());
		api.getNotices(noticeLastId, getHttpCallBack());
	}
	
	@HttpMethod(22)
	protected void tsGetMessages(HttpTask task){	
		String json= task.getJson();
		try {
			JSONObject jo= new JSONObject(json);
			if(backResult(jo)){
				ArrayList<Dialogue> dialogues=JsonUtils.jsonArrayToBeans(Dialogue.class, backDataArray(jo));
				
				if(this.dialogues!=null&& dialogueLastIdTime>=0){
					try {
						this.dialogues.addAll(dialogues);
					} catch (Exception e) {
						exception(e);
					}
				}else{
					this.dialogues= dialogues;
				}
				if(meManager.hasMe()){
					new CacheMsg(getContext()).cacheDialogues(this.dialogues,meManager.getMe().getId());
				}
				updateLastTime(dialogues);
				dialogueAdap.notifyDataSetChanged();
			}else{
				dialogueHasMore=false;
				dialogueAdap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			exception(task, e);
		}
		dialogueHlv.onRefreshComplete();
	}
	
	
	@HttpMethod(23)
	protected void tsGetNotices(HttpTask task){	
		String json= task.getJson();
		try {
			JSONObject jo= new JSONObject(json);
			if(backResult(jo)){
				ArrayList<Notice> notices= JsonUtils.jsonArrayToBeans(Notice.class, backDataArray(jo));
				
				if(this.notices!=null && noticeLastId>=0){
					try {
						this.notices.addAll(notices);
					} catch (Exception e) {
						exception(e);
					}
				}else{
					this.notices= notices;
					if(meManager.hasMe()){
						new CacheMsg(getContext()).cacheNotices(this.notices,meManager.getMe().getId());
					}
				}
				updateLastId(notices);
				noticeAdap.notifyDataSetChanged();
			}else{
				noticeHasMore=false;
				noticeAdap.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		noticeHlv.onRefreshComplete();
	}
	
	
	
	private void updateLastTime(ArrayList<Dialogue> dialogues){
		dialogueHasMore= dialogues!=null && dialogues.size()>0;
		if(dialogueHasMore){
			dialogueLastIdTime=dialogues.get(dialogues.size()-1).getAddTime();
		}
	}
	
	private void updateLastId(ArrayList<Notice> notices){
		noticeHasMore= notices!=null && notices.size()>0;
		if(noticeHasMore){
			noticeLastId=notices.get(notices.size()-1).getId();
		}
	}
	//----------------------------------------------------------------------------------------
	
	public void clickMessage(View view){
		viewShow(dialogueHlv);
		viewGone(noticeHlv);
		
		viewGone(msgDotIv);
		clickTag(0);
	}
	
	public void clickSystemMessage(View view){
		viewShow(noticeHlv);
		viewGone(dialogueHlv);
		
		viewGone(noticeDotIv);
		
		BgMessageManager mm= BgMessageManager.getInstance();
		ActMain actMain= mm.getActMain();
		CacheMsg cacheMsg = new CacheMsg(getContext());
		cacheMsg.cacheNoticesNum(0,uid);
		actMain.setNewMsg();
		clickTag(1);
	}
	
	
	private void clickTag(int index){
		if(index!=filterType){
			filterType=index;					
			for(int i=0;i<bts.length;i++){
				Button bt=bts[i];				
				if(i==filterType){
					bt.setTextColor(getResources().getColor(R.color.base_orange));
					bt.setBackgroundResource(R.drawable.bg_tag);
				}else{
					bt.setTextColor(getResources().getColor(R.color.tag_text_unpress));
					bt.setBackgroundColor(getResources().getColor(R.color.tag_bg));
				}				
			}
		}
	}
	//----------------------------------------------------------------------------------------
	private class AdapDialog extends BaseAdap{
		private ViewHolder vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}
			
		@Override
		public int getCount() {
			return  (dialogues==null?0:dialogues.size())+1;
		}

		@Override
		public Object getItem(int position) {
			return position<getCount()-1? dialogues.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(position==getCount()-1){
				view= dialogueMore.moreView();
			}else{
				Dialogue dialogue = dialogues.get(position);
				
				if (view == null || view.findViewById(R.id.avatarIv)==null ) {
					view = inflate(R.layout.a_act_dialogue_list_item);
					vh = new ViewHolder();
					vh.avatarIv  =findImageViewById(R.id.avatarIv, view);				
					vh.nameTv  =findTextViewById(R.id.nameTv, view);				
					vh.timeTv  =findTextViewById(R.id.timeTv, view);
					vh.unReadCountTv  =findTextViewById(R.id.unReadCountTv, view);				
					vh.contentTv  =findTextViewById(R.id.contentTv, view);				
					view.setTag(vh);
				} else {
					vh = (ViewHolder) view.getTag();
				}
					Me me =meManager.getMe();
					log("dialoge:" +dialogue);
					String name=dialogue.getFromName();
					String imageurl=dialogue.getFromAvatar();
					dialogue.setUid(dialogue.getFrom());
					if(me.getId()==dialogue.getFrom()){
						name=dialogue.getToName();
						imageurl=dialogue.getToAvatar();
						dialogue.setUid(dialogue.getTo());
					}
					setImageViewBg(vh.avatarIv,imageurl,R.drawable.default_avatar_pet);
					
					setText(vh.nameTv,name);
					setText(vh.timeTv,DateUtils.getFormatStr(dialogue.getAddTime()));
					setText(vh.contentTv,dialogue.getContent());
					
					final int unReadNum = dialogue.getUnReadNum();
					log("unReadNum=------------>:" +unReadNum);
					if(unReadNum>0){
						viewShow(vh.unReadCountTv);
						setText(vh.unReadCountTv,Integer.valueOf(unReadNum));
					}else{
						viewGone(vh.unReadCountTv);
					}
				}
			return view;
		}
	
	}
	
	private class AdapNotice extends BaseAdap{
		private ViewHolder vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return (notices==null?1:notices.size()+1);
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
		public View getView(int position, View view, ViewGroup parent) {
			if(position==getCount()-1){
				view= noticeMore.moreView();
			}else{
				Notice notice= notices.get(position);
				if (view == null || view.getTag()==null|| view.findViewById(R.id.timeTv)==null ) {
					view = inflate(R.layout.a_act_notice_list_item);
					vh = new ViewHolder();					
					vh.timeTv  =findTextViewById(R.id.timeTv, view);				
					vh.contentTv  =findTextViewById(R.id.contentTv, view);				
					view.setTag(vh);
				} else {
					vh = (ViewHolder) view.getTag();
				}
				
					setText(vh.timeTv,DateUtils.getFormatStr(notice.getAddTime()));
					setText(vh.contentTv,notice.getContent());
			}
			return view;
		}
	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			
			case 19:	
				Dialogue dialogue= (Dialogue) data.getSerializableExtra("dialog");
				dialogue.setUnReadNum(0);
				log("actMsgMain:"+dialogue.toString());
				if(dialogues==null)	dialogues=new ArrayList<Dialogue>();
				log("dialogues1:"+dialogues.toString());
				for(int i=0; i<dialogues.size(); i++){
					String id=dialogues.get(i).getId();
					if(id.equals(dialogue.getId())){
						dialogues.remove(i);
					}
				}
				dialogues.add(0,dialogue);
				log("dialogues2:"+dialogues.toString());
				if(meManager.hasMe()){
					new CacheMsg(getContext()).cacheDialogues(dialogues,meManager.getMe().getId());
				}
				dialogueAdap.notifyDataSetChanged();
				
				break;

			
			}
		}
	}
	
	public void pushMsg(final PushMessage pushMsg){		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CacheMsg cacheMsg =new CacheMsg(getContext());
				dialogues =cacheMsg.getDialogues(uid);
				dialogueAdapRefresh();
			}
		});
	}
	
	public void dialogueAdapRefresh(){
		CacheMsg cacheMsg = new CacheMsg(getContext());
		int dialognum=MsgUtils.getDialogNum(cacheMsg,uid);
		int noticenum=MsgUtils.getNoticeNum(cacheMsg,uid);
		if(filterType == 0){
			viewVisible(noticeDotIv,noticenum > 0);
		}else{
			viewVisible(msgDotIv,dialognum > 0);
		}
		if(dialogueAdap!=null){
			BgMessageManager mm =BgMessageManager.getInstance();
			ActMain actMain =mm.getActMain();
			actMain.setNewMsg();
			dialogueAdap.notifyDataSetChanged();
		}
	}
	
	public void pushNotice(final Notice notice){		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(filterType == 0){
					viewShow(noticeDotIv);	
					
					BgMessageManager mm =BgMessageManager.getInstance();
					ActMain actMain =mm.getActMain();
					CacheMsg cacheMsg =new CacheMsg(getContext());
					int noticenum = MsgUtils.getNoticeNum(cacheMsg,uid);
					cacheMsg.cacheNoticesNum(noticenum + 1,uid);
					actMain.setNewMsg();
				}
				if(noticeAdap!=null){
					log("---ddddd->");
					notice.setContent(notice.getMsg());
					if(notices==null)	notices=new ArrayList<Notice>();
					notices.add(0,notice);
					new CacheMsg(getContext()).cacheNotices(notices,meManager.getMe().getId());
					noticeAdap.notifyDataSetChanged();
				}
			}
		});
	}
	
	public void openNotice(){
		clickSystemMessage(null);
	}
	
	
	public void openMsg(Dialogue dialog){
		
		if(dialog!=null){
			clearUnReadNum(dialog.getId());
			
			Intent  intent = new Intent(getContext(),ActMessage.class);
			intent.putExtra("dialog", dialog);
			openActForResult(intent,19);
			
			
		}
		clickMessage(null);
	}
	
	
	
	public class ViewHolder {
		public TextView timeTv;
		public ImageView avatarIv;
		public TextView nameTv;
		public TextView unReadCountTv;
		public TextView contentTv;
	}
	
}
