/*
 * Keeps at most one full-size TextView inside the given FrameLayout. show creates it and hide
 * removes it, and the view's presence is the only showing state, so isShowing just checks it.
 */
package com.rallebex.threeanswer.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallebex.threeanswer.R;

/**
 * 空数据提示：盖在内容区上方的一张图片加一行文字，标题栏不在其中
 */
public class EmptyView {

    private final FrameLayout mParent;
    private TextView mView;

    public EmptyView(FrameLayout parent) {
        mParent = parent;
    }

    /**
     * @param imageRes 图片资源，-1为默认图片
     */
    public void show(int imageRes, String text) {
        if (mView == null) {
            mView = new TextView(mParent.getContext());
            mView.setGravity(Gravity.CENTER);
            mView.setTextColor(Color.GRAY);
            mView.setBackgroundColor(Color.WHITE);
            // Being clickable, the overlay takes the touches, so the content beneath cannot be
            // tapped through it.
            mView.setClickable(true);
            // Added last, so it draws above the content already in the parent.
            mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes == -1 ? R.mipmap.empty_default_img : imageRes, 0, 0);
        mView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public void hide() {
        if (mView != null) {
            mParent.removeView(mView);
            // Cleared so the next show builds and adds a new view.
            mView = null;
        }
    }

    public boolean isShowing() {
        return mView != null;
    }
}
