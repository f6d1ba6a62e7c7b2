/*
 * Lets the user report problems with one question: five check boxes pick error categories, a text
 * field holds a free remark, and the submit button sends both, with the question id, to the
 * server. The id comes from the "quesid" intent extra read in findExtras, and init greets the user
 * with the nickname from the stored login data. onCheckedChanged copies each box's state into a
 * boolean field and swaps its icon, and sumbData later reads those booleans rather than the boxes.
 * A success code closes the screen; a request error shows a toast and keeps the form open.
 */
package com.rallebex.threeanswer.ui.answer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.ResultBean;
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

@ContentView(R.layout.activity_exam_correct)
public class ExamCorrectActivity extends TempTitleBarActivity implements CompoundButton.OnCheckedChangeListener {


    @ViewInject(R.id.nickname)
    private TextView nickname;
    @ViewInject(R.id.error_word)
    private CheckBox error_word;
    @ViewInject(R.id.answer_wrong)
    private CheckBox answer_wrong;
    @ViewInject(R.id.title_no_all)
    private CheckBox title_no_all;
    @ViewInject(R.id.analyse_no_all)
    private CheckBox analyse_no_all;
    @ViewInject(R.id.other_wrong_answer)
    private CheckBox other_wrong_answer;
    @ViewInject(R.id.edit_cotaint)
    private EditText edit_cotaint;
    @ViewInject(R.id.do_tv)
    private TextView do_tv;

    private String quesid;

    /**
     * Copies of the five check box states, kept in step by onCheckedChanged and read by sumbData
     * to build the retype text; each starts false, so a box counts only once the listener has
     * reported it checked.
     */
    private boolean is_error_word=false;
    private boolean is_answer_wrong=false;
    private boolean is_title_no_all=false;
    private boolean is_analyse_no_all=false;
    private boolean is_other_wrong_answer=false;

