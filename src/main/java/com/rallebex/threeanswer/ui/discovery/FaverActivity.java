/*
 * Shows the categories of questions the user has saved as favourites, and opens an answering
 * screen for the chosen category. operationUI checks the network first. If it is available,
 * loadData posts a request for the category list and hands the result to the adapter built in
 * init; otherwise only a warning toast appears. Each row shows a category name and its question
 * count. Tapping a row either sends a user who is not logged in to LoginActivity, or shows a wait
 * dialog and calls getExamData with the category's questype. getExamData receives a bare list of
 * questions, wraps it in a new PaperInfoBean and starts AnwserActivity with that paper, the
 * favourites title and the FAVOR answer type.
 */
package com.rallebex.threeanswer.ui.discovery;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.net.bean.home.quickexercise.QuickExeBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_quick_exercise)
public class FaverActivity extends TempTitleBarActivity {
    /**
     * The ViewInject annotation fills this field from the layout named in ContentView, the same
     * layout the error-question screen uses.
     */
    @ViewInject(R.id.id_recycler)
    private RecyclerView id_recycler;
    private AdapterRecyclerViewContent mAdapterViewContent;//适配器
    @Override
    protected void init() {
        // Must be built before the RecyclerView is given its adapter. loadData's success callback
        // writes the fetched categories into this object.
        mAdapterViewContent = new AdapterRecyclerViewContent<QuickExeBean>(this, QuickExeBean.class);
        id_recycler.setLayoutManager(new LinearLayoutManager(this));
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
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
        // Without a connection nothing is requested and the list stays empty apart from the toast.
        if(checkNetwork()){
            loadData();
        }else{
            MyToast.makeMyText(this,getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Unlike the title bars that read their label from resources, this back button label is a
        // literal string, and the same literal is reused as the title extra for AnwserActivity.
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
                .title("")
                .menuDrawable(null)
                .backButton("收藏",getResources().getDrawable(R.mipmap.return_arrow)));
    }

    private MultiRecyclerViewQuickAdapterImp<QuickExeBean> getAdapterImp(){
        return new MultiRecyclerViewQuickAdapterImp<QuickExeBean>() {

            @Override
            public int[] getBaseItemResource() {
                // There is a single row layout, so every category row uses
                // quick_exercise_list_item.
                int[] res = {R.layout.quick_exercise_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final QuickExeBean item, int position, int viewtype) {
                // Only view type 0 gets text and a click listener.
                switch (viewtype){
                    case 0:
                        // Renders the category name, then its count in parentheses. For example,
                        // name B with quesct 4 becomes B(4题).
                        holder.setText(R.id.question_type_tv,item.getQuestypename()+"("+item.getQuesct()+"题)");
                        holder.setClickLisenter(R.id.question_type_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The login check comes before any network work, so a user who is
                                // not logged in sees no wait dialog. After login they must tap the
                                // row again.
                                if(LoginHelperUtil.isLogined()){
                                    showWaitProgressDialog(false);
                                    getExamData(item.getQuestype());
                                }else{
                                    startActivity(new Intent(FaverActivity.this, LoginActivity.class));
                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    private void getExamData(String questtype){
        // Requests the saved questions of one category with a GET, passing its questype as a query
        // parameter.
        RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/myfavorqueslist");
        requestParams.addQueryStringParameter("questype",questtype);
        MyHttpManagerMiddle.getHttp(requestParams, "获取我的收藏试题数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<PaperInfoBean.Quesdata>>() {
            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                MyToast.makeMyText(FaverActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String retCode, String retMsg, List<PaperInfoBean.Quesdata> listbean) {
                dismissWaitDialog();
                // Only a retCode equal to the success_code resource counts as success. Otherwise
                // the server's retMsg is shown as a toast.
                if(getResources().getString(R.string.success_code).equals(retCode)){
                    // A null or empty list shows a toast, so AnwserActivity is never opened with
                    // zero questions.
                    if(listbean != null && listbean.size() > 0){
                        Intent intent = new Intent(FaverActivity.this,AnwserActivity.class);
                        // The endpoint returns only the question list, so a fresh PaperInfoBean is
                        // built to carry it. Only quesdata is set; other fields keep whatever the
                        // constructor leaves.
                        PaperInfoBean paper = new PaperInfoBean();
                        paper.setQuesdata(listbean);
                        intent.putExtra("examdata",paper);
                        intent.putExtra("title","收藏");
                        intent.putExtra("type",AnswerType.FAVOR);
                        startActivity(intent);
                    }else{
                        MyToast.makeMyText(FaverActivity.this,"获取的试题为空");
                    }
                }else{
                    MyToast.makeMyText(FaverActivity.this, retMsg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the nested generic type
                // ResponseMessage<List<PaperInfoBean.Quesdata>> so the middleware can be told what
                // to parse.
                return new TypeToken<ResponseMessage<List<PaperInfoBean.Quesdata>>>(){}.getType();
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
        });
    }

    /*获取所有的收藏试题的类型*/
    private void loadData(){
        // Fetches every favourite category. This request goes out through postHttp, while the
        // question fetch uses getHttp, and no parameters are added here.
        RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/myfavorlist");
        MyHttpManagerMiddle.postHttp(requestParams, "获取收藏类型数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<QuickExeBean>>() {
            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(FaverActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String retCode, String retMsg, List<QuickExeBean> listbean) {
                dismissWaitDialog();
                if(getResources().getString(R.string.success_code).equals(retCode)){
                    // A null list keeps the existing rows. An empty list still reaches the
                    // adapter.
                    if(listbean != null){
                        mAdapterViewContent.updateDataFromServer(listbean);
                    }
                }else{
                    MyToast.makeMyText(FaverActivity.this, retMsg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // Describes the response as a list of QuickExeBean categories wrapped in
                // ResponseMessage.
                return new TypeToken<ResponseMessage<List<QuickExeBean>>>(){}.getType();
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
        });
    }
}
