/*
 * Template base activity. onCreate injects annotated views through xUtils and then calls the
 * subclass hooks in a fixed order, and onDestroy releases resources through clearMemory before the
 * framework teardown. It also gives subclasses a connectivity check.
 */
package com.ixrorel.appframe.base.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * 基础Activity：注入@ContentView/@ViewInject，然后依次调用模板方法
 * findExtras → setLayoutView → setTitleBarView → findViews → init → setListeners → operationUI，
 * 销毁时调用clearMemory。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any hook, so a @ContentView layout is already set and @ViewInject
        // fields are already assigned when findExtras and findViews run.
        x.view().inject(this);
        findExtras();
        setLayoutView();
        setTitleBarView();
        findViews();
        init();
        setListeners();
        operationUI();
    }

    @Override
    protected void onDestroy() {
        // clearMemory runs before super.onDestroy so subclasses can still reach their views and
        // fields while releasing them.
        clearMemory();
        super.onDestroy();
    }

    /**
     * 标题栏步骤，在init之前运行；默认没有标题栏
     */
    protected void setTitleBarView() {
    }

    /**
     * @return 当前是否有可用网络
     */
    protected boolean checkNetwork() {
        // A null ConnectivityManager or no active network both give false; reading network info
        // needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected abstract void findExtras();

    protected abstract void setLayoutView();

    protected abstract void findViews();

    protected abstract void init();

    protected abstract void setListeners();

    protected abstract void operationUI();

    protected abstract void clearMemory();
}
