/*
 * Connects the shared item list from BaseAdapterContent to a ListView/GridView adapter and passes
 * data changes to the adapter created last.
 */
package com.ixrorel.appframe.base.adapter;

import android.content.Context;

/**
 * ListView/GridView的数据内容：持有数据列表，生成适配器，可选按key缓存第一页数据
 */
public class AdapterViewContent<T> extends BaseAdapterContent<T> {

    private MultiQuickAdapter<T> mAdapter;

    public AdapterViewContent(Context context, Class<T> clazz) {
        super(context, clazz);
    }

    /**
     * 用新的实现类生成适配器（数据为当前数据）；之后getBaseAdapter()返回它
     */
    public MultiQuickAdapter<T> getBaseAdapter(MultiQuickAdapterImp<T> imp) {
        // The adapter wraps mList itself rather than a copy, so later content updates are what it
        // shows. Each call replaces the adapter that notifyAdapter refreshes.
        mAdapter = new MultiQuickAdapter<>(mList, imp);
        return mAdapter;
    }

    /**
     * @return 最近一次生成的适配器
     */
    public MultiQuickAdapter<T> getBaseAdapter() {
        return mAdapter;
    }

    @Override
    protected void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
