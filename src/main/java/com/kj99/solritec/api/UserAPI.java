/*
 * Builds and sends the app's user-account requests: phone and email binding, QQ and Weibo account
 * binding, favourites, posted lists, profile updates, pets, notices and messages. Most methods
 * start from getHttpParam, which seeds the "m" and "o" fields. They then add an "a" action name
 * plus their own fields and hand everything to the inherited doTask with the one shared endpoint,
 * POST and the caller's callback. Results arrive through the HttpCallBack, not as return values.
 * The integer passed first to doTask differs between most requests, but the four profile-update
 * methods all share 40.
 */
package com.kj99.solritec.api;

import android.content.Context;

import cn.solritec.core.utils.StrUtils;

import com.kj99.solritec.bean.passport.OpenInfo;
import com.kj99.solritec.bean.passport.QQInfo;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

/**
 * User相关的API请求
 * @description User相关的API请求
 */
public class UserAPI extends BaseAPI {
	/**
	 * Every request in this class goes to this single endpoint. Requests are told apart by the "a"
	 * parameter rather than by the path.
	 */
	protected final String SERVER_URL_PRIX="https://api.petshop.example/api.php";
	/**
	 * getHttpParam sends this as the "m" value on every request it seeds.
	 */
	protected final String MODULE_USER="user";
	/**
	 * The action names are sent verbatim as the "a" value, so their mixed casing, e.g. "mypetlist"
	 * beside "SavePet", reaches the server unchanged.
	 */
	protected final String ACTION_MYPETLIST="mypetlist";
	protected final String ACTION_MYFAVLIST="myfavlist";
	protected final String ACTION_ADD_PET="SavePet";
	protected final String ACTION_MY_MESSAGE="Mymessage";
	protected final String ACTION_MY_NOTICE="MyNotice";
	protected final String ACTION_DIALOGD_ETAIL="DialogDetail";
	protected final String ACTION_SAVE_MESSAGE="SaveMessage";
	protected final String ACTION_IS_MY_FAV="IsMyFav";
	protected final String ACTION_FAV_OPERATE="favOperate";
	protected final String ACTION_SAVE_PIC_TO_PET_ALBUM="SavePicToPetAlbum";
	protected final String ACTION_DELETE_PET_PIC="DeletePetPic";
    protected final String ACTION_UPDATE_AVATAR="updateAvatar";
    protected final String ACTION_UPDATE_USER_INFO="UpdateUserInfo";
    protected final String ACTION_UNBIND_ACCOUNT="UnBindAccount";
    protected final String ACTION_BIND_ACCOUNT="BindAccount";
    protected final String ACTION_SAVE_LINGYANG="SaveLingYang";
    protected final String ACTION_MY_POST="myPost";
    protected final String ACTION_ADD_FAV="AddFav";
    protected final String ACTION_REMOVE_FAV="RemoveFav";
    protected final String ACTION_SEND_BIND_EMAIL="SendBindEmail";
    protected final String ACTION_BIND_PHONE="BindPhone";

	/**
	 * These are request field names; each method adds only the ones its action needs.
	 */
	protected final String PARAM_LAST_ID="lastid";
	protected final String PARAM_LAST_ID_TIME="lastidtime";
	protected final String PARAM_MESSAGE="message";
	protected final String PARAM_SHOP_ID="shop_id";
	protected final String PARAM_TO_UID="to_uid";
	protected final String PARAM_UID="uid";
	protected final String PARAM_TYPE="type";
	protected final String PARAM_UNFAV="unfav";
	protected final String PARAM_PIC_DATA="pic_data";
    protected final String PARAM_PET_ID="pet_id";
    protected final String PARAM_AVATAR="avatar";
    protected final String PARAM_USERNAME="name";
    protected final String PARAM_PHONE="phone";
    protected final String PARAM_TOKEN="token";
    protected final String PARAM_EXPIRE_TIME="expire_time";
    protected final String PARAM_EMAIL="email";
    protected final String PARAM_CODE="code";

	/**
	 * These two keys are public, unlike the rest, so code outside this class can use the same
	 * names.
	 */
	public static final String PARAM_ID="id";
	public static final String PARAM_GENDER="gender";

	public UserAPI(Context context) {
		super(context);
	}

