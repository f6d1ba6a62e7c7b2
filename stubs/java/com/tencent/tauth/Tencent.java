// Stand-in for the QQ open SDK's Tencent class (not served by any registry): QQ登录与分享的入口。
// 没有QQ客户端可用，登录、分享默认都回调 onError；只有测试先用 setPendingLoginResult 交给它一个结果时，登录才回调 onComplete。
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    /** 未安装QQ客户端 */
    public static final int ERROR_NOT_INSTALLED = -1;

    private static Tencent sInstance;
    private static JSONObject sPendingLoginResult;

    private final QQToken mQQToken;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !String.valueOf(appId).equals(sInstance.mQQToken.getAppId())) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    /**
     * 仅供测试：下一次 login/reAuth 回调 onComplete(result)，用过即清除
     */
    public static synchronized void setPendingLoginResult(JSONObject result) {
        sPendingLoginResult = result;
    }

    /**
     * Unlike the QQ SDK, no QQ client or web page opens, and nothing comes back through
     * onActivityResultData. The listener is called synchronously, before login returns.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "login scope=" + scope);
        deliverLogin(listener);
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "reAuth scope=" + scope);
        deliverLogin(listener);
    }

    private void deliverLogin(IUiListener listener) {
        JSONObject result;
        synchronized (Tencent.class) {
            result = sPendingLoginResult;
            sPendingLoginResult = null;
        }
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onError(notInstalled());
            return;
        }
        if (result.optInt("ret", -1) == 0) {
            setOpenId(result.optString("openid"));
            setAccessToken(result.optString("access_token"), result.optString("expires_in"));
        }
        listener.onComplete(result);
    }

    public void logout(Context context) {
        Log.i(TAG, "logout");
        mQQToken.setOpenId(null);
        mQQToken.setAccessToken(null, null);
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * This and shareToQzone never share anything. A non-null listener always gets onError, whereas
     * the SDK hands the request to the QQ client.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQQ " + params);
        if (listener != null) {
            listener.onError(notInstalled());
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQzone " + params);
        if (listener != null) {
            listener.onError(notInstalled());
        }
    }

    /**
     * 登录结果已在 login/reAuth 里直接回调，这里不会再有结果，返回 false
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Log.i(TAG, "onActivityResultData " + requestCode + "," + resultCode);
        return false;
    }

    /**
     * 同上，没有待交付的结果
     */
    public static void handleResultData(Intent data, IUiListener listener) {
        Log.i(TAG, "handleResultData");
    }

    private static UiError notInstalled() {
        return new UiError(ERROR_NOT_INSTALLED, "未安装QQ客户端", null);
    }
}
