/*
 * Thin static wrappers that log each request's URI and start an xUtils GET or POST. They return
 * the Cancelable so callers can stop the request.
 */
package com.ixrorel.appframe.net;

import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 基于xUtils3的网络请求，把服务器返回的原始字符串交给回调
 */
public class AsyncHttpManager {

    private static final String TAG = "AsyncHttpManager";

    /**
     * @param tag 日志标签，如接口名称
     */
    public static Callback.Cancelable getHttp(RequestParams params, String tag, Callback.CommonCallback<String> callback) {
        // The tag is joined directly before the URI with no separator.
        Log.i(TAG, tag + params.getUri());
        return x.http().get(params, callback);
    }

    /**
     * @param tag 日志标签，如接口名称
     */
    public static Callback.Cancelable postHttp(RequestParams params, String tag, Callback.CommonCallback<String> callback) {
        Log.i(TAG, tag + params.getUri());
        return x.http().post(params, callback);
    }
}