    @Override
    protected void init() {
        LoginBean loginBean=LoginHelperUtil.getLoginData();
        // Wraps the stored nickname in the greeting; for a nick of "Ann" the label reads
        // 亲爱的Ann用户:.
        nickname.setText("亲爱的"+loginBean.getNick()+"用户:");
    }

    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        // One listener serves all five boxes, and onCheckedChanged tells them apart by view id.
        error_word.setOnCheckedChangeListener(this);
        answer_wrong.setOnCheckedChangeListener(this);
        title_no_all.setOnCheckedChangeListener(this);
        analyse_no_all.setOnCheckedChangeListener(this);
        other_wrong_answer.setOnCheckedChangeListener(this);
        do_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wait dialog is shown before the request and dismissed in both onError and
                // onSuccess of sumbData's callback; with no network nothing is sent and only a
                // warning toast appears.
                if (checkNetwork()) {
                    showWaitProgressDialog(true);
                    sumbData();
                }else {
                    MyToast.makeMyText(ExamCorrectActivity.this, getResources().getString(R.string.netstate_warn));
                }
            }
        });
    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void findExtras() {
        // Sent unchanged as the quesid query parameter; nothing here checks that the extra was
        // supplied.
        quesid=getIntent().getStringExtra("quesid");
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Empty title and no menu icon; the screen's name is shown as the back button's text
        // beside the return arrow.
        getTitlebar().bindValue(
                new Titlebar.TitleBuilder(this)
                        .title("")
                        .menuDrawable(null)
                        .backButton("试题纠错", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Every case follows the same steps: store the new state in its boolean, pick the checked
        // or unchecked image, and set it as that box's left compound drawable.
        switch (compoundButton.getId()){
            case R.id.error_word:
                is_error_word=checked;
                Drawable db = null;
                if (is_error_word) {
                    db = getResources().getDrawable(R.mipmap.multi_checked);
                } else {
                    db = getResources().getDrawable(R.mipmap.multi_uncheck);
                }
                // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, expects
                // bounds already set, so the drawable is sized to its own minimum width and height
                // first.
                db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
                error_word.setCompoundDrawables(db, null, null, null);
                break;
            case R.id.answer_wrong:
                is_answer_wrong=checked;
                Drawable db1 = null;
                if (is_answer_wrong) {
                    db1 = getResources().getDrawable(R.mipmap.multi_checked);
                } else {
                    db1 = getResources().getDrawable(R.mipmap.multi_uncheck);
                }
                db1.setBounds(0, 0, db1.getMinimumWidth(), db1.getMinimumHeight());
                answer_wrong.setCompoundDrawables(db1, null, null, null);
                break;
            case R.id.title_no_all:
                is_title_no_all=checked;
                Drawable db2 = null;
                if (is_title_no_all) {
                    db2 = getResources().getDrawable(R.mipmap.multi_checked);
                } else {
                    db2 = getResources().getDrawable(R.mipmap.multi_uncheck);
                }
                db2.setBounds(0, 0, db2.getMinimumWidth(), db2.getMinimumHeight());
                title_no_all.setCompoundDrawables(db2, null, null, null);
                break;
            case R.id.analyse_no_all:
                is_analyse_no_all=checked;
                Drawable db3 = null;
                if (is_analyse_no_all) {
                    db3 = getResources().getDrawable(R.mipmap.multi_checked);
                } else {
                    db3 = getResources().getDrawable(R.mipmap.multi_uncheck);
                }
                db3.setBounds(0, 0, db3.getMinimumWidth(), db3.getMinimumHeight());
                analyse_no_all.setCompoundDrawables(db3, null, null, null);
                break;
            case R.id.other_wrong_answer:
                is_other_wrong_answer=checked;
                Drawable db4 = null;
                if (is_other_wrong_answer) {
                    db4 = getResources().getDrawable(R.mipmap.multi_checked);
                } else {
                    db4 = getResources().getDrawable(R.mipmap.multi_uncheck);
                }
                db4.setBounds(0, 0, db4.getMinimumWidth(), db4.getMinimumHeight());
                other_wrong_answer.setCompoundDrawables(db4, null, null, null);
                break;
        }
    }

    /**
     * 提交数据，提交试题纠错接口
     */
    private void sumbData(){
        // The question id, the chosen categories and the remark all travel as query string
        // parameters on this request.
        RequestParams params= NetParamtProvider.getRequestParams("http://exam-api.example/exam/api/paper/quesrecovery");
        params.addQueryStringParameter("quesid",quesid);
        // Each checked box adds its visible label plus a space, in fixed order; with the first and
        // third boxes checked the value is "<label1> <label3> " with a trailing space, and with
        // none checked it stays empty and is still sent.
        String typename="";
        if (is_error_word){
            typename=typename+error_word.getText().toString()+" ";
        }
        if (is_answer_wrong){
            typename=typename+answer_wrong.getText().toString()+" ";
        }
        if (is_title_no_all){
            typename=typename+title_no_all.getText().toString()+" ";
        }
        if (is_analyse_no_all){
            typename=typename+analyse_no_all.getText().toString()+" ";
        }
        if (is_other_wrong_answer){
            typename=typename+other_wrong_answer.getText().toString()+" ";
        }
        params.addQueryStringParameter("retype",typename);
        // The remark is sent as typed, including when it is empty.
        params.addQueryStringParameter("remark",edit_cotaint.getText().toString());

        MyHttpManagerMiddle.getHttp(params, "提交试题纠错接口：", new MyHttpManagerMiddle.ResultProgressCallback<ResultBean>() {
            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                MyToast.makeMyText(ExamCorrectActivity.this, getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, ResultBean listbean) {
                dismissWaitDialog();
                // Only the configured success code closes the screen; any other code just removes
                // the dialog, leaving the form filled in, and msg is not shown.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    finish();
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
                // The anonymous TypeToken subclass keeps the full ResponseMessage<ResultBean>
                // generic type at runtime, which a plain class literal cannot express because of
                // erasure.
                return new TypeToken<ResponseMessage<ResultBean>>() {

                }.getType();
            }
        });

    }
}
