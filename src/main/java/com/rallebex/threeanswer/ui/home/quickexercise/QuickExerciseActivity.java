/*
 * Lists the question types of one subject and starts a quick-exercise paper for the type the user
 * taps. The subject code comes from the intent extra "subcode" and is sent with both server
 * requests. loadData fetches the type list with a GET and hands it to the adapter content object,
 * which renders each QuickExeBean with the single item layout. A tap on a row calls getExamData
 * with that row's question type, which fetches a PaperInfoBean and, when the code matches
 * success_code, opens AnwserActivity with the paper, a title and AnswerType.QUICK_EXERCISE.
 */
package com.rallebex.threeanswer.ui.home.quickexercise;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 快速练习
 */
@ContentView(R.layout.activity_quick_exercise)
public class QuickExerciseActivity extends TempTitleBarActivity {

    @ViewInject(R.id.id_recycler)
    private RecyclerView id_recycler;

    /**
     * Holds the list rows and builds the RecyclerView adapter; loadData replaces its contents with
     * each successful response.
     */
    private AdapterRecyclerViewContent mAdapterViewContent;
    /**
     * Subject code from the "subcode" extra, sent as a query parameter by both loadData and
     * getExamData; getStringExtra leaves it null when the extra is absent.
     */
    private String mSubCode;

    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void init() {
        // Created before the adapter is set, because getBaseAdapter on this object produces the
        // adapter that loadData later fills.
        mAdapterViewContent = new AdapterRecyclerViewContent<QuickExeBean>(QuickExerciseActivity.this, QuickExeBean.class);
        id_recycler.setLayoutManager(new LinearLayoutManager(this));
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }


    @Override
    protected void operationUI() {
        // Without a network the list is never requested and stays empty; the user only sees a
        // toast.
        if (checkNetwork()) {
            loadData();
        } else {
            MyToast.makeMyText(this, getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {
        mSubCode = getIntent().getStringExtra("subcode");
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
        // The title text is empty; the back button carries the exercise menu name and the return
        // arrow.
        getTitlebar()
                //设置数据
                .bindValue(new Titlebar.TitleBuilder(this)
                        .title("")
                        .menuDrawable(null)
                        .backButton(getResources().getString(R.string.menu_name_excersise), getResources().getDrawable(R.mipmap.return_arrow)));
    }

    /**
     * Supplies one layout, so every row is bound through view type 0 in convert.
     */
    private MultiRecyclerViewQuickAdapterImp<QuickExeBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<QuickExeBean>() {

            @Override
            public int[] getBaseItemResource() {
                int[] res = new int[]{R.layout.quick_exercise_list_item
                };
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final QuickExeBean item, int position, int viewtype) {
                // Only view type 0 exists, matching the single layout returned above.
                switch (viewtype) {
                    case 0:
                        // Shows the type name with its question count, e.g. name "A" and count 20
                        // give "A(20题)".
                        holder.setText(R.id.question_type_tv, item.getQuestypename() + "(" + item.getQuesct() + "题)");
                        // item is final so the listener keeps this row's bean; the tap sends its
                        // questype code, not the display name.
                        holder.setClickLisenter(R.id.question_type_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //判断是否登录，是否完善信息
                                if (LoginHelperUtil.isLogined()){
                                    // A logged-in user must also have a mobile number; when it is
                                    // empty the tap shows no dialog and sends no request.
                                    LoginBean loginBean = LoginHelperUtil.getLoginData();
                                    if(!TextUtils.isEmpty(loginBean.getMobile())){
                                        //获取数据
                                        showWaitProgressDialog(false);
                                        // The wait dialog is shown just before the request, and
                                        // both onError and onSuccess of getExamData dismiss it.
                                        getExamData(item.getQuestype());
                                    }
                                }else {
                                    // When not logged in, the tap opens login instead of fetching,
                                    // so the user must tap the row again after logging in.
                                    startActivity(new Intent(QuickExerciseActivity.this, LoginActivity.class));
                                }


                            }
                        });
                        break;
                }
            }
        };
    }


    //跳到答题界面——————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    private void getExamData(String questtype) {
        // Fetches one exercise paper for a question type within the current subject code.
        String url = "http://www.exam-service.example/exam/api/paper/queslistbytype";
        RequestParams params = NetParamtProvider.getRequestParams(url);
        params.addQueryStringParameter("questype", questtype);
        params.addQueryStringParameter("subcode", mSubCode);
        // getType below gives the full generic type to parse, since the PaperInfoBean callback
        // type alone does not carry the ResponseMessage wrapper.
        MyHttpManagerMiddle.getHttp(params, "获取快速练习试卷数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {

            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                MyToast.makeMyText(QuickExerciseActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                dismissWaitDialog();
                // Success is decided by comparing the response code with the success_code string
                // resource; any other code shows the server message as a toast.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // A successful response with a null paper only closes the dialog and opens
                    // nothing.
                    if (listbean != null) {
                        Intent intent = new Intent(QuickExerciseActivity.this, AnwserActivity.class);
                        // The paper is passed as an intent extra, so PaperInfoBean must be
                        // Serializable or Parcelable for this call to compile.
                        intent.putExtra("examdata", listbean);
                        intent.putExtra("title", getResources().getString(R.string.menu_name_excersise));
                        intent.putExtra("type", AnswerType.QUICK_EXERCISE);
                        startActivity(intent);
                    }
                } else {
                    MyToast.makeMyText(QuickExerciseActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the generic argument at runtime so Gson
                // can build a ResponseMessage<PaperInfoBean>.
                return new TypeToken<ResponseMessage<PaperInfoBean>>() {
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


    //获取请求数据——————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    private void loadData() {
        // Fetches the question types for the subject code; no page parameters are sent, so one
        // response holds the whole list.
        String url = "http://www.exam-service.example/exam/api/paper/questypelist";
        RequestParams params = NetParamtProvider.getRequestParams(url);
        params.addQueryStringParameter("subcode",mSubCode);
        MyHttpManagerMiddle.getHttp(params, "获取快速练习试卷类型数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<QuickExeBean>>() {

            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(QuickExerciseActivity.this, getResources().getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, List<QuickExeBean> listbean) {
                dismissWaitDialog();
                if (getResources().getString(R.string.success_code).equals(code)) {
                    if (listbean != null) {
                        // Replaces the rows with the new types; a null list leaves the previous
                        // rows in place.
                        mAdapterViewContent.updateDataFromServer(listbean);
                    }
                } else {
                    MyToast.makeMyText(QuickExerciseActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // Same TypeToken pattern, here wrapping a List so each element is parsed as a
                // QuickExeBean.
                return new TypeToken<ResponseMessage<List<QuickExeBean>>>() {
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

}
