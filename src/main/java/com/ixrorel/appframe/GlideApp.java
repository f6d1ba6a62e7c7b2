/*
 * Static entry point that returns Glide request managers tied to a FragmentActivity's lifecycle,
 * and the class itself cannot be instantiated.
 */
package com.ixrorel.appframe;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide入口
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
