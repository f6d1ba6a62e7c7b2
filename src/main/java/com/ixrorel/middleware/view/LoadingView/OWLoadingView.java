/*
 * Draws a spinner of three round-capped arcs and turns them with a repeating ValueAnimator. The
 * animator writes the angle into mAngle and invalidates; onDraw reads it, while onSizeChanged
 * precomputes the stroke width and the two bounding squares from the padded content area.
 * Animation starts on startAnim, or on attach when setAutoStartAnim(true) was set, and is
 * cancelled on detach.
 */
package com.ixrorel.middleware.view.LoadingView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：内外两层反向旋转的圆弧
 */
public class OWLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOuterRect = new RectF();
    private final RectF mInnerRect = new RectF();
    private ValueAnimator mAnimator;
    private float mAngle;//当前旋转角度
    /**
     * Read on every attach; when set, the spinner restarts each time the view comes back to a
     * window.
     */
    private boolean mAutoStartAnim;

    public OWLoadingView(Context context) {
        this(context, null);
    }

    public OWLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.GRAY);
    }

    /**
     * 是否在显示到窗口上时自动开始动画
     */
    public void setAutoStartAnim(boolean autoStartAnim) {
        this.mAutoStartAnim = autoStartAnim;
        // Starts at once if already attached; otherwise onAttachedToWindow starts it.
        if (autoStartAnim && isAttachedToWindow()) {
            startAnim();
        }
    }

    /**
     * 设置圆弧颜色
     *
     * @param color ARGB颜色值
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * 开始动画（已在运行时不重复开始）
     */
    public void startAnim() {
        // The animator is built once and reused: one linear pass from 0 to 360 degrees takes a
        // second and repeats forever.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 360f);
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // The isStarted check keeps a running animation from being started again, which would
        // begin it again from 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        if (mAnimator != null) {
            // cancel leaves mAngle at its last value, and a later startAnim starts the same
            // animator again from 0.
            mAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoStartAnim) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //默认大小48dp
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // resolveSize keeps 48dp when the parent allows any size, takes the given size for EXACTLY
        // specs and caps at the limit for AT_MOST.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The spinner fits the smaller side of the content box: with 144 x 144 and no padding,
        // size is 144, stroke 12, outer radius 60 and inner radius 33.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float stroke = Math.max(2f, size / 12f);
        mPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // Pulling the radius in by a whole stroke keeps the half-stroke drawn outside the path
        // inside the view: 60 + 6 = 66, under the 72 half-width.
        float outer = size / 2f - stroke;
        float inner = outer * 0.55f;
        mOuterRect.set(cx - outer, cy - outer, cx + outer, cy + outer);
        mInnerRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //外圈两段圆弧顺时针转，内圈一段圆弧逆时针转
        canvas.drawArc(mOuterRect, mAngle, 100, false, mPaint);
        canvas.drawArc(mOuterRect, mAngle + 180, 100, false, mPaint);
        // The inner arc spans 200 degrees and starts at -2 × angle, so it turns the other way at
        // twice the speed.
        canvas.drawArc(mInnerRect, -mAngle * 2, 200, false, mPaint);
    }
}
