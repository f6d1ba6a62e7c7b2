/*
 * Runs a password-reset screen: the user enters an account, asks for a verification code, then
 * types the code and a new password twice and submits. Each button disables itself when tapped and
 * is enabled again only by a failed check or a response, so no second request goes out while one
 * is pending. A successful code request starts MyCoutTimer, which counts down on the code button
 * and enables it again at the end; clearMemory cancels that timer. The account used for the code
 * request is kept in mAccountStr and reused for the reset. A successful reset may start the intent
 * given to setIntent and then finishes the host activity.
 */
package com.ixrorel.uilib.ui.findpasswd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.uilib.R;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.SoftInputUtil;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.netbean.common.VeriCodeResponse;
import com.ixrorel.uilib.widget.ClearEditText.ClearEditTextView;

import java.lang.reflect.Type;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UILib_FindPassWdFragment_v1 extends BaseMiddleSupportFragment implements View.OnClickListener {
    private ClearEditTextView findpass_edit_name;//手机号或邮箱

    private TextView findpass_verification_code_tv;//获取验证码
    private MyCoutTimer mTimerCode;//计时器

    private ClearEditTextView findpass_edit_code;//验证码

    private ClearEditTextView findpass_edit_pass_again;//确认密码
    private ClearEditTextView findpass_edit_pass;//新密码
    private TextView findpass_done_tv;//完成
    private String mAccountStr;//账号信息
    private String mVericodeStr;//验证码信息

    private Intent mIntentback;//完成后跳转意图
    /**
     * Put in front of the password before hashing, so the request carries the MD5 of this value
     * followed by the password, not the password itself.
     */
    private String key = "YOUR_PASSWORD_SALT";

    /**
     * -1 means no layout has been chosen. setLayoutId must be called before the view is created,
     * and a custom layout needs the same view ids that findViews looks up.
     */
    private int mLayoutId = -1;
    @Override
    protected void init() {

    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        if(mLayoutId == -1){
            mLayoutId = R.layout.ulib_findpassword_v1_fragment;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        return view;
    }

    @Override
    protected void findViews(View mRootView) {
        //账号
        findpass_edit_name = (ClearEditTextView) mRootView.findViewById(R.id.findpass_edit_name);
        //验证码
        findpass_edit_code = (ClearEditTextView) mRootView.findViewById(R.id.findpass_edit_code);
        //获取验证码
        findpass_verification_code_tv = (TextView) mRootView.findViewById(R.id.findpass_verification_code_tv);
        //新密码
        findpass_edit_pass = (ClearEditTextView) mRootView.findViewById(R.id.findpass_edit_pass);
        //确认密码
        findpass_edit_pass_again = (ClearEditTextView) mRootView.findViewById(R.id.findpass_edit_pass_again);
        //完成
        findpass_done_tv = (TextView) mRootView.findViewById(R.id.findpass_done_tv);
    }

    @Override
    protected void findExtras(Bundle arguments) {

    }

    @Override
    protected void setListeners() {
        findpass_verification_code_tv.setOnClickListener(this);
        findpass_done_tv.setOnClickListener(this);

    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void clearMemory() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // to the code button.
        if(mTimerCode!=null) {
            mTimerCode.cancel();
        }
    }

    public void setLayoutId(int layoutid){
        this.mLayoutId = layoutid;
    }


    @Override
    public void onClick(View v) {
        // The tapped button is disabled before its request to block repeat taps; every failing
        // path below makes it clickable again.
        if (v.getId() == R.id.findpass_verification_code_tv) {
            findpass_verification_code_tv.setClickable(false);
            getVeriCode();
        } else if(v.getId() == R.id.findpass_done_tv){
            findpass_done_tv.setClickable(false);
            changePass();
        }
    }


    /**
     * 获取验证码
     */
    private void getVeriCode() {
        mAccountStr = findpass_edit_name.getText().toString();
        // For an invalid account no request is sent and the button is enabled again at once.
        if (!CheckoutUtil.checkLoginName(mAccountStr)) {
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_mobileoremail_warn));
            findpass_verification_code_tv.setClickable(true);
        } else {
            RequestParams params = NetParamtProvider.getRequestParams("http://api.exam-server.example/exam/api/common/checksend");
            // The same field carries either a phone number or an email.
            params.addBodyParameter("mobile", mAccountStr);//手机号或邮箱
            MyHttpManagerMiddle.postHttp(params, "获取验证码接口：", new MyHttpManagerMiddle.ResultProgressCallback<VeriCodeResponse>() {
                @Override
                public Type getType() {
                    return new TypeToken<ResponseMessage<VeriCodeResponse>>() {
                    }.getType();
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(String resultCode, String message, VeriCodeResponse bean) {
                    // The callback can arrive after the fragment has left its activity, when
                    // getResources would throw, so it returns without touching the views.
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    // Success is decided by comparing the result code with a string resource, not
                    // by the transport status.
                    if (getResources().getString(R.string.success_code).equals(resultCode)) {
                        findpass_verification_code_tv.setTextColor(getResources().getColor(R.color.black_999999));
                        findpass_verification_code_tv.setClickable(false);
                        findpass_verification_code_tv.setText("等待" + bean.getInterval() + "秒");
                        // bean.getInterval() is in seconds; e.g. 60 gives a 60000 ms timer ticking
                        // once a second, and the button stays disabled until onFinish.
                        mTimerCode = new MyCoutTimer(bean.getInterval() * 1000, 1000);//倒计时
                        mTimerCode.start();
                    } else {
                        findpass_verification_code_tv.setClickable(true);
                        MyToast.makeMyText(x.app(), message);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    findpass_verification_code_tv.setClickable(true);
                    MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String cex) {
                }

                @Override
                public void onWaiting() {
                }
            });
        }
    }


    /**
     * 获取验证码计时器
     */
    class MyCoutTimer extends CountDownTimer {
        public MyCoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms left shows 59.
            findpass_verification_code_tv.setText("等待" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the theme colour and the original label and enables the button again for
            // another request.
            findpass_verification_code_tv.setTextColor(getResources().getColor(R.color.theme_color));
            findpass_verification_code_tv.setClickable(true);
            findpass_verification_code_tv.setText(getResources().getString(R.string.uilib_register_getcode));
        }
    }


    /**
     * 更改密码
     */
    private void changePass() {
        mVericodeStr = findpass_edit_code.getText().toString();//验证码
        String password = findpass_edit_pass.getText().toString();//密码
        // Checks run in order: code format, then password rules, then the matching confirmation.
        // The first failure enables the button again and shows its warning without sending
        // anything.
        if (!CheckoutUtil.checkVeriCode(mVericodeStr)) {
            findpass_done_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_verification_warn));
        } else if (!CheckoutUtil.checkPassWord(password)) {
            findpass_done_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_password_warn));
        } else if (!CheckoutUtil.checkPasswordSame(password, findpass_edit_pass_again.getText().toString())) {
            findpass_done_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_notsame_password_warn));
        } else {
            RequestParams params = NetParamtProvider.getRequestParams("http://api.exam-server.example/exam/api/user/forgetpwd");
            // mAccountStr is set by a code request and read again from the field only when empty,
            // so an account edited after asking for a code is not picked up here.
            if (TextUtils.isEmpty(mAccountStr)) {
                mAccountStr = findpass_edit_name.getText().toString();
            }
            params.addBodyParameter("account", mAccountStr);//账号
            params.addBodyParameter("vcode", mVericodeStr);//验证码
            params.addBodyParameter("password", MD5.md5(key + password));//密码
            MyHttpManagerMiddle.postHttp(params, "找回密码接口:", new MyHttpManagerMiddle.ResultProgressCallback<String>() {

                @Override
                public Type getType() {
                    return new TypeToken<ResponseMessage<String>>() {
                    }.getType();
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(String resultCode, String message, String bean) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    // On success the keyboard closes before the toast and any navigation; without
                    // an intent from setIntent the screen stays open and the button stays
                    // disabled.
                    if (getResources().getString(R.string.success_code).equals(resultCode)) {
                        SoftInputUtil.closeSoftInput(getActivity());
                        MyToast.makeMyText(getActivity(), getResources().getString(R.string.uilib_findpass_success));
                        if (mIntentback != null) {
                            startActivity(mIntentback);
                            getActivity().finish();
                        }
                    } else {
                        // A rejected reset, e.g. a wrong code, enables the button again and shows
                        // the server's message.
                        findpass_done_tv.setClickable(true);
                        MyToast.makeMyText(x.app(), message);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    findpass_done_tv.setClickable(true);
                    MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String cex) {
                }

                @Override
                public void onWaiting() {
                }
            });
        }
    }

    /**
     * Needed for navigation after a successful reset: the intent is started and then the host
     * activity finishes.
     */
    public void setIntent(Intent intentback){
        this.mIntentback = intentback;
    }

}
