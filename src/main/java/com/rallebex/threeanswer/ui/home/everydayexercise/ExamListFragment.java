/*
 * Lists the exam papers for one date and one subject as a pull-to-refresh, load-more RecyclerView
 * page. The owning activity must call setFlag and setSubcode before the fragment initializes,
 * because init builds the cache key from the date and loadData sends both values. operationUI
 * triggers the first load; onRefresh resets to page 0 and onLoad advances one page. The callback
 * in loadData then replaces or appends list contents, and rolls the page counter back when a
 * request returns nothing or fails. Tapping an item opens ExamInfoActivity for that paper when the
 * network check passes.
 */
package com.rallebex.threeanswer.ui.home.everydayexercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempSupportFragment;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.ExamDataBean;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 每日一练下每天考试列表
 */

public class ExamListFragment extends TempSupportFragment implements PulltoRecyclerViewRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private PulltoRecyclerViewRefreshLayout refresh_layout;
    private XRecyclerView id_recycler;
    /**
     * Wraps the list adapter together with a per-date cache set up in init.
     */
    private AdapterRecyclerViewContent mAdapterViewContent;

    private String mFlag;//日期（yyyy-MM-dd）
    private String mSubCode;//科目code
    //分页
    private final int PAGESIZE = 20;
    /**
     * Pages are zero-based; a result for page 0 replaces the list, while any higher page is
     * appended.
     */
    private final int START_PAGE_NUM = 0;
    /**
     * Page number of the latest request; it is rolled back after empty or failed responses so the
     * next load asks for the same page again.
     */
    private int mPageNum = START_PAGE_NUM;
    /**
     * Page held just before the last refresh, restored if that refresh fails; e.g. on page 2 a
     * failed refresh moves mPageNum from 0 back to 2.
     */
    private int lastTageNum = 0;

    @Override
    protected void init() {

        mAdapterViewContent = new AdapterRecyclerViewContent<ExamDataBean.DateDataBean>(getActivity(), ExamDataBean.DateDataBean.class);
        // The cache key includes the date flag, so each day's list is cached separately; if mFlag
        // has not been set yet, the key ends in "null".
        mAdapterViewContent.setCacheEnable(true, "ExamListFragment_cache_" + mFlag);
        //初始化布局管理器
        id_recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        refresh_layout.setLoadMoreView(getContext());
        // The base adapter is created from the item binding returned by getAdapterImp.
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));


        // This fragment handles both gestures: load-more through onLoad and pull-down through
        // onRefresh.
        refresh_layout.setOnLoadListener(this);
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.uilib_fresh_recyclerview_module, container, false);
    }

    @Override
    protected void findViews(View view) {
        refresh_layout = (PulltoRecyclerViewRefreshLayout) view.findViewById(R.id.refresh_layout);
        id_recycler = (XRecyclerView) view.findViewById(R.id.id_recycler);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        loadData();
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {
        // Only hides the empty placeholder; list data and cache are left as they are.
        if (isShowingEmpty()) {
            hideEmptyImage();
        }
    }


    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void setSubcode(String mSubCode) {
        this.mSubCode = mSubCode;
    }

    @Override
    public void onRefresh() {
        if (checkNetwork()) {
            // Saves the current page so that a failed refresh can return to it.
            lastTageNum = mPageNum;
            mPageNum = START_PAGE_NUM;
            loadData();
        } else {
            // Without network the refresh spinner is stopped at once and no request is sent.
            refresh_layout.setRefreshing(false);
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));
        }
    }

    @Override
    public void onLoad() {
        if (checkNetwork()) {
            // Incremented before the request; the callback undoes this when the page comes back
            // empty or the request fails.
            mPageNum = mPageNum + 1;
            loadData();
        } else {
            refresh_layout.setLoading(false);
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));
        }
    }

    /**
     * 模拟数据
     */
    private void moni() {
        List<ExamDataBean.DateDataBean> dateDataBeans = new ArrayList<>();
        // Builds six identical local entries and passes them through the same replace path as a
        // first-page result.
        for (int i = 0; i < 6; i++) {
            ExamDataBean.DateDataBean dateDataBean = new ExamDataBean.DateDataBean();
            dateDataBean.setIcon("http://imgsrc.baidu.com/forum/w=580/sign=6ade238c064f78f0800b9afb49300a83/6cbb60d0f703918f31df8012543d269758eec47c.jpg");
            dateDataBean.setJoinct("125");
            dateDataBean.setTitle("重庆市桥梁建筑路考模拟题（3）");
            dateDataBeans.add(dateDataBean);
        }
        mAdapterViewContent.updateDataFromServer(dateDataBeans);
    }

    /**
     * 列表项的适配实现
     */
    private MultiRecyclerViewQuickAdapterImp<ExamDataBean.DateDataBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<ExamDataBean.DateDataBean>() {
            @Override
            public int[] getBaseItemResource() {
                // Only one layout is declared, so view type 0 is the only case bound in convert.
                int[] res = {R.layout.everyday_exercise_list_item};
                return res;
            }


            @Override
            public void convert(MultiRecyclerViewHolder holder, ExamDataBean.DateDataBean item, int position, int viewtype) {
                // Any other view type leaves the holder unbound.
                switch (viewtype) {
                    case 0://默认初始化

                        holder.setImageUrl(R.id.head, item.getIcon(), R.mipmap.exercise_default_img);
                        holder.setText(R.id.content, item.getTitle());
                        holder.setText(R.id.answer_people_num, item.getJoinct() + "人参与过");

                        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The network is checked at tap time; without it a toast is shown
                                // and no screen opens.
                                if (checkNetwork()) {
                                    //开始考试
                                    Intent intent = new Intent(getActivity(), ExamInfoActivity.class);
                                    // The paper id, a fixed title and the daily-exercise answer
                                    // type are passed as extras for the exam screen.
                                    intent.putExtra("paperid", item.getId());
                                    intent.putExtra("title", "每日一练");
                                    intent.putExtra("type", AnswerType.EVERYDAY_EXERCISE);
                                    startActivity(intent);
                                } else {
                                    MyToast.makeMyText(getContext(), getString(R.string.netstate_warn));
                                }
                            }
                        });

                        break;
                }

            }

        };
    }

    /**
     * 发起网络请求 获取每日一练试卷列表
     */
    private void loadData() {
        // Each call reads the current mFlag, mSubCode and mPageNum, so callers must set mPageNum
        // before calling.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-api.example/exam/api/paper/dailytest");
        params.addQueryStringParameter("dateday", mFlag);
        params.addQueryStringParameter("subcode", mSubCode);
        // Paging values go in the body, while date and subject go in the query string.
        params.addBodyParameter("pageIndex", mPageNum + "");
        params.addBodyParameter("pageSize", PAGESIZE + "");
        MyHttpManagerMiddle.postHttp(params, "获取每日一练试卷列表接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<ExamDataBean>>() {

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
            public void onSuccess(String status_code, String message, List<ExamDataBean> listbean) {
                // Both spinners are stopped on every success callback, whichever gesture started
                // the request.
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
                // The status string is compared with the app's success-code resource; any other
                // value takes the failure branch.
                if (getResources().getString(R.string.success_code).equals(status_code)) {//请求成功
                    if (listbean == null || listbean.size() == 0) {
                        //没有数据
                        if (mPageNum > 0) {
                            // An empty later page means no more data; the counter steps back so
                            // the next load retries that page, e.g. a request for page 3 leaves
                            // mPageNum at 2.
                            mPageNum -= 1;
                        } else if (mPageNum == START_PAGE_NUM) {
                            //如果当前页总数为0 显示空数据图片
                            if (!isShowingEmpty() && !mAdapterViewContent.getCacheEnable()) {
                                // The placeholder appears only on page 0, only when none is
                                // already showing, and only when the adapter reports caching off.
                                showEmptyImage(0, 1, -1, getString(R.string.nodata_warn));
                            }
                        }
                    } else {//有数据
                        if (mPageNum == START_PAGE_NUM) {
                            if (isShowingEmpty()) {
                                hideEmptyImage();
                            }
                            // Only the first element's datedata is used. A first-page result
                            // replaces the list contents, later pages are appended.
                            mAdapterViewContent.updateDataFromServer(listbean.get(0).getDatedata());
                        } else {
                            // Later pages append the first element's date entries to what is
                            // already listed.
                            mAdapterViewContent.getBaseAdapter().addAll(listbean.get(0).getDatedata());
                        }

                    }
                } else {//请求失败
                    // A failure on page 0 (a refresh) returns to the page saved in lastTageNum,
                    // and a failure on any later page steps back one; e.g. a failed load of page 4
                    // leaves 3. On the first load both values are 0.
                    mPageNum = mPageNum == START_PAGE_NUM ? lastTageNum : mPageNum - 1;//页码要还原
                    MyToast.makeMyText(getActivity(), message);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // Which spinner is active decides the rollback; if neither is active, mPageNum
                // stays unchanged.
                dismissWaitDialog();
                //刷新的状态
                if (refresh_layout.isRefreshing()) {
                    mPageNum = lastTageNum;
                    refresh_layout.setRefreshing(false);
                }

                if (refresh_layout.isLoading()) {
                    mPageNum--;
                    refresh_layout.setLoading(false);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The Gson type token lets the response parse into a ResponseMessage that wraps a
                // list of ExamDataBean.
                return new TypeToken<ResponseMessage<List<ExamDataBean>>>() {
                }.getType();
            }
        });

    }

}
