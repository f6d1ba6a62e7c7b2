/*
 * Shows one paged leaderboard in a pull-to-refresh list, chosen by the flag its host sets: "0"
 * ranks by right rate and "1" by answered question count. operationUI picks the endpoint and loads
 * page 0; pull-down refresh resets to page 0 and pull-up load asks for the next page, both through
 * loadData, which POSTs pageIndex with a page size of 10. The page counter mPageNum is changed
 * before each request and rolled back when a request fails, is rejected or returns nothing.
 * lastTageNum holds the page to return to after a failed refresh. On success page 0 replaces the
 * list and later pages are appended, after generate adjusts the logged-in user's own row.
 */
package com.rallebex.threeanswer.ui.home.rank;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempSupportFragment;
import com.rallebex.threeanswer.net.bean.home.RankBean;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.ExamDataBean;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class RankListFragment extends TempSupportFragment implements PulltoRecyclerViewRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener {

    private PulltoRecyclerViewRefreshLayout refresh_layout;
    private XRecyclerView id_recycler;

    private AdapterRecyclerViewContent mAdapterViewContent;//根据数据 多布局之间的切换

    /**
     * Set through setFlag when the host creates the fragment; it selects both the endpoint and the
     * figure shown in each row.
     */
    private String mFlag;
    /**
     * Chosen from mFlag in operationUI; loadData sends every request to it.
     */
    private String mUrl;

    private final int PAGESIZE = 10;//每页请求的数量
    private final int START_PAGE_NUM = 0;//页码的开始数字
    /**
     * Zero-based page index sent as pageIndex.
     */
    private int mPageNum = START_PAGE_NUM;
    /**
     * Page that was showing when a refresh began, restored if that refresh fails or is rejected.
     */
    private int lastTageNum=0;

    @Override
    protected void init() {
        mAdapterViewContent = new AdapterRecyclerViewContent<RankBean>(getActivity(), RankBean.class);

        id_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_layout.setLoadMoreView(getContext());
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
        // This fragment is both listeners: onLoad handles pull-up paging and onRefresh handles
        // pull-down.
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
        // Only the flags "0" and "1" choose an endpoint.
        if("0".equals(mFlag)){
            mUrl = "http://www.exam-service.example/exam/api/home/rankByRightRate";
        }else if("1".equals(mFlag)){
            mUrl = "http://www.exam-service.example/exam/api/home/rankByQuesCount";
        }

        // The first load asks for page 0 without the network check that refresh and load-more
        // make.
        loadData();
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {
        //错误界面的显示处理
        if(isShowingEmpty()){
            hideEmptyImage();
        }
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    @Override
    public void onRefresh() {
        if (checkNetwork()) {
            // Example: on page 3, refresh stores 3 here and resets to 0; if the request fails,
            // onError puts 3 back.
            lastTageNum = mPageNum;//先记录原始的页码，因为刷新的时候要都回归到第一页的位置
            mPageNum = START_PAGE_NUM;
            loadData();
        } else {
            refresh_layout.setRefreshing(false);//设置不显示刷新控件
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));//提示网络异常的狂傲
        }
    }

    @Override
    public void onLoad() {
        if (checkNetwork()) {
            //页数要加一
            mPageNum++;
            // Example: after pages 0 and 1 are shown, page 2 is requested; a failure, rejection or
            // empty page brings the counter back to 1.
            loadData();
        } else {
            // Stops the footer spinner because no request is made; mPageNum is left unchanged.
            refresh_layout.setLoading(false);
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));//提示网络异常的狂傲
        }
    }

    private void moni() {
        List<ExamDataBean.DateDataBean> dateDataBeans = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ExamDataBean.DateDataBean dateDataBean = new ExamDataBean.DateDataBean();
            dateDataBean.setIcon("http://imgsrc.baidu.com/forum/w=580/sign=6ade238c064f78f0800b9afb49300a83/6cbb60d0f703918f31df8012543d269758eec47c.jpg");
            dateDataBean.setJoinct("125");
            dateDataBean.setTitle("重庆市桥梁建筑路考模拟题（3）");
            dateDataBeans.add(dateDataBean);
        }
        mAdapterViewContent.updateDataFromServer(dateDataBeans);
    }


    private MultiRecyclerViewQuickAdapterImp<RankBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<RankBean>() {

            @Override
            public int[] getBaseItemResource() {
                // One layout, so every row goes through view type 0 in convert.
                int[] res = new int[]{R.layout.ranks_list_item
                };
                return res;
            }


            @Override
            public void convert(MultiRecyclerViewHolder holder, RankBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        TextView rank_tv = (TextView) holder.getView(R.id.rank_tv);
                        // The first three positions get medal backgrounds and every other row gets
                        // plain white, which also replaces a medal left on a recycled view.
                        if(position == 0 ){
                            rank_tv.setBackgroundResource(R.mipmap.rank_one);
                        }else if(position == 1){
                            rank_tv.setBackgroundResource(R.mipmap.rank_two);
                        }else if(position == 2){
                            rank_tv.setBackgroundResource(R.mipmap.rank_three);
                        }else {
                            rank_tv.setBackgroundResource(R.color.white);
                        }
                        // A rankpos of 0 falls back to the list position plus one, e.g. the fifth
                        // row (position 4) shows "5".
                        if(item.getRankpos()!=0){
                            rank_tv.setText(""+item.getRankpos());
                        }else {
                            rank_tv.setText(""+(position+1));
                        }
                        holder.setImageUrl(R.id.head,item.getPhoto(),R.mipmap.middle_default_head_image);
                        holder.setText(R.id.nickname, item.getNick());
                        // The figure follows the same flag as the endpoint: right rate to two
                        // decimals with a percent sign, e.g. 87.456 gives "87.46%", or the total
                        // count as "共答题N道".
                        if("0".equals(mFlag)){
                            holder.setText(R.id.rank,String.format("%.2f", Float.valueOf(item.getRightrate()))  +"%");
                        }else if("1".equals(mFlag)){
                            holder.setText(R.id.rank,"共答题"+item.getQuesct()+"道");
                        }
                        break;
                }
            }
        };
    }


    //获取请求数据——————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    private void loadData() {
        RequestParams params = NetParamtProvider.getRequestParams(mUrl);
        // pageIndex and pageSize go in the POST body; pageSize is always 10.
        params.addBodyParameter("pageIndex", mPageNum + "");
        params.addBodyParameter("pageSize", PAGESIZE + "");

        MyHttpManagerMiddle.postHttp(params, "获取排行榜列表接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<RankBean>>() {


            @Override
            public void onError(Throwable ex) {
                // Closes any wait dialog and rolls back the page change made by whichever gesture
                // started this request.
                dismissWaitDialog();
                // A refresh failure returns mPageNum to the page saved in onRefresh.
                if (refresh_layout.isRefreshing()) {
                    mPageNum = lastTageNum;//页码要还原
                    refresh_layout.setRefreshing(false);
                }
                // A load-more failure undoes the increment made in onLoad.
                if (refresh_layout.isLoading()) {
                    mPageNum--;//页码要还原
                    refresh_layout.setLoading(false);
                }
            }

            @Override
            public void onSuccess(String code, String msg, List<RankBean> listbean) {
                // Both indicators are stopped first, whatever the outcome.
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
                if (getResources().getString(R.string.success_code).equals(code)) {
                    //判断是否没有获取到数据
                    if (listbean != null && listbean.size() == 0) {
                        //页码是否要保持不变
                        if (mPageNum > START_PAGE_NUM) {
                            // An empty later page means the end was reached; stepping back makes
                            // the next load-more ask for the same page again, e.g. an empty page 3
                            // leaves mPageNum at 2.
                            mPageNum--;
                        } else if (mPageNum == START_PAGE_NUM) {
                            //没有缓存数据时显示空界面
                            if (!isShowingEmpty() && !mAdapterViewContent.getCacheEnable()) {
                                // On an empty first page the image is shown only when it is not
                                // already showing and getCacheEnable is false; the existing rows
                                // are not cleared.
                                showEmptyImage(0, 1, -1, getString(R.string.nodata_warn));
                            }
                        }
                    } else {
                        // A null list also lands here, and generate returns it unchanged.
                        if (mPageNum == START_PAGE_NUM) {
                            if (isShowingEmpty()) {
                                hideEmptyImage();
                            }
                            // Page 0, from the first load or a refresh, replaces the whole list
                            // and hides any empty image.
                            mAdapterViewContent.updateDataFromServer(generate(listbean));
                        } else {
                            // Later pages are appended to the rows already shown.
                            mAdapterViewContent.getBaseAdapter().addAll(generate(listbean));
                        }
                    }
                } else {
                    // On a rejected code, a page-0 request returns to lastTageNum and a later page
                    // steps back one, e.g. a rejected load of page 2 leaves mPageNum at 1.
                    mPageNum = mPageNum == START_PAGE_NUM ? lastTageNum : mPageNum - 1;//页码要还原
                    MyToast.makeMyText(getActivity(), msg);
                }

            }


            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<List<RankBean>>>() {
                }.getType();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
        });
    }

    /**
     * 判断是否登录，登录了，处理列表末尾自己排名的数据
     */
    private List<RankBean> generate(List<RankBean> data) {
        // The last element of page one is the current user's own entry. It is dropped when its nick
        // is empty or when the same userid already appears earlier in the page; otherwise it stays
        // at the end. The list is changed in place. It is called only with null or non-empty
        // lists, because an empty list would throw at get(size - 1).
        if (LoginHelperUtil.isLogined() && data != null) {
            // Only the first row with the user's id is removed; the loop stops there, so the index
            // shift caused by remove does not matter.
            if (mPageNum > START_PAGE_NUM) {
                // Later pages drop the user's row, which the first page already shows.
                for (int i=0;i<data.size();i++) {
                    if (LoginHelperUtil.getUserId().equals(data.get(i).getUserid())) {
                        data.remove(i);
                        break;
                    }
                }
            } else if (!TextUtils.isEmpty(data.get(data.size() - 1).getNick())) {
                // The loop stops before the last index so the entry is never compared with itself,
                // e.g. a page of 11 entries checks indices 0 to 9 against index 10.
                for (int i=0;i<data.size()-1;i++) {
                    if (data.get(data.size() - 1).getUserid().equals(data.get(i).getUserid())) {
                        data.remove(data.size() - 1);
                        break;
                    }
                }
            } else {
                data.remove(data.size() - 1);
            }
            return data;
        } else {
            return data;
        }
    }

}
