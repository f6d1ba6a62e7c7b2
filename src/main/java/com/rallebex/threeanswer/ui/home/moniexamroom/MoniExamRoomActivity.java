/*
 * Shows a paged, pull-to-refresh list of mock exam papers for the subject code passed in the
 * launching intent, and opens a paper's info screen when an item is tapped. findExtras reads the
 * subject code, init wires the cached adapter and the refresh and load-more listeners, and
 * operationUI requests the first page. onRefresh and onLoad move the shared page counter before
 * calling loadData. The request callbacks then replace the list (first page) or append to it
 * (later pages), and roll the counter back when a request fails or returns nothing.
 */
package com.rallebex.threeanswer.ui.home.moniexamroom;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.moniexamroom.MoniExamRoomBean;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 模拟考场列表
 */
@ContentView(R.layout.uilib_fresh_recyclerview_module)
public class MoniExamRoomActivity extends TempTitleBarActivity implements PulltoRecyclerViewRefreshLayout.OnLoadListener
        , SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of papers asked for per page, sent as pageSize on every request.
     */
    private final int PAGESIZE = 15;
    /**
     * Page index of the first request; a response for this page replaces the list instead of being
     * appended to it.
     */
    private final int START_PAGE_NUM = 0;
    /**
     * Page being requested or last loaded. It is changed before each request and restored by the
     * callbacks on failure, so the next load-more asks for the right page.
     */
    private int mPageNum = START_PAGE_NUM;
    private String mSubCode;
    @ViewInject(R.id.id_recycler)
    private XRecyclerView id_recycler;
    private AdapterRecyclerViewContent mAdapterViewContent;
    @ViewInject(R.id.refresh_layout)
    private PulltoRecyclerViewRefreshLayout refresh_layout;
    /**
     * Page that was current before a pull-to-refresh reset the counter, kept so a failed refresh
     * can put it back. Example: on page 2 a refresh sets this to 2 and the counter to 0; if the
     * refresh fails the counter returns to 2 and the next load-more asks for page 3.
     */
    private int lastTageNum = START_PAGE_NUM;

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
    protected void init() {
        mAdapterViewContent = new AdapterRecyclerViewContent<MoniExamRoomBean>(this, MoniExamRoomBean.class);
        // The empty-data placeholder in onSuccess is only shown when this cache setting is off.
        mAdapterViewContent.setCacheEnable(true, "MoniExamRoomActivity_cache");
        id_recycler.setLayoutManager(new LinearLayoutManager(this));
        refresh_layout.setLoadMoreView(this);
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
        refresh_layout.setOnLoadListener(this);
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    protected void operationUI() {
        loadData();
    }

    @Override
    protected void findExtras() {
        // Subject code sent as a query parameter with every page request, so it must be read
        // before loadData runs.
        mSubCode = getIntent().getStringExtra("subcode");
    }

    @Override
    protected void clearMemory() {
        // Removes the empty-data placeholder if it is on screen.
        if (isShowingEmpty()) {
            hideEmptyImage();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
                .title("")
                .menuDrawable(null)
                .backButton("模拟考场", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    public void onRefresh() {
        // Without network the spinner is stopped at once and a warning shown, leaving the page
        // counter untouched.
        if (checkNetwork()) {
            lastTageNum = mPageNum;
            mPageNum = START_PAGE_NUM;
            loadData();
        } else {
            refresh_layout.setRefreshing(false);
            MyToast.makeMyText(this, getString(R.string.netstate_warn));
        }
    }

    @Override
    public void onLoad() {
        if (checkNetwork()) {
            // The counter advances before loadData so the next page is requested; onError or an
            // empty or rejected response steps it back.
            mPageNum++;
            loadData();
        } else {
            refresh_layout.setLoading(false);
            MyToast.makeMyText(this, getString(R.string.netstate_warn));
        }
    }

    private MultiRecyclerViewQuickAdapterImp<MoniExamRoomBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<MoniExamRoomBean>() {
            @Override
            public int[] getBaseItemResource() {
                // There is a single item layout, so convert only binds view type 0.
                int[] res = {R.layout.moniroome_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final MoniExamRoomBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        holder.setText(R.id.content, item.getTitle());
                        holder.setText(R.id.answer_people_num, item.getJoinct() + "人参与过");
                        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening a paper needs network; the paper id, screen title and
                                // mock-room answer type go to the info screen as extras.
                                if (checkNetwork()) {
                                    Intent intent = new Intent(MoniExamRoomActivity.this, ExamInfoActivity.class);
                                    intent.putExtra("paperid", item.getId());
                                    intent.putExtra("title", "模拟考场");
                                    intent.putExtra("type", AnswerType.MONI_ROOM);
                                    startActivity(intent);
                                } else {
                                    MyToast.makeMyText(MoniExamRoomActivity.this, getString(R.string.netstate_warn));
                                }
                            }
                        });
                }
            }
        };
    }

    private void loadData() {
        // Builds a POST with the subject code in the query string and the page index and size in
        // the body, both sent as strings.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-host.example/exam/api/paper/exampaperlist");
        params.addQueryStringParameter("subcode", mSubCode);
        params.addBodyParameter("pageIndex", mPageNum + "");
        params.addBodyParameter("pageSize", PAGESIZE + "");
        MyHttpManagerMiddle.postHttp(params, "获取模拟考场试卷列表接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<MoniExamRoomBean>>() {

            @Override
            public void onError(Throwable ex) {
                // Undoes the counter change that belongs to whichever gesture is in progress: a
                // refresh restores the saved page, and a load-more steps back one. On the first
                // automatic load neither flag is set, so the counter stays at the first page.
                dismissWaitDialog();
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
            public void onSuccess(String code, String msg, List<MoniExamRoomBean> listbean) {
                // Both indicators are cleared whichever gesture started the request.
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // An empty page means there is no more data. On a later page the counter steps
                    // back so the same page is asked for next time. On the first page the
                    // placeholder is shown only if it isn't already visible and caching is off.
                    if (listbean != null && listbean.size() == 0) {
                        if (mPageNum > START_PAGE_NUM) {
                            mPageNum--;
                        } else if (mPageNum == START_PAGE_NUM && !isShowingEmpty() && !mAdapterViewContent.getCacheEnable()) {
                            showEmptyImage(START_PAGE_NUM, 1, -1, getString(R.string.nodata_warn));
                        }
                    } else {
                        // First-page results replace the adapter data and hide the placeholder;
                        // later pages are appended to the existing list.
                        if (mPageNum == START_PAGE_NUM) {
                            if (isShowingEmpty()) {
                                hideEmptyImage();
                            }
                            mAdapterViewContent.updateDataFromServer(listbean);
                        } else {
                            mAdapterViewContent.getBaseAdapter().addAll(listbean);
                        }
                    }
                } else {
                    // For a non-success code, a first-page request is treated as a refresh and
                    // gets the saved page back; any other page steps back by one. Example: a
                    // load-more from 3 to 4 that is rejected leaves the counter at 3.
                    mPageNum = mPageNum == START_PAGE_NUM ? lastTageNum : mPageNum - 1;//页码要还原
                    MyToast.makeMyText(MoniExamRoomActivity.this, msg);
                }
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
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<List<MoniExamRoomBean>>>() {
                }.getType();
            }
        });
    }
}
