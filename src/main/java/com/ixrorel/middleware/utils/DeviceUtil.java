/*
 * Static helpers that read display metrics from a given context, plus this app's own package info
 * through the xUtils application context; nothing here keeps state.
 */
package com.ixrorel.middleware.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.xutils.x;

/**
 * 设备相关工具类
 */
public class DeviceUtil {

    /**
     * dp转px
     */
    public static int dipToPX(Context context, float dp) {
        // Math.round rounds half up, so at density 1.5 a 3dp value gives 4.5 and becomes 5 px.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前应用的包信息，获取失败返回空的PackageInfo
     */
    public static PackageInfo getPackageInfo() {
        Context context = x.app();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback leaves versionCode at its default 0, so a version comparison treats any
            // positive server version as newer.
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            info.versionName = "";
            return info;
        }
    }
}
