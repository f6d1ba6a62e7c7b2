/*
 * Sets up the application process once, before any screen: xUtils is initialised with this
 * Application, then push tags are registered.
 */
package com.rallebex.threeanswer.base;

import android.app.Application;

import com.rallebex.threeanswer.utils.jpush.JPushHelperUtil;

import org.xutils.x;

/**
 * 应用入口：在任何界面之前初始化xUtils（x.app()、x.http()、x.view()）
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        JPushHelperUtil.registerTagJPush();
    }
}
