package com.ixrorel.appframe.base.adapter.recyclerviewadapter;

/**
 * RecyclerView多布局适配器的实现接口
 */
public interface MultiRecyclerViewQuickAdapterImp<T> {

    /**
     * @return 条目布局，下标即viewtype
     */
    int[] getBaseItemResource();

    /**
     * 绑定一行数据
     */
    void convert(MultiRecyclerViewHolder holder, T item, int position, int viewtype);
}
