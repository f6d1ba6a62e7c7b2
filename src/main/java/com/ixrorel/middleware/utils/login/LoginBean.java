/*
 * Plain holder for the logged-in user's data; no method does more than get or set its field.
 */
package com.ixrorel.middleware.utils.login;

/**
 * 登录用户信息
 */
public class LoginBean {
    private String userid;//用户id
    private String token;//登录令牌
    private String md5password;//加密后的密码(仅本地保存)
    private String bind_account_type;//第三方登录类型
    private String openid;//第三方唯一id
    private String nick;//昵称
    /**
     * gender has no setter, and neither does posinfo below, so outside this class they can only be
     * filled reflectively and otherwise stay null.
     */
    private String gender;//性别 m/w
    private String photo;//头像地址
    private String mobile;//手机号
    /**
     * This may be null, so code that reads the province must check it first.
     */
    private Posinfo posinfo;//位置信息

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * This returns whatever string was set; no hashing happens in this class.
     */
    public String getMd5password() {
        return md5password;
    }

    public void setMd5password(String md5password) {
        this.md5password = md5password;
    }

    public String getBind_account_type() {
        return bind_account_type;
    }

    public void setBind_account_type(String bind_account_type) {
        this.bind_account_type = bind_account_type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Posinfo getPosinfo() {
        return posinfo;
    }
}
