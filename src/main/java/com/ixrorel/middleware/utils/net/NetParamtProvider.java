/*
 * Builds request parameters for a URL and adds user-id and token headers when logged in; the
 * values are read on each call, so login changes apply to the next request.
 */
package com.ixrorel.middleware.utils.net;

import android.text.TextUtils;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;

import org.xutils.http.RequestParams;

/**
 * 网络请求参数生成，登录后带上用户标识请求头
 */
public class NetParamtProvider {

    public static RequestParams getRequestParams(String url) {
        RequestParams params = new RequestParams(url);
        if (LoginHelperUtil.isLogined()) {//已登录则带上用户标识，每次请求时读取
            String userId = LoginHelperUtil.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                params.setHeader("v-userid", userId);
            }
            // Unlike the user id, the token header is added without an empty check.
            params.setHeader("v-token", LoginHelperUtil.getToken());
        }
        return params;
    }
}
