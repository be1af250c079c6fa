/*
 * Gets a one-shot position fix from the Baidu location client and keeps the latest result in
 * memory while also passing it to CacheLocation. startLocation stores the caller's callback and
 * starts the client. The listener routes each result into deal, which caches the result, hands it
 * to the callback and stops the client. getLocation falls back to CacheLocation when no fix has
 * arrived yet.
 */
package com.kj99.solritec.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.cache.CacheLocation;
import com.kj99.solritec.contants.BaiduConstants;

public class LocManager {
	
	private static LocManager instance=null;
	
	private LocationClient mLocationClient = null;
	
	private Context context;
	
	private BgLocation location;
	
	private  LocCallBack callBack; 
	
	private LocManager(Context context){
		// The client is bound to the context of the first getInstance call; later contexts only
		// reach the cache classes.
		mLocationClient = new LocationClient(context); 
		mLocationClient.setAK(BaiduConstants.ak());
		mLocationClient.registerLocationListener(new MyLocationListener());
	}
	
	public static LocManager getInstance(Context context){
		if(instance==null){
			synchronized (LocManager.class) {
				if(instance==null){
					instance=new LocManager(context);
				}
			}
		}
		instance.setContext(context);
		return instance;
	}
	
	public BgLocation getLocation(){
		if(location==null){
			location=new CacheLocation(context).getLocation();
		}
		return location;
	}
	
	private void cacheLocation(BDLocation bdLocation){
		if(location==null){
			location=new BgLocation();
		}
		// One BgLocation object is reused and overwritten, so callers that hold it see later
		// fixes.
		location.copyFormBDLocation(bdLocation);
		new CacheLocation(context).cacheLocation(location);
	}

	private void setContext(Context context) {
		this.context=context;
	}

	/**
	 * Does nothing while the client is running, so a second caller's callback is dropped until the
	 * running request stops.
	 */
	public synchronized void startLocation(LocCallBack callBack) {
		if(mLocationClient!=null){
			if(!mLocationClient.isStarted()){
				this.callBack=callBack;
				setLocationOption();
				mLocationClient.start();
			}
		}
		
	}
	
	public void stopLocation() {
		if(mLocationClient!=null){
			if(mLocationClient.isStarted()){
				mLocationClient.stop();
			}
		}
	}
	
	//设置相关参数
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);				//打开gps
		option.setCoorType("bd09ll");			//设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.2");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// Asks for a fix every 3000 ms, though deal stops the client after the first result.
		option.setScanSpan(3000);
		option.setPriority(1);      //gps
		option.setPoiNumber(10);    //最多返回POI个数	
		option.disableCache(true);	//禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}
	
	private class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			deal(location);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			deal(location);
		}
		
	}
	
	private synchronized void deal(BDLocation location){
		cacheLocation(location);
		if(callBack!=null){
			// getLocation returns the object that cacheLocation just filled, without reloading
			// from the cache.
			callBack.callBack(getLocation());
		}
		stopLocation();
	}
	
	public interface LocCallBack{
		public void callBack(BgLocation location);
	}

}
