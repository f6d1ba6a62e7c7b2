/*
 * Read-only WeChat user profile fields; sex reads as 0, neither listed value, when it was not set.
 */
package com.rallebex.threeanswer.wxapi;

/**
 * 微信用户信息；sex 1 男，2 女
 */
public class WxUserInfoBean {
    private String nickname;
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
