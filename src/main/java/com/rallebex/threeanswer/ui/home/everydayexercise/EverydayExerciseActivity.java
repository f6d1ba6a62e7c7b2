/*
 * Shows a daily-exercise screen with a horizontal tab strip of four dates (the three previous days
 * and today), each paired with one ExamListFragment page in a ViewPager. On operationUI it builds
 * the DateMenuBean list and feeds the labels to the tab strip. It gives each entry's full date
 * flag, plus the subject code read from the intent, to one fragment per page. Tab clicks move the
 * pager and page changes move the tab highlight, so tab order and page order must stay identical.
 * The pager opens on index 3, which is today's entry.
 */
package com.rallebex.threeanswer.ui.home.everydayexercise;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.DateMenuBean;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.utils.time.TimeUtil;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewlView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_everyday_exercise)
public class EverydayExerciseActivity extends TempTitleBarActivity {
    @ViewInject(R.id.myHorisonScollview)
    private MyHorizontalScrollNewlView myHorisonScollview;
    @ViewInject(R.id.myviewpager)
    private ViewPager myviewpager;

    /**
     * Ordered oldest to newest; position i in this list is both tab i and pager page i.
     */
    private List<DateMenuBean> menuData;
    /**
     * Read from the "subcode" intent extra and handed unchanged to every page fragment; it is null
     * when the extra is absent.
     */
    private String mSubCode;//科目code

    @Override
    protected void init() {

    }

    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        // Builds the date menu, tab strip and pager in one pass; no network data is involved at
        // this level.
        moniData();
    }

    @Override
    protected void findExtras() {
        mSubCode = getIntent().getStringExtra("subcode");
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title text is empty and no menu icon is shown; the back button carries the screen
        // label and the return arrow drawable.
        getTitlebar().bindValue(
                new Titlebar.TitleBuilder(this)
                        .title("")
                        .menuDrawable(null)
                        .backButton("每日一练",getResources().getDrawable(R.mipmap.return_arrow)
                        ));
    }
    //初始化默认数据
    private void moniData() {
        //获取当前的日期而外三天的日期
        menuData = new ArrayList<>();
        // Starts from now minus three days, then each later entry advances one day; adding on
        // DAY_OF_YEAR rolls over into the previous month or year when needed.
        Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cale.setTime(new Date());
        cale.add(Calendar.DAY_OF_YEAR,-3);
        DateMenuBean data1 = new DateMenuBean();
        // The tab label keeps only month and day, while the flag keeps the full yyyy-MM-dd form
        // that the page fragment sends as the request date.
        data1.setMenuname(TimeUtil.formatTime(cale.getTime().getTime(), "MM-dd"));
        data1.setFlag(TimeUtil.formatTime(cale.getTime().getTime(), "yyyy-MM-dd"));
        menuData.add(data1);
        cale.add(Calendar.DAY_OF_YEAR,1);
        DateMenuBean data2 = new DateMenuBean();
        data2.setMenuname(TimeUtil.formatTime(cale.getTime().getTime(), "MM-dd"));
        data2.setFlag(TimeUtil.formatTime(cale.getTime().getTime(), "yyyy-MM-dd"));
        menuData.add(data2);
        cale.add(Calendar.DAY_OF_YEAR,1);
        DateMenuBean data3 = new DateMenuBean();
        data3.setMenuname(TimeUtil.formatTime(cale.getTime().getTime(), "MM-dd"));
        data3.setFlag(TimeUtil.formatTime(cale.getTime().getTime(), "yyyy-MM-dd"));
        menuData.add(data3);
        cale.add(Calendar.DAY_OF_YEAR,1);
        DateMenuBean data4 = new DateMenuBean();
        // Today's tab shows a fixed label instead of its date, but its flag is still the formatted
        // full date.
        data4.setMenuname("今天");
        data4.setFlag(TimeUtil.formatTime(cale.getTime().getTime(), "yyyy-MM-dd"));
        menuData.add(data4);

        //初始化menu
        initMenu(menuData);

    }


    /**
     * 初始化menu列表
     *
     * @param menu 栏目列表
     */
    private void initMenu(List<DateMenuBean> menu) {
        // A null list leaves both the tab strip and the pager unbuilt.
        if (menu != null) {
            //设置线条的颜色
            myHorisonScollview.setLineColor(R.drawable.focus_bg);
            //设置字体选中的颜色
            myHorisonScollview.setSelectColor(R.color.theme_color);
            //字体未选中颜色
            myHorisonScollview.setUnselectColor(R.color.black_333333);
            //设置线的宽度
            myHorisonScollview.setLineWidthCom(32);
            //设置线粗细
            myHorisonScollview.setLineHeight(5);
            myHorisonScollview.setOnMenuItemClickListener(new MyHorizontalScrollNewlView.OnMenuItemClickListener() {
                @Override
                public void onClick(int pos) {
                    // The tab position is used directly as the page index, and the jump is made
                    // without animation.
                    myviewpager.setCurrentItem(pos, false);
                }
            });//设置字体大小
            myHorisonScollview.setTextSize(15);
            //设置字体间隔
            myHorisonScollview.setMenuPadding(12);

            // Titles are added in list order, which fixes each tab's position to match the page
            // built for the same entry.
            for (int i = 0; i < menu.size(); i++) {
                myHorisonScollview.addTextViewTitle(menu.get(i).getMenuname(), this);
            }
            myHorisonScollview.setOnMenuItemClickListener(new MyHorizontalScrollNewlView.OnMenuItemClickListener() {
                @Override
                public void onClick(int pos) {
                    myviewpager.setCurrentItem(pos, false);
                }
            });
            //添加完了后初始化线条
            myHorisonScollview.initLine();
            //加载viewpager
            initViewPager(menu);
        }
    }


    /**
     * Pager adapter over a prebuilt fragment list; setFragments must run before the adapter is
     * attached, because getItem and getCount read the list without a null check.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance from the list each time, including when the state adapter
            // asks again for a position whose fragment it had destroyed.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * 加载viewpager列表
     */
    private void initViewPager(List<DateMenuBean> menus) {
        // One fragment per menu entry. Each gets its date flag and subject code before the adapter
        // hands it to the pager, so both values are present when the fragment initializes and
        // loads.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < menus.size(); ++i) {
            ExamListFragment examListFragment = new ExamListFragment();
            examListFragment.setFlag(menus.get(i).getFlag());
            examListFragment.setSubcode(mSubCode);
            fragments.add(examListFragment);
        }
        //初始化适配器
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(
                getSupportFragmentManager());
        myViewPagerAdapter.setFragments(fragments);
        // Attached only after setFragments, so getCount reports one page per menu entry (four
        // here).
        myviewpager.setAdapter(myViewPagerAdapter);
        //设置监听
        myviewpager.addOnPageChangeListener(mPageListener);
        //默认显示今天
        myviewpager.setCurrentItem(3);
    }

    /**
     * Keeps the tab highlight in step with swipes; it is registered before the initial selection
     * of page 3.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            myHorisonScollview.setPagerChangeListenerToTextView(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
