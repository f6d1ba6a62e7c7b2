/*
 * Shows a looping, auto-advancing image banner: a ViewPager fills the frame and a row of dots sits
 * at its bottom centre. setData copies the list, rebuilds the dots, installs a FlashAdapter whose
 * page count is the list size times LOOP_TIMES, and jumps to the middle page so both directions
 * can be swiped. A main-thread Handler reposts mPlayRunnable every PLAY_INTERVAL to move one page
 * forward. startPlay and stopPlay are the only places that schedule or cancel it, driven by
 * setData, touches and window attach and detach. Page positions map back to list indexes with
 * position % size, both for the dots and for clicks.
 */
package com.ixrorel.middleware.view.FlashView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.middleware.R;
import com.ixrorel.middleware.view.FlashView.bean.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告栏（ViewPager + 指示点）
 */
public class FlashView extends FrameLayout {

    private static final long PLAY_INTERVAL = 3000;//轮播间隔
    /**
     * Multiplies the list size into the virtual page count; with 4 items the pager has 4000 pages.
     */
    private static final int LOOP_TIMES = 1000;//循环页数的倍数

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Owned copy of the data; setData clears and refills it, so later changes to the caller's list
     * structure don't reach the pager.
     */
    private final List<BaseModel> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one virtual page with animation, and posting itself again keeps the loop
            // going until removeCallbacks is called.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            mHandler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    public FlashView(Context context) {
        this(context, null);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(8);
        mDotLayout.setPadding(padding, padding, padding, padding);
        addView(mDotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Keeps the dots in step with swipes and auto-play; the empty check avoids a modulo by
        // zero before any data is set.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!mList.isEmpty()) {
                    updateDots(position % mList.size());
                }
            }
        });
    }

    /**
     * 是否已经设置过数据
     */
    public boolean isHasData() {
        return !mList.isEmpty();
    }

    /**
     * 设置（替换）轮播数据并重新开始轮播
     */
    public void setData(List<BaseModel> list) {
        // Cancels any pending advance first, so the old schedule can't fire against the new
        // adapter.
        stopPlay();
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mDotLayout.removeAllViews();
        // Dots are only built for two or more items, so a single image shows no indicator.
        if (mList.size() > 1) {
            for (int i = 0; i < mList.size(); i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.middle_flash_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                mDotLayout.addView(dot, params);
            }
        }
        mViewPager.setAdapter(new FlashAdapter());
        //从中间开始，可以向两边滑动
        int start = mList.size() > 1 ? mList.size() * (LOOP_TIMES / 2) : 0;
        // For 4 items start is 4 * 500 = 2000, and 2000 % 4 = 0, so the first item shows with
        // pages on both sides; one or zero items start at page 0.
        mViewPager.setCurrentItem(start, false);
        if (!mList.isEmpty()) {
            // Marks dot 0 explicitly so the indicator matches the start page whatever the page
            // listener reports for the non-animated jump.
            updateDots(0);
        }
        startPlay();
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //手指按下时暂停轮播，抬起后继续
        int action = ev.getActionMasked();
        // A press cancels the pending advance and release or cancel restarts the full interval, so
        // the banner doesn't advance while touched.
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPlay();
        }
        // The event is always passed on, so the pager still gets swipes and the page views still
        // get clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlay();
        super.onDetachedFromWindow();
    }

    private void startPlay() {
        // Removing first keeps at most one pending runnable even when startPlay is called
        // repeatedly.
        mHandler.removeCallbacks(mPlayRunnable);
        // No auto-play for one item or while detached; onAttachedToWindow calls this again later.
        if (mList.size() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
        }
    }

    private void stopPlay() {
        mHandler.removeCallbacks(mPlayRunnable);
    }

    /**
     * Selects only the dot at index; with no dots, as for a single item, the loop does nothing.
     */
    private void updateDots(int index) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            mDotLayout.getChildAt(i).setSelected(i == index);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels rounded to nearest: at density 1.5, dp(3) gives 4.5 + 0.5 = 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class FlashAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // For two or more items the count is multiplied so swiping looks endless; otherwise it
            // is the real size, 0 or 1.
            return mList.size() > 1 ? mList.size() * LOOP_TIMES : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page back to the list, so page 2001 with 4 items is item 1.
            // getCount returns 0 for an empty list, so no page is created then.
            final int index = position % mList.size();
            final BaseModel model = mList.get(index);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.empty_default_img)
                    .error(R.mipmap.empty_default_img);
            // A non-empty URL wins over the resource id; with neither, Glide isn't called and the
            // page stays blank but still clickable.
            if (!TextUtils.isEmpty(model.mImageUrl)) {
                Glide.with(imageView).load(model.mImageUrl).apply(options).into(imageView);
            } else if (model.mImageId != 0) {
                Glide.with(imageView).load(model.mImageId).apply(options).into(imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reports the real list index, not the virtual page position.
                        mOnItemClickListener.onItemClick(index, model);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created fresh in instantiateItem, so destroying one only detaches its
            // view.
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图点击回调，position 为 setData 传入列表中的下标
     */
    public interface OnItemClickListener {
        void onItemClick(int position, BaseModel baseModel);
    }
}
