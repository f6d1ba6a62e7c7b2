/*
 * Runs a GET through AsyncHttpManager and parses the raw response string into the type named by
 * the caller's ResultCallback. Errors and cancellation go to the same callback.
 */
package com.ixrorel.middleware.net;

import android.util.Log;

import com.ixrorel.appframe.net.AsyncHttpManager;
import com.ixrorel.appframe.utils.JsonUtil;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 不带统一返回格式(ResponseMessage)的网络请求，如第三方接口
 */
public class HttpManagerMiddle {

    public interface ResultCallback<T> {

        public void onSuccess(T data);

        public void onError(Throwable e);

        public void onCancelled(String text);

        /**
         * Supplies the Gson target type, e.g. new TypeToken<List<Foo>>(){}.getType() for a list,
         * because a generic T cannot be recovered at runtime.
         */
        public Type getType();
    }

    /**
     * Adds waiting, start and progress hooks; getHttp calls only the ResultCallback methods.
     */
    public interface ResultProgressCallback<T> extends ResultCallback<T> {

        public void onWaiting();

        public void onStarted();

        public void onLoading(long total, long current, boolean isDownloading);
    }

    public static <T> void getHttp(final RequestParams requestParams, String tag, final ResultCallback<T> callback) {
        AsyncHttpManager.getHttp(requestParams, tag, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String o) {
                Log.i("response", "服务器返回的结果:" + o);
                // The cast is unchecked, so the type from getType() must match T. A malformed body
                // makes Gson throw here before onSuccess is called.
                T data = (T) JsonUtil.deserialize(o, callback.getType());
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable != null) {
                    Log.e("error", "服务器请求错误:" + throwable);
                }
                // The throwable is passed on even when null.
                callback.onError(throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancellation without an exception is reported with a null message.
                if (e != null) {
                    callback.onCancelled(e.getMessage());
                } else {
                    callback.onCancelled(null);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
