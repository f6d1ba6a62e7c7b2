/*
 * Fragment base that reports page start and end to Umeng analytics in onResume and onPause when a
 * name is set, and keeps one loading dialog created lazily. showWaitProgressDialog reuses the
 * stored dialog or creates one. dismissWaitDialog drops the stored dialog after dismissing it, so
 * the next show builds a new one.
 */
package com.ixrorel.middleware.base.fragment;

import android.app.Dialog;
import android.text.TextUtils;

import com.ixrorel.appframe.base.fragment.BaseSupportFragment;
import com.ixrorel.middleware.utils.LoadingDialogHelperUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseMiddleSupportFragment extends BaseSupportFragment {

    private Dialog mWaitDailog;//加载对话框
    private String framentName;
    /**
     * Set before onResume so the start event pairs with onPause; a null or empty name sends no
     * page events.
     */
    protected void setTongjiName(String tongjiName) {
        framentName = tongjiName;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(framentName))
        {
            MobclickAgent.onPageStart(framentName); //统计页面
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(framentName)) {
            MobclickAgent.onPageEnd(framentName);
        }
    }
    /**
     * 显示加载提示对话框，不存在时先创建
     * @param cancel 未使用
     */
    public void showWaitProgressDialog(boolean cancel){
        if(mWaitDailog!=null){
            mWaitDailog.show();
        }
        else{
            mWaitDailog=LoadingDialogHelperUtil.createLoadingDialog(getActivity(),null,false);
            mWaitDailog.show();
        }
    }
    /**
     * 隐藏加载对话框
     */
    public void dismissWaitDialog(){
        // A dialog that exists but is hidden is kept and reused by the next show.
        if(mWaitDailog!=null&&mWaitDailog.isShowing()) {
            mWaitDailog.dismiss();
            mWaitDailog=null;
        }
    }
}
