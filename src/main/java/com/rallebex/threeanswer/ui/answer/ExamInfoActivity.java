/*
 * Shows a paper's details fetched by the "paperid" extra, lets the user favorite or unfavorite it
 * from the title bar menu icon, and starts the answering screen. operationUI calls loadData, whose
 * success stores the PaperInfoBean in mPaperInfoBean and fills the views; the start button and the
 * favorite toggle both refuse to act while that field is null. The favorite state is the bean's
 * isfavor value, where 1 means favorited, and the menu icon is rebuilt from it after each
 * successful toggle. Users who are not logged in are sent to LoginActivity by either action.
 */
package com.rallebex.threeanswer.ui.answer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_examinfo)
public class ExamInfoActivity extends TempTitleBarActivity {


    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.totall_score)
    private TextView totall_score;
    @ViewInject(R.id.pass_score)
    private TextView pass_score;
    @ViewInject(R.id.paper_type)
    private TextView paper_type;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.people_num)
    private TextView people_num;
    @ViewInject(R.id.analyse)
    private TextView analyse;
    @ViewInject(R.id.indroduce)
    private TextView indroduce;
    @ViewInject(R.id.do_tv)
    private TextView do_tv;

    /**
     * Used by both the paper data request and the favorite request.
     */
    private String mPaperid;
    /**
     * Forwarded to AnwserActivity and compared with AnswerType.MONI_ROOM to choose the next
     * screen's title.
     */
    private int mExerciseType;
    /**
     * Reused every time the title bar is rebuilt, so the back button text stays the same after
     * icon changes.
     */
    private String mTitle;
    /**
     * Null until loadData succeeds; the start button and favorite toggle test it before acting.
     */
    private PaperInfoBean mPaperInfoBean;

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

        do_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not logged in opens the login screen; logged in with an empty mobile number does
                // nothing; logged in before the data has loaded shows a toast; otherwise the
                // answering screen starts with the bean as the "examdata" extra.
                if (LoginHelperUtil.isLogined()) {
                    LoginBean loginBean = LoginHelperUtil.getLoginData();
                    if (!TextUtils.isEmpty(loginBean.getMobile())) {
                        if (mPaperInfoBean!=null){
                            Intent intent = new Intent(ExamInfoActivity.this, AnwserActivity.class);
                            intent.putExtra("examdata",mPaperInfoBean);
                            intent.putExtra("type",mExerciseType);
                            // The mock exam type gets the fixed title "模拟测试中"; every other type
                            // reuses the title this screen received.
                            if (mExerciseType==AnswerType.MONI_ROOM){
                                intent.putExtra("title","模拟测试中");
                            }else {
                                intent.putExtra("title",mTitle);
                            }
                            startActivity(intent);
                            // This screen is finished, so going back from the answering screen
                            // skips it.
                            finish();
                        }else {
                            MyToast.makeMyText(ExamInfoActivity.this,"数据获取中...");
                        }

                    }
                } else {
                    startActivity(new Intent(ExamInfoActivity.this, LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void operationUI() {
        // The data is loaded only here; without network the views keep their layout contents and
        // mPaperInfoBean stays null, so both actions keep reporting that data is loading.
        if (checkNetwork()) {
            showWaitProgressDialog(true);
            loadData();
        } else {
            MyToast.makeMyText(this, getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {
        mPaperid = getIntent().getStringExtra("paperid");
        // Falls back to 0 when the extra is absent.
        mExerciseType=getIntent().getIntExtra("type",0);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title extra is read here, so mTitle is set before the first bind and available to
        // every later rebind.
        mTitle = getIntent().getStringExtra("title");
        getTitlebar().bindValue(
                new Titlebar.TitleBuilder(this)
                        .title("")
                        .menuDrawable(getResources().getDrawable(R.mipmap.faver_unselect))
                        .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    protected void onMenuBackTitleBarClick() {
        // The braceless inner if/else flips the state: isfavor 1 sends "0" to unfavorite, any
        // other value sends "1"; the outer else belongs to the null check, not to the isfavor
        // test.
        if (LoginHelperUtil.isLogined()) {
            if (mPaperInfoBean!=null)
                if (1==mPaperInfoBean.getIsfavor()){
                    favorPaper("0");
                }else {
                    favorPaper("1");
                }
            else {
                MyToast.makeMyText(this,"数据正在获取中，暂不能收藏");
            }
        } else {
            startActivity(new Intent(ExamInfoActivity.this, LoginActivity.class));
        }
    }

    /**
     * 获取试卷信息的数据
     */
    private void loadData() {
        RequestParams params = NetParamtProvider.getRequestParams("http://exam-api.example/exam/api/paper/examdata");
        params.addQueryStringParameter("paperid", mPaperid);
        MyHttpManagerMiddle.getHttp(params, "获取试卷数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                MyToast.makeMyText(ExamInfoActivity.this, getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                dismissWaitDialog();
                // Only the success code with a non-null payload stores the bean and fills the
                // views; any other outcome leaves mPaperInfoBean null.
                if (getResources().getString(R.string.success_code).equals(code) && listbean != null) {
                    mPaperInfoBean = listbean;
                    initUI();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<PaperInfoBean>>() {

                }.getType();
            }
        });
    }

    private void initUI(){
        if (mPaperInfoBean!=null){
            title.setText(mPaperInfoBean.getTitle());
            // Units are appended as literal text, so a total score of 100 shows as "100分", and the
            // same pattern gives minutes and people counts.
            totall_score.setText(mPaperInfoBean.getTotalscore()+"分");
            pass_score.setText(mPaperInfoBean.getPassscore()+"分");
            paper_type.setText(mPaperInfoBean.getPapertypename());
            time.setText(mPaperInfoBean.getTotalmin()+"分钟");
            people_num.setText(mPaperInfoBean.getJoinct()+"人");
            // withresult 1 shows "有"; any other value shows "否".
            if (mPaperInfoBean.getWithresult()==1){
                analyse.setText("有");
            }else {
                analyse.setText("否");
            }
            indroduce.setText(mPaperInfoBean.getIntroduction());

            // Only the favorited case rebinds the title bar; otherwise the unselected icon from
            // initTitleBar stays.
            if (1==mPaperInfoBean.getIsfavor()){
                getTitlebar().bindValue(
                        new Titlebar.TitleBuilder(this)
                                .title("")
                                .menuDrawable(getResources().getDrawable(R.mipmap.faver_select))
                                .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow)));
            }
        }
    }

    /**
     * 收藏或者取消收藏
     */
    private void favorPaper(final String isfavor){
        // status carries the value chosen in onMenuBackTitleBarClick: "1" to favorite, "0" to
        // unfavorite.
        RequestParams params=NetParamtProvider.getRequestParams("http://exam-api.example/exam/api/paper/paperfavor");
        params.addQueryStringParameter("paperid",mPaperid);
        params.addQueryStringParameter("status",isfavor);
        MyHttpManagerMiddle.getHttp(params, "收藏或取消收藏接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {
            @Override
            public void onError(Throwable ex) {
                // A failed request shows nothing; isfavor and the icon keep their old values, so
                // the next tap tries the same change again.
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(String code, String msg, String listbean) {
                dismissWaitDialog();
                // On success the local isfavor is set to the requested state and the whole title
                // bar is rebuilt with the matching icon; any other code shows the server's msg and
                // changes nothing.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    if ("1".equals(isfavor)){
                        mPaperInfoBean.setIsfavor(1);
                        getTitlebar().bindValue(
                                new Titlebar.TitleBuilder(ExamInfoActivity.this)
                                        .title("")
                                        .menuDrawable(getResources().getDrawable(R.mipmap.faver_select))
                                        .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow)));
                    }else {
                        mPaperInfoBean.setIsfavor(0);
                        getTitlebar().bindValue(
                                new Titlebar.TitleBuilder(ExamInfoActivity.this)
                                        .title("")
                                        .menuDrawable(getResources().getDrawable(R.mipmap.faver_unselect))
                                        .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow)));
                    }
                }else {
                    MyToast.makeMyText(ExamInfoActivity.this,msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The payload is read as a plain String; onSuccess only looks at the code and msg.
                return new TypeToken<ResponseMessage<String>>() {

                }.getType();
            }
        });
    }
}
