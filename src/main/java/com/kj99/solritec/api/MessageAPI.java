package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class MessageAPI extends BaseAPI {
    protected final String SERVER_URL_PRIX = API_SERVER + PHP_API;

    protected final String MODULE_MESSAGE = "Message";
    protected final String ACTION_SAVE_MESSAGE = "SaveMessage";

    protected final String PARAM_MESSAGE = "message";

    protected final String PARAM_SHOP_ID = "shop_id";
    protected final String PARAM_TO = "to";

    protected final String PARAM_UID = "uid";

    public MessageAPI(Context context) {
        super(context);
    }

    public void sendMessage(long to, long shopId, String message, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();

        param.add(PARAM_MESSAGE, message);
        param.add(PARAM_A, ACTION_SAVE_MESSAGE);
        if (shopId > 0L) {
            param.add(PARAM_SHOP_ID, shopId);
        }
        if (to > 0L) {
            param.add(PARAM_TO, to);
        }

        doTask(25, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public HttpParam getHttpParam() {
        HttpParam param = new HttpParam();
        param.add(PARAM_M, MODULE_MESSAGE);
        param.add(PARAM_O, ORDER_API);
        return param;
    }

}
