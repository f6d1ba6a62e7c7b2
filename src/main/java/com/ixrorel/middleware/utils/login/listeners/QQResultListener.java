/*
 * Receives the QQ SDK login result and turns it into a sign-in on the app's server. onComplete
 * takes the openid, access token and expiry from a reply whose ret is 0, stores them in the
 * Tencent instance and asks for the user's profile. userInfoListener either starts
 * reauthorization, which leads back into getUserInfo, or builds a third-party login request from
 * the nickname, gender and photo. thirdLogin posts that request and, on success, merges the result
 * into the cached LoginBean through LoginHelperUtil and posts LOGIN_SUCCESS.
 */
package com.ixrorel.middleware.utils.login.listeners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.R;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QQResultListener implements IUiListener {
    private Context mContext;
    private Tencent mTencent;
    /**
     * Set by the login or reauthorization reply and read later when the server request is built;
     * null until the first reply with ret 0.
     */
    private String openid;
    public QQResultListener(Context context,Tencent mTencent){
        mContext=context;
        this.mTencent=mTencent;
    }
    @Override
    public void onComplete(Object o) {
        Log.i("","qq回调成功"+o);
        // A reply that is not a JSONObject or lacks a key is caught and dropped, and the flow ends
        // there.
        try {
            JSONObject jo = (JSONObject)o;
            int ret = jo.getInt("ret");
            if(ret == 0) {
                openid = jo.getString("openid");
                String access_token = jo.getString("access_token");
                String expires_in = jo.getString("expires_in");
                mTencent.setOpenId(openid);
                // The openid and token must be set before getUserInfo, because UserInfo is built
                // from getQQToken().
                mTencent.setAccessToken(access_token, expires_in);
                getUserInfo();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Failures are only logged; the user gets no message.
        Log.i("","qq回调失败"+uiError.errorMessage);
    }

    @Override
    public void onCancel() {

    }

    /**************
     * 这两个函数是用来获取用户信息的请勿修改
     *********************/
    public void getUserInfo(){
        // The profile arrives asynchronously in userInfoListener.
        UserInfo mUserInfo = new UserInfo(x.app(), mTencent.getQQToken());
        mUserInfo.getUserInfo(userInfoListener);
    }
    IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if(response != null){
                try {
                    System.out.println("json=" + response);
                    JSONObject jo = (JSONObject)response;
                    int ret = jo.getInt("ret");
                    // The reauthorization is posted to the UI thread of mContext, which must be an
                    // Activity for both casts to succeed.
                    if (ret == 100030) {// 重新授权
                        Runnable r = new Runnable() {
                            public void run() {
                                mTencent.reAuth((Activity) mContext, "all", new IUiListener(){
                                    @Override
                                    public void onComplete(Object o) {
                                        System.out.println("增量授权完毕json="+o);
                                        try {
                                            JSONObject jo = (JSONObject)o;
                                            int ret = jo.getInt("ret");
                                            // Same handling as the first login reply, and it
                                            // restarts the profile fetch. This repeats until the
                                            // profile reply carries a ret other than 100030.
                                            if(ret == 0) {
                                                openid = jo.getString("openid");
                                                String access_token = jo.getString("access_token");
                                                String expires_in = jo.getString("expires_in");
                                                mTencent.setOpenId(openid);
                                                mTencent.setAccessToken(access_token, expires_in);
                                                getUserInfo();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onError(UiError uiError) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        };
                        ((Activity) mContext).runOnUiThread(r);

                    }else if(ret == 0) {
                        String nickName = jo.getString("nickname");
                        String gender = jo.getString("gender");
                        String photo = jo.getString("figureurl_qq_2");
                        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/thirdlogin");
                        params.addBodyParameter("bindtype", "QQ");
                        params.addBodyParameter("bindopenid", openid);
                        params.addBodyParameter("nick", nickName);
                        // Gender is mapped to "w" or "m"; any other value sends no gender
                        // parameter.
                        if("女".equals(gender)){
                            params.addBodyParameter("gender", "w");

                        }else if("男".equals(gender)){
                            params.addBodyParameter("gender", "m");
                        }
                        params.addBodyParameter("photo", photo);
                        // Nickname, photo and openid are passed separately so they can be stored
                        // locally once the server accepts the login.
                        thirdLogin(params,nickName,photo,openid);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
        }
        @Override
        public void onCancel() {
        }
    };

    private void thirdLogin(RequestParams params,final String nickname,final String photo,final String openid){
        MyHttpManagerMiddle.postHttp(params, "第三方用户登录接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String code, String msg, LoginBean bean) {
                if(x.app().getResources().getString(R.string.success_code).equals(code)){//成功
                    LoginBean loginBean = LoginHelperUtil.getLoginData();
                    // Whether or not a bean was cached, the identity fields are overwritten. The
                    // bind type is stored as "QQ", which is what makes loginAgain choose
                    // third-party re-login.
                    if(loginBean ==null){//第一次登陆
                        loginBean =bean;
                    }
                    loginBean.setUserid(bean.getUserid());
                    loginBean.setToken(bean.getToken());
                    loginBean.setNick(nickname);
                    loginBean.setPhoto(photo);
                    loginBean.setBind_account_type("QQ");
                    loginBean.setOpenid(openid);
                    LoginHelperUtil.saveLoginData(loginBean);
                    // Analytics record the sign-in only after the server has accepted it.
                    MobclickAgent.onProfileSignIn("qq",nickname);
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setOpertype(LoginHelperUtil.LOGIN_SUCCESS);
                    // No activity is finished here, so subscribers to this event must handle
                    // navigation.
                    EventBus.getDefault().post(baseEvent);
                }else{
                    Toast.makeText(x.app().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable ex) {
                Context applicationContext = x.app().getApplicationContext();
                // Failures only show the generic failure toast.
                Toast.makeText(applicationContext, x.app().getResources().getString(R.string.failture_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<LoginBean>>() {
                }.getType();
            }
        });
    }
}
