/*
 * Binds a mobile number to the logged-in account through three server steps, each started by a
 * tap. Requesting a code for the typed number starts a countdown that keeps the code button
 * disabled. Confirming checks the code, and only an accepted code sends the bind request, which
 * then writes the number into the stored login data. The number is kept in a field between these
 * steps, and the confirm button stays disabled from the tap until some failure turns it back on.
 * One reusable two-button dialog serves both the back-key warning and the success notice, with its
 * current mode kept in a field that its listener reads.
 */
package com.rallebex.threeanswer.ui.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.netbean.common.VeriCodeResponse;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.ixrorel.uilib.widget.ClearEditText.ClearEditTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定手机号
 */
@ContentView(R.layout.activity_bind_account)
public class BindPhoneActivity extends TempTitleBarActivity implements View.OnClickListener {

    /**
     * Phone-number input; both the code request and the code check read its text, the check only
     * if no number was stored yet.
     */
    @ViewInject(R.id.register_edit_name)
    private ClearEditTextView register_edit_name;
    /**
     * Tapped to request a code; while the server's wait interval runs it is disabled, greyed and
     * shows the countdown.
     */
    @ViewInject(R.id.register_verification_code_tv)
    private TextView register_verification_code_tv;

    @ViewInject(R.id.register_edit_code)
    private ClearEditTextView register_edit_code;
    /**
     * Confirm button; it is disabled on tap and turned back on by every failed check or bind, so
     * only one confirm chain runs at a time.
     */
    @ViewInject(R.id.regester_tv)
    private TextView regester_tv;
    /**
     * Opens the registration protocol page in the in-app web view.
     */
    @ViewInject(R.id.procle)
    private TextView procle;


    /**
     * A new countdown is created for each successful code request and cancelled in clearMemory; it
     * is null until the first request succeeds.
     */
    private MyCoutTimer mTimerCode;
    /**
     * Number the code was requested for; the code check and the bind reuse it, so once it is set,
     * edits to the input are not picked up.
     */
    private String mAccountStr;
    private String mVericodeStr;

    private String mPasswordStr;

    private TwoBtWarnDialog mWarnDialog;

    /**
     * Stored login data read in init; bindThirdAccount does nothing while this is null and updates
     * its mobile on success.
     */
    private LoginBean loginBean;

    /**
     * Current dialog mode, 1 for success and 2 for the back-key warning; the dialog listener is
     * created only once, so it reads the mode from here.
     */
    private int mMode;

    @Override
    protected void init() {
        loginBean=LoginHelperUtil.getLoginData();
    }

    @Override
    protected void setLayoutView() {
    }


    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        register_verification_code_tv.setOnClickListener(this);
        regester_tv.setOnClickListener(this);
        procle.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {
        // Stops the countdown so its callbacks no longer update the code button; the null check
        // covers a screen where no code was ever requested.
        if (mTimerCode != null) {
            mTimerCode.cancel();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this).
                title("").
                menuDrawable(null).
                backButton("绑定手机号", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_verification_code_tv) {
            getVeriCode();
        } else if (v.getId() == R.id.regester_tv) {
            // Disabled before the async check so repeated taps can't start parallel check and bind
            // requests; every failure path below enables it again.
            regester_tv.setClickable(false);
            checkvericode();
        } else if (v.getId()==R.id.procle){
            Map<String,String> params=new HashMap<>();
            params.put("url","http://www.examapp.example/exam/api/common/regprotocol");
            WebNewActivity.launch(this,params);
        }
    }

