/*
 * Draws a circular score gauge: a thin background ring plus a thick stroked arc painted through a
 * sweep gradient. setRotateDegree sets how far the arc reaches and asks for a redraw. onDraw works
 * out the radius, centre and gradient again from the view's current size on every pass, so the
 * gauge follows whatever size its layout gives it.
 */
package com.rallebex.threeanswer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.rallebex.threeanswer.R;

public class AllScoreView extends View {
    /**
     * 画渐变进度圆弧的画笔
     */
    Paint paint;
    /**
     * 画背景圆环的画笔
     */
    Paint circlePaint;
    /**
     * 画小球的画笔
     */
    Paint smallCirclePaint;
    /**
     * Rebuilt in every onDraw around the current centre, so a change in view size is picked up
     * without extra handling.
     */
    Shader sweepGradient;
    /**
     * 外圈画笔的宽度
     */
    private int ringWidth = 30;
    /**
     * 圆环向内收缩的补偿宽度
     */
    private int buchangWidth = 15;
    /**
     * 外圈半径
     */
    private int ringRadius = 100;
    /**
     * 外圈中心点
     */
    private int centerX, centerY;
    /**
     * 旋转的角度
     */
    private float rotateDegree = 360;
    /**
     * 小球x轴
     */
    private int headBallX;
    /**
     * 小球y轴
     */
    private int headBallY;

    /**
     * x轴
     */
    private int ringX;
    /**
     * y轴
     */
    private int ringY;

    private final int RED = 0;
    private final int GREEN = 240;
    private final int BLUE = 215;

    private final int RED1 = 0;
    private final int GREEN1 = 167;
    private final int BLUE1 = 253;

    private final int MIN_ALPHA = 255;
    private final int MAX_ALPHA = 255;

    /**
     * All three stops are the same colour, so the sweep gradient gives the arc a single solid
     * colour.
     */
    private int[] changeColors = new int[]{Color.argb(MAX_ALPHA, RED, GREEN, BLUE),
            Color.argb(MAX_ALPHA, RED, GREEN, BLUE),
            Color.argb(MAX_ALPHA, RED, GREEN, BLUE)
    };

    /**
     * The one- and two-argument constructors delegate here, so init runs exactly once whichever
     * constructor creates the view.
     */
    public AllScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //init方法
        init();
    }

    public AllScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllScoreView(Context context) {
        this(context, null);
    }


    /**
     * 初始化方法
     */
    private void init() {
        //Paint去锯齿
        paint = new Paint();
        // This colour is replaced in practice, because onDraw sets a shader on this paint before
        // drawing the arc.
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);

        circlePaint = new Paint();
        // Uses the deprecated Resources.getColor(int), which resolves the colour without a theme.
        circlePaint.setColor(getResources().getColor(R.color.black_999999));
        circlePaint.setAntiAlias(true);
        // 设置画笔宽度
        circlePaint.setStrokeWidth(3);
        circlePaint.setStyle(Paint.Style.STROKE);


        smallCirclePaint = new Paint();
        // The fill colour is taken from the third gradient stop, so it matches the end of the arc.
        smallCirclePaint.setColor(changeColors[2]);
        smallCirclePaint.setAntiAlias(true);
        smallCirclePaint.setStrokeWidth(ringWidth);
        smallCirclePaint.setStyle(Paint.Style.FILL);

    }


    // 更新旋转的角度
    public void setRotateDegree(float rotateDegree) {
        // The value is the arc's sweep in degrees; the arc always starts from the same fixed
        // angle, so 180 draws half the ring.
        this.rotateDegree = rotateDegree;

        // 重新绘制View
        invalidate();
    }


    // 绘制背景圆环和渐变进度圆弧
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //获取大圆的半径和圆心
        ringRadius = getWidth() / 2;
        // For a 300×300 view: ringRadius 150, centre (150,150), background circle radius 135.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        sweepGradient = new SweepGradient(centerX, centerY,  changeColors, null);


        paint.setShader(sweepGradient);

        // 画背景圆环
        canvas.drawCircle(centerX, centerY, ringRadius - buchangWidth, circlePaint);

        // 画渐变进度圆弧
        RectF rect =
                new RectF(buchangWidth, buchangWidth, centerX+ringRadius-buchangWidth, centerY+ringRadius-buchangWidth);

        // The arc starts at -135° (upper left, because 0° is three o'clock and angles grow
        // clockwise) and sweeps rotateDegree clockwise. With the default 360 it draws a full ring.
        // For a 300×300 view the oval is (15,15)-(285,285).
        canvas.drawArc(rect, -135, rotateDegree, false, paint);
    }
};
