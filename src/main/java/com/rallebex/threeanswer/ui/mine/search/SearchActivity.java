/*
 * Lets the user search for exam questions and page through the results. Both the search button and
 * any editor action on searchview call searchData, which sends the keyword to the paper search
 * endpoint. On a success code with question data, searchData passes the list to initViewPager.
 * initViewPager turns each question into a SearchAnwserFragment held in mFragments and sets a new
 * MyViewPagerAdapter on gallery_viewpager, which serves those fragments by position.
 */
package com.rallebex.threeanswer.ui.mine.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.searchview.SearchViewV1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends TempTitleBarActivity {
    @ViewInject(R.id.searchview)
    private SearchViewV1 searchview;
    @ViewInject(R.id.gallery_viewpager)
    private ViewPager gallery_viewpager;
    public int mExerciseType = AnswerType.ANSWER_ANALYSE;
    /**
     * One fragment per result question; created on the first search, then cleared and refilled in
     * place on later ones, and the adapter reads this same list object.
     */
    private List<SearchAnwserFragment> mFragments;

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
        searchview.setOnBtChangeListener(new SearchViewV1.OnBtChangeListener() {
            @Override
            public void onCancle() {

            }

            @Override
            public void onSearch() {
                searchData(searchview.getText());
            }
        });
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every action id and key event, so each callback sends a request;
                // returning false leaves the text view's default handling in place.
                searchData(searchview.getText());
                return false;
            }
        });
    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {

    }

    /**
     * 搜索试题
     *
     * @param keyword 搜索关键词
     */
    private void searchData(String keyword) {
        RequestParams params = NetParamtProvider.getRequestParams("http://api.quiz.example/exam/api/paper/searchdata");
        // The keyword is added as a query-string parameter on top of whatever the provider already
        // put in params.
        params.addQueryStringParameter("keyword", keyword);
        MyHttpManagerMiddle.getHttp(params, "搜索试题接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
            @Override
            public Type getType() {
                // Gson needs the full generic type to parse the body into
                // ResponseMessage<PaperInfoBean>; the anonymous TypeToken subclass keeps the type
                // argument that erasure would otherwise drop.
                return new TypeToken<ResponseMessage<PaperInfoBean>>() {
                }.getType();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                // The wait dialog is closed before the code check, so it also goes away on failure
                // codes.
                dismissWaitDialog();
                // The pager is rebuilt whenever the code equals the success_code string, so a
                // search that finds nothing empties it; any other code leaves the previous pages.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    //成功
                    if (listbean != null && listbean.getQuesdata() != null) {
                        initViewPager(listbean.getQuesdata());
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
            }

            @Override
            public void onCancelled(String ex) {
            }
        });
    }


    /**
     * 初始化ViewPager
     */
    private void initViewPager(List<PaperInfoBean.Quesdata> menus) {
        if (mFragments != null) {
            mFragments.clear();
        } else {
            mFragments = new ArrayList<>();
        }
        for (int i = 0; i < menus.size(); i++) {
            SearchAnwserFragment fragment = new SearchAnwserFragment();
            fragment.setQuesdata(menus.get(i));
            // Passes a 1-based position and the total, so with three results the fragments get
            // (1,3), (2,3) and (3,3).
            fragment.setIndex(i + 1, menus.size());
            mFragments.add(fragment);
        }


        // The adapter is a local set to null, so the first branch runs on every call: each search
        // sets a new adapter, and setAdapter makes the pager rebuild its pages from the refilled
        // list.
        MyViewPagerAdapter myViewPagerAdapter = null;
        if (null == myViewPagerAdapter) {
            myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
            myViewPagerAdapter.setFragments(mFragments);
            gallery_viewpager.setAdapter(myViewPagerAdapter);
        } else {
            myViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pages over a list it does not copy, so changes to that list show once the pager next asks
     * for its count and items; setFragments must be called before the pager queries it.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<SearchAnwserFragment> mViews;

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<SearchAnwserFragment> views) {
            this.mViews = views;
        }

        @Override
        public Fragment getItem(int position) {
            return mViews.get(position);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }
}
