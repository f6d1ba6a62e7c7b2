/*
 * Receives the WeChat SDK callback after an auth request and turns the granted code into an app
 * login. The code goes through a chain of three requests, each started from the previous one's
 * success callback: the app server exchanges the code for an access token and openid, WeChat's
 * userinfo endpoint returns the profile, and the app's thirdlogin endpoint returns the user id and
 * token. The login result is merged into the saved login data, reported to analytics and broadcast
 * on EventBus. The activity finishes after every response, whatever its result.
 */
package com.rallebex.threeanswer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.net.HttpManagerMiddle;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWeixinAPI;//微信api接口
    private String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true flag turns on signature checking. handleIntent parses the SDK intent and calls
        // onReq or onResp on this activity.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, ConstantsMiddle.WX_APPID, true);
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when an existing instance is
        // reused, and the new intent is dispatched to the same handler.
        setIntent(intent);
        mWeixinAPI.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG,"微信已经发送请求");
        // No request types are handled; requests are only logged.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every branch except ERR_OK only logs. The finish after the switch runs for every result,
        // so the activity never stays on screen.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i(TAG,"用户拒绝授权");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG,"用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Log.i(TAG,"设备不支持");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG,"用户同意授权");
                try {
                    // The cast assumes an auth response. Any other response type throws
                    // ClassCastException, which is caught, the activity finishes and no login
                    // starts.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    if (authResp != null) {
                        String wechatCode = authResp.code;
                        // The one-time code starts the chain getAccessToken, then getWxUserInfo,
                        // then thirdLogin.
                        getAccessToken(wechatCode);
                        Log.i(TAG,"微信请求码已获取");
                    }
                } catch (Exception e) {
                    finish();
                }
                break;
            default:
                Log.i(TAG,"未知情况");
                break;
        }
        finish();
    }

    /**
     * 获取accesstoken接口
     */
    private void getAccessToken(String wechatCode) {
        final RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/wxuser/accesstoken");
        requestParams.addBodyParameter("code", wechatCode);
        MyHttpManagerMiddle.getHttp(requestParams, "获取微信accesstoken接口：", new MyHttpManagerMiddle.ResultProgressCallback<WxBean>() {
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
            public void onSuccess(String code, String msg, WxBean listbean) {
                // The chain continues only on the success code with a non-null bean. A null bean
                // stops it silently, and any other code toasts the server's msg.
                if(getResources().getString(R.string.success_code).equals(code)){
                    if(listbean!=null){
                        getWxUserInfo(listbean);
                    }
                }else{
                    MyToast.makeMyText(WXEntryActivity.this, msg);
                }
            }

            // Transport errors are ignored here, so the login simply ends without feedback.
            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<WxBean>>() {}.getType();
            }
        });
    }

    /**
     * 获取微信的用户信息
     * @param wxbean
     */
    private void getWxUserInfo(WxBean wxbean){
        final RequestParams requestParams = NetParamtProvider.getRequestParams("https://api.weixin.qq.com/sns/userinfo");
        // The access token and openid come from the app server's response, not from the SDK.
        requestParams.addBodyParameter("access_token", wxbean.getAccess_token());
        requestParams.addBodyParameter("openid",wxbean.getOpenid());

        // This call uses HttpManagerMiddle, whose onSuccess gets only the bean. The body is parsed
        // directly as WxUserInfoBean, without the ResponseMessage wrapper used by the app server
        // calls.
        HttpManagerMiddle.getHttp(requestParams, "获取微信用户信息接口：", new HttpManagerMiddle.ResultProgressCallback<WxUserInfoBean>() {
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
            public void onSuccess(WxUserInfoBean listbean) {
                final String nickName = listbean.getNickname();//微信名
                /*
                * 性别（1代表男，2代表女）上传性别（m代表男，w代表女）
                * */
                final String gender = listbean.getSex() + "";
                final String photo = listbean.getHeadimgurl();//头像图片地址
                RequestParams requestParams1 = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/thirdlogin");
                requestParams1.addBodyParameter("bindtype", "Wechat");
                // The unionid, not the openid, is used as bindopenid, and it is also what
                // thirdLogin receives in its openid parameter.
                requestParams1.addBodyParameter("bindopenid", listbean.getUnionid());
                requestParams1.addBodyParameter("nick", nickName);
                // The value "2" maps to "w" and "1" maps to "m". Any other value, e.g. "0", sends
                // no gender parameter at all.
                if ("2".equals(gender)) {
                    requestParams1.addBodyParameter("gender", "w");
                } else if ("1".equals(gender)) {
                    requestParams1.addBodyParameter("gender", "m");
                }

                requestParams1.addBodyParameter("photo", photo);
                thirdLogin(requestParams1, nickName, photo, listbean.getUnionid());
            }

            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<WxUserInfoBean>() {}.getType();
            }
        });
    }

    /**
     * 第三方登录接口：/user/thirdlogin
     * 请求参数：
     * bindtype			登录类型
     * bindopenid 			第三方的唯一id
     * nick					用户昵称
     * gender				性别 		m  	w
     * photo			头像图片地址
     **/
    private void thirdLogin(RequestParams requestParams, final String nickname, final String photo, final String openid) {
        // This step is sent with postHttp, unlike the earlier steps in the chain, which use
        // getHttp.
        MyHttpManagerMiddle.postHttp(requestParams, "第三方用户登录接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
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
            public void onSuccess(String code,String msg, LoginBean listbean) {

                if (x.app().getResources().getString(R.string.success_code).equals(code)) {
                    // The result is merged into the saved login. If nothing is saved yet, the
                    // server's bean itself is used; otherwise the existing record keeps its other
                    // fields and only the six set below are replaced.
                    LoginBean loginBean = LoginHelperUtil.getLoginData();
//                    原本是空的
                    if (loginBean == null) {
                        loginBean = listbean;
                    }
                    loginBean.setUserid(listbean.getUserid());
                    loginBean.setToken(listbean.getToken());
                    loginBean.setNick(nickname);
                    loginBean.setPhoto(photo);
                    loginBean.setBind_account_type("Wechat");
                    loginBean.setOpenid(openid);
                    LoginHelperUtil.saveLoginData(loginBean);
                    // The sign-in is reported to Umeng analytics under the provider "wx" with the
                    // nickname.
                    MobclickAgent.onProfileSignIn("wx", nickname);
                    BaseEvent baseEvent = new BaseEvent();
                    // Operation type 1 is posted on the default EventBus so subscribers can react
                    // to the completed login.
                    baseEvent.setOpertype(1);
                    EventBus.getDefault().post(baseEvent);
                } else {
                    // Toasts here use the application context, which does not depend on this
                    // activity still being alive.
                    Toast.makeText(x.app().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(x.app().getApplicationContext(), x.app().getResources().getString(R.string.failture_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<LoginBean>>() {}.getType();
            }
        });
    }
}
