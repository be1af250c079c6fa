package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

public class OrderAPI extends BaseAPI {

    protected final String SERVER_URL_PRIX = API_SERVER + PHP_API;

    protected final String MODULE_ORDER = "order";
    protected final String ACTION_MY_ORDER_LIST = "myorderlist";
    protected final String ACTION_ORDER_DETAIL = "orderDetail";
    protected final String ACTION_SEND_COMMENT = "SaveShopComment";
    protected final String ACTION_SAVE_ORDER = "saveOrder";

    protected final String PARAM_LAST_ID = "lastid";

    protected final String PARAM_ID = "id";

    protected final String PARAM_SCORE = "score";
    protected final String PARAM_COMMENT = "comment";

    public OrderAPI(Context context) {
        super(context);
    }

    public void getSendComment(long id, int score, String comment, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_SEND_COMMENT);
        param.add(PARAM_ID, id);
        param.add(PARAM_SCORE, score);
        param.add(PARAM_COMMENT, comment);
        doTask(65, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public void createOrder(HttpParam param, HttpCallBack httpCallBack) {
        param.add(PARAM_A, ACTION_SAVE_ORDER);
        doTask(63, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public void getOrderDetail(long id, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_ORDER_DETAIL);
        param.add(PARAM_ID, id);
        doTask(64, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public void getOrders(long lastId, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_MY_ORDER_LIST);
        if (lastId > 0L) {
            param.add(PARAM_LAST_ID, lastId);
        }
        doTask(16, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    public HttpParam getHttpParam() {
        HttpParam param = new HttpParam();
        param.add(PARAM_M, MODULE_ORDER);
        param.add(PARAM_O, ORDER_API);
        return param;
    }
}
