/*
 * Lays out tab titles as half-screen-wide TextViews in a horizontally scrolling row, with an
 * underline ImageView that slides under the selected title. Titles are appended with
 * addTextViewTitle, then initLine sizes the underline and selects title 0. After that, each
 * setPagerChangeListenerToTextView call recolors the titles, animates the underline from the
 * mLastPosition slot to the new one and scrolls the new title toward the screen center. A tap on a
 * title only reports its child index to OnMenuItemClickListener, so changing the selection is left
 * to the caller.
 */
package com.ixrorel.middleware.view.MyHorizontalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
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

/**
 * 2个标签显示View
 *
 */

public class MyHorizontalScrollNewTwo extends HorizontalScrollView implements View.OnClickListener {
	/**
	 * Indexes into this list are the positions that setPagerChangeListenerToTextView works with,
	 * while onClick takes its index from titleAllTxt's children.
	 */
	private List<TextView> titleScroll = new ArrayList<TextView> ();
	private LinearLayout titleAllTxt;
	private LayoutInflater inflater;
	/**
	 * Starts at 0 to match initLine, which selects title 0.
	 */
	private int mLastPosition=0;//上一次选择的位置
	private View view;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * These are color resource ids, not ARGB values, and are resolved through
	 * getResources().getColor when applied, so the setters must pass ids too.
	 */
	private  int unselectColor=R.color.black_999999;//未选中字体颜色
	private  int selectColor=R.color.black_333333;//选中字体颜色
	private int lineColor=R.color.black_333333;//下标
	private int padding=8;//间距
	/**
	 * Pixels trimmed from the underline width, with half of it added to every slide target; e.g.
	 * 20 px gives a 520 px line in a 540 px slot, shifted 10 px right.
	 */
	private int lineWidthCom=0;
	private int textSize=14;
	private int lineHeight=3;
	private OnOverScrolledListener mOnOverScrolledListener;
	//导航
	private ImageView iv_nav_indicator;
	/**
	 * Fixed at construction to half the screen width in pixels; each title gets this width and the
	 * underline moves in steps of it.
	 */
	private int menuItemWidth;

	public MyHorizontalScrollNewTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts the default dp value to pixels; 0 stays 0.
		lineWidthCom= DeviceUtil.dipToPX(getContext(), lineWidthCom);
		menuItemWidth=DeviceUtil.getScreenWidth(getContext())/2;
		initView();
	}
	
	public MyHorizontalScrollNewTwo(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public MyHorizontalScrollNewTwo(Context context) {
		this(context, null);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Forwards the values unchanged after the default handling; with no listener set nothing
		// else happens.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(mOnOverScrolledListener!=null){
			mOnOverScrolledListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}
	@Override
	public void onClick(View v) {
		if(mOnMenuItemClickListener!=null){
			// The index comes from the layout's children and the selection is not changed here.
			int index=titleAllTxt.indexOfChild(v);
			mOnMenuItemClickListener.onClick(index);
		}
	}
	private void initView() {
		inflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so the root's XML layout params are not applied; addView makes
		// it the scroll view's child.
		view = inflater.inflate(R.layout.middle_title_horizontalscrollview_layout,
				null);
		titleAllTxt = (LinearLayout) view.findViewById(R.id.middle_title_horizontalscrollview_titletxt_layout);
		addView(view);
	}

	/**
	 * Offsets are relative to the underline's laid-out position. fillAfter keeps the line at to,
	 * and the next call must start from that end to avoid a jump. OvershootInterpolator makes it
	 * pass the target briefly within the 300 ms.
	 */
	public void slideview(float from, float to) {
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		iv_nav_indicator.startAnimation(animation);
	}
	//设置距离
	public void setPadding(int padding) {
		this.padding = padding;
	}
	//创建TextView
    public void addTextViewTitle(String nav, Context context) {
		TextView textView = new TextView(context);
		textView.setText(nav);
		// unselectColor and textSize are read only here, so their setters affect only titles added
		// afterwards.
		textView.setTextColor(context.getResources().getColor(unselectColor));
		textView.setClickable(true);
		textView.setTextSize(textSize);
		// With each title one menuItemWidth wide, two titles fill the screen and more make the row
		// scroll.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(menuItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, DeviceUtil.dipToPX(getContext(), 8), 0, DeviceUtil.dipToPX(getContext(), 8));
		textView.setOnClickListener(this);
		titleAllTxt.addView(textView);
		titleScroll.add(textView);
	}
	/**
	 * Needs at least one title, since get(0) throws on an empty list. Must run before slideview or
	 * any tab switch, which use iv_nav_indicator. The line width is menuItemWidth - lineWidthCom,
	 * as after a tab switch.
	 */
	public void initLine() {
		iv_nav_indicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		titleScroll.get(0).measure(w, h);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
		int width=menuItemWidth-lineWidthCom;
		para.width = width;
		para.height=lineHeight;
		iv_nav_indicator.setLayoutParams(para);
		iv_nav_indicator.setBackgroundResource(lineColor);
		// Ends at lineWidthCom/2, the same offset each later slide adds, so the first switch away
		// from 0 starts where this one ended.
		slideview(0,lineWidthCom/2);
		titleScroll.get(0).setTextColor(getResources().getColor(selectColor));			
	}

	//设置标签切换
	public void setPagerChangeListenerToTextView(int position) {
		for (int i = 0; i < titleScroll.size(); i++) {
			if (i != position) {
				titleScroll.get(i).setTextColor(
						getResources().getColor(unselectColor));
			}else {
				int scrollStartX = 0,scrollEndX = 0;
				// Both branches compute start as mLastPosition*menuItemWidth and end as
				// position*menuItemWidth by repeated addition; e.g. going from 0 to 1 on a 1080 px
				// screen gives 0 and 540.
				if (mLastPosition < i) {
					for (int m=0;m<mLastPosition;m++) {
						scrollStartX=scrollStartX+menuItemWidth;
					}
					for (int n=0;n<i;n++) {
						scrollEndX=scrollEndX+menuItemWidth;
					}
					Log.i("MyHorizontalScrollView", "scrollStartX="+String.valueOf(scrollStartX)+"----scrollEndX"+String.valueOf(scrollEndX));
					slideview(scrollStartX+lineWidthCom/2, scrollEndX+lineWidthCom/2);
				} else{
					for (int m=0;m<mLastPosition;m++) {
						scrollStartX=scrollStartX+menuItemWidth;
					}
					for (int n=0;n<i;n++) {
						scrollEndX=scrollEndX+menuItemWidth;
					}
					Log.i("MyHorizontalScrollView", "scrollStartX="+String.valueOf(scrollStartX)+"----scrollEndX"+String.valueOf(scrollEndX));
					// Moving back, or reselecting, starts where the last slide ended, so both ends
					// get the half offset.
					slideview(scrollStartX+lineWidthCom/2,scrollEndX+lineWidthCom/2);
				}
				// The width is reapplied on each switch, so a later setLineWidthCom shows at the
				// next switch; lineColor is applied only in initLine.
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
				int width=menuItemWidth-lineWidthCom;
				para.width = width;
				para.height=lineHeight;//滑动线条高度
				iv_nav_indicator.setLayoutParams(para);
				titleScroll.get(i).setTextColor(
						getResources().getColor(selectColor));
				// Recorded after the slide, so the next call starts from this slot.
				mLastPosition = position;

			}
		}
		// Runs even when the same position is selected again.
		moveItemToCenter(titleScroll.get(position));
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	//设置未选中字体颜色
	public void setUnselectColor(int unselectColor) {
		this.unselectColor = unselectColor;
	}
	//设置选中字体颜色
	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
	}
	//设置padding
	public void setMenuPadding(int padding) {
		this.padding = padding;
	}
	//设置线条高度
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}
	//设置线条颜色
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	//设置线条长度
	public void setLineWidthCom(int lineWidthCom) {
		// Takes dp and stores pixels; call it before initLine for the first line width to use it.
		this.lineWidthCom = DeviceUtil.dipToPX(getContext(), lineWidthCom);
	}
	public List<TextView> getTitleScroll() {
		return titleScroll;
	}
	public void setTitleScroll(List<TextView> titleScroll) {
		// Replaces only the list; views already in titleAllTxt stay, and later switches use the
		// new list.
		this.titleScroll = titleScroll;
	}
	private void moveItemToCenter(TextView item) {
		int screenWidth = DeviceUtil.getScreenWidth(getContext());
		int[] location = new int[2];
		// Window coordinates already reflect the current scroll. The row moves by the gap between
		// the item's center and the screen center; e.g. left 540 and width 540 on a 1080 px screen
		// gives 810 - 540 = 270 px to the right, and a negative gap scrolls left.
		item.getLocationInWindow(location);
		int left = location[0];
		int width = item.getWidth();
		int scrollX = left + width/2;
		smoothScrollBy(scrollX - screenWidth / 2, 0);
	}

	//设置菜单项点击监听
	public void setOnMenuItemClickListener(
			OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}
	public void setOnOverScrolledListener(OnOverScrolledListener onOverScrolledListener) {
		this.mOnOverScrolledListener = onOverScrolledListener;
	}

	public interface OnMenuItemClickListener {
		public void onClick(int index);
	}
	public interface OnOverScrolledListener {
		 void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
				boolean clampedY);
	}
}
