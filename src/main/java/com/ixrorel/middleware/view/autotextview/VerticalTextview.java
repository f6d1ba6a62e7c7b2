/*
 * Cycles through a list of single-line strings, sliding each new one up into place with a
 * TextSwitcher. A main-thread Handler runs mScrollRunnable, which advances mCurrentIndex round the
 * list, shows the text and reposts itself after mStillTime while there are two or more strings.
 * Callers set the list with setTextList, which stops scrolling, then call startAutoScroll. Style
 * setters apply both to the views the factory builds and to ones already built. Detach cancels the
 * schedule and attach resumes it from the current index.
 */
package com.ixrorel.middleware.view.autotextview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * 垂直滚动的单行文字（跑马灯）
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private float mTextSize = 14;//字体大小（sp）
    private int mPadding = 5;//内边距（px）
    private int mTextColor = Color.BLACK;
    private boolean isHtml;//是否按Html显示
    private long mStillTime = 3000;//每条停留的时长
    private final ArrayList<String> mTextList = new ArrayList<>();
    /**
     * -1 means nothing shown yet, so the first advance lands on index 0.
     */
    private int mCurrentIndex = -1;
    /**
     * Set by startAutoScroll and never cleared here; attach uses it to decide whether to resume.
     */
    private boolean isStarted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTextList.isEmpty()) {
                return;
            }
            // With 3 strings the index runs -1, 0, 1, 2, 0 and so on.
            mCurrentIndex = (mCurrentIndex + 1) % mTextList.size();
            CharSequence text = toText(mTextList.get(mCurrentIndex));
            // While the shown view is still blank the text goes in without animation; later texts
            // go through setText with the in and out animations.
            if (getCurrentView() != null && TextUtils.isEmpty(((TextView) getCurrentView()).getText())) {
                setCurrentText(text);//第一条直接显示，不做动画
            } else {
                setText(text);
            }
            // A single string is shown once and not scheduled again.
            if (mTextList.size() > 1) {
                mHandler.postDelayed(this, mStillTime);
            }
        }
    };

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers makeView as the factory, which TextSwitcher calls for each of its child views.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Uses the current style fields, so a style set before the views exist still applies.
        applyStyle(textView);
        return textView;
    }

    /**
     * 设置要滚动的文字列表（会停止当前滚动并从头开始）
     */
    public void setTextList(ArrayList<String> textList) {
        // Stops scrolling and resets the index; nothing restarts until startAutoScroll is called.
        mHandler.removeCallbacks(mScrollRunnable);
        mTextList.clear();
        if (textList != null) {
            mTextList.addAll(textList);
        }
        mCurrentIndex = -1;
    }

    /**
     * 是否把文字按Html解析
     */
    public void setHtml(boolean html) {
        this.isHtml = html;
    }

    /**
     * 设置文字样式，同时作用于已创建的文字控件
     *
     * @param textSize  字体大小（sp）
     * @param padding   内边距（px）
     * @param textColor ARGB颜色值
     */
    public void setText(float textSize, int padding, int textColor) {
        this.mTextSize = textSize;
        this.mPadding = padding;
        this.mTextColor = textColor;
        // Restyles already-built children, since makeView only styles views at creation.
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    /**
     * 设置每条文字停留的时长（毫秒）
     */
    public void setTextStillTime(long time) {
        // Takes effect from the next repost of the runnable.
        this.mStillTime = time;
    }

    /**
     * 设置进入、退出动画的时长（毫秒）
     */
    public void setAnimTime(long animDuration) {
        // The new text enters from one own height below to its place and the old one leaves by
        // moving one height up, giving an upward scroll.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 开始自动滚动（重复调用会从第一条重新开始）
     */
    public void startAutoScroll() {
        mHandler.removeCallbacks(mScrollRunnable);
        mCurrentIndex = -1;
        isStarted = true;
        // post rather than postDelayed, so the first string appears right away.
        mHandler.post(mScrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //重新显示时继续滚动
        if (isStarted && mTextList.size() > 1) {
            mHandler.removeCallbacks(mScrollRunnable);
            mHandler.postDelayed(mScrollRunnable, mStillTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops advances while the view isn't in a window.
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        textView.setTextColor(mTextColor);
        textView.setPadding(mPadding, mPadding, mPadding, mPadding);
    }

    @SuppressWarnings("deprecation")
    private CharSequence toText(String text) {
        // A null entry shows as empty, which also makes the next string appear without animation.
        if (text == null) {
            return "";
        }
        // With isHtml the string is parsed as HTML markup; the setting applies to texts shown
        // after it changes.
        return isHtml ? Html.fromHtml(text) : text;
    }
}
