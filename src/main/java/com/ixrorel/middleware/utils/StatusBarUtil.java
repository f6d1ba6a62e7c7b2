/*
 * Adjusts the status bar of an activity window. setColor paints it with a color darkened by an
 * alpha value, and the light-mode methods switch its icons to dark. StatusBarLightMode tries three
 * mechanisms in order: MIUI extra flags and Flyme layout flags through reflection, then the
 * standard light-status-bar flag on 6.0+. It returns the one that worked, and passing that value
 * to the two-argument overload applies the same mechanism again without probing.
 */
package com.ixrorel.middleware.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {
    /**
     * These codes are returned to callers and must match between the two StatusBarLightMode
     * overloads.
     */
    private static final int TYPE_NONE = 0;//不支持
    private static final int TYPE_MIUI = 1;//小米
    private static final int TYPE_FLYME = 2;//魅族
    private static final int TYPE_ANDROID_M = 3;//Android 6.0+

    /**
     * 设置状态栏颜色(Android 5.0以下不处理)
     *
     * @param color          颜色值
     * @param statusBarAlpha 状态栏透明度 0~255，0为原色
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and system-bar background drawing enabled before
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    //按透明度给颜色叠加黑色
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        // For alpha 112, a ≈ 0.561, so a red channel of 255 becomes (int)(143.0 + 0.5) = 143;
        // alpha 255 gives black, and the result is always fully opaque.
        float a = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }

    /**
     * 设置状态栏为浅色模式(深色图标)，返回生效的方式
     *
     * @return TYPE_MIUI、TYPE_FLYME、TYPE_ANDROID_M，都不支持返回TYPE_NONE
     */
    public static int StatusBarLightMode(Activity activity) {
        int result = TYPE_NONE;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return result;
        }
        // Order matters: MIUI is tried first, and on 6.0+ its method also sets the standard flag,
        // yet the result stays TYPE_MIUI.
        if (MIUISetStatusBarLightMode(activity.getWindow(), true)) {
            result = TYPE_MIUI;
        } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
            result = TYPE_FLYME;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setAndroidMLightMode(activity.getWindow(), true);
            result = TYPE_ANDROID_M;
        }
        return result;
    }

    /**
     * 按已知的方式设置状态栏浅色模式(深色图标)
     */
    public static void StatusBarLightMode(Activity activity, int type) {
        // There is no version check here, so the type passed should come from the probing overload
        // on the same device.
        if (activity == null) {
            return;
        }
        if (type == TYPE_MIUI) {
            MIUISetStatusBarLightMode(activity.getWindow(), true);
        } else if (type == TYPE_FLYME) {
            FlymeSetStatusBarLightMode(activity.getWindow(), true);
        } else if (type == TYPE_ANDROID_M) {
            setAndroidMLightMode(activity.getWindow(), true);
        }
    }

    /**
     * 魅族Flyme设置状态栏图标为深色
     *
     * @param dark 是否深色图标
     * @return 设置成功返回true(非魅族系统返回false)
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit value is read from the static class constant, then set or cleared in this
            // window's meizuFlags without touching the other bits.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            // The changed attributes reach the window only through setAttributes.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //小米MIUI设置状态栏图标为深色，非小米系统返回false
    private static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            // On systems without this class, Class.forName throws and the method returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The flag is always the second argument; the first is the flag for dark icons or 0
            // for light icons.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            //MIUI 9以后需同时设置系统的浅色模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setAndroidMLightMode(window, dark);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //Android 6.0+ 系统浅色状态栏
    private static void setAndroidMLightMode(Window window, boolean dark) {
        View decorView = window.getDecorView();
        // Read-modify-write keeps the other system UI visibility flags unchanged.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
