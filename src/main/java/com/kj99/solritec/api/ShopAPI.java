/*
 * Builds requests for the merchant module. getHttpParam seeds m=merchant and o=api, each method
 * adds its action under a and its fields, and doTask posts to SERVER_URL_PRIX with an integer tag
 * and callback. Three methods share action merchantList, told apart by type=search with keywords,
 * by district fields, or by loc instead. Most cursors here are strings checked with
 * StrUtils.isNotBlank, while getShopComments pages by a long that must be positive to be sent.
 */
package com.kj99.solritec.api;

import android.content.Context;

import cn.solritec.core.utils.StrUtils;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class ShopAPI extends BaseAPI {

	public static final String PARAM_ID = "id";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_CITY = "city";
	public static final String PARAM_LAST_ID = "lastid";
	public static final String PARAM_LAST_DIS = "lastdis";
	
	
	protected final String SERVER_URL_PRIX = "https://api.petapp.example/api.php";
	
	protected final String MODULE_SHOP = "merchant";
	protected final String ACTION_LIST = "merchantList";
	protected final String ACTION_SHOP_MAP_DATE = "ShopMapDate";
	protected final String ACTION_DETAIL = "detail";
	protected final String ACTION_COMMENT_LIST = "getshopcomment";
	
	protected final String PARAM_LOC = "loc";
	protected final String PARAM_DISTANCE = "distance";
	protected final String PARAM_LAST_CITY_UPDATE_TIME = "lastCityUpdateTime";
	protected final String PARAM_TYPE = "type";
	protected final String PARAM_DISTRICT = "district";
	protected final String PARAM_NEIGHBORHOOD = "neighborhood";
	protected final String PARAM_KEYWORDS = "keywords";
	
	/**
	 * Unlike the other action names this one is private static, yet it is still sent under the
	 * merchant module.
	 */
	private static final String ACTION_AREA_DATA = "AreaData";//城市列表
	

	public ShopAPI(Context context) {
		super(context);
	}
	
	public void getShopLocs(String city, String lastCityUpdateTime, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_SHOP_MAP_DATE);
		param.add(PARAM_CITY, city);
		// Without a previous update time the key is left out, so the server receives just the
		// city.
		if (StrUtils.isNotBlank(lastCityUpdateTime)) {
			param.add(PARAM_LAST_CITY_UPDATE_TIME, lastCityUpdateTime);
		}
		this.doTask(1, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	public void getShopByKeyWord(String city, String keywords, String lastId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
		param.add(PARAM_TYPE, "search");
		param.add(PARAM_CITY, city);
		param.add(PARAM_KEYWORDS, keywords);
		// The id cursor is a String here and is omitted when blank.
		if (StrUtils.isNotBlank(lastId)) {
			param.add(PARAM_LAST_ID, lastId);
		}

		this.doTask(6, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	public void getShopByDistrict(String city, String district, String neighborhood, String lastId, String lastDis, HttpCallBack callback) {
		// merchantList&api&type=search&district=南岗区&neighborhood=革新镇&city=哈尔滨市&lastid
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
		param.add(PARAM_TYPE, "search");
		param.add(PARAM_CITY, city);
		if (StrUtils.isNotBlank(district)) {
			param.add(PARAM_DISTRICT, district);
		}
		
		if (StrUtils.isNotBlank(neighborhood)) {
			param.add(PARAM_NEIGHBORHOOD, neighborhood);
		}
		
		// Exactly one cursor is sent: lastdis when given, otherwise lastid, which is then added
		// even if it is blank.
		if (StrUtils.isNotBlank(lastDis)) {
			param.add(PARAM_LAST_DIS, lastDis);
		} else {
			param.add(PARAM_LAST_ID, lastId);
		}
		this.doTask(4, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	public void getShopByLoc(double longitude, double latitude, long distance, String lastDis, HttpCallBack callback) {
		
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
		// This variant sends loc instead of type=search, longitude first; for example, 126.6 and
		// 45.7 give "126.6,45.7".
		param.add(PARAM_LOC, new StringBuilder(64).append(longitude).append(",").append(latitude).toString());
		
		// A distance of zero or less leaves the distance key out.
		if (distance > 0) {
			param.add(PARAM_DISTANCE, distance);
		}
		if (StrUtils.isNotBlank(lastDis)) {
			param.add(PARAM_LAST_DIS, lastDis);
		}
		this.doTask(2, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	public void getShopDetail(long id, String shopName, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DETAIL);
		param.add(PARAM_ID, id);
		// The name is optional and, when present, is sent alongside the id.
		if (StrUtils.isNotBlank(shopName)) {
			param.add(PARAM_NAME, shopName);
		}
		this.doTask(8, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	
	
	public void getShopComments(long id, long lastId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_COMMENT_LIST);
		param.add(PARAM_ID, id);
		if (lastId > 0) {
			param.add(PARAM_LAST_ID, lastId);
		}
		this.doTask(30, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	private HttpParam getHttpParam(){
		HttpParam param = new HttpParam();
		param.add("m", MODULE_SHOP);
		param.add("o", "api");
		return param;
	}

	/**
	 * Requests the city list through the merchant module with action AreaData and tag 70, with no
	 * other fields.
	 */
	public void getCitys(HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_AREA_DATA);
		this.doTask(70, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
}
