/*
 * Hosts two leaderboards behind a horizontal tab strip and a ViewPager. operationUI builds the two
 * menu entries locally, one ranking by right rate and one by total questions. initMenu styles the
 * strip, adds one title per entry and wires tab taps to the pager, then initViewPager makes one
 * RankListFragment per entry, flagged by its index. The strip and the pager keep each other in
 * step: a tab tap sets the pager page, and a page change highlights the matching tab.
 */
package com.rallebex.threeanswer.ui.home.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.DateMenuBean;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewTwo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 排行榜
 */
@ContentView(R.layout.activity_rank)
public class RankActivity extends TempTitleBarActivity {

    @ViewInject(R.id.myHorisonScollview)
    private MyHorizontalScrollNewTwo myHorisonScollview;
    @ViewInject(R.id.myviewpager)
    private ViewPager myviewpager;

    /**
     * Tab entries; their order fixes each fragment's flag, so index 0 is the right-rate list and
     * index 1 the question-count list.
     */
    private List<DateMenuBean> menuData;


    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
         // The menu is built locally rather than loaded, so the tabs appear without any network
         // check.
         moniData();
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {

    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The screen name is shown on the back button, with an empty title.
        getTitlebar()
                //设置数据
                .bindValue(new Titlebar.TitleBuilder(this)
                                .title("")
                                .menuDrawable(null)
                                .backButton("排行榜", getResources().getDrawable(R.mipmap.return_arrow))
                );
    }

    private void moniData() {
        menuData = new ArrayList<>();
        DateMenuBean data1 = new DateMenuBean();
        data1.setMenuname("正确率排行");
        menuData.add(data1);
        DateMenuBean data2 = new DateMenuBean();
        data2.setMenuname("总题数排行");
        menuData.add(data2);
        initMenu(menuData);
    }


    private void initMenu(List<DateMenuBean> menu) {
        // A null menu skips the whole setup, leaving both the strip and the pager empty.
        if (menu != null) {
            myHorisonScollview.setLineColor(R.drawable.focus_bg);
            myHorisonScollview.setSelectColor(R.color.theme_color);
            myHorisonScollview.setUnselectColor(R.color.black_333333);

            myHorisonScollview.setLineWidthCom(106);
            myHorisonScollview.setLineHeight(5);
            myHorisonScollview.setTextSize(15);
            myHorisonScollview.setMenuPadding(12);
            // Titles are added in menu order, so tab position i matches menu entry i and pager
            // page i.
            for (int i = 0; i < menu.size(); i++) {
                myHorisonScollview.addTextViewTitle(menu.get(i).getMenuname(), this);
            }
            myHorisonScollview.setOnMenuItemClickListener(new MyHorizontalScrollNewTwo.OnMenuItemClickListener() {
                @Override
                public void onClick(int pos) {
                    // Passing false switches pages without the slide animation, so a tap on a
                    // distant tab jumps straight to it.
                    myviewpager.setCurrentItem(pos, false);
                }
            });
            myHorisonScollview.initLine();
            initViewPager(menu);
        }
    }

    private void initViewPager(List<DateMenuBean> menus) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i=0;i<menus.size();i++) {
            RankListFragment rankListFragment = new RankListFragment();
            // The flag is the page index as text, "0" or "1", which RankListFragment maps to its
            // ranking endpoint; it is set before the fragment is handed to the adapter.
            rankListFragment.setFlag(i+"");
            fragments.add(rankListFragment);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        myViewPagerAdapter.setFragments(fragments);
        // setFragments has already run just above, as the adapter's comment requires.
        myviewpager.setAdapter(myViewPagerAdapter);
        // Swipes reach the tab strip through this listener; taps travel the other way through the
        // menu listener set in initMenu.
        myviewpager.addOnPageChangeListener(mPageListener);
    }

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Highlights the tab for the new page, whether the change came from a swipe or from a
            // tab tap.
            myHorisonScollview.setPagerChangeListenerToTextView(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Holds the list passed in; setFragments must be called before setAdapter because getCount
     * dereferences mFragments.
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
            // Returns the prebuilt instance at that index rather than creating a new fragment.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }

}
