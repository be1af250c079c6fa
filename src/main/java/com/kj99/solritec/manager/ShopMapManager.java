/*
 * Keeps a local database of shop locations per city in step with the server. updateShopLocs sends
 * the city and its last recorded update time to ShopAPI, with this object as the callback.
 * callBack decodes the payload, records a new update time for the city and replaces that city's
 * rows in DbShopLoc. hasCity reports whether a fetch for the city has completed, judged by whether
 * an update time is stored.
 */
package com.kj99.solritec.manager;

import android.content.Context;
import android.util.Base64;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.Md5Utils;
import cn.solritec.core.utils.StrUtils;

import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.bean.ShopLoc;
import com.kj99.solritec.cache.CacheCityUpdateTime;
import com.kj99.solritec.db.DbShopLoc;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShopMapManager implements HttpCallBack{
	
	private static ShopMapManager instance=null;
	
	private Context context;
	

	private ShopMapManager(Context context){
		this.context=context;
	}
	
	public static ShopMapManager getInstance(Context context){
		if(instance==null){
			synchronized(ShopMapManager.class){
				if(instance==null){
					instance=new ShopMapManager(context);
				}
			}
		}
		
		instance.setContext(context);
		return instance;
	}
	
	public void setContext(Context context){
		this.context=context;
	}
	
	public void updateShopLocs(String city){
		new ShopAPI(context).getShopLocs(city, getCityUpdateTime(city), this);
	}
	
	private String getCityUpdateTime(String city){
		CacheCityUpdateTime cityUpdateTimeCache=new CacheCityUpdateTime(context);
		return cityUpdateTimeCache.getLastCityUpdateTime(city);
	}
	
	private void cacheCityUpdateTime(String city){
		CacheCityUpdateTime cityUpdateTimeCache=new CacheCityUpdateTime(context);
		cityUpdateTimeCache.cacheCityUpdateTime(city);
	}

	@Override
	public void callBack(HttpTask task) {
		String json=decode(task.getJson());
		// The city is read back from the request parameters, so one callback object serves
		// requests for any city.
		String city=(String)task.getParam().getValue("city");
		// Recorded before the payload is checked, so an empty response or a parse error still
		// marks the city as fetched and makes hasCity true.
		cacheCityUpdateTime(city);
		if(StrUtils.isNotBlank(json)){
			try{
				JSONArray ja=new JSONArray(json);
				ArrayList<ShopLoc> shops=JsonUtils.jsonArrayToBeans(ShopLoc.class,ja);
				
				DbShopLoc dbShopLoc=new DbShopLoc(context);
				dbShopLoc.update(city, shops);
			}catch(Exception e){
				LogUtils.logThrowable(e);
			}
		}
	}
	
	// The payload is Base64 of a prefix (as long as an MD5 hex string) followed by Base64 data
	private String decode(String src) { 
		if(StrUtils.isNotBlank(src)){
			byte[] aesDataByte =Base64.decode(src, Base64.DEFAULT);
			// Only the length of this digest string is used, as the count of leading bytes to
			// skip. Example: with a 32-character digest and 100 bytes from the first decode, bytes
			// 32 to 99 are Base64-decoded again.
			String key=Md5Utils.MD5("solritec yiding chenggong!");
			int length=key.length();
			aesDataByte = Base64.decode(aesDataByte,length,aesDataByte.length-length, Base64.DEFAULT);
			return new String(aesDataByte);
		}
		
		// Blank input gives an empty string, which callBack then skips without touching the
		// database.
		return "";
		
	}
	
	public boolean hasCity(String city){
		String updateTime=getCityUpdateTime(city);
		return StrUtils.isNotBlank(updateTime);
	}
	
}
