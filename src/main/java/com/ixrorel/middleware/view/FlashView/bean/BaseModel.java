/*
 * Holds one banner item for FlashView: an image URL or resource id to show, a link, and image size
 * fields.
 */
package com.ixrorel.middleware.view.FlashView.bean;

/**
 * 轮播图数据
 */
public class BaseModel {
    /**
     * 网络图片地址，为空时显示 mImageId
     */
    public String mImageUrl;
    /**
     * 本地图片资源id
     */
    public int mImageId;
    /**
     * 点击跳转的链接
     */
    public String url;
    public int imgwidth;
    public int imgheight;
}
