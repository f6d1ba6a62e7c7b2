/*
 * Builds a horizontal search bar from a layout: a text field, a search button and a cancel button.
 * Both buttons call SoftInputUtil.closeSoftInput on the field and then the optional
 * OnBtChangeListener; cancel also finishes the hosting Activity. Callers read the query with
 * getText and can hook the keyboard's action key through setOnEditorActionListener.
 */
package com.ixrorel.middleware.view.searchview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.middleware.R;
import com.ixrorel.middleware.utils.SoftInputUtil;

/**
 * 搜索框：输入框 + 搜索按钮 + 取消按钮（关闭所在页面）
 */
public class SearchViewV1 extends LinearLayout implements View.OnClickListener {

    private EditText search_edit;
    private OnBtChangeListener mOnBtChangeListener;

    public SearchViewV1(Context context) {
        this(context, null);
    }

    public SearchViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With this as the root, the layout's views become children of this bar, so the
        // findViewById calls below find them.
        inflate(context, R.layout.middle_searchview_v1_layout, this);
        search_edit = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_bt).setOnClickListener(this);
        findViewById(R.id.cancle_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_bt) {
            SoftInputUtil.closeSoftInput(search_edit);
            if (mOnBtChangeListener != null) {
                mOnBtChangeListener.onSearch();
            }
        } else if (v.getId() == R.id.cancle_bt) {
            //取消：关闭搜索页面
            SoftInputUtil.closeSoftInput(search_edit);
            if (mOnBtChangeListener != null) {
                // The listener runs before finish, so it can still use the Activity.
                mOnBtChangeListener.onCancle();
            }
            // finish happens only when the context is directly an Activity; a wrapped context
            // leaves the page open.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * 获取输入的搜索内容（去掉首尾空格）
     */
    public String getText() {
        // Trimmed, so input of only spaces gives an empty string.
        return search_edit.getText().toString().trim();
    }

    /**
     * 软键盘上的搜索键监听，设置给内部的输入框
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Set on the inner EditText, replacing any action listener set on it earlier.
        search_edit.setOnEditorActionListener(listener);
    }

    public void setOnBtChangeListener(OnBtChangeListener onBtChangeListener) {
        this.mOnBtChangeListener = onBtChangeListener;
    }

    /**
     * 按钮点击回调
     */
    public interface OnBtChangeListener {
        /**
         * onCancle fires from the cancel button and onSearch from the search button.
         */
        void onCancle();

        void onSearch();
    }
}
