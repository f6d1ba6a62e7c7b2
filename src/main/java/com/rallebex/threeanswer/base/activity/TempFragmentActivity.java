/*
 * Base activity that reports page start and end to MobclickAgent in onResume and onPause when a
 * page name is set. It also holds one lazily created loading dialog that is shown and dismissed on
 * demand.
 */
package com.rallebex.threeanswer.base.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.ixrorel.appframe.base.activity.BaseFragmentActivity;
import com.ixrorel.middleware.utils.LoadingDialogHelperUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用的Activity基类：加载对话框和页面统计
 */
public abstract class TempFragmentActivity extends BaseFragmentActivity {

    private Dialog mWaitDailog;//加载对话框
    private String mTongjiName;

    /**
     * 页面统计用的名称，为空时不统计；在onResume之前设置
     */
    protected void setTongjiName(String tongjiName) {
        mTongjiName = tongjiName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same name must stay set from onResume to onPause so that each start is paired with
        // its end.
        if (!TextUtils.isEmpty(mTongjiName)) {
            MobclickAgent.onPageStart(mTongjiName); //统计页面
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mTongjiName)) {
            MobclickAgent.onPageEnd(mTongjiName);
        }
    }

    /**
     * 显示加载提示对话框，不存在时先创建
     * @param cancel 未使用
     */
    public void showWaitProgressDialog(boolean cancel) {
        if (mWaitDailog == null) {
            mWaitDailog = LoadingDialogHelperUtil.createLoadingDialog(this, null, false);
        }
        mWaitDailog.show();
    }

    /**
     * 隐藏加载对话框
     */
    public void dismissWaitDialog() {
        if (mWaitDailog != null && mWaitDailog.isShowing()) {
            mWaitDailog.dismiss();
            // Dropped after dismissal, so the next show creates a new dialog; a dialog that is not
            // showing is kept.
            mWaitDailog = null;
        }
    }
}
