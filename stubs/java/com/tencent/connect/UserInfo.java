// Stand-in for the QQ open SDK's UserInfo (not served by any registry): 取QQ用户信息。
// 默认回调 onError（没有QQ服务可问）；只有测试先用 setPendingUserInfo 交给它结果、且授权信息齐全时才回调 onComplete。
package com.tencent.connect;

import android.content.Context;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private static JSONObject sPendingUserInfo;

    private final QQToken mQQToken;

    public UserInfo(Context context, QQToken token) {
        mQQToken = token;
    }

    /**
     * 仅供测试：下一次 getUserInfo 回调 onComplete(info)，用过即清除
     */
    public static synchronized void setPendingUserInfo(JSONObject info) {
        sPendingUserInfo = info;
    }

    /**
     * Unlike the QQ SDK, which fetches the profile over the network and answers later, this calls
     * the listener synchronously, before getUserInfo returns.
     */
    public void getUserInfo(IUiListener listener) {
        Log.i("UserInfo", "getUserInfo");
        JSONObject info = null;
        synchronized (UserInfo.class) {
            if (mQQToken != null && mQQToken.isSessionValid()) {
                info = sPendingUserInfo;
                sPendingUserInfo = null;
            }
        }
        if (listener == null) {
            return;
        }
        if (info == null) {
            listener.onError(new UiError(Tencent.ERROR_NOT_INSTALLED, "未安装QQ客户端", null));
        } else {
            listener.onComplete(info);
        }
    }
}
