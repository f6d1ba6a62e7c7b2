/*
 * Keeps the signed-in user's identity for the app and drives sign-in, sign-out and silent
 * re-login. A LoginBean is serialized to JSON under the cache key "login". The static userId,
 * token and posinfo fields are copies that the getters fill lazily from that cache, and loginOut
 * must clear them along with the cache entry. Password login posts the given parameters, merges
 * the returned id and token into any cached bean, saves it, posts a LOGIN_SUCCESS event and then
 * finishes or replaces the current activity. WeChat or QQ login only starts the SDK flow, and QQ
 * results reach the shared QQResultListener through onQQActivityResult. loginAgain replays the
 * cached credentials and then resends a failed request with fresh headers.
 */
package com.ixrorel.middleware.utils.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.appframe.cache.ACache;
import com.ixrorel.appframe.utils.JsonUtil;
import com.ixrorel.middleware.R;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.listeners.QQResultListener;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginHelperUtil {
    /**
     * Operation types carried by BaseEvent on the default EventBus, so subscribers can tell a
     * login from a logout.
     */
    public static final int LOGIN_SUCCESS=1;//登录成功
    public static final int LOGINOUT_SUCCESS=2;//退出成功
    /**
     * Platform names compared by loginPlatform; loginOut matches "qq" case-insensitively against
     * the stored bind type, which QQResultListener saves as "QQ".
     */
    public static String WEIXIN="weixin";
    public static String QQ="qq";

    /**
     * In-memory copies of the cached bean's fields, where null means "not read yet" and makes the
     * getters fall back to the cache. Only getPosinfo and loginOut ever assign posinfo, so it
     * keeps the first value read until logout.
     */
    private static String userId;
    private static String token;
    private static Posinfo posinfo;
    //保存用户登录信息，用户在程序任何地方退出登录（本地）状态后，请同步将userId设置为null,因为会自动从缓存中去取
    public static void saveLoginData(LoginBean loginBean) {
        // Only the id and token copies are refreshed here, so a posinfo that was already read is
        // not replaced by the one in the new bean.
        userId=loginBean.getUserid();
        token=loginBean.getToken();
        String json = JsonUtil.serialize(loginBean);
        // Overwrites the whole cached record under the same key that getLoginData and
        // deleteLoginData use.
        ACache.get(x.app()).put("login", json);
    }

    public static LoginBean getLoginData() {
        // Callers treat the result as null when nothing has been cached yet.
        String json = ACache.get(x.app()).getAsString("login");
        return JsonUtil.deserialize(json, LoginBean.class);
    }

    //注销用户缓存的数据
    public static void deleteLoginData() {
        // Removes only the cache entry; the static copies keep their values unless the caller
        // clears them, as loginOut does.
        ACache.get(x.app()).remove("login");
    }

    public static String getUserId() {
        // A null result is not remembered, so every call reads and parses the cache again until a
        // user is saved.
        if(userId==null){
            LoginBean loginBean = getLoginData();
            userId=loginBean!=null? loginBean.getUserid():null;
        }
        return userId;
    }

    public static String getToken() {
        // Same lazy fallback as getUserId; isLogined depends on this value.
        if(token==null){
            LoginBean loginBean = getLoginData();
            token=loginBean!=null? loginBean.getToken():null;
        }
        return token;
    }

    public static Posinfo getPosinfo() {
        if(posinfo==null){
            LoginBean loginBean = getLoginData();
            posinfo=loginBean!=null? loginBean.getPosinfo():null;
        }
        return posinfo;
    }

    /**
     * 第三方登录
     * @param context
     * @param platname
     */
    public static void loginPlatform(Context context,String platname) {
        // Created on every call, though only the WeChat branch uses it.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context,ConstantsMiddle.WX_APPID);

        if(WEIXIN.equals(platname)){
            wxApi.registerApp(ConstantsMiddle.WX_APPID);
            // The authorization request is sent only when the WeChat app is installed; otherwise a
            // toast asks the user to install it.
            if(wxApi != null && wxApi.isWXAppInstalled()){
                SecureRandom random = new SecureRandom();
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // State is a random float followed by a fixed suffix; for example, 0.5 gives
                // "0.5myapp".
                req.state = random.nextFloat() + "myapp";
                // Returns once the request is handed to the SDK; this method does nothing with the
                // outcome.
                wxApi.sendReq(req);
            }else{
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        }else if(QQ.equals(platname)){
            Tencent mTencent = Tencent.createInstance(ConstantsMiddle.QQ_APPID, x.app());
            // The listener is created once and then reused for the life of the process, so later
            // QQ logins keep the context and Tencent instance from the first call.
            if(mQQResultListener==null){
                mQQResultListener = new QQResultListener(context,mTencent);
            }
            // The cast requires the caller to pass an Activity as the context for QQ login.
            mTencent.login((Activity) context, "get_user_info", mQQResultListener);
        }
    }

    /**
     * Shared with onQQActivityResult; it stays null until loginPlatform has started a QQ login.
     */
    private static QQResultListener mQQResultListener;
    /**
     * Must be called from the hosting activity's onActivityResult so the Tencent SDK can hand the
     * QQ login result to mQQResultListener.
     */
    public static void onQQActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQResultListener);
        // For this one pair of request and result codes, the data is also passed to
        // handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, mQQResultListener);
            }
        }
    }

    /**
     * 用户名密码登录
     */
    public static void login(final String account, String platname, RequestParams requestParams, Activity current, Class<?> next) {
        //umeng统计
        if (TextUtils.isEmpty(platname)) {
            // Plain login records only the account; third-party login also records the platform.
            MobclickAgent.onProfileSignIn(account);//用户名登录
        } else {
            MobclickAgent.onProfileSignIn(platname, account);//第三方登录
        }
        // The sign-in is recorded before the request, so analytics count it even if the server
        // rejects it.
        login(requestParams,current,next);
    }
    /**
     * 用户名密码登录
     */
    public static void login(final RequestParams params, final Activity current, final Class<?> next) {
        // Success is decided by comparing the server's code with the success_code resource, not by
        // the transport succeeding.
        MyHttpManagerMiddle.postHttp(params, "用户登录接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String code, String msg, LoginBean bean) {
                if(x.app().getResources().getString(R.string.success_code).equals(code)){//成功
                    // Copies the submitted "password" body parameter into md5password so
                    // loginAgain can resend it later; if the parameter appears more than once, the
                    // last one wins.
                    List<KeyValue> pwdParams = params.getBodyParams();
                    if(pwdParams!=null){
                        for (int i=0;i<pwdParams.size();i++) {
                            if("password".equals(pwdParams.get(i).key)){
                                bean.setMd5password(pwdParams.get(i).getValueStr());
                            }
                        }
                    }
                    LoginBean oldLoginBean = getLoginData();
                    // On a first login the server's bean is stored as is. Otherwise only userid,
                    // token and md5password are overwritten, and cached fields such as the bind
                    // type are kept.
                    if(oldLoginBean ==null){//第一次登陆
                        oldLoginBean =bean;
                    }else{
                        oldLoginBean.setUserid(bean.getUserid());
                        oldLoginBean.setToken(bean.getToken());
                        oldLoginBean.setMd5password(bean.getMd5password());
                    }
                    // Saved before the event is posted, so subscribers that call getUserId or
                    // getToken see the new values.
                    saveLoginData(oldLoginBean);
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setOpertype(LOGIN_SUCCESS);
                    EventBus.getDefault().post(baseEvent);
                    // With a next class, it starts that class with CLEAR_TOP and finishes current.
                    // With only current, it finishes it. With neither, no navigation happens.
                    if(current!=null&&next!=null){
                        Intent intent=new Intent(current, next);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        current.startActivity(intent);
                        current.finish();
                    }else if(current!=null){
                        current.finish();
                    }
                }else{
                    // On a rejected login the server's message is shown and nothing is saved.
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable ex) {
                Context applicationContext = x.app().getApplicationContext();
                // Network or parsing failures only show the generic failure string; there is no
                // retry.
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
                // Supplies the full generic type ResponseMessage<LoginBean>, which type erasure
                // would otherwise lose, for parsing the reply.
                return new TypeToken<ResponseMessage<LoginBean>>() {
                }.getType();
            }
        });
    }

    public static boolean isLogined() {
        String token = getToken();
        // Logged in means only that a non-empty token exists, either in memory or in the cache;
        // the user id is not checked.
        return TextUtils.isEmpty(token) ? false : true;
    }

    public static void loginOut(Context context) {
        //删除QQ登录信息
        if(getLoginData()!=null&&"qq".equalsIgnoreCase(getLoginData().getBind_account_type())){
            Tencent mTencent = Tencent.createInstance(ConstantsMiddle.QQ_APPID,x.app());
            mTencent.logout(context);
        }

        MobclickAgent.onProfileSignOff();//umeng注销统计

        // The logout request is only queued here. Local state is cleared right away without
        // waiting for the reply, so the user is signed out locally even if the server call fails.
        loginOutToServer();
        deleteLoginData();
        // These must be cleared, because the getters read the cache only when the fields are null
        // and would otherwise return the old user.
        userId=null;
        token=null;
        posinfo=null;

        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setOpertype(LOGINOUT_SUCCESS);
        // Posted after all local state is gone, so subscribers already see a logged-out state.
        EventBus.getDefault().post(baseEvent);
    }
    private static void loginOutToServer(){
        RequestParams params =NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/logout");
        MyHttpManagerMiddle.postHttp(params, "注销服务器上登录状态接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String code, String msg, String bean) {
                // Success needs no action; a rejection shows the server's message, and a transport
                // error is ignored.
                if(x.app().getResources().getString(R.string.success_code).equals(code)){//成功
                }else{
                    Toast.makeText(x.app().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<String>>() {
                }.getType();
            }
        });
    }

    //用缓存的账号信息再次登录，成功后重发原请求
    public static<T> void loginAgain(final RequestParams requestParams, final String tag, final MyHttpManagerMiddle.ResultProgressCallback<T> callback) {
        // When nothing is cached, this does nothing at all and the caller's callback is never
        // invoked.
        LoginBean loginBean = getLoginData();
        if(loginBean !=null){
            // A non-null bind type means a QQ or WeChat account, so it logs in again with the
            // stored openid and profile. Otherwise it uses the stored mobile number and
            // md5password.
            if(loginBean.getBind_account_type()!=null){//登陆方式为QQ或者微信
                RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/thirdlogin");
                params.addBodyParameter("bindtype", loginBean.getBind_account_type());
                params.addBodyParameter("bindopenid", loginBean.getOpenid());
                params.addBodyParameter("nick", loginBean.getNick());
                params.addBodyParameter("gender", loginBean.getGender());
                params.addBodyParameter("photo", loginBean.getPhoto());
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
                            // Re-reads the cache instead of reusing the outer bean, and updates
                            // only the id and token.
                            LoginBean loginBean = LoginHelperUtil.getLoginData();
                            loginBean.setUserid(bean.getUserid());
                            loginBean.setToken(bean.getToken());
                            LoginHelperUtil.saveLoginData(loginBean);
                            //再次请求
                            requestParams.setHeader("v-userid", bean.getUserid());
                            requestParams.setHeader("v-token", bean.getToken());
                            MyHttpManagerMiddle.postHttp(requestParams, tag, callback);
                        }else{
                            Toast.makeText(x.app().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // A rejected re-login reaches the caller as the session_outtime code
                            // with a null bean, so the caller can treat it as an expired session.
                            callback.onSuccess(x.app().getResources().getString(R.string.session_outtime), msg, null);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        Context applicationContext = x.app().getApplicationContext();
                        Toast.makeText(applicationContext, x.app().getResources().getString(R.string.failture_server), Toast.LENGTH_SHORT).show();
                        // Transport errors are passed through to the caller after the toast.
                        callback.onError(ex);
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
            }else{
                RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/user/login");
                // The account sent is the cached mobile number, whatever account name was typed at
                // the original login.
                params.addBodyParameter("account",loginBean.getMobile());
                params.addBodyParameter("password",loginBean.getMd5password());
                MyHttpManagerMiddle.postHttp(params, "用户登录接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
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
                            loginBean.setUserid(bean.getUserid());
                            loginBean.setToken(bean.getToken());
                            LoginHelperUtil.saveLoginData(loginBean);
                            //再次请求
                            requestParams.setHeader("v-userid", bean.getUserid());
                            requestParams.setHeader("v-token", bean.getToken());
                            MyHttpManagerMiddle.postHttp(requestParams, tag, callback);
                        }else{
                            Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                            // Same expired-session signal as the third-party branch.
                            callback.onSuccess(x.app().getResources().getString(R.string.session_outtime), msg, null);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        Context applicationContext = x.app().getApplicationContext();
                        Toast.makeText(applicationContext, x.app().getResources().getString(R.string.failture_server), Toast.LENGTH_SHORT).show();
                        callback.onError(ex);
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
    }
}
