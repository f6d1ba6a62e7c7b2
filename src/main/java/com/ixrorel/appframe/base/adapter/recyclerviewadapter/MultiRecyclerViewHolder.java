/*
 * RecyclerView holder that wraps its item view in a MultiViewHolder, so lookups and setters share
 * one view cache. It adds Glide image loading into child ImageViews.
 */
package com.ixrorel.appframe.base.adapter.recyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrorel.appframe.base.adapter.MultiViewHolder;

/**
 * RecyclerView的条目ViewHolder，查找和设置条目中的View同MultiViewHolder
 */
public class MultiRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final MultiViewHolder mViews;

    public MultiRecyclerViewHolder(View itemView) {
        super(itemView);
        // Built once per holder, so the id cache lives as long as the recycled item view.
        mViews = new MultiViewHolder(itemView);
    }

    /**
     * 按id查找条目中的View（包括条目根View本身）
     */
    public <V extends View> V getView(int viewId) {
        return mViews.getView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        mViews.setText(viewId, text);
    }

    /**
     * @param visible true为VISIBLE，false为GONE
     */
    public void setVisible(int viewId, boolean visible) {
        mViews.setVisible(viewId, visible);
    }

    public void setClickLisenter(int viewId, View.OnClickListener listener) {
        mViews.setClickLisenter(viewId, listener);
    }

    /**
     * 用Glide加载网络图片，placeholderRes同时作为占位图和失败图；url为空时显示占位图
     */
    public void setImageUrl(int viewId, String url, int placeholderRes) {
        ImageView view = getView(viewId);
        // Glide.with(view) ties the load to the view's activity or fragment. Calling into() on a
        // reused view cancels that view's previous load, so recycled rows do not show stale
        // images. Null and empty urls both become a null model, which Glide shows with the error
        // drawable here, the same resource as the placeholder.
        Glide.with(view)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(view);
    }
}
