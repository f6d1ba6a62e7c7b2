/*
 * Shows a news list built locally from four string-array resources and opens a tapped item's link
 * in a web screen. findViews binds the recycler and refresh layout, init attaches a cached adapter
 * to them, and operationUI fills it through setData. No network request is made. Pull-to-refresh
 * only stops the spinner, so the list stays as it was first filled.
 */
package com.rallebex.threeanswer.ui.home.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempTitlebarSupportFragment;
import com.rallebex.threeanswer.net.bean.home.news.NewsBean;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends TempTitlebarSupportFragment implements SwipeRefreshLayout.OnRefreshListener {
    private XRecyclerView id_recycler;
    private AdapterRecyclerViewContent mAdapterViewContent;
    private PulltoRecyclerViewRefreshLayout refresh_layout;

    @Override
    protected void init() {
        // Uses views assigned in findViews, so findViews must have run before this.
        mAdapterViewContent = new AdapterRecyclerViewContent<NewsBean>(getActivity(), NewsBean.class);
        mAdapterViewContent.setCacheEnable(true, "NewsFragment_cache");
        id_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_layout.setLoadMoreView(getContext());
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.uilib_fresh_recyclerview_module, container, false);
    }

    @Override
    protected void setListeners() {
        // Only refresh is listened for and no load-more listener is set, because the whole list
        // comes from resources.
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    protected void operationUI() {
        setData();
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        id_recycler = (XRecyclerView) view.findViewById(R.id.id_recycler);
        refresh_layout = (PulltoRecyclerViewRefreshLayout) view.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        getTitlebar().setTitle("资讯");
    }

    private void setData() {
        // The four arrays are read index by index up to the length of the thumbnail array. The
        // other three therefore need at least as many entries, or the loop throws
        // ArrayIndexOutOfBoundsException; any extra entries in them are ignored.
        String[] thumbs = getResources().getStringArray(R.array.thumbs);
        String[] title = getResources().getStringArray(R.array.titles);
        String[] content = getResources().getStringArray(R.array.contents);
        String[] links = getResources().getStringArray(R.array.links);
        List<NewsBean> newsBeans = new ArrayList<>();
        for (int i = 0; i < thumbs.length; i++) {
            NewsBean newsBean = new NewsBean();
            newsBean.setPhoto(thumbs[i]);
            newsBean.setTitle(title[i]);
            newsBean.setContent(content[i]);
            newsBean.setLink(links[i]);
            newsBeans.add(newsBean);
        }
        // Replaces the adapter contents with the whole list in one call.
        mAdapterViewContent.updateDataFromServer(newsBeans);
    }

    private MultiRecyclerViewQuickAdapterImp<NewsBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<NewsBean>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.news_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final NewsBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        // The thumbnail string is treated as an image URL and loaded into the head
                        // view.
                        holder.setImageUrl(R.id.head, item.getPhoto(), R.color.white);
                        holder.setText(R.id.content, item.getTitle());
                        holder.setText(R.id.indroduce, item.getContent());
                        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening a link needs network; the link is handed to the web
                                // screen in a map under the "url" key.
                                if (checkNetwork()) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("url", item.getLink());
                                    WebNewActivity.launch(getActivity(), params);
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

    @Override
    public void onRefresh() {
        // There is nothing to reload, so the spinner is simply stopped; the null check covers a
        // refresh arriving before findViews has bound the layout.
        if (refresh_layout != null) {
            refresh_layout.setRefreshing(false);
        }
    }
}
