/*
 * Plain RecyclerView subclass with the standard constructors, so it can be declared in XML and
 * found as the child of PulltoRecyclerViewRefreshLayout.
 */
package com.ixrorel.appframe.view.XRecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可在布局中直接使用的RecyclerView，放在PulltoRecyclerViewRefreshLayout中实现下拉刷新与加载更多
 */
public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument constructor.
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
