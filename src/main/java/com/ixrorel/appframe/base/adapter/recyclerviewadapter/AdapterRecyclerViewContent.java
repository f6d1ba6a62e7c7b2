/*
 * Connects the shared item list from BaseAdapterContent to a RecyclerView adapter, as
 * AdapterViewContent does for ListView.
 */
package com.ixrorel.appframe.base.adapter.recyclerviewadapter;

import android.content.Context;

import com.ixrorel.appframe.base.adapter.BaseAdapterContent;

/**
 * RecyclerView的数据内容：持有数据列表，生成适配器，可选按key缓存第一页数据
 */
public class AdapterRecyclerViewContent<T> extends BaseAdapterContent<T> {

    private MultiRecyclerViewQuickAdapter<T> mAdapter;

    public AdapterRecyclerViewContent(Context context, Class<T> clazz) {
        super(context, clazz);
    }

    /**
     * 用新的实现类生成适配器（数据为当前数据）；之后getBaseAdapter()返回它
     */
    public MultiRecyclerViewQuickAdapter<T> getBaseAdapter(MultiRecyclerViewQuickAdapterImp<T> imp) {
        // The adapter wraps mList by reference, so updateDataFromServer changes what it shows. A
        // later call replaces the adapter that notifyAdapter refreshes.
        mAdapter = new MultiRecyclerViewQuickAdapter<>(mList, imp);
        return mAdapter;
    }

    /**
     * @return 最近一次生成的适配器
     */
    public MultiRecyclerViewQuickAdapter<T> getBaseAdapter() {
        return mAdapter;
    }

    @Override
    protected void notifyAdapter() {
        if (mAdapter != null) {
            // A full refresh is used because updateDataFromServer replaces the whole list.
            mAdapter.notifyDataSetChanged();
        }
    }
}
