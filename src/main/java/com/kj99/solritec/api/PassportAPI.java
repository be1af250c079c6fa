/*
 * Builds requests for the passport module's account actions. Each public method starts from
 * getHttpParam, which seeds m=passport and o=index. It then adds the action name under key a and
 * its own fields, and hands the set to the inherited doTask as a POST to SERVER_URL_PRIX, along
 * with an integer tag and the caller's callback. The methods share no mutable state, so nothing
 * here enforces an order between calls such as register and registerInfo. Optional fields are left
 * out when blank instead of being sent empty.
 */
package com.kj99.solritec.api;

import android.content.Context;

import cn.solritec.core.utils.StrUtils;

import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class PassportAPI extends BaseAPI {
	/**
	 * Public so callers can pass one of these as openType to authLogin or BindLocalAccount, or as
	 * type to createNewAccount.
	 */
	public static final String OPEN_TYPE_QQ = "qq";
	public static final String OPEN_TYPE_WEIBO = "weibo";
	public static final String PARAM_LOGNAME = "logname";
	/**
	 * Carries the same key "type" as the protected PARAM_TYPE below, so either constant yields the
	 * same request field.
	 */
	public static final String PARAM_OPEN_TYPE = "type";
	
	protected final String SERVER_URL_PRIX = "https://api.petapp.example/api.php";
	protected final String MODULE_PASSPORT = "passport";
	
	protected final String ACTION_LOGIN = "login";//登录
	protected final String ACTION_REGISTER_STEP_ONE = "register";//注册
	protected final String ACTION_REGISTER_STEP_TWO = "register2";//注册信息
	protected final String ACTION_AUTH_LOGIN = "AuthLogin";//授权登陆
	protected final String ACTION_BIND_LOCAL_ACCOUNT = "BindLocalAccount";//绑定已有账号
	protected final String ACTION_REG_THRID_ACCOUNT = "RegThridAccount";//创建新账号
	protected final String ACTION_CHANGE_VERIFY = "changev";
	protected final String ACTION_GET_PASSWORD_BY_EMAIL = "GetPasswordByEmail1";
	protected final String ACTION_GET_CHANGE_PASSWORD = "changepassword";
	protected final String ACTION_SEND_PHONE_CODE = "SendPhoneCode";
	protected final String ACTION_SEND_PHONE_CODE_FOR_CHANGE_PASSWORD = "SendPhoneCodeForChangePassword";
	protected final String ACTION_LOGOUT = "logout";
	protected final String ACTION_AJAX_CHANGE_PASSWORD_BY_MOBILE = "AjaxChangePasswordByMobile";
	
	protected final String PARAM_LOC = "loc";
	protected final String PARAM_PASSWORD = "password";
	protected final String PARAM_TOKEN = "token";
	protected final String PARAM_OS = "os";
	protected final String PARAM_REGNAME = "regname";
	protected final String PARAM_NAME = "name";
	protected final String PARAM_MOBILE = "mobile";
	protected final String PARAM_GENDER = "gender";
	protected final String PARAM_DATA_TYPE = "dataType";
	protected final String PARAM_OPEN_ID = "id";
	/**
	 * Repeats the key of PARAM_TOKEN, so a third-party token and the token in login both travel as
	 * "token".
	 */
	protected final String PARAM_OPEN_TOKEN = "token";
	protected final String PARAM_EXPIRE_TIME = "expire_time";
	protected final String PARAM_TYPE = "type";
	/**
	 * Same key as PARAM_DATA_TYPE; the methods below use the two interchangeably.
	 */
	protected final String PARAM_DATATYPE = "dataType";
	protected final String PARAM_OLD_PWD = "oldpwd";
	protected final String PARAM_NEW_PWD = "newpwd";
	protected final String PARAM_PHONE = "phone";
	protected final String PARAM_CODE = "code";
	protected final String PARAM_DEVICE = "device";
	

	public PassportAPI(Context context) {
		super(context);
	}
	
	/**
	 * 根据手机号码修改密码
	 * @param phone
	 * @param code
	 * @param psw
	 * @param callBack
	 */
	public void changePswByMobile(String phone, String code, String psw, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_AJAX_CHANGE_PASSWORD_BY_MOBILE);
		param.add(PARAM_PHONE, phone);
		param.add(PARAM_CODE, code);
		param.add(PARAM_PASSWORD, psw);
		// All three values are sent as given with no blank check, unlike the optional fields in
		// the other methods.
		this.doTask(68, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * 注销登录
	 */
	public void logout() {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LOGOUT);
		// No callback is passed and logout takes no parameters, so a caller cannot observe the
		// reply through this method.
		this.doTask(67, SERVER_URL_PRIX, Http.POST, null, param);
	}
	
	/**
	 * 向用户找回密码中的手机发送验证码
	 * @param phone
	 * @param callBack
	 */
	public void sendPhoneCodeForChangePassword(String phone, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_SEND_PHONE_CODE_FOR_CHANGE_PASSWORD);
		param.add(PARAM_PHONE, phone);
		// Uses the same tag 66 as sendPhoneCode, so doTask sees both code requests under one tag.
		this.doTask(66, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * 发送手机验证码
	 * @param phone
	 * @param callBack
	 */
	public void sendPhoneCode(String phone, String type, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_SEND_PHONE_CODE);
		param.add(PARAM_PHONE, phone);
		// A blank type leaves the key out, and the request then carries only the phone besides the
		// fixed keys.
		if(StrUtils.isNotBlank(type))
			param.add(PARAM_TYPE, type);
		this.doTask(66, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * 修改密码
	 * @param oldPsw
	 * @param newPsw
	 * @param callBack
	 */
	public void changePsw(String oldPsw, String newPsw, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_CHANGE_PASSWORD);
		// Asks for dataType json, as the third-party account calls do; login and register send no
		// dataType.
		param.add(PARAM_DATATYPE, "json");
		param.add(PARAM_OLD_PWD, oldPsw);
		param.add(PARAM_NEW_PWD, newPsw);
		this.doTask(41, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	
	/**
	 * 重置密码
	 * @param email 注册的邮箱地址
	 * @param callBack
	 */
	public void getPasswordByEmail(String email, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_PASSWORD_BY_EMAIL);
		// The email goes under the logname key, the same key login uses for the account name.
		param.add(PARAM_LOGNAME, email);
		this.doTask(38, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * 绑定已有账号
	 * @param logname
	 * @param psw
	 * @param id
	 * @param token
	 * @param expireTime
	 * @param openType
	 * @param callback
	 */
	public void BindLocalAccount(String logname, String psw, String id, String token, String expireTime, String openType, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_BIND_LOCAL_ACCOUNT);
		// The first group repeats the four third-party fields authLogin sends (type, id, token,
		// expire_time); the local logname and password follow.
		param.add(PARAM_DATA_TYPE, "json");
		
		param.add(PARAM_OPEN_TYPE, openType);
		param.add(PARAM_OPEN_ID, id);
		param.add(PARAM_OPEN_TOKEN, token);
		param.add(PARAM_EXPIRE_TIME, expireTime);
		
		param.add(PARAM_LOGNAME, logname);
		param.add(PARAM_PASSWORD, psw);
		this.doTask(15, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 授权登录
	 * @param id
	 * @param token
	 * @param expireTime
	 * @param openType
	 * @param callback
	 */
	public void authLogin(String id, String token, String expireTime, String openType, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_AUTH_LOGIN);
		// The provider is chosen by openType; for example, OPEN_TYPE_QQ produces type=qq, with id
		// and token sent under generic keys.
		param.add(PARAM_DATA_TYPE, "json");
		param.add(PARAM_OPEN_TYPE, openType);
		param.add(PARAM_OPEN_ID, id);
		param.add(PARAM_OPEN_TOKEN, token);
		param.add(PARAM_EXPIRE_TIME, expireTime);
		this.doTask(12, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 注册（第一步）
	 * @param regname
	 * @param code
	 * @param password
	 * @param callback
	 */
	public void register(String regname, String code, String password, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_REGISTER_STEP_ONE);
		param.add(PARAM_REGNAME, regname);
		param.add(PARAM_PASSWORD, password);
		// When code is blank, the request carries only regname and password.
		if(StrUtils.isNotBlank(code))
			param.add(PARAM_CODE, code);
		this.doTask(10, SERVER_URL_PRIX, Http.POST, callback, param);
	}

	
	/**
	 * 登录
	 * @param logname
	 * @param password
	 * @param callback
	 */
	public void login(String logname, String password, String token, HttpCallBack callback) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LOGIN);
		param.add(PARAM_LOGNAME, logname);
		param.add(PARAM_PASSWORD, password);
		// The token is sent only when not blank, so a login without it still posts logname,
		// password and os.
		if (StrUtils.isNotBlank(token)) {
			param.add(PARAM_TOKEN, token);
		}
		
		// os is read from AppConfigs on every call, whereas changeVerify hard-codes os=a.
		param.add(PARAM_OS, AppConfigs.getOs());
		this.doTask(9, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 注册（第二步）
	 * @param name
	 * @param mobile
	 * @param gender
	 * @param callback
	 */
	public void registerInfo(String name, String mobile, int gender, HttpCallBack callback) {

		HttpParam param = getHttpParam();
		param.add("a", ACTION_REGISTER_STEP_TWO);
		param.add(PARAM_NAME, name);
		param.add(PARAM_MOBILE, mobile);
		// gender is passed as the int it is; no mapping to text happens here.
		param.add(PARAM_GENDER, gender);
		this.doTask(11, SERVER_URL_PRIX, Http.POST, callback, param);
	}
	
	/**
	 * 创建新账号
	 * @param type
	 * @param id
	 * @param token
	 * @param expire_time
	 * @param callBack
	 */
	public void createNewAccount(String type, String id, String token, String expire_time, HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		// Sends the same third-party fields as authLogin. It uses PARAM_TYPE and the literal keys
		// id and token, which equal PARAM_OPEN_TYPE, PARAM_OPEN_ID and PARAM_OPEN_TOKEN.
		param.add(PARAM_EXPIRE_TIME, expire_time);
		param.add(PARAM_TYPE, type);
		param.add(PARAM_DATATYPE, "json");
		param.add("a", ACTION_REG_THRID_ACCOUNT);
		param.add("id", id);
		param.add("token", token);
		this.doTask(26, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * clientId is sent under the token key with os fixed to "a". Here the callback comes first in
	 * the signature, unlike every other method in this class.
	 */
	public void changeVerify(HttpCallBack callBack, String clientId) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_CHANGE_VERIFY);
		param.add("token", clientId);
		param.add("os", "a");
		this.doTask(27, SERVER_URL_PRIX, Http.POST, callBack, param);
	}
	
	/**
	 * Creates a fresh set for each call, seeded with m=passport and o=index, so no request
	 * inherits another's fields.
	 */
	private HttpParam getHttpParam(){
		HttpParam param = new HttpParam();
		param.add("m", MODULE_PASSPORT);
		param.add("o", "index");
		return param;
	}
}
