/*
 * Calls the Weibo open API on behalf of a signed-in user: reading a profile, listing followed
 * accounts, following an account, and posting a status with an image. Each method puts the
 * caller's access token and its own fields into a fresh, empty HttpParam. It then hands that to
 * the inherited doTask with a direct Weibo URL and a task number. Unlike UserAPI, no "m" or "o"
 * fields are added.
 */
package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

import java.io.File;

public class WeiboAPI extends BaseAPI{
    protected final String SERVER_URL_GET_USER_INFO="https://api.weibo.com/2/users/show.json";
    protected final String SERVER_URL_FRIENDSHIPS_CREATE="https://api.weibo.com/2/friendships/create.json";
    protected final String SERVER_URL_UPLOAD_STATUS="https://upload.api.weibo.com/2/statuses/upload.json";
    protected final String SERVER_URL_UPLOAD_STATUS_BY_IMAGE_URL="https://api.weibo.com/2/statuses/upload_url_text.json";
    protected final String PARAM_ACCESS_TOKEN="access_token";
    protected final String PARAM_UID="uid";
    protected final String PARAM_STATUS="status";
    protected final String PARAM_URL="url";
    protected final String PARAM_PIC="pic";

    public WeiboAPI(Context context) {
        super(context);
    }

    /**
     * The token and weiboUid are sent to the friendships/create endpoint; the uid names the
     * account acted on.
     */
    public void followSolritec(final String weiboAccessToken, final String weiboUid, HttpCallBack httpCallBack){
        HttpParam hp=getHttpParam();
        hp.add(PARAM_ACCESS_TOKEN, weiboAccessToken);
        hp.add(PARAM_UID, weiboUid);
        // The read and follow calls use GET, while the two status uploads use POST.
        doTask(61,SERVER_URL_FRIENDSHIPS_CREATE, Http.GET, httpCallBack, hp);
    }

    public void getUserInfo(final String weiboAccessToken, final String weiboUid, HttpCallBack httpCallBack){
        HttpParam hp=getHttpParam();
        hp.add(PARAM_ACCESS_TOKEN, weiboAccessToken);
        hp.add(PARAM_UID, weiboUid);
        doTask(13,SERVER_URL_GET_USER_INFO, Http.GET, httpCallBack, hp);
    }

    public void getMyFollow(final String weiboAccessToken, final String weiboUid, HttpCallBack httpCallBack){
        HttpParam hp=getHttpParam();
        hp.add(PARAM_ACCESS_TOKEN, weiboAccessToken);
        hp.add(PARAM_UID, weiboUid);
        // This endpoint URL is written inline rather than held in a field like the other three.
        doTask(62,"https://api.weibo.com/2/friendships/friends.json", Http.GET, httpCallBack, hp);
    }

    /**
     * The image is given as a URL string under "url", so no file data is sent.
     */
    public void uploadStatusByImageUrl(String weiboAccessToken, String imageUrl, String content, HttpCallBack httpCallBack){
        HttpParam hp=getHttpParam();
        hp.add(PARAM_ACCESS_TOKEN, weiboAccessToken);
        hp.add(PARAM_STATUS, content);
        hp.add(PARAM_URL, imageUrl);
        doTask(48,SERVER_URL_UPLOAD_STATUS_BY_IMAGE_URL, Http.POST, httpCallBack, hp);
    }

    /**
     * imageFile is added as a File value under "pic", so the image goes as file data, which is why
     * this targets the separate upload host.
     */
    public void uploadStatus(String weiboAccessToken, File imageFile, String content, HttpCallBack httpCallBack){
        HttpParam hp=getHttpParam();
        hp.add(PARAM_ACCESS_TOKEN, weiboAccessToken);
        hp.add(PARAM_STATUS, content);
        hp.add(PARAM_PIC, imageFile);
        doTask(43,SERVER_URL_UPLOAD_STATUS, Http.POST, httpCallBack, hp);
    }

    /**
     * This is private and returns an empty HttpParam, so Weibo endpoints receive only the fields
     * each method adds.
     */
    private HttpParam getHttpParam(){
        return new HttpParam();
    }
}
