/*
 * ListView/GridView adapter that reads rows straight from a list it shares with AdapterViewContent
 * and leaves layout choice and binding to a MultiQuickAdapterImp. getView inflates a layout only
 * when it is not offered a recycled row tagged with a MultiViewHolder, then lets the
 * implementation fill the holder.
 */
package com.ixrorel.appframe.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView的多布局适配器，数据为AdapterViewContent持有的列表
 */
public class MultiQuickAdapter<T> extends BaseAdapter {

    private final List<T> mList;
    private final MultiQuickAdapterImp<T> mImp;

    MultiQuickAdapter(List<T> list, MultiQuickAdapterImp<T> imp) {
        mList = list;
        mImp = imp;
    }

    /**
     * @return 适配器正在显示的数据列表（改动后需notifyDataSetChanged）
     */
    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position and not the item when the data
        // changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter needs at least one view type, so an empty layout array still reports 1.
        return Math.max(1, mImp.getBaseItemResource().length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        MultiViewHolder holder;
        // Reused rows keep their holder in the tag, so cached child lookups survive recycling.
        if (convertView != null && convertView.getTag() instanceof MultiViewHolder) {
            holder = (MultiViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(mImp.getBaseItemResource()[viewtype], parent, false);
            holder = new MultiViewHolder(convertView);
            convertView.setTag(holder);
        }
        mImp.convert(holder, getItem(position), position, viewtype);
        return convertView;
    }
}
