/*
 * Shows the categories of questions the user got wrong, and opens an answering screen for the
 * category the user picks. operationUI checks the network first. If it is available, loadData
 * fetches the category list and hands it to the adapter built in init; otherwise only a warning
 * toast appears. Each row shows a category name and its question count. Tapping a row either sends
 * a user who is not logged in to LoginActivity, or shows a wait dialog and calls getExamData with
 * that category's questype. getExamData asks for that category's paper and, on a success code with
 * at least one question, starts AnwserActivity with the paper, a title and the ERROR_EXERCISE
 * answer type.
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
public class ErrorQuesListActivity extends TempTitleBarActivity {
    /**
     * The ViewInject annotation fills this field from the activity_quick_exercise layout that
     * ContentView names, so the field can only be used once injection has run.
     */
    @ViewInject(R.id.id_recycler)
    private RecyclerView id_recycler;
    private AdapterRecyclerViewContent mAdapterViewContent;//适配器
    @Override
    protected void init() {
        // This is created before the RecyclerView gets its adapter. loadData's success callback
        // later pushes server rows into this object, so it has to exist before any response
        // arrives.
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
        // When checkNetwork reports no connection, no request is made; the list stays empty and
        // only a warning toast is shown.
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
        // The title text is empty and no menu icon is set. The back button carries the
        // error-question menu label next to the return arrow.
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
                .title("")
                .menuDrawable(null)
                .backButton(getResources().getString(R.string.menu_name_error),getResources().getDrawable(R.mipmap.return_arrow)));
    }

    private MultiRecyclerViewQuickAdapterImp<QuickExeBean> getAdapterImp(){
        return new MultiRecyclerViewQuickAdapterImp<QuickExeBean>() {

            @Override
            public int[] getBaseItemResource() {
                // There is a single item layout, so every row is built from
                // quick_exercise_list_item.
                int[] res = {R.layout.quick_exercise_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final QuickExeBean item, int position, int viewtype) {
                // Only view type 0 is bound; a row of any other type would keep its views
                // untouched.
                switch (viewtype){
                    case 0:
                        // The row text is the category name followed by its question count in
                        // parentheses. For example, name A with quesct 12 gives A(12题).
                        holder.setText(R.id.question_type_tv,item.getQuestypename()+"("+item.getQuesct()+"题)");
                        holder.setClickLisenter(R.id.question_type_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A user who is not logged in goes to LoginActivity, and neither a
                                // request nor a wait dialog is started. A logged-in user gets the
                                // dialog first, and getExamData's onError and onSuccess dismiss
                                // it.
                                if(LoginHelperUtil.isLogined()){
                                    showWaitProgressDialog(false);
                                    getExamData(item.getQuestype());
                                }else{
                                    startActivity(new Intent(ErrorQuesListActivity.this, LoginActivity.class));
                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    private void getExamData(String questtype){
        // Requests the wrong-question paper for one category with a GET, passing that category's
        // questype as a query parameter.
        RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/paper/errqueslistbytype");
        requestParams.addQueryStringParameter("questype",questtype);
        MyHttpManagerMiddle.getHttp(requestParams, "获取错题试卷数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                MyToast.makeMyText(ErrorQuesListActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String retCode, String retMsg, PaperInfoBean listbean) {
                dismissWaitDialog();
                // Success is decided by comparing retCode with the success_code string resource.
                // Any other code shows the server's retMsg instead.
                if(getResources().getString(R.string.success_code).equals(retCode)){
                    // A null paper, a null question list or zero questions all end in a toast
                    // instead of opening an empty answer screen.
                    if(listbean != null && listbean.getQuesdata() != null && listbean.getQuesdata().size() > 0){
                        Intent intent = new Intent(ErrorQuesListActivity.this,AnwserActivity.class);
                        intent.putExtra("examdata",listbean);
                        intent.putExtra("title",getResources().getString(R.string.menu_name_error));
                        intent.putExtra("type",AnswerType.ERROR_EXERCISE);
                        startActivity(intent);
                    }else{
                        MyToast.makeMyText(ErrorQuesListActivity.this,"没有该类错题");
                    }
                }else{
                    MyToast.makeMyText(ErrorQuesListActivity.this, retMsg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // Gives the middleware the full generic response type. The anonymous TypeToken
                // subclass keeps the ResponseMessage<PaperInfoBean> argument that erasure would
                // otherwise drop.
                return new TypeToken<ResponseMessage<PaperInfoBean>>(){}.getType();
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

    /*获取所有的错误试题的类型*/
    private void loadData(){
        // Fetches every category of wrong questions with a GET that adds no parameters here. The
        // result fills this screen's list rather than opening another screen.
        RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/paper/errquestypelist");
        MyHttpManagerMiddle.getHttp(requestParams, "获取错误试题类型数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<QuickExeBean>>() {
            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(ErrorQuesListActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String retCode, String retMsg, List<QuickExeBean> listbean) {
                dismissWaitDialog();
                if(getResources().getString(R.string.success_code).equals(retCode)){
                    // A null list leaves the adapter's current rows in place. An empty list is
                    // still passed to the adapter.
                    if(listbean != null){
                        mAdapterViewContent.updateDataFromServer(listbean);
                    }
                }else{
                    MyToast.makeMyText(ErrorQuesListActivity.this, retMsg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // Uses the same TypeToken approach, here describing a list of QuickExeBean
                // categories.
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
