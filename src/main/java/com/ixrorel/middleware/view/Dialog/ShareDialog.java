/*
 * Bottom-anchored, full-width DialogFragment offering four share targets and a cancel button.
 * Every click dismisses it first. Clicks on the four targets are then forwarded to the listener
 * set by setOnItemClickListener, while cancel only dismisses.
 */
package com.ixrorel.middleware.view.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixrorel.middleware.R;

/**
 * 底部弹出的分享对话框：微信好友、朋友圈、QQ好友、QQ空间
 */
public class ShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The listener is not saved with the fragment, so after the system recreates it through the
     * empty constructor this is null and clicks only dismiss until a listener is set again.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Fragments need a public no-argument constructor so they can be recreated.
     */
    public ShareDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom dialog style is set here, before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, R.style.middle_bottom_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.middle_share_dialog, container, false);
        view.findViewById(R.id.share_wx).setOnClickListener(this);
        view.findViewById(R.id.share_wxcircle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_cancle_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //铺满宽度并显示在底部
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes even with no listener, and on the cancel id,
        // which matches no branch below.
        dismiss();
        if (mOnItemClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.share_wx) {
            mOnItemClickListener.onWXClick();
        } else if (id == R.id.share_wxcircle) {
            mOnItemClickListener.onWXCircleClick();
        } else if (id == R.id.share_qq) {
            mOnItemClickListener.onQQClick();
        } else if (id == R.id.share_qzone) {
            mOnItemClickListener.onQzoneClick();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 分享目标点击回调
     */
    public interface OnItemClickListener {
        void onWXClick();

        void onWXCircleClick();

        void onQQClick();

        void onQzoneClick();
    }
}
