/*
 * Login screen. The login button reacts only while the account field holds something CheckoutUtil
 * accepts as a mobile number. A tap validates the account and password and posts them to a login
 * endpoint with the password hashed. Intents supplied by the caller open the register and
 * forgotten-password screens, and two buttons start third-party platform login through
 * LoginHelperUtil.
 */
package com.ixrorel.uilib.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallebex.uilib.R;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyImageView.CircleImageView;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.widget.ClearEditText.ClearEditTextView;

import java.util.Map;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class UILib_LoginFragment_v1 extends BaseMiddleSupportFragment implements View.OnClickListener {
    private CircleImageView logo_icon;
    private ClearEditTextView login_edit_name;
    private ClearEditTextView login_edit_pass;
    private TextView login_tv;
    private TextView qq;
    private TextView weixin;
    private TextView regester_tv;
    private TextView forget_password_tv;
    private Intent mIntentRegister;
    private Intent mIntentFind;
    private Map<String, Integer> mResids;
    /**
     * Prefixed to the raw password before MD5 hashing, so the request carries the hash of key
     * followed by the password.
     */
    private String key = "YOUR_PASSWORD_SALT";
    /**
     * Starts at -1, which makes onGetLayoutView use the default login layout.
     */
    private int mLayoutId = -1;

    @Override
    protected void init() {

    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        if (mLayoutId == -1) {
            mLayoutId = R.layout.uilib_login_v1_fragment;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        return view;
    }

    @Override
    protected void findViews(View view) {
        logo_icon = view.findViewById(R.id.logo_icon);
        login_edit_name = view.findViewById(R.id.login_edit_name);
        login_edit_pass = view.findViewById(R.id.login_edit_pass);
        login_tv = view.findViewById(R.id.login_tv);
        qq = view.findViewById(R.id.qq);
        weixin = view.findViewById(R.id.weixin);
        regester_tv = view.findViewById(R.id.regester_tv);
        forget_password_tv = view.findViewById(R.id.forget_password_tv);
    }

    @Override
    protected void setListeners() {
        regester_tv.setOnClickListener(this);
        forget_password_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling it must come after that call;
        // the button stays off until the name listener sees a valid mobile number.
        login_tv.setClickable(false);
        qq.setOnClickListener(this);
        weixin.setOnClickListener(this);
        login_edit_name.setChangeListener(new ClearEditTextView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                // Each edit re-checks the whole name and swaps the background and the clickable
                // state together, so the button's look always matches whether it reacts.
                String loginName = s.toString();
                if (CheckoutUtil.checkIsMobile(loginName)) {
                    login_tv.setBackgroundResource(R.drawable.uilib_login_bt_bg);
                    login_tv.setClickable(true);
                } else {
                    login_tv.setBackgroundResource(R.drawable.uilib_login_unclick_bt_bg);
                    login_tv.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    /**
     * Either intent may be null; the matching link then does nothing when tapped.
     */
    public void setIntent(Intent intentRegister, Intent intentFind) {
        mIntentRegister = intentRegister;
        mIntentFind = intentFind;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.regester_tv) {
            if (mIntentRegister != null) {
                startActivity(mIntentRegister);
            }
        } else if (view.getId() == R.id.forget_password_tv) {
            if (mIntentFind != null) {
                startActivity(mIntentFind);
            }
        } else if (view.getId() == R.id.login_tv) {
            String loginName = login_edit_name.getText().toString();
            String loginPass = login_edit_pass.getText().toString();
            // The account is checked before the password, so only the first failing rule's warning
            // shows; this check is separate from the mobile check that only gates clickability.
            if (!CheckoutUtil.checkLoginName(loginName)) {
                MyToast.makeMyText(getActivity(), getResources().getString(R.string.uilib_login_loginname_warn));
            } else if (!CheckoutUtil.checkPassWord(loginPass)) {
                MyToast.makeMyText(getActivity(), getResources().getString(R.string.uilib_login_passwd_warn));
            } else {
                /**
                 * 登录
                 */
                RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api/user/login");
                // The account is sent as typed and the password only as the MD5 of key plus
                // password; handling of the response is left to LoginHelperUtil.login.
                params.addBodyParameter("account", loginName);
                params.addBodyParameter("password", MD5.md5(key + loginPass));
                LoginHelperUtil.login(params, getActivity(), null);
            }
        } else if (view.getId() == R.id.qq) {
            // The QQ and WEIXIN constants pick which platform LoginHelperUtil signs in with.
            LoginHelperUtil.loginPlatform(getActivity(), LoginHelperUtil.QQ);
        } else if (view.getId() == R.id.weixin) {
            LoginHelperUtil.loginPlatform(getActivity(), LoginHelperUtil.WEIXIN);
        }
    }
}
