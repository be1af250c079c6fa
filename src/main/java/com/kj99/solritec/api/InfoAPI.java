package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class InfoAPI extends BaseAPI {

    protected final String SERVER_URL_PRIX = API_SERVER + PHP_API;

    protected final String MODULE_INFO = "info";
    protected final String ACTION_SAVE_FEEDBACK = "SaveFeedBack";
    protected final String ACTION_CHECK_VERSION = "checkVersion";
    protected final String ACTION_MORE = "more";

    protected final String PARAM_CONTENT = "content";
    protected final String PARAM_CHANNEL = "c";
    protected final String PARAM_V = "v";

    public InfoAPI(Context context) {
        super(context);
    }

    public void more(HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_MORE);
        doTask(59, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public void checkVersion(String channel, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_CHECK_VERSION);
        param.add(PARAM_CHANNEL, channel);
        doTask(56, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public void feedBack(String content, String version, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_SAVE_FEEDBACK);
        param.add(PARAM_CONTENT, content);
        param.add(PARAM_V, version);
        doTask(55, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public HttpParam getHttpParam() {
        HttpParam param = new HttpParam();
        param.add(PARAM_M, MODULE_INFO);
        param.add(PARAM_O, ORDER_API);

        return param;
    }
}
