/*
 * Wraps the view that the parent fragment class builds in a FrameLayout, so an EmptyView can
 * overlay the fragment's content. The show, hide and query methods all go through that one
 * overlay.
 */
package com.rallebex.threeanswer.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;
import com.rallebex.threeanswer.base.EmptyView;

/**
 * 应用的Fragment基类：布局外包一层，空数据提示盖在其上
 */
public abstract class TempSupportFragment extends BaseMiddleSupportFragment {

    private EmptyView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout body = new FrameLayout(getActivity());
        // Created before super.onCreateView, so the overlay already exists if the show method is
        // called while the view is being built.
        mEmptyView = new EmptyView(body);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Index 0 puts the content beneath any overlay added during super.onCreateView.
        body.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return body;
    }

    public boolean isShowingEmpty() {
        return mEmptyView != null && mEmptyView.isShowing();
    }

    public void hideEmptyImage() {
        if (mEmptyView != null) {
            mEmptyView.hide();
        }
    }

    /**
     * 显示空数据提示
     * @param imageRes 图片资源，-1为默认图片
     */
    public void showEmptyImage(int start, int count, int imageRes, String text) {
        mEmptyView.show(imageRes, text);
    }
}
