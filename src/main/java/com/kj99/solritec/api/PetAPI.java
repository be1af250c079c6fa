/*
 * Builds requests for the pet module. getHttpParam seeds m=pet and o=api, each method adds its
 * action under a plus its own fields, and doTask posts the set to SERVER_URL_PRIX with an integer
 * tag and the callback. Location-based lists send loc as "longitude,latitude" and take a distance
 * cursor, while city-based lists take an id cursor. In both, a cursor of zero or less is left out.
 * SaveFind differs from the rest: it takes a set the caller built and adds only the action.
 */
package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.solritec.bean.BgLocation;
import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class PetAPI extends BaseAPI{
	
	protected final String SERVER_URL_PRIX = "https://api.petapp.example/api.php";
	
	protected final String MODULE_PET = "pet";
	protected final String ACTION_DETAIL = "detail";
	protected final String ACTION_DIGG_PET = "DiggPet";
	protected final String ACTION_LIKE_LINGYANG_PET = "LikeLingYangPet";
	protected final String ACTION_MY_NEIGHBORHOOD_PET = "MyNeighbourPet";
	protected final String ACTION_LINGYANG_PETS = "LingyangList";
	protected final String ACTION_HELP_LIST = "HelpList";
	protected final String ACTION_SAVE_FIND = "SaveFind";
	
	protected final String PARAM_ID = "id";
	protected final String PARAM_LAST_INC_ID = "last_inc_id";
	protected final String PARAM_PIC_ID = "pic_id";
	protected final String PARAM_LOC = "loc";
	protected final String PARAM_LAST_DIS = "lastdis";
	protected final String PARAM_LAST_ID = "lastid";
	protected final String PARAM_CITY = "city";
	protected final String PARAM_ORDER = "order";
	protected final String PARAM_TYPE = "type";
	
	public PetAPI(Context context) {
		super(context);
	}
	
	public void likeLingyangPet(long id, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIKE_LINGYANG_PET);
		param.add(PARAM_ID, id);
		this.doTask(36, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 
	 * 公益列表
	 * 
	 * @param looktype
	 * @param location
	 * @param lastDis
	 * @param callback
	 */
	public void getHelpList(String looktype, BgLocation location, double lastDis, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_HELP_LIST);
		param.add(PARAM_TYPE, looktype);
		// A null location drops loc entirely. Otherwise, for example, longitude 126.6 and latitude
		// 45.7 become "126.6,45.7", longitude first.
		if (location != null) {
			param.add(PARAM_LOC, new StringBuilder().append(location.getLongitude()).append(",").append(location.getLatitude()).toString());
		}
		
		// A lastDis of zero or below omits lastdis, so only a positive distance reaches the
		// server.
		if (lastDis > 0) {
			param.add(PARAM_LAST_DIS, lastDis);
		}
		// Both getHelpList overloads use action HelpList and tag 37. They differ only in sending
		// loc/lastdis or city/lastid.
		this.doTask(37, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 
	 * 公益列表
	 * 
	 * @param looktype
	 * @param city
	 * @param lastId
	 * @param callback
	 */
	public void getHelpList(String looktype, String city, long lastId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_HELP_LIST);
		// city is added without a blank check, unlike the cursor below it.
		param.add(PARAM_CITY, city);
		param.add(PARAM_TYPE, looktype);
		if (lastId > 0) {
			param.add(PARAM_LAST_ID, lastId);
		}
		this.doTask(37, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 
	 * 领养列表
	 * 
	 * @param lastId
	 * @param callback
	 */
	public void getLingyangPets(String city, String order, long lastId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LINGYANG_PETS);
		param.add(PARAM_CITY, city);
		param.add(PARAM_ORDER, order);
		if (lastId > 0) {
			param.add(PARAM_LAST_ID, lastId);
		}
		this.doTask(35, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 
	 * 领养列表
	 * 
	 * @param location
	 * @param lastDis
	 * @param callback
	 */
	public void getLingyangPets(BgLocation location, double lastDis, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LINGYANG_PETS);
		if (location != null) {
			param.add(PARAM_LOC, new StringBuilder().append(location.getLongitude()).append(",").append(location.getLatitude()).toString());
		}
		if (lastDis > 0) {
			param.add(PARAM_LAST_DIS, lastDis);
		}
		// Same action and tag 35 as the city overload, but this one sends neither city nor order.
		this.doTask(35, SERVER_URL_PRIX, Http.POST, callback, param);
	}

	/**
	 * 获取"我的附近" 
	 * @param location
	 * @param callback
	 */
	public void getNeighborhoods(BgLocation location, double lastdis, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_MY_NEIGHBORHOOD_PET);
		if (location != null) {
			param.add(PARAM_LOC, new StringBuilder().append(location.getLongitude()).append(",").append(location.getLatitude()).toString());
		}
		if (lastdis > 0) {
			param.add(PARAM_LAST_DIS, lastdis);
		}
		this.doTask(34, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
//	id 宠物ID 必须
//	pic_id 图片ID 非必须 针对图片Digg
	public void diggPet(long id, long picId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DIGG_PET);
		param.add(PARAM_ID, id);
		// A picId of zero or less leaves pic_id out, and only id is sent.
		if (picId > 0) {
			param.add(PARAM_PIC_ID, picId);
		}
		this.doTask(33, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * @param id
	 * @param lastId
	 * @param callback
	 */
	public void getPetDetail(long id, long lastId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DETAIL);
		param.add(PARAM_ID, id);
		if (lastId > 0) {
			// This cursor goes out under last_inc_id, not the lastid key the list calls use.
			param.add(PARAM_LAST_INC_ID, lastId);
		}
		this.doTask(19, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * Public, unlike getHttpParam in the other API classes, so a caller can seed the set it later
	 * hands to SaveFind.
	 */
	public HttpParam getHttpParam() {
		HttpParam param = new HttpParam();
		param.add("m", MODULE_PET);
		param.add("o", "api");
		return param;
	}

	/**
	 * Adds only a=SaveFind to the given set, so m and o must already be present (for example, from
	 * getHttpParam). A null param fails at the first add.
	 */
	public void SaveFind(HttpParam param, HttpCallBack callBack) {
		param.add("a", ACTION_SAVE_FIND);
		this.doTask(50, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
}
