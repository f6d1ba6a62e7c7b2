package com.ixrorel.appframe.base.adapter;

/**
 * ListView/GridView多布局适配器的实现接口
 */
public interface MultiQuickAdapterImp<T> {

    /**
     * @return 条目布局，下标即viewtype
     */
    int[] getBaseItemResource();

    /**
     * 绑定一行数据
     */
    void convert(MultiViewHolder holder, T item, int position, int viewtype);
}
