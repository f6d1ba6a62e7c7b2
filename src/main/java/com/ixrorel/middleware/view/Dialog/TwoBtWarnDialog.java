/*
 * Confirm dialog with a message and sure and cancel buttons. A setter pushes its value to the view
 * at once when the view exists, and onCreateView pushes every stored value. onDestroyView drops
 * the view references, so setters called between shows only store their values. Clicks dismiss the
 * dialog and then report sure or cancel to the listener.
 */
package com.ixrorel.middleware.view.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrorel.middleware.R;

/**
 * 两个按钮的提示对话框（取消 / 确定）
 * 同一实例可重复show，设置项保存在字段中，创建视图时再应用
 */
public class TwoBtWarnDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These references are valid only between onCreateView and onDestroyView, and the apply
     * methods use their non-null state as the test that the view exists.
     */
    private TextView warn_content_tv;
    private TextView cancle_tv;
    private TextView sure_tv;
    private View bt_divider;

    /**
     * A null button text falls back to the default string from resources, and a null message shows
     * empty.
     */
    private String warn_content;
    private String cancleTxt;
    private String sureTxt;
    private int sureTxColor;//颜色资源id，0表示使用默认颜色
    private int mode;//1：只显示确定按钮，其他：显示两个按钮
    private OnClickBtListner mOnClickBtListner;

    public TwoBtWarnDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.middle_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.middle_two_bt_warn_dialog, container, false);
        warn_content_tv = (TextView) view.findViewById(R.id.warn_content_tv);
        cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
        sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        bt_divider = view.findViewById(R.id.bt_divider);
        cancle_tv.setOnClickListener(this);
        sure_tv.setOnClickListener(this);
        // Values set before the first show are applied here.
        applyContent();
        applyCancleTxt();
        applySureTxt();
        applySureTxColor();
        applyMode();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //宽度为屏幕的80%
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // With a 1080 px screen width, the dialog is 864 px wide.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes later setter calls store-only instead of touching a discarded view
        // tree.
        warn_content_tv = null;
        cancle_tv = null;
        sure_tv = null;
        bt_divider = null;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback and happens even when no listener is set.
        dismiss();
        if (mOnClickBtListner == null) {
            return;
        }
        if (v.getId() == R.id.sure_tv) {
            mOnClickBtListner.OnSure();
        } else if (v.getId() == R.id.cancle_tv) {
            mOnClickBtListner.OnCancle();
        }
    }

    /**
     * 设置提示内容
     */
    public void setWarn_content(String warn_content) {
        this.warn_content = warn_content;
        applyContent();
    }

    /**
     * 设置取消按钮文字
     */
    public void setCancleTxt(String cancleTxt) {
        this.cancleTxt = cancleTxt;
        applyCancleTxt();
    }

    /**
     * 设置确定按钮文字
     */
    public void setSureTxt(String sureTxt) {
        this.sureTxt = sureTxt;
        applySureTxt();
    }

    /**
     * 设置确定按钮文字颜色
     *
     * @param colorResId 颜色资源id，如 R.color.colorPrimary
     */
    public void setSureTxColor(int colorResId) {
        this.sureTxColor = colorResId;
        applySureTxColor();
    }

    /**
     * 设置模式：1 只显示确定按钮，其他值显示两个按钮
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    public void setOnClickBtListner(OnClickBtListner onClickBtListner) {
        this.mOnClickBtListner = onClickBtListner;
    }

    private void applyContent() {
        if (warn_content_tv != null) {
            warn_content_tv.setText(warn_content);
        }
    }

    private void applyCancleTxt() {
        if (cancle_tv != null) {
            // getString needs an attached fragment, and the non-null view check limits this to the
            // time the view exists.
            cancle_tv.setText(cancleTxt != null ? cancleTxt : getString(R.string.middle_cancel));
        }
    }

    private void applySureTxt() {
        if (sure_tv != null) {
            sure_tv.setText(sureTxt != null ? sureTxt : getString(R.string.middle_sure));
        }
    }

    private void applySureTxColor() {
        // A non-zero value is looked up as a color resource id through ContextCompat.getColor, not
        // used as a raw color.
        if (sure_tv != null && sureTxColor != 0) {
            sure_tv.setTextColor(ContextCompat.getColor(sure_tv.getContext(), sureTxColor));
        }
    }

    private void applyMode() {
        // bt_divider is not checked separately because it is found and cleared together with
        // cancle_tv.
        if (cancle_tv != null) {
            // Mode 1 hides both the cancel button and the divider; any other value, including the
            // default 0, shows both.
            int visibility = mode == 1 ? View.GONE : View.VISIBLE;
            cancle_tv.setVisibility(visibility);
            bt_divider.setVisibility(visibility);
        }
    }

    /**
     * 按钮点击回调
     */
    public interface OnClickBtListner {
        void OnSure();

        void OnCancle();
    }
}
