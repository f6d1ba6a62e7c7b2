package com.ixrorel.appframe.base.adapter.recyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * RecyclerView的条目ViewHolder，缓存条目中查找过的View
 */
public class MultiRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public MultiRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 按id查找条目中的View（包括条目根View本身）
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * @param visible true为VISIBLE，false为GONE
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClickLisenter(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /**
     * 用Glide加载网络图片，placeholderRes同时作为占位图和失败图；url为空时显示占位图
     */
    public void setImageUrl(int viewId, String url, int placeholderRes) {
        ImageView view = getView(viewId);
        Glide.with(view)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(view);
    }
}
