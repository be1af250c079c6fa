/*
 * Receives the finished HttpTask; AsyncHttp calls it on a pool thread.
 */
package com.kj99.core.http.callback;

import com.kj99.core.http.bean.HttpTask;

public interface HttpCallBack {
    public void callBack(HttpTask task);
}
