/*
 * Changes the logged-in user's password. The done button checks the new password's format and that
 * both entries match, then sends the old and new passwords, each hashed as MD5 of the key field
 * followed by the typed text. Only a success reply saves the new hash into the stored login data
 * and closes the screen. The done button stays disabled while the request is pending, and any
 * failure enables it again.
 */
package com.rallebex.threeanswer.ui.login;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.SoftInputUtil;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.widget.ClearEditText.ClearEditTextView;

import java.lang.reflect.Type;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_changepassword)
public class ChangePassWdActivity extends TempTitleBarActivity implements View.OnClickListener {
    @ViewInject(R.id.findpass_edit_pass)
    private ClearEditTextView findpass_edit_pass;
    @ViewInject(R.id.findpass_edit_pass_again)
    private ClearEditTextView findpass_edit_pass_again;
    @ViewInject(R.id.findpass_edit_old_password)
    private ClearEditTextView findpass_edit_old_password;

    @ViewInject(R.id.findpass_done_tv)
    private TextView findpass_done_tv;

    // 密码做 MD5 前拼接的前缀
    private String key="YOUR_PASSWORD_SALT";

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
        findpass_done_tv.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {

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
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this).
                title("").
                menuDrawable(null).
                backButton("修改密码", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // The old password is not checked locally; the new one is checked for format first and
            // then for equality with the repeat entry, so a bad format is reported before a
            // mismatch.
            case R.id.findpass_done_tv: //完成
                if (!CheckoutUtil.checkPassWord(findpass_edit_pass.getText().toString())){
                    findpass_done_tv.setClickable(true);
                    MyToast.makeMyText(this,getResources().getString(R.string.uilib_register_password_warn));
                }else if(!CheckoutUtil.checkPasswordSame(findpass_edit_pass.getText().toString(),findpass_edit_pass_again.getText().toString())){
                    findpass_done_tv.setClickable(true);
                    MyToast.makeMyText(this,getResources().getString(R.string.notsame_password_warn));
                }else {
                    // Disabled until the server replies so a second tap can't send a duplicate
                    // request.
                    findpass_done_tv.setClickable(false);
                    changePass();
                }
                break;

        }
    }
    /**
     * 修改登录密码
     */
    private void changePass() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.examapp.example/exam/api/user/changepwd");
        // Both passwords use the same key prefix and MD5, and the success branch builds the stored
        // hash the same way, so the saved value equals what the server received as newpassword.
        params.addBodyParameter("oldpassword", MD5.md5(key+findpass_edit_old_password.getText().toString()));
        params.addBodyParameter("newpassword", MD5.md5(key+findpass_edit_pass.getText().toString()));
        MyHttpManagerMiddle.postHttp(params, "修改密码接口:",
                new MyHttpManagerMiddle.ResultProgressCallback<String>() {
                    @Override
                    public Type getType() {
                        return new TypeToken<ResponseMessage<String>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(String code, String msg, String result) {
                        if (getResources().getString(R.string.success_code).equals(code)) {
                            LoginBean loginBean = LoginHelperUtil.getLoginData();
                            // The new hash is recomputed from the input field, which still holds
                            // the text that was sent.
                            loginBean.setMd5password(MD5.md5(key+findpass_edit_pass.getText().toString()));
                            LoginHelperUtil.saveLoginData(loginBean);
                            // Closes the soft keyboard, through the old-password field, before the
                            // activity finishes.
                            SoftInputUtil.closeSoftInput(findpass_edit_old_password);
                            finish();
                        } else {
                            findpass_done_tv.setClickable(true);
                            // Session-timeout codes get no toast here; every other failing code
                            // shows the server's message.
                            if (!getResources().getString(R.string.session_outtime).equals(code)) {
                                MyToast.makeMyText(ChangePassWdActivity.this, msg);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(String ex) {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        // A network failure re-enables done and shows the generic server-failure
                        // toast.
                        findpass_done_tv.setClickable(true);
                        MyToast.makeMyText(ChangePassWdActivity.this, getResources().getString(R.string.failture_server));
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
                });
    }
}