	/**
	 * 绑定手机号
	 * @param phone
     * @param code
	 * @param httpCallBack
     */
	public void bindPhone(String phone,String code,HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a",ACTION_BIND_PHONE);
		hp.add(PARAM_PHONE,phone);
		hp.add(PARAM_CODE,code);
		// The request carries both the phone number and the code, so the code has to be obtained
		// before this is called.
		doTask(69,SERVER_URL_PRIX,Http.POST,httpCallBack,hp);
	}

	/**
	 * 发送绑定邮件
	 * @param email
	 * @param httpCallBack
     */
	public void sendBindEmail(String email,HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a",ACTION_SEND_BIND_EMAIL);
		hp.add(PARAM_EMAIL,email);
		doTask(60,SERVER_URL_PRIX,Http.POST,httpCallBack,hp);
	}

	/**
	 * 收藏
	 * @param id
	 * @param type
	 * @param httpCallBack
     */
	public void collection(long id,String type,HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a",ACTION_ADD_FAV);
		hp.add(PARAM_ID,id);
		hp.add(PARAM_TYPE,type);
		doTask(57,SERVER_URL_PRIX,Http.POST,httpCallBack,hp);
	}

	/**
	 * 取消收藏
	 * @param id
	 * @param type
	 * @param httpCallBack
     */
	public void unCollection(long id,String type,HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a",ACTION_REMOVE_FAV);
		hp.add(PARAM_ID,id);
		hp.add(PARAM_TYPE,type);
		doTask(58,SERVER_URL_PRIX,Http.POST,httpCallBack,hp);
	}

	/**
	 * 获取领养列表
	 * @param lastId
	 * @param httpCallBack
     */
	public void lingyangPublishList(long lastId,HttpCallBack httpCallBack){
		// The three public list methods differ only in the task number and the "type" value they
		// hand to publishList.
		publishList(52,"lingyang",lastId,httpCallBack);
	}

	/**
	 * 获取寻宠列表
	 * @param lastId
	 * @param httpCallBack
     */
	public void findPetPublishList(long lastId,HttpCallBack httpCallBack){
		publishList(53,"findpet",lastId,httpCallBack);
	}

	/**
	 * 获取寻主列表
	 * @param lastId
	 * @param httpCallBack
     */
	public void renlingPublishList(long lastId,HttpCallBack httpCallBack){
		publishList(54,"findowner",lastId,httpCallBack);
	}

