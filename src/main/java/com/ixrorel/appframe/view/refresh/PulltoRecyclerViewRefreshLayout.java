/*
 * Adds load-more to SwipeRefreshLayout. After inflation it watches the RecyclerView child's
 * scrolling, and when the last item shows it sets a loading flag and calls the listener once.
 * While loading, pull-to-refresh is blocked and an optional footer shows at the bottom. The caller
 * must clear the flag with setLoading(false) when its load ends, or no further loads fire.
 */
package com.ixrorel.appframe.view.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新 + 滑到底部加载更多，唯一的子View是RecyclerView。
 * 加载中的提示画在本控件的overlay上（不是子View），位于底部。
 */
public class PulltoRecyclerViewRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private RecyclerView mRecyclerView;
    private OnLoadListener mOnLoadListener;
    private TextView mLoadMoreView;
    /**
     * Blocks repeat loads and drives both the footer and canChildScrollUp.
     */
    private boolean mLoading;

    public PulltoRecyclerViewRefreshLayout(Context context) {
        super(context);
    }

    public PulltoRecyclerViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first RecyclerView child is watched. Without one no scroll listener exists and
        // load-more never fires.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) getChildAt(i);
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Checking when scrolling stops catches a list that settles at its end,
                        // for example after a fling.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            checkLoad();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only downward scrolls (positive dy) can reach the end, so upward scrolls
                        // are ignored.
                        if (dy > 0) {
                            checkLoad();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 滑到最后一条、设置了监听且不在加载或刷新中时，开始加载更多
     */
    private void checkLoad() {
        if (mOnLoadListener == null || mLoading || isRefreshing() || !isLastItemVisible()) {
            return;
        }
        // The flag is set before the listener is called, so scroll events raised during onLoad
        // cannot start a second load.
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    private boolean isLastItemVisible() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // With no adapter or no items there is nothing to load after.
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager and takes this path too. For example,
            // with 20 items the last visible position must be 19.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
        }
        // Other layout managers count as at the end when the list cannot scroll further down.
        return !mRecyclerView.canScrollVertically(1);
    }

    /**
     * 加载更多时不允许再下拉刷新
     */
    @Override
    public boolean canChildScrollUp() {
        // Reporting that the child can scroll up stops SwipeRefreshLayout from starting a pull
        // gesture.
        return mLoading || super.canChildScrollUp();
    }

    /**
     * 准备底部的“加载中...”提示
     */
    public void setLoadMoreView(Context context) {
        if (mLoadMoreView != null) {
            return;
        }
        // 12dp converted to pixels: density 1.5 gives 18 plus 0.5, truncated to 18.
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        mLoadMoreView = new TextView(context);
        mLoadMoreView.setText("加载中...");
        mLoadMoreView.setTextColor(0xFF666666);
        mLoadMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLoadMoreView.setGravity(Gravity.CENTER);
        mLoadMoreView.setBackgroundColor(0xF0F2F2F2);
        mLoadMoreView.setPadding(padding, padding, padding, padding);
        // Matches the current state, since loading may have started before the footer was created.
        mLoadMoreView.setVisibility(mLoading ? VISIBLE : GONE);
        // Overlay views are drawn over this layout but never measured or laid out by it, hence the
        // manual layout.
        getOverlay().add(mLoadMoreView);
        layoutLoadMoreView();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * 设置是否在加载更多，并显示或隐藏提示
     */
    public void setLoading(boolean loading) {
        if (mLoading == loading) {
            return;
        }
        mLoading = loading;
        if (mLoadMoreView != null) {
            mLoadMoreView.setVisibility(loading ? VISIBLE : GONE);
            // The footer is placed again and the layout redrawn so the overlay shows the new
            // visibility.
            layoutLoadMoreView();
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The footer must follow every size change of this layout.
        layoutLoadMoreView();
    }

    /**
     * overlay中的View不参与布局，手动放到底部
     */
    private void layoutLoadMoreView() {
        // Before the first layout the width is 0, so placement waits for onLayout.
        if (mLoadMoreView == null || getWidth() == 0) {
            return;
        }
        mLoadMoreView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Full width, measured height, pinned to the bottom; for example, height 1000 and a footer
        // of 80 give a top of 920.
        mLoadMoreView.layout(0, getHeight() - mLoadMoreView.getMeasuredHeight(), getWidth(), getHeight());
    }
}
