/*
 * Holds one banner entry as read-only fields; the int sizes read as 0 and the strings as null when
 * not set.
 */
package com.rallebex.threeanswer.net.bean.home;

/**
 * 首页轮播图，imgwidth/imgheight 用来按屏宽算出轮播高度
 */
public class BannerBean {
    private String imgUrl;
    private String url;
    private int imgwidth;
    private int imgheight;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }
}
