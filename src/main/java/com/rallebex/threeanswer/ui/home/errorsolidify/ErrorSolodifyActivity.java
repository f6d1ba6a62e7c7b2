/*
 * Shows the categories of questions the user answered wrongly and lets them practise one category.
 * init wires the RecyclerView to an adapter holder. operationUI, when the network is up, fetches
 * the category list and loads it into that holder, so init must run first. Tapping a category
 * sends a logged-in user's request for that category's question paper and, if it holds questions,
 * opens AnwserActivity in error-exercise mode. A user who is not logged in goes to LoginActivity
 * instead.
 */
package com.rallebex.threeanswer.ui.home.errorsolidify;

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

/**
 * 声明：错题巩固
 */
@ContentView(R.layout.activity_quick_exercise)
public class ErrorSolodifyActivity extends TempTitleBarActivity {

    /**
     * Injected by xUtils from the layout, so it is available only after injection and before init
     * uses it.
     */
    @ViewInject(R.id.id_recycler)
    private RecyclerView id_recycler;

    /**
     * Owns the adapter's data. loadData's success callback pushes server results into it.
     */
    private AdapterRecyclerViewContent mAdapterViewContent;

    @Override
    protected void findViews() {

    }

    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Leaves the centre title empty and shows no menu icon; the heading text sits beside the
        // back arrow.
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
                .title("").menuDrawable(null)
                .backButton("错题巩固", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {

        // With no network, no request is sent and the list stays empty.
        if (checkNetwork()){
            loadData();

        }else {
            MyToast.makeMyText(this,getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {

    }


    @Override
    protected void init() {
        // The holder is bound to QuickExeBean, the item type that both the adapter and loadData
        // use.
        mAdapterViewContent = new AdapterRecyclerViewContent<>(this, QuickExeBean.class);
        id_recycler.setLayoutManager(new LinearLayoutManager(this));
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
    }


    private MultiRecyclerViewQuickAdapterImp<QuickExeBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<QuickExeBean>() {
            @Override
            public int[] getBaseItemResource() {
                // Only one item layout is supplied, so every row has view type 0, the only case
                // convert handles.
                int[] res = {R.layout.quick_exercise_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final QuickExeBean item, int position, int viewtype) {
                switch (viewtype) {

                    case 0:
                        // For example, type name "X" with a count of 5 shows as "X(5题)".
                        holder.setText(R.id.question_type_tv, item.getQuestypename() + "(" + item.getQuesct() + "题)");
                        holder.setClickLisenter(R.id.question_type_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The login state is checked at tap time rather than at bind time,
                                // so logging in later takes effect without rebinding the rows.
                                if (LoginHelperUtil.isLogined()) {
                                    // This wait dialog is closed in both onError and onSuccess of
                                    // getExamData.
                                    showWaitProgressDialog(false);
                                    getExamData(item.getQuestype());
                                } else {
                                    startActivity(new Intent(ErrorSolodifyActivity.this, LoginActivity.class));
                                }
                            }
                        });


                        break;
                }
            }

        };
    }


    private void getExamData(final String questtype) {
        // The category id from the tapped row is the only query parameter added.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/errqueslistbytype");
        params.addQueryStringParameter("questype", questtype);

        MyHttpManagerMiddle.getHttp(params, "获取错题试卷数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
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

                // The wait dialog must be closed here too, or it would stay up after a failed
                // request.
                dismissWaitDialog();
                MyToast.makeMyText(ErrorSolodifyActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                dismissWaitDialog();
                // The server code is compared as a string with the success code held in resources.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // A null paper, a null question list or an empty question list all count as
                    // having no questions of this type.
                    if (listbean != null && listbean.getQuesdata() != null && listbean.getQuesdata().size() > 0) {
                        Intent intent = new Intent(ErrorSolodifyActivity.this, AnwserActivity.class);
                        // The whole paper object is passed to the answer screen. The type extra
                        // tells that screen it is running error practice.
                        intent.putExtra("examdata", listbean);
                        intent.putExtra("title", "错题巩固");
                        intent.putExtra("type", AnswerType.ERROR_EXERCISE);
                        startActivity(intent);
                    } else {
                        MyToast.makeMyText(ErrorSolodifyActivity.this, "没有该类错题");
                    }
                } else {
                    // On a non-success code the server's own message is shown as given.
                    MyToast.makeMyText(ErrorSolodifyActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the generic type, so the response parses
                // as a ResponseMessage wrapping a PaperInfoBean.
                return new TypeToken<ResponseMessage<PaperInfoBean>>() {
                }.getType();
            }
        });
    }


    private void loadData() {
        // No query parameters are added beyond what NetParamtProvider supplies.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/errquestypelist");
        MyHttpManagerMiddle.getHttp(params, "获取错误试题类型数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<QuickExeBean>>() {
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
                // Only a toast is shown here; the list keeps whatever it held before.
                MyToast.makeMyText(ErrorSolodifyActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, List<QuickExeBean> listbean) {
                dismissWaitDialog();
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // A null list leaves the adapter untouched. An empty list is still passed on.
                    if (listbean != null) {
                        mAdapterViewContent.updateDataFromServer(listbean);
                    }
                } else {
                    MyToast.makeMyText(ErrorSolodifyActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // Gives the full generic type so the response parses as a ResponseMessage wrapping
                // a list of QuickExeBean.
                return new TypeToken<ResponseMessage<List<QuickExeBean>>>() {
                }.getType();
            }
        });
    }

    @Override
    protected void clearMemory() {

    }
}
