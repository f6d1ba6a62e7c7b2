/*
 * Builds a loading dialog with the WaitProgressDialog style whose themed animation starts by
 * itself; callers show and dismiss the returned Dialog themselves.
 */
package com.ixrorel.middleware.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrorel.middleware.R;
import com.ixrorel.middleware.view.LoadingView.OWLoadingView;

import org.xutils.x;

/**
 * 进度提示对话框
 */
public class LoadingDialogHelperUtil {
    /**
     * @param context 应用上下文
     * @param msg     提示语
     */
    @SuppressLint("InflateParams")
    public static Dialog createLoadingDialog(Context context, String msg, boolean canceledOnTouchOutside) {
        Dialog loadingDialog = new Dialog(context, R.style.WaitProgressDialog);// 创建自定义样式dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        OWLoadingView loadingView = (OWLoadingView) layout.findViewById(R.id.loading_view);
        // Set so the animation runs without the caller starting it.
        loadingView.setAutoStartAnim(true);
        loadingView.setColor(x.app().getResources().getColor(R.color.theme_color));
        // The back key always cancels, while an outside tap cancels only when
        // canceledOnTouchOutside is true.
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The layout is set to fill the dialog window in both directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }
}
