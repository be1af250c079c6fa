/*
 * Holds the signed-in user's Me record, loading it lazily from CacheMe and writing every change
 * back there. getInstance returns one shared instance but swaps in the latest Context on each
 * call, and cache and API calls use that Context. changeV asks PassportAPI for a new verify value
 * using the cached client id, and on success it replaces and caches the user record.
 */
package com.kj99.solritec.manager;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.ApiUtils;

import com.kj99.solritec.api.PassportAPI;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CacheClientId;
import com.kj99.solritec.cache.CacheMe;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.json.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeManager {
	
	private static MeManager instance=null;
	
	private Context context;
	private Me me;
	
	private MeManager(Context context){
		this.context=context;
	}
	
	public static MeManager getInstance(Context context){
		if(instance==null){
			synchronized(MeManager.class){
				if(instance==null){
					instance=new MeManager(context);
				}
			}
		}
		
		instance.setContext(context);
		return instance;
	}
	
	private void setContext(Context context){
		this.context=context;
	}
	
	public Me getMe(){
		// While me is null the cache is read again on every call, so a user cached later is still
		// picked up.
		if(me==null){
			me=new CacheMe(context).getMe();
		}
		
		return me;
	}
	
	public void setMe(Me me){
		this.me=me;
		cacheMe();
	}
	
	private void cacheMe(){
		new CacheMe(context).cacheMe(me);
	}
	
	public boolean hasMe(){
		return getMe()!=null;
	}
	
	public boolean isMe(long id){
		Me me=getMe();
		return me!=null&&id==me.getId();
	}
	
	public String getVerify(){
		Me me=getMe();
		// Empty string, not null, when no user is known.
		return me!=null ? me.getVerify() : "";
	}
	
	public void changeV(){
		CacheClientId cc=new CacheClientId(context);
		String clientId=cc.getClientId();
		new PassportAPI(context).changeVerify(new HttpCallBack(){

			@Override
			public void callBack(HttpTask task) {
				String json=task.getJson();
				LogUtils.logInfo("changeV json:"+json);
				try{
					JSONObject jo=new JSONObject(json);
					String result =jo.getString("result");
					// Only an ok result replaces the user, taken from the first element of the
					// data array; any other result leaves me unchanged.
					if(result.equals("ok")){
						JSONArray ja=jo.getJSONArray("data");
						JSONObject data=ja.getJSONObject(0);
						Me me=JsonUtils.jsonObjectToBean(Me.class,data);
						MeManager.this.me=me;
						cacheMe();
					}
				}catch(Exception e){
					// Parse failures, such as a missing key or an empty data array, are logged and
					// reported with the task, and me stays as it was.
					LogUtils.logThrowable(e);
					ApiUtils.uploadException(context,e,task);
				}
			}
			
		}, clientId);
	}
	
}
