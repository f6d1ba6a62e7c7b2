/*
 * Rebuilds the window content after the layout is set. The layout moves into a FrameLayout that
 * also hosts the empty-data overlay, and a vertical LinearLayout stacks the themed title bar above
 * it. Title bar clicks go to onBackPressed and to two overridable hooks, and initTitleBar runs
 * last, so subclasses see a finished bar.
 */
package com.rallebex.threeanswer.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.EmptyView;

/**
 * 带标题栏的Activity基类：标题栏放在内容布局之上，空数据提示盖在内容区上
 */
public abstract class TempTitleBarActivity extends TempFragmentActivity {

    private Titlebar mTitlebar;
    private EmptyView mEmptyView;

    @Override
    protected void setTitleBarView() {
        ViewGroup content = findViewById(android.R.id.content);
        // Expects the layout set through setContentView to be the first child of the content
        // frame.
        View layout = content.getChildAt(0);
        // A view can have only one parent, so it is detached before being added to body.
        content.removeView(layout);
        FrameLayout body = new FrameLayout(this);
        body.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay belongs to body, so it covers the content but never the title bar.
        mEmptyView = new EmptyView(body);

        mTitlebar = new Titlebar(this);
        mTitlebar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        mTitlebar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitlebar.getMenuView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuBackTitleBarClick();
            }
        });
        mTitlebar.getSpareView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpareBackTitleBarClick();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mTitlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.abs_titlebar_min_mmersion_height)));
        // Height 0 with weight 1 lets body take all the height left below the fixed-height title
        // bar.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(root);
        initTitleBar();
    }

    /**
     * 设置标题栏内容，子类先调用super
     */
    protected void initTitleBar() {
    }

    protected Titlebar getTitlebar() {
        return mTitlebar;
    }

    /**
     * 标题栏右侧菜单按钮点击
     */
    protected void onMenuBackTitleBarClick() {
    }

    /**
     * 标题栏备用按钮点击
     */
    protected void onSpareBackTitleBarClick() {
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
        // start and count are not read; the call only forwards the image and text to the overlay,
        // which exists once setTitleBarView has run.
        mEmptyView.show(imageRes, text);
    }
}
