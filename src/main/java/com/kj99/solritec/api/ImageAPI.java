package com.kj99.solritec.api;

import android.content.Context;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.callback.HttpCallBack;

import java.io.File;

public class ImageAPI extends BaseAPI {

    protected final String SERVER_URL_PRIX = API_SERVER + PHP_API;

    protected final String MODULE_UPLOAD = "upload";
    protected final String ACTION_UPLOAD = "upload";
    protected final String PARAM_UPFILE = "upfile";


    public ImageAPI(Context context) {
        super(context);
    }

    public void upload(File file, HttpCallBack httpCallBack) {
        HttpParam param = getHttpParam();
        param.add(PARAM_A, ACTION_UPLOAD);
        param.add(PARAM_UPFILE, file);
        doTask(20, SERVER_URL_PRIX, Http.POST, httpCallBack, param);
    }

    private HttpParam getHttpParam() {
        HttpParam param = new HttpParam();
        param.add(PARAM_M, MODULE_UPLOAD);
        param.add(PARAM_O, ORDER_INDEX);
        return param;
    }


}
