/*
 * Fetches a QQ user's profile from the public graph.qq.com user-info endpoint with a GET. The
 * request sends the access token, the openid and the app ID from QQConstants as
 * oauth_consumer_key.
 */
package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.solritec.contants.QQConstants;
import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class QQAPI extends BaseAPI {
	
	protected final String SERVER_URL_GET_USER_INFO = "https://graph.qq.com/user/get_user_info";
	
	protected final String PARAM_ACCESS_TOKEN = "access_token";
	protected final String PARAM_OPEN_ID = "openid";
	protected final String PARAM_OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	

	public QQAPI(Context context) {
		super(context);
	}
	
	
	/**
	 * 获取用户信息
	 * @param accessToken
	 * @param openId
	 * @param callback
	 */
	public void getUserInfo(String accessToken, String openId, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add(PARAM_ACCESS_TOKEN, accessToken);
		param.add(PARAM_OPEN_ID, openId);
		param.add(PARAM_OAUTH_CONSUMER_KEY, QQConstants.appID());
		this.doTask(14, SERVER_URL_GET_USER_INFO, Http.GET, callback, param);
	}
	
	/**
	 * Returns an empty set, because this endpoint takes none of the m/o/a keys that the app's own
	 * API classes seed.
	 */
	private HttpParam getHttpParam() {
		return new HttpParam();
	}
}
