/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties itself when the icon is tapped. The text watcher and onFocusChanged both
 * recompute icon visibility, onTouchEvent checks for a release over the icon area, and
 * setClearIconVisible swaps only the right drawable so the other three stay as set. The optional
 * OnTextChangeListener receives each new text as a String.
 */
package com.ixrorel.uilib.widget.ClearEditText;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.rallebex.uilib.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空
 */
public class ClearEditTextView extends EditText {
    private Drawable mClearDrawable;
    private OnTextChangeListener mChangeListener;

    public ClearEditTextView(Context context) {
        this(context, null);
    }

    public ClearEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.mipmap.uilib_edit_clear_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Starts hidden because the field has no focus when built.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both conditions are needed, so text set while the field is unfocused doesn't
                // show the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
                if (mChangeListener != null) {
                    // Also fires, with an empty string, for the setText("") done by a tap on the
                    // icon.
                    mChangeListener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon even with text, and regaining focus brings it back.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击右侧清除图标时清空内容
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the icon's left edge to the view's edge: width 300, right
            // padding 20 and a 40 px icon give x from 240 to 300.
            if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= getWidth()) {
                setText("");
                // Returning true keeps this release from reaching super.onTouchEvent.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示或隐藏清除图标
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Reads the current drawables first so only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    public void setChangeListener(OnTextChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * 文字变化监听
     */
    public interface OnTextChangeListener {
        void onTextChanged(String s);
    }
}