	/**
	 * 发布列表
	 * @param taskType
	 * @param type
	 * @param lastId
	 * @param httpCallBack
     */
	private void publishList(int taskType,String type,long lastId,HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MY_POST);
		hp.add(PARAM_TYPE, type);
		// A lastId of zero or below leaves "lastid" out entirely, so a first call can pass 0. A
		// positive value such as 120 is sent as lastid=120.
		if(lastId>0){
			hp.add(PARAM_LAST_ID, lastId);
		}
		doTask(taskType,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

	/**
	 * 绑定QQ
	 * @param info
	 * @param httpCallBack
     */
	public void bindQQ(QQInfo info, HttpCallBack httpCallBack) {
		bindAccount(45, "qq", info, httpCallBack);
	}

	/**
	 * 解绑QQ
	 * @param openId
	 * @param httpCallBack
     */
	public void unbindQQ(String openId, HttpCallBack httpCallBack) {
		unbindAccount(46, "qq", openId, httpCallBack);
	}

	/**
	 * 绑定微博
	 * @param info
	 * @param httpCallBack
     */
	public void bindWeibo(WeiboInfo info, HttpCallBack httpCallBack) {
		bindAccount(44, "weibo", info, httpCallBack);
	}

	/**
	 * 解绑微博
	 * @param uid
	 * @param httpCallBack
     */
	public void unbindWeibo(String uid, HttpCallBack httpCallBack) {
		unbindAccount(42, "weibo", uid, httpCallBack);
	}

	/**
	 * 绑定
	 * @param taskType
	 * @param type
	 * @param info
	 * @param httpCallBack
     */
	public void bindAccount(int taskType, String type, OpenInfo info, HttpCallBack httpCallBack) {
		// This is shared by bindQQ and bindWeibo; only the task number and the "type" string ("qq"
		// or "weibo") differ between them.
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_BIND_ACCOUNT);
		hp.add(PARAM_TYPE, type);
		// info must not be null, because its id, token and expiry time are read directly and sent
		// as "id", "token" and "expire_time".
		hp.add(PARAM_ID, info.getId());
		hp.add(PARAM_TOKEN, info.getToken());
		hp.add(PARAM_EXPIRE_TIME, info.getExpiresTime());
		doTask(taskType,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

	/**
	 * 解绑
	 * @param taskType
	 * @param type
	 * @param openIdOrUid
	 * @param httpCallBack
     */
	public void unbindAccount(int taskType, String type, String openIdOrUid, HttpCallBack httpCallBack) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_UNBIND_ACCOUNT);
		hp.add(PARAM_TYPE, type);
		// The same "id" key carries either a QQ openId or a Weibo uid; the "type" value is what
		// tells them apart.
		hp.add(PARAM_ID, openIdOrUid);
		doTask(taskType,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

    /**
     * 更新用户信息
     *
     * @param username
     * @param phone
     * @param gender
     * @param httpCallBack
     */
    public void updateUserInfo(String username, String phone, String gender, HttpCallBack httpCallBack) {
        HttpParam hp = getHttpParam();
        hp.add("a", ACTION_UPDATE_USER_INFO);
        // Each field is added only when StrUtils.isNotBlank accepts it. For example,
        // updateUserInfo("Tom", null, "", cb) sends only name=Tom alongside the action.
        if (StrUtils.isNotBlank(username)) {
            hp.add(PARAM_USERNAME, username);
        }
        if (StrUtils.isNotBlank(phone)) {
            hp.add(PARAM_PHONE, phone);
        }
        if (StrUtils.isNotBlank(gender)) {
            hp.add(PARAM_GENDER, gender);
        }
        doTask(40, SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
    }

    /**
     * 更新用户的用户名
     *
     * @param username
     * @param httpCallBack
     */
	public void updateUsername(String username, HttpCallBack httpCallBack) {
		// This uses the same action and task number as updateUserInfo, but the username is added
		// without a blank check.
		HttpParam hp = getHttpParam();
        hp.add("a", ACTION_UPDATE_USER_INFO);
        hp.add(PARAM_USERNAME, username);
        doTask(40, SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

    /**
     * 更新用户手机号
     *
     * @param phone
     * @param httpCallBack
     */
    public void updatePhone(String phone, HttpCallBack httpCallBack) {
        HttpParam hp = getHttpParam();
        hp.add("a", ACTION_UPDATE_USER_INFO);
        hp.add(PARAM_PHONE, phone);
        doTask(40, SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
    }

    /**
     * 更新用户性别
     *
     * @param gender
     * @param httpCallBack
     */
	public void updateGender(String gender, HttpCallBack httpCallBack) {
		HttpParam hp = getHttpParam();
        hp.add("a", ACTION_UPDATE_USER_INFO);
        hp.add(PARAM_GENDER, gender);
        doTask(40, SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

    /**
     * 更新头像
     *
     * @param avatar 头像
     * @param httpCallBack
     */
	public void updateAvatar(String avatar, HttpCallBack httpCallBack) {
        HttpParam hp = getHttpParam();
        hp.add("a", ACTION_UPDATE_AVATAR);
        hp.add(PARAM_AVATAR, avatar);
        // The avatar string is sent as given under "avatar" with its own action, separate from the
        // other profile fields.
        doTask(39, SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
    }


	/**
	 * This lists shop favourites through the myfavlist action with type "shop". lastId follows the
	 * same rule as publishList: it is sent only when positive.
	 */
	public void getShopCollections(long lastId, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MYFAVLIST);
		hp.add(PARAM_TYPE, "shop");
		if(lastId>0){
			hp.add(PARAM_LAST_ID, lastId);
		}
		doTask(18,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

	/**
	 * 用户的领养收藏
	 * @param lastId
	 * @param httpCallBack
     */
	public void getLingyangCollections(long lastId, HttpCallBack httpCallBack){
		// This differs from getShopCollections only in the "lingyang" type and the task number.
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MYFAVLIST);
		hp.add(PARAM_TYPE, "lingyang");
		if(lastId>0){
			hp.add(PARAM_LAST_ID, lastId);
		}
		doTask(47,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * Unlike the favourites lists, this sends no "type"; only the action and an optional positive
	 * lastid are sent.
	 */
	public void getPets(long lastId, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MYPETLIST);
		if(lastId>0){
			hp.add(PARAM_LAST_ID, lastId);
		}
		doTask(17,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * This does not call getHttpParam. The caller's hp is used as is, with only the action added,
	 * so "m" and "o" are present only if the caller built hp with getHttpParam.
	 */
	public void addPet(HttpParam hp, HttpCallBack httpCallBack){
		hp.add("a", ACTION_ADD_PET);
		doTask(21,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	public void getNotices(long lastid, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MY_NOTICE);
		if(lastid>0){
			hp.add(PARAM_LAST_ID,lastid);
		}
		doTask(23,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * Pages by a time cursor rather than an id; "lastidtime" is sent only when lastIdTime is
	 * positive.
	 */
	public void getMessages(long lastIdTime, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_MY_MESSAGE);
		if(lastIdTime>0){
			hp.add(PARAM_LAST_ID_TIME,lastIdTime);
		}
		doTask(22,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * Every filter here is optional: id is sent only when non-blank, and shopId, uid and
	 * lastidtime only when positive. So a call with (null, 0, 0, 0, cb) sends just the action.
	 */
	public void getMessages(String id, long shopId, long uid, long lastidtime, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		if(lastidtime>0){
			hp.add(PARAM_LAST_ID_TIME, lastidtime);
		}
		hp.add("a", ACTION_DIALOGD_ETAIL);
		if(StrUtils.isNotBlank(id)){
			hp.add(PARAM_ID, id);
		}
		if(shopId>0){
			hp.add(PARAM_SHOP_ID, shopId);
		}
		if(uid>0){
			hp.add(PARAM_UID, uid);
		}
		doTask(24,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * The message and to_uid are always sent, while shop_id is added only when it is positive.
	 */
	public void sendMessage(long toUid, long shop_id, String message, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add(PARAM_MESSAGE, message);
		hp.add("a", ACTION_SAVE_MESSAGE);
		if(shop_id>0){
			hp.add(PARAM_SHOP_ID, shop_id);
		}
		hp.add(PARAM_TO_UID, toUid);
		doTask(25,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	public void isMyFav(long id, String type,  HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a",ACTION_IS_MY_FAV);
		hp.add(PARAM_TYPE,type);
		hp.add(PARAM_ID,id);
		doTask(28,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * unfav is sent as a plain int under "unfav". collection and unCollection instead use the
	 * separate AddFav and RemoveFav actions.
	 */
	public void favOperate(long id, String type, int unfav, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_FAV_OPERATE);
		hp.add(PARAM_TYPE, type);
		hp.add(PARAM_ID, id);
		hp.add(PARAM_UNFAV, unfav);
		doTask(29,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	public void savePicToPetAlbum(long id, String pic_data, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_SAVE_PIC_TO_PET_ALBUM);
		hp.add(PARAM_ID, id);
		hp.add(PARAM_PIC_DATA, pic_data);
		doTask(31,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}
	
	/**
	 * Both the picture id and the pet id are sent, so a picture is addressed within its pet.
	 */
	public void deletePetPic(long id,long petId, HttpCallBack httpCallBack){
		HttpParam hp=getHttpParam();
		hp.add("a", ACTION_DELETE_PET_PIC);
		hp.add(PARAM_ID, id);
		hp.add(PARAM_PET_ID, petId);
		doTask(32,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

	/**
	 * Like addPet, this relies on the caller's hp for "m" and "o" and adds only the action.
	 */
	public void saveLingyang(HttpParam hp, HttpCallBack httpCallBack){
		hp.add("a", ACTION_SAVE_LINGYANG);
		doTask(49,SERVER_URL_PRIX, Http.POST, httpCallBack, hp);
	}

	/**
	 * Each call returns a new HttpParam, so requests never share fields. "m" and "o" are added
	 * first, before any action or method-specific field.
	 */
	public HttpParam getHttpParam() {
		HttpParam hp = new HttpParam();
		hp.add("m", MODULE_USER);
		hp.add("o", "api");
		return hp;
	}
}
