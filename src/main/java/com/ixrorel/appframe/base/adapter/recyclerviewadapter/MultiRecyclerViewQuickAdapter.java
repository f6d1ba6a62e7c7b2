/*
 * RecyclerView adapter over a list shared with AdapterRecyclerViewContent. It inflates one layout
 * per view type from the implementation and hands each bound row to its convert method. addAll
 * appends pages in place and reports only the inserted range.
 */
package com.ixrorel.appframe.base.adapter.recyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView的多布局适配器，数据为AdapterRecyclerViewContent持有的列表
 */
public class MultiRecyclerViewQuickAdapter<T> extends RecyclerView.Adapter<MultiRecyclerViewHolder> {

    private final List<T> mList;
    private final MultiRecyclerViewQuickAdapterImp<T> mImp;

    MultiRecyclerViewQuickAdapter(List<T> list, MultiRecyclerViewQuickAdapterImp<T> imp) {
        mList = list;
        mImp = imp;
    }

    /**
     * @return 适配器正在显示的数据列表（改动后需notifyDataSetChanged）
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * 在末尾追加数据并刷新，null忽略
     */
    public void addAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: with 10 items and 5 appended, start is 10 and positions 10 to 14 are reported
        // as inserted, so existing rows are not rebound. Appended items do not reach the content's
        // cache.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public MultiRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType indexes getBaseItemResource, so every type returned for a position needs a
        // layout at that index.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mImp.getBaseItemResource()[viewType], parent, false);
        return new MultiRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultiRecyclerViewHolder holder, int position) {
        // holder.getItemViewType() is the type the holder was created for, which matches the
        // layout actually inflated.
        mImp.convert(holder, mList.get(position), position, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
