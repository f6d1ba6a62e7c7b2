/*
 * Wraps AsyncHttpManager's GET and POST calls so that callers receive a decoded server envelope
 * instead of a raw string. Each String response is logged and deserialized by JsonUtil into a
 * ResponseMessage, using the Type that the caller's callback supplies. Its code, msg and data then
 * go to onSuccess, while errors and cancellations are forwarded as they arrive. POST also relays
 * progress events. When a POST reply's code matches the session_outtime string resource, POST
 * passes its original params, tag and callback to LoginHelperUtil.loginAgain instead of calling
 * onSuccess.
 */
package com.ixrorel.middleware.net;

import android.util.Log;

import com.ixrorel.appframe.net.AsyncHttpManager;
import com.ixrorel.appframe.utils.JsonUtil;
import com.ixrorel.middleware.R;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyHttpManagerMiddle {

    /**
     * getType must describe the whole envelope, e.g. ResponseMessage<Foo>, because the
     * deserialized object is cast to ResponseMessage unchecked and T is bound only by what that
     * Type says.
     */
    public interface ResultCallback<T> {

        public void onSuccess(String code, String msg, T data);

        public void onError(Throwable e);

        public void onCancelled(String text);

        public Type getType();
    }

    /**
     * Needed by postHttp only; its three extra methods receive the xUtils progress events
     * unchanged.
     */
    public interface ResultProgressCallback<T> extends ResultCallback<T> {

        public void onWaiting();

        public void onStarted();

        public void onLoading(long total, long current, boolean isDownloading);
    }

    /**
     * Returns nothing, so a GET cannot be cancelled through this method, and it has no
     * session-timeout check: a timed-out code reaches onSuccess like any other code.
     */
    public static <T> void getHttp(final RequestParams requestParams, String tag, final ResultCallback<T> callback) {
        AsyncHttpManager.getHttp(requestParams, tag, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String o) {
                Log.i("response", "服务器返回的结果:" + o);
                ResponseMessage<T> responseMessage = (ResponseMessage<T>) JsonUtil.deserialize(o, callback.getType());
                callback.onSuccess(responseMessage.getCode(), responseMessage.getMsg(), responseMessage.getData());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable != null) {
                    Log.e("error", "服务器请求错误:" + throwable);
                }
                // The throwable is forwarded even when null, and the boolean flag is not passed
                // on.
                callback.onError(throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // The exception may be null here, so its message is forwarded only when present,
                // otherwise null.
                if (e != null) {
                    callback.onCancelled(e.getMessage());
                } else {
                    callback.onCancelled(null);
                }
            }

            // No completion hook reaches the caller, so any end-of-request work must happen in
            // each of onSuccess, onError and onCancelled.
            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Returns the Cancelable from AsyncHttpManager so the caller can abort the POST.
     */
    public static <T> Callback.Cancelable postHttp(final RequestParams requestParams, final String tag, final ResultProgressCallback<T> callback) {
        return AsyncHttpManager.postHttp(requestParams, tag, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String o) {
                Log.i("response", "服务器返回的结果:" + o);
                ResponseMessage<T> responseMessage = (ResponseMessage<T>) JsonUtil.deserialize(o, callback.getType());
                // 会话超时则重新登录后再请求
                if (x.app().getResources().getString(R.string.session_outtime).equals(responseMessage.getCode())) {
                    // The callback gets no onSuccess for this reply; what it receives next is
                    // decided by loginAgain, which is given the same params, tag and callback.
                    LoginHelperUtil.loginAgain(requestParams, tag, callback);
                } else {
                    callback.onSuccess(responseMessage.getCode(), responseMessage.getMsg(), responseMessage.getData());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable != null) {
                    Log.e("error", "服务器请求错误:" + throwable);
                }
                callback.onError(throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (e != null) {
                    callback.onCancelled(e.getMessage());
                } else {
                    callback.onCancelled(null);
                }
            }

            @Override
            public void onFinished() {

            }

            // The three progress events are forwarded one-to-one with the same arguments.
            @Override
            public void onWaiting() {
                callback.onWaiting();
            }

            @Override
            public void onStarted() {
                callback.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callback.onLoading(total, current, isDownloading);
            }
        });
    }
}
