/*
 * Stacks a themed title bar above the wrapped fragment body in a vertical LinearLayout. The bar is
 * created in findViews, which also calls initTitleBar, and onCreateView then places it, so the bar
 * must exist before super.onCreateView returns.
 */
package com.rallebex.threeanswer.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.rallebex.threeanswer.R;

/**
 * 带标题栏的Fragment基类（首页各Tab）：标题栏在布局之上，没有返回按钮
 */
public abstract class TempTitlebarSupportFragment extends TempSupportFragment {

    private Titlebar mTitlebar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View body = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // mTitlebar is null here unless findViews ran during super.onCreateView.
        root.addView(mTitlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.abs_titlebar_min_mmersion_height)));
        // Zero height with weight 1 gives the body the space left below the bar.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * 创建标题栏并调用initTitleBar，子类先调用super
     */
    @Override
    protected void findViews(View view) {
        mTitlebar = new Titlebar(getActivity());
        mTitlebar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        // Only the menu view gets a listener; the back view is left without one.
        mTitlebar.getMenuView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuBackTitleBarClick();
            }
        });
        initTitleBar(view);
    }

    /**
     * 设置标题栏内容，子类先调用super
     */
    protected void initTitleBar(View view) {
    }

    protected Titlebar getTitlebar() {
        return mTitlebar;
    }

    /**
     * 标题栏右侧菜单按钮点击
     */
    protected void onMenuBackTitleBarClick() {
    }
}
