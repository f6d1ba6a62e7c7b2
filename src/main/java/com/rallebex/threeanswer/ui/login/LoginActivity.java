/*
 * Hosts the shared login fragment and reacts to a login-completed event from the event bus. The
 * fragment is given intents for the register and find-password screens. When an event with
 * operation type 1 arrives, the push alias is registered, a user-info request is fired and the
 * activity finishes while that request is still running. A successful reply merges mobile, nick
 * and photo into the stored login data. Registration with EventBus in init is undone in
 * clearMemory, and QQ login results are forwarded from onActivityResult.
 */
package com.rallebex.threeanswer.ui.login;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempFragmentActivity;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.StatusBarUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.uilib.ui.login.UILib_LoginFragment_v1;
import com.rallebex.threeanswer.utils.jpush.JPushHelperUtil;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;

/**
 * 登陆、注册页面
 */
@ContentView(R.layout.uilib_getfragment_module)
public class LoginActivity extends TempFragmentActivity {

    @Override
    protected void init() {
        // Registers onUserEvent with the bus; this must be paired with the unregister in
        // clearMemory, or the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setLayoutView() {
        // Status bar styling applies only from KitKat on; the white color and light-mode calls run
        // only when the Flyme-specific call returns false.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT ) {
            if (StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), false)==false){
                StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
                StatusBarUtil.StatusBarLightMode(this,StatusBarUtil.StatusBarLightMode(this));
            }
        }
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        initFragment();
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {
        EventBus.getDefault().unregister(this);
    }

    private void initFragment() {
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        Intent findpassIntent = new Intent(this, FindPassWdActivity.class);
        UILib_LoginFragment_v1 login_fragment = new UILib_LoginFragment_v1();
        // The register and find-password intents are handed to the fragment, and this activity
        // never starts them itself.
        login_fragment.setIntent(registerIntent, findpassIntent);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container_frameLayout, login_fragment);
        ft.commit();
    }

    //QQ 方式登陆需重写该回调方法实现
    //其他方式不需要
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with request code 11101 go to the QQ handler; all other results are
        // ignored.
        if (requestCode == 11101) {
            LoginHelperUtil.onQQActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Priority 1 delivers the event to this subscriber before lower-priority subscribers on the
     * same posting thread, and MAIN runs it on the UI thread, where finish and the request can be
     * started.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onUserEvent(BaseEvent event) {
        if (event != null) {
            // Only operation type 1 is handled; null events and other types do nothing.
            switch (event.getOpertype()) {
                /**
                 *刷新用户基本信息
                 */
                case 1:
                    JPushHelperUtil.registerAliasJPush();
                    // The request is asynchronous and nothing here cancels it, so its callback may
                    // run after finish.
                    getUserInfo();
                    finish();
                    break;

            }
        }
    }
    /**
     * 获取用户基本信息
     */
    private void getUserInfo(){
        RequestParams params = NetParamtProvider.getRequestParams("http://www.examapp.example/exam/api/user/baseinfo");
        MyHttpManagerMiddle.getHttp(params, "获取用户基本信息接口："
                , new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
                    @Override
                    public Type getType() {
                        return new TypeToken<ResponseMessage<LoginBean>>() {}.getType();
                    }

                    @Override
                    public void onSuccess(String code, String msg, LoginBean listbean) {
                        // Both a success code and a non-null body are needed before the stored
                        // data is touched.
                        if (getResources().getString(R.string.success_code).equals(code)&&listbean!=null) {
                          //重新存储登录用户基本属性
                            LoginBean loginBean=LoginHelperUtil.getLoginData();
                            // Only mobile, nick and photo are copied from the reply; every other
                            // stored field keeps its saved value.
                            loginBean.setMobile(listbean.getMobile());
                            loginBean.setNick(listbean.getNick());
                            loginBean.setPhoto(listbean.getPhoto());
                            LoginHelperUtil.saveLoginData(loginBean);
                        }
                    }

                    @Override
                    public void onCancelled(String ex) {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        // On error only the wait dialog is dismissed; stored data is left as it
                        // was.
                        dismissWaitDialog();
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