    /**
     * 拦截用户返回键
     */
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the mode 2 dialog, whose cancel button finishes the
        // activity and whose sure button does not.
        outWarnDailog(2);
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        mAccountStr = register_edit_name.getText().toString();
        // The request is sent only when CheckoutUtil accepts the number; otherwise the code button
        // is re-enabled, a warning is shown and nothing is sent.
        if (CheckoutUtil.checkLoginName(mAccountStr)) {
            RequestParams params = NetParamtProvider.getRequestParams("http://www.examapp.example/exam/api/common/checksend");
            params.addBodyParameter("mobile", mAccountStr);
            MyHttpManagerMiddle.postHttp(params, "获取验证码接口："
                    , new MyHttpManagerMiddle.ResultProgressCallback<VeriCodeResponse>() {
                        @Override
                        public Type getType() {
                            // Gives the response parser the full generic type
                            // ResponseMessage<VeriCodeResponse>, which a plain class literal
                            // cannot carry because of type erasure.
                            return new TypeToken<ResponseMessage<VeriCodeResponse>>() {
                            }.getType();
                        }

                        @Override
                        public void onSuccess(String code, String msg, VeriCodeResponse bean) {
                            // A reply can still carry a failing business code; only a code equal
                            // to the success_code resource starts the countdown, and any other
                            // code shows the server's message.
                            if (getResources().getString(R.string.success_code).equals(code)) {
                                register_verification_code_tv.setTextColor(getResources().getColor(R.color.black_999999));
                                register_verification_code_tv.setClickable(false);
                                register_verification_code_tv.setText("等待" + bean.getInterval() + "秒");
                                // The interval is in seconds and is scaled to milliseconds, with
                                // one-second ticks: an interval of 60 gives a 60000 ms countdown
                                // that onTick shows as falling seconds.
                                mTimerCode = new MyCoutTimer(bean.getInterval() * 1000, 1000L);
                                mTimerCode.start();
                            } else {
                                MyToast.makeMyText(x.app(), msg);
                            }
                        }

                        @Override
                        public void onCancelled(String ex) {
                        }

                        @Override
                        public void onError(Throwable ex) {
                            // A network or parse failure re-enables the code button and shows the
                            // generic server-failure toast.
                            register_verification_code_tv.setClickable(true);
                            MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));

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
        } else {
            register_verification_code_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_mobileoremail_warn));

        }
    }

    /**
     * 校验验证码
     */
    private void checkvericode() {
        mVericodeStr = register_edit_code.getText().toString();
        // The code format is checked locally first; a rejected format re-enables confirm and shows
        // a warning instead of calling the server.
        if (CheckoutUtil.checkVeriCode(mVericodeStr)) {
            RequestParams params = NetParamtProvider.getRequestParams("http://www.examapp.example/exam/api/common/checkverify");
            // When no code request stored a number, the current input is used instead.
            if (TextUtils.isEmpty(mAccountStr)) {
                mAccountStr = register_edit_name.getText().toString();
            }
            params.addBodyParameter("mobile", mAccountStr);
            params.addBodyParameter("vcode", mVericodeStr);
            MyHttpManagerMiddle.postHttp(params, "校验验证码接口："
                    , new MyHttpManagerMiddle.ResultProgressCallback<VeriCodeResponse>() {
                        @Override
                        public Type getType() {
                            return new TypeToken<ResponseMessage<VeriCodeResponse>>() {
                            }.getType();
                        }

                        @Override
                        public void onSuccess(String code, String msg, VeriCodeResponse bean) {

                            // Only an accepted code goes on to the bind; any other code re-enables
                            // confirm and shows the server's message.
                            if (getResources().getString(R.string.success_code).equals(code)) {
                                bindThirdAccount();
                            } else {
                                regester_tv.setClickable(true);
                                MyToast.makeMyText(x.app(), msg);
                            }
                        }


                        @Override
                        public void onCancelled(String ex) {

                        }

                        @Override
                        public void onError(Throwable ex) {
                            // A failed request re-enables confirm so the user can retry.
                            regester_tv.setClickable(true);
                            MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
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

        } else {
            regester_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_verification_warn));
        }
    }

    /**
     * Last step, reached only from a successful code check. It sends the stored number as a query
     * parameter and, when position info is stored, the province as the name body field. On success
     * it copies the number into loginBean, saves it and shows the success dialog.
     */
    private void bindThirdAccount(){
        // With no stored login data there is nothing to update, so no request is sent.
        if(loginBean==null){
           return;
        }
        RequestParams params = NetParamtProvider.getRequestParams("http://www.examapp.example/exam/api/user/mobilemodify");
        params.addQueryStringParameter("mobile",mAccountStr);
        // The name field is left out when LoginHelperUtil has no position info.
        if (LoginHelperUtil.getPosinfo()!=null){
            params.addBodyParameter("name", LoginHelperUtil.getPosinfo().getProvince());
        }
        MyHttpManagerMiddle.postHttp(params, "绑定第三方账号接口："
                , new MyHttpManagerMiddle.ResultProgressCallback<String>() {
                    @Override
                    public Type getType() {
                        return new TypeToken<ResponseMessage<String>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(String code, String msg, String bean) {
                        dismissWaitDialog();
                        if (getResources().getString(R.string.success_code).equals(code)) {
                            // The local copy changes only after the server confirms the bind, so
                            // the stored mobile matches what the server accepted.
                            loginBean.setMobile(mAccountStr);
                            LoginHelperUtil.saveLoginData(loginBean);
                            outWarnDailog(1);
                        }else {
                            // A refused bind re-enables confirm and shows the server's message.
                            regester_tv.setClickable(true);
                            MyToast.makeMyText(BindPhoneActivity.this, msg);
                        }
                    }

                    @Override
                    public void onCancelled(String ex) {
                    }

                    @Override
                    public void onError(Throwable ex) {
                        dismissWaitDialog();
                        regester_tv.setClickable(true);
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
    /**
     * 展示对话框
     */
    private void outWarnDailog(int mode) {

        // Kept in the field because the listener below is created only once and must see the mode
        // of the latest call.
        mMode = mode;

        // The dialog is created on first use and then reused for both modes.
        if (mWarnDialog == null) {
            mWarnDialog = new TwoBtWarnDialog();
            mWarnDialog.setSureTxColor(R.color.colorPrimary);
            mWarnDialog.setOnClickBtListner(new TwoBtWarnDialog.OnClickBtListner() {
                @Override
                public void OnSure() {
                    // In mode 2 the sure button means "continue binding", so the activity stays
                    // open; in mode 1 it closes the screen after a successful bind.
                    if (mMode == 1) {
                        finish();
                    }
                }

                @Override
                public void OnCancle() {
                    // Cancel always finishes, which in mode 2 means leaving without binding.
                    finish();
                }
            });

        }

        // Mode 2 sets all three texts; mode 1 sets only the content and sure text, so its cancel
        // text is whatever an earlier call left.
        if (mode == 2) {
            mWarnDialog.setWarn_content("若不绑定手机号，某些功能将不能使用，是否继续绑定手机号");
            mWarnDialog.setCancleTxt("取消绑定");
            mWarnDialog.setSureTxt("继续绑定 ");
        } else if (mode == 1) {
            mWarnDialog.setWarn_content("现在您也可以使用手机号登陆了，默认密码：123456");
            mWarnDialog.setSureTxt("确定 ");
        }

        mWarnDialog.setMode(mode);

        // If the dialog is already attached, for example when back is pressed twice, it is removed
        // and shown again under the same tag so the new texts and mode take effect.
        if (!mWarnDialog.isAdded()) {
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        } else {
            getSupportFragmentManager().beginTransaction().remove(mWarnDialog).commit();
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        }

    }

    /**
     * 验证码倒计时
     */
    class MyCoutTimer extends CountDownTimer {

        public MyCoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 4999 ms remaining the button shows 等待4秒.
            register_verification_code_tv.setText("等待" + millisUntilFinished / 1000L + "秒");
        }

        @Override
        public void onFinish() {
            // Undoes what the successful request set: theme color, clickable again, and the normal
            // get-code text.
            register_verification_code_tv.setTextColor(getResources().getColor(R.color.theme_color));
            register_verification_code_tv.setClickable(true);
            register_verification_code_tv.setText(getResources().getString(R.string.uilib_register_getcode));

        }
    }
}
