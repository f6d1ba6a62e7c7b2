// Stand-in for the QQ open SDK's QQToken (not served by any registry): Tencent.getQQToken() 返回的授权信息，交给 UserInfo
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * expiresIn is ignored, so in this stub a token never expires. The QQ SDK keeps the expiry
     * time.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    /** openid 与 access_token 都有才算已授权 */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mAccessToken);
    }
}
