/*
 * Hides the soft keyboard by handing a window token to the input method service, taking the token
 * from the activity's focused view or from a given view.
 */
package com.ixrorel.middleware.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class SoftInputUtil {

    /**
     * 关闭软键盘(当前焦点所在窗口)
     */
    public static void closeSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the token of the activity's window.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            hide(activity, view.getWindowToken());
        }
    }

    /**
     * 关闭软键盘(指定控件所在窗口)
     */
    public static void closeSoftInput(View view) {
        if (view == null) {
            return;
        }
        hide(view.getContext(), view.getWindowToken());
    }

    private static void hide(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has a null token, so in that case nothing is hidden.
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
