/*
 * Shows a welcome layout, then after DELAY_MILLIS starts the main Intent and finishes the hosting
 * activity. operationUI schedules the jump on a main-thread Handler and clearMemory cancels it, so
 * the jump can't fire after cleanup. setIntentMain has to be called before the delay ends.
 */
package com.ixrorel.uilib.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallebex.uilib.R;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;

/**
 * 欢迎页：展示片刻后跳转到主页并关闭当前页面
 */
public class UILib_WelcomeFragment_v1 extends BaseMiddleSupportFragment {
    //欢迎页停留时长
    private static final long DELAY_MILLIS = 2000;
    private Intent mIntentMain;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mJumpRunnable = new Runnable() {
        @Override
        public void run() {
            // If the fragment has no activity or no main Intent was set, nothing happens and the
            // page is not closed.
            if (getActivity() != null && mIntentMain != null) {
                startActivity(mIntentMain);
                getActivity().finish();
            }
        }
    };

    @Override
    protected void init() {

    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.uilib_welcome_v1_fragment, container, false);
    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        // Each call posts another jump; clearMemory removes all of them at once.
        mHandler.postDelayed(mJumpRunnable, DELAY_MILLIS);
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {
        mHandler.removeCallbacks(mJumpRunnable);
    }

    public void setIntentMain(Intent intentMain) {
        this.mIntentMain = intentMain;
    }
}
