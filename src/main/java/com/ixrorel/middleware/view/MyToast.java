/*
 * Shows a short Toast, using the application context when it can be had.
 */
package com.ixrorel.middleware.view;

import android.content.Context;
import android.widget.Toast;

import org.xutils.x;

/**
 * 统一的Toast提示
 */
public class MyToast {

    /**
     * 短时间提示，context为空时用Application，text为空不提示
     */
    public static void makeMyText(Context context, String text) {
        // Only null text is skipped; an empty string still shows a toast.
        if (text == null) {
            return;
        }
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            // Falls back to the given context, or to x.app() when no context was given.
            ctx = context != null ? context : x.app();
        }
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
