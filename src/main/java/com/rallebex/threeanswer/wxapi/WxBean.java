/*
 * Read-only pair of access_token and openid; either reads as null when not set.
 */
package com.rallebex.threeanswer.wxapi;

/**
 * 微信授权换取的 access_token 与 openid
 */
public class WxBean {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
