/*
 * Caches the child views of one list row by id so repeated binds avoid findViewById, and offers
 * setters for text, visibility and click listeners on those children.
 */
package com.ixrorel.appframe.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * ListView/GridView的条目ViewHolder，缓存条目中查找过的View
 */
public class MultiViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public MultiViewHolder(View convertView) {
        mConvertView = convertView;
    }

    /**
     * 按id查找条目中的View（包括条目根View本身）
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // The lookup result is stored even when null, and a null entry is looked up again on
            // the next call.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        // The id must refer to a TextView or a subclass; otherwise the implicit cast throws
        // ClassCastException.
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
}
