/*
 * Lists external links in a recycler that supports pull-to-refresh and load-more, and offers two
 * entry buttons gated by login. Refresh and load-more only move the page counter and then call
 * loadData. The POST callback replaces the list for page 0 or appends to it for later pages; on a
 * failure or an empty page it moves the counter back, so the next request asks for that page
 * again. mPageNum and lastTageNum are the state shared between the listeners and the callback.
 */
package com.rallebex.threeanswer.ui.discovery;

import android.content.Intent;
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
import com.rallebex.threeanswer.base.fragment.TempTitlebarSupportFragment;
import com.rallebex.threeanswer.net.bean.home.LinkBean;
import com.rallebex.threeanswer.ui.login.LoginActivity;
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
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

public class DiscoveryFragment extends TempTitlebarSupportFragment implements View.OnClickListener ,PulltoRecyclerViewRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener{

    private PulltoRecyclerViewRefreshLayout refresh_layout;
    private TextView errors;
    private TextView favers;
    private XRecyclerView id_recycler;
    private AdapterRecyclerViewContent mAdapterViewContent;
    /**
     * Sent as pageSize; pages are counted from START_PAGE_NUM, which is 0.
     */
    private final int PAGESIZE = 20;
    private final int START_PAGE_NUM = 0;
    private int mPageNum = START_PAGE_NUM;
    /**
     * Page number held before the latest refresh; it is restored if that refresh fails, so
     * load-more continues where it left off.
     */
    private int lastTageNum = 0;
    @Override
    protected void init() {
        mAdapterViewContent=new AdapterRecyclerViewContent<LinkBean>(getActivity(),LinkBean.class);
        mAdapterViewContent.setCacheEnable(true, "DiscoveryFragment");
        id_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_layout.setLoadMoreView(getContext());
        // The adapter and both listeners are attached here; the refresh layout then calls back
        // into onRefresh and onLoad.
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
        refresh_layout.setOnLoadListener(this);
        refresh_layout.setOnRefreshListener(this);

    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_discovery,container,false);
    }

    @Override
    protected void setListeners() {
        errors.setOnClickListener(this);
        favers.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {
            // Unlike onRefresh and onLoad, the first load is sent without a network check and with
            // the page counter at its start value.
            loadData();
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        errors=(TextView)view.findViewById(R.id.errors);
        favers=(TextView)view.findViewById(R.id.favers);
        refresh_layout=(PulltoRecyclerViewRefreshLayout)view.findViewById(R.id.refresh_layout);
        id_recycler=(XRecyclerView)view.findViewById(R.id.id_recycler);
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        getTitlebar().setTitle("发现");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.errors:
                // Both entries open the login screen instead when no user is logged in.
                if(!LoginHelperUtil.isLogined()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), ErrorQuesListActivity.class));
                }
                break;
            case R.id.favers:
                if(!LoginHelperUtil.isLogined()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), FaverActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        if(checkNetwork()){
            // For example, at page 2 a refresh saves 2 and requests page 0; if it fails, onError
            // restores 2, so the next load-more requests page 3.
            lastTageNum=mPageNum;
            mPageNum=START_PAGE_NUM;
            loadData();
        }else{
            // The spinner is stopped here because no request will be sent to end it.
            refresh_layout.setRefreshing(false);
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));
        }
    }

    @Override
    public void onLoad() {
        if(checkNetwork()){
            // The counter is raised before the request; onError, an empty page or a non-success
            // code lowers it again.
            mPageNum += 1;
            loadData();

        }else{
            refresh_layout.setLoading(false);
            MyToast.makeMyText(getActivity(), getString(R.string.netstate_warn));
        }
    }
    private void loadData() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.quizhost.example/exam/api/home/blinks");
        // Both values go in the POST body as strings.
        params.addBodyParameter("pageIndex",""+mPageNum);
        params.addBodyParameter("pageSize", ""+PAGESIZE);
        MyHttpManagerMiddle.postHttp(params, "获取外链列表接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<LinkBean>>() {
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
            public void onError(Throwable ex) {
                dismissWaitDialog();
                // roll back the page number before the refresh/loading state is cleared
                if(refresh_layout.isRefreshing()){
                    mPageNum=lastTageNum;
                    refresh_layout.setRefreshing(false);
                }
                if(refresh_layout.isLoading()){
                    mPageNum -= 1;
                    refresh_layout.setLoading(false);
                }
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String code, String msg, List<LinkBean> listbean) {
                // The response can arrive after the fragment has been detached, when getActivity()
                // is null and resources cannot be read, so it is dropped without touching the
                // indicators.
                if (getActivity() == null) {//已离开界面
                    return;
                }
                dismissWaitDialog();
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
                if(getResources().getString(R.string.success_code).equals(code)){

                    // An empty page means there is no more data, so the counter steps back and a
                    // later load-more asks for the same page: page 3 returning nothing leaves
                    // mPageNum at 2. An empty first page leaves the list unchanged.
                    if(listbean!=null&&listbean.size()==0){
                        if(mPageNum > 0){
                            mPageNum -= 1;
                        }else{
                            if(mPageNum == START_PAGE_NUM){
                            }
                        }
                    }else{
                        // Page 0 replaces everything, as after a pull-to-refresh; any later page
                        // is appended to the rows already shown.
                        if(mPageNum == START_PAGE_NUM){
                            mAdapterViewContent.updateDataFromServer(listbean);
                        }else{
                            mAdapterViewContent.getBaseAdapter().addAll(listbean);
                        }
                    }
                }else{
                    // A failed page 0 returns to the page saved by onRefresh; any other page steps
                    // back one.
                    mPageNum = mPageNum == START_PAGE_NUM ? lastTageNum : mPageNum - 1;//页码要还原
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<List<LinkBean>>>() {}.getType();
            }
        });
    }
    private MultiRecyclerViewQuickAdapterImp<LinkBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<LinkBean>() {

            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.links_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final LinkBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                     holder.setImageUrl(R.id.head,item.getThumburl(),R.color.white);
                     holder.setText(R.id.content,item.getTitle());
                     // Set to empty text explicitly so that a recycled holder does not keep the
                     // previous item's description.
                     if(!TextUtils.isEmpty(item.getDescription())){
                         holder.setText(R.id.indroduce,item.getDescription());
                     }else{
                         holder.setText(R.id.indroduce,"");
                     }
                        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The network is checked at tap time, and only the item's URL is
                                // passed to WebNewActivity, under the "url" key.
                                if(checkNetwork()){
                                    Map<String,String> params=new HashMap<String,String>();
                                    params.put("url",item.getUrl());
                                    WebNewActivity.launch(getActivity(),params);
                                }else{
                                    MyToast.makeMyText(getContext(),getString(R.string.netstate_warn));
                                }

                            }
                        });
                        break;
                }
            }
        };
    }
}
