/*
 * Builds a horizontally scrolling row of text tabs with an indicator line under the selected tab,
 * all inside one inflated layout. Callers set colours, sizes and padding through the setters, add
 * titles with addTextViewTitle, call initLine once, and then call setPagerChangeListenerToTextView
 * whenever the selection changes. A tap on a tab only reports its child index to
 * OnMenuItemClickListener. Moving the line, recolouring the text and scrolling the chosen tab
 * toward the screen centre all happen in setPagerChangeListenerToTextView, which keeps
 * mLastPosition so the next slide starts from the previous tab. Over-scroll events are passed
 * unchanged to an optional OnOverScrolledListener.
 */
package com.ixrorel.middleware.view.MyHorizontalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.middleware.R;
import com.ixrorel.middleware.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyHorizontalScrollView extends HorizontalScrollView implements
        View.OnClickListener {

    private LayoutInflater inflater;
    private View view;
    private ImageView iv_nav_indicator;
    private LinearLayout titleAllTxt;
    /**
     * Kept in the same order as the children of titleAllTxt; selection code indexes this list,
     * while click handling indexes the layout.
     */
    private List<TextView> titleScroll = new ArrayList<>();// 标题集合
    /**
     * Index of the tab currently under the line; the next slide starts from the summed widths of
     * the tabs before it.
     */
    private int mLastPosition = 0;// 上一次页面position

    /**
     * The three colour fields hold colour resource ids resolved through getColor, not ARGB values.
     */
    private int unselectColor = R.color.black_999999;//未选择的文字颜色
    private int selectColor = R.color.black_333333;//选择文字的颜色
    private int lineColor = R.color.black_333333;//线的颜色
    /**
     * In dp; converted to pixels on each addTextViewTitle call, so a change afterwards only
     * affects tabs added later.
     */
    private int padding = 8;//水平文字的边距
    /**
     * In pixels once set; the line is this much narrower than its tab and is shifted by half of it
     * to stay centred, e.g. with 10 px the line starts 5 px in.
     */
    private int lineWidthCom = 0;//线宽度的差值
    /**
     * Passed to TextView.setTextSize, which reads it in sp; it is read as each tab is created.
     */
    private int textSize = 14;//字体大小
    /**
     * Applied as raw pixels to the line's height, with no dp conversion.
     */
    private int lineHeight = 3;//线的高度

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MyHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // lineWidthCom is still 0 here, so this yields 0 until setLineWidthCom sets a value.
        lineWidthCom = DeviceUtil.dipToPX(getContext(), lineWidthCom);
        initView();
    }

    private OnOverScrolledListener mOnOverScrolledListener;

    /**
     * 滚动监听事件
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mOnOverScrolledListener != null) {
            mOnOverScrolledListener
                    .onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * 菜单item监听接口
     */
    @Override
    public void onClick(View v) {
        if (mOnMenuItemClickListener != null) {
            // indexOfChild gives the tab's position among the layout's children, which matches the
            // order the titles were added.
            mOnMenuItemClickListener.onClick(titleAllTxt.indexOfChild(v));
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        inflater = LayoutInflater.from(getContext());
        // titleAllTxt and, later, the indicator ImageView are looked up inside this inflated view,
        // so it is attached before any tab can be added.
        view = inflater.inflate(R.layout.middle_title_horizontalscrollview_layout, null);
        titleAllTxt = (LinearLayout) view.findViewById(R.id.middle_title_horizontalscrollview_titletxt_layout);
        addView(view);
    }


    /**
     * 滑动下面的指示线
     * @param fromXDelta
     * @param toXDelta
     */
    public void slideview(float fromXDelta, float toXDelta) {
        // Only X moves; the start comes from the caller, because fillAfter leaves the view's
        // layout position unchanged and only keeps it drawn at the end point.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);//设置动画后的停留在结尾点
        iv_nav_indicator.startAnimation(animation);
    }

    /**
     * 设置选项之间的距离
     * @param padding
     */
    public void setPadding(int padding){
        this.padding = padding;
    }

    /**
     * 给LinearLayout添加TextView指定的Title名字
     * @param title
     */
    public void addTextViewTitle(String title,Context context){
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(context.getResources().getColor(unselectColor));
        textView.setClickable(true);
        textView.setTextSize(textSize);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Padding is set on the left and right only, converted from dp at the current padding
        // value.
        textView.setPadding(DeviceUtil.dipToPX(getContext(),padding),0,DeviceUtil.dipToPX(getContext(), padding),0);
        textView.setLayoutParams(p);
        textView.setOnClickListener(this);
        titleAllTxt.addView(textView);
        titleScroll.add(textView);
    }

    /**
     * 初始化指示线的位置
     */
    public void initLine(){
        // Needs at least one tab: with an empty titleScroll the get(0) calls throw
        // IndexOutOfBoundsException.
        iv_nav_indicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // An unspecified measure lets the first tab report its natural width before layout has
        // run, so the line can be sized at once.
        titleScroll.get(0).measure(w, h);
        //给线动态 添加参数
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
        imageParams.width = titleScroll.get(0).getMeasuredWidth()-lineWidthCom;
        imageParams.height = lineHeight;
        iv_nav_indicator.setLayoutParams(imageParams);
        iv_nav_indicator.setBackgroundResource(lineColor);
        // Slides the line from 0 to half of lineWidthCom, centring the shortened line under the
        // first tab, which is then given the selected colour.
        slideview(0, lineWidthCom / 2);
        titleScroll.get(0).setTextColor(getResources().getColor(selectColor));
    }

    /**
     *切换到指定位置：移动指示线并更新文字颜色
     * @param position
     */
    public void setPagerChangeListenerToTextView(int position) {
        // Start and end are the summed widths of all tabs before the old and new positions; e.g.
        // widths 100, 120, 80 moving from 0 to 2 give start 0 and end 220, and with lineWidthCom
        // 10 the line slides from 5 to 225.
        int scrollStartX = 0;
        int scrollEndX = 0;
        // Every tab is visited so that exactly one gets selectColor and all the others
        // unselectColor; a position past the end makes get(position) below throw.
        for (int j = 0; j < titleScroll.size(); j++) {
            if (j == position) {
                if(mLastPosition<j) {
                    // getWidth returns 0 before layout, so these offsets are only meaningful once
                    // the tabs have been laid out.
                    for (int k = 0; k < mLastPosition; k++) {
                        scrollStartX += titleScroll.get(k).getWidth();
                    }
                    for (int l = 0; l < j; l++) {
                        scrollEndX += titleScroll.get(l).getWidth();
                    }
                    Log.i("MyHorizontalScrollView", "scrollStartX=" + scrollStartX + "----scrollEndX" + scrollEndX);
                    slideview(scrollStartX + lineWidthCom / 2, scrollEndX + lineWidthCom / 2);
                } else {
                    for (int k = 0; k < mLastPosition; k++) {
                        scrollStartX += titleScroll.get(k).getWidth();
                    }
                    for (int l = 0; l < j; l++) {
                        scrollEndX += titleScroll.get(l).getWidth();
                    }
                    Log.i("MyHorizontalScrollView", "scrollStartX=" + scrollStartX + "----scrollEndX" + scrollEndX);
                    slideview(scrollStartX + lineWidthCom / 2, scrollEndX + lineWidthCom / 2);
                }
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
                // The line is resized to the new tab's measured width minus lineWidthCom, e.g. 80
                // - 10 = 70 px.
                imageParams.width = titleScroll.get(j).getMeasuredWidth() - lineWidthCom;
                imageParams.height=lineHeight;
                iv_nav_indicator.setLayoutParams(imageParams);
                titleScroll.get(j).setTextColor(getResources().getColor(selectColor));
                // Updated only when the target is found, so the next call slides from here.
                mLastPosition = position;
            } else {
                //未选中的文字颜色
                titleScroll.get(j).setTextColor(getResources().getColor(unselectColor));

            }
        }
        moveItemToCenter(titleScroll.get(position));
    }

    public void setTextSize(int textSize){
        this.textSize = textSize;
    }

    public void setUnselectColor(int unselectColor){
        this.unselectColor = unselectColor;
    }

    public void setSelectColor(int selectColor){
        this.selectColor = selectColor;
    }

    public void setMenuPadding(int padding){
        this.padding = padding;
    }

    public void setLineHeight(int lineHeight){
        this.lineHeight = lineHeight;
    }

    public void setLineColor(int lineColor){
        this.lineColor = lineColor;
    }

    public void setLineWidthCom(int lineWidthCom){
        // Converted from dp here; call this before initLine, which reads it for the line's width
        // and offset.
        this.lineWidthCom = DeviceUtil.dipToPX(getContext(),lineWidthCom);
    }

    public List<TextView> getTitleScroll(){
        return titleScroll;
    }

    public void setTitleScroll(List<TextView> list){
        // Replaces only the list; the tabs already in titleAllTxt stay, so click indices still
        // follow the layout.
        this.titleScroll = list;
    }

    /** 把当前点击的按钮移动到横向滚动条的中间*/
    private void moveItemToCenter(TextView item) {
        // Compares the tab's centre in window coordinates with half the screen width and scrolls
        // by the difference: on a 1080 px screen a tab at x=900 that is 80 wide has its centre at
        // 940, so scrollX grows by 400; a negative difference scrolls left, and smoothScrollBy
        // clamps at the ends.
        int screenWidth = DeviceUtil.getScreenWidth(getContext());
        int[] location = new int[2];
        item.getLocationInWindow(location);// 获取在窗口内的坐标
        // location[0]代表左边.location[1]代表上边
        int itemCenterX = location[0] + item.getWidth() / 2;
        smoothScrollBy(itemCenterX - screenWidth / 2, 0);
    }

    public interface OnMenuItemClickListener {
        void onClick(int index);
    }

    /**
     * 菜单item监听
     *
     * @param mOnMenuItemClickListener
     *            OnMenuItemClickListener
     */
    public void setOnMenuItemClickListener(
            OnMenuItemClickListener mOnMenuItemClickListener) {
        this.mOnMenuItemClickListener = mOnMenuItemClickListener;
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                            boolean clampedY);
    }

    /**
     * 滚动监听
     *
     * @param mOnOverScrolledListener
     *            OnOverScrolledListener
     */
    public void setOnOverScrolledListener(
            OnOverScrolledListener mOnOverScrolledListener) {
        this.mOnOverScrolledListener = mOnOverScrolledListener;
    }
}
