package com.kj99.solritec.api;

import android.content.Context;

import cn.solritec.core.utils.StrUtils;

import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpCookie;
import com.kj99.core.http.bean.HttpHeader;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;

public class BaseAPI {
    protected final String API_SERVER = "https://api.service.example";

    protected final String PHP_API = "/api.php";

    protected final String PARAM_M = "m";
    protected final String PARAM_O = "o";
    protected final String PARAM_A = "a";

    protected final String ORDER_API = "api";
    protected final String ORDER_INDEX = "index";

    protected Context context;

    public BaseAPI(Context context) {
        this.context = context;
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack) {
        doTask(id, taskType, url, method, null, httpCallBack, "utf-8", null, null);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param) {
        doTask(id, taskType, url, method, param, httpCallBack, "utf-8", null, null);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpHeader header) {
        doTask(id, taskType, url, method, param, httpCallBack, "utf-8", header, null);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpHeader header, HttpCookie cookie) {
        doTask(id, taskType, url, method, param, httpCallBack, "utf-8", header, cookie);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpCookie cookie) {
        doTask(id, taskType, url, method, param, httpCallBack, "utf-8", null, cookie);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpHeader header) {
        doTask(id, taskType, url, method, null, httpCallBack, "utf-8", header, null);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpHeader header, HttpCookie cookie) {
        doTask(id, taskType, url, method, null, httpCallBack, "utf-8", header, cookie);
    }

    protected void doTask(int id, int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpCookie cookie) {
        doTask(id, taskType, url, method, null, httpCallBack, "utf-8", null, cookie);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack) {
        doTask(taskType, url, method, null, httpCallBack, "utf-8", null, null);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param) {
        doTask(taskType, url, method, param, httpCallBack, "utf-8", null, null);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpHeader header) {
        doTask(taskType, url, method, param, httpCallBack, "utf-8", header, null);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpHeader header, HttpCookie cookie) {
        doTask(taskType, url, method, param, httpCallBack, "utf-8", header, cookie);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpParam param, HttpCookie cookie) {
        doTask(taskType, url, method, param, httpCallBack, "utf-8", null, cookie);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpHeader header) {
        doTask(taskType, url, method, null, httpCallBack, "utf-8", header, null);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpHeader header, HttpCookie cookie) {
        doTask(taskType, url, method, null, httpCallBack, "utf-8", header, cookie);
    }

    protected void doTask(int taskType, String url, int method, HttpCallBack httpCallBack,
                          HttpCookie cookie) {
        doTask(taskType, url, method, null, httpCallBack, "utf-8", null, cookie);
    }

    protected void doTask(int taskType, String url, int method, HttpParam param,
                          HttpCallBack httpCallBack, String charset, HttpHeader header, HttpCookie cookie) {
        doTask(-1, taskType, url, method, param, httpCallBack, charset, header, cookie);
    }

    protected void doTask(int id, int taskType, String url, int method,
                          HttpParam param, HttpCallBack httpCallBack, String encode,
                          HttpHeader header, HttpCookie cookie) {
        HttpTask task = new HttpTask();
        if (id > 0) {
            task.setId(id);
        }
        task.setTaskType(taskType);
        task.setUrl(url);
        task.setParam(param);
        task.setMethod(method);

        // send the logged-in user's token as the "us" cookie
        Me me = MeManager.getInstance(context).getMe();
        if (me != null) {
            String us = me.getVerify();
            if (StrUtils.isNotBlank(us)) {
                if (header == null) {
                    header = new HttpHeader();
                }
                header.add("Cookie", "us=" + us);
            }
        }

        task.setHttpHeader(header);
        task.setHttpCookie(cookie);
        Http.doTask(task, httpCallBack, encode);
    }


}
