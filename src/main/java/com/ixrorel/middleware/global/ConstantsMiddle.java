package com.ixrorel.middleware.global;

import android.os.Environment;

import com.ixrorel.middleware.R;

import org.xutils.x;

/**
 * 常量配置
 */
public class ConstantsMiddle {

    // 缓存目录
    public static final String BASE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + x.app().getResources().getString(R.string.app_alias);
    /**
     * 软件系统升级下载APK 存放的目录
     */
    public static final String SOFTVISION_CACHE_PATH = BASE_CACHE_PATH + "/apk/";
    /**
     * 拍照、裁剪之后存放的目录
     */
    public static final String PICTURE_CACHE_PATH = BASE_CACHE_PATH + "/temp/picture";

    /**
     * 微信APPID
     */
    public static String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    /**
     * QQAPPID
     */
    public static String QQ_APPID = "QQ_APP_ID_PLACEHOLDER";

}
