/*
 * Tests the login screen's WeChat and QQ buttons against the local exam API server. The WeChat
 * test clicks once with no WeChat package, then again after installWeChat, and checks the toast,
 * then the auth intent. The QQ test first opens the mine tab so a MainActivity is alive, then
 * clicks QQ with no pending result, then with pending Tencent and UserInfo results. It checks the
 * saved login, that the main screen asks for phone binding, and that a second QQ login after
 * binding over plain HTTP asks nothing. resetQQ runs after each test so the next one starts with
 * no pending QQ results and no QQ session.
 */
package com.ixrorel.uilib.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.BindPhoneActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.mine.MineFragment;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class UILib_LoginFragment_v1Test extends AppTestBase {

    /**
     * Clears both pending QQ results and logs the QQ instance out after every test, so a QQ login
     * left by one test cannot leak into the next test run in the same sandbox.
     */
    @After
    public void resetQQ() {
        Tencent.setPendingLoginResult(null);
        UserInfo.setPendingUserInfo(null);
        Tencent.createInstance(ConstantsMiddle.QQ_APPID, null).logout(null);
    }

    @Test
    public void weChatAsksToBeInstalledOrIsHandedTheAuthRequest() throws Exception {
        LoginActivity login = openActivityShowing(LoginActivity.class, R.id.weixin);
        login.findViewById(R.id.weixin).performClick();
        // With no WeChat package installed, the click only shows the install toast and starts no
        // activity.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Once the package carries the certificate the SDK checks, the click hands an auth request
        // to the WeChat package, asking for the userinfo scope.
        installWeChat();
        login.findViewById(R.id.weixin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void qqHearsTheAbsentClientOrLogsInThroughThirdLogin() throws Exception {
        // The mine tab is opened before logging in so its MainActivity is still there when the QQ
        // login is saved; the activities it starts are read further down.
        MainActivity main = (MainActivity) openMainTab(R.id.bt4, MineFragment.class).getActivity();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // The looper is paused, so the screen's posted work only runs once it is idled here,
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.qq).performClick();
        // With no pending login result, the click only logs the missing-client failure, once, and
        // saves no login.
        assertEquals(1, countLogsContaining("qq回调失败未安装QQ客户端"));
        assertFalse(LoginHelperUtil.isLogined());

        // The keys are unquoted and the values single-quoted, which org.json's JSONObject parser
        // accepts.
        Tencent.setPendingLoginResult(new JSONObject("{ret:0,openid:'qq-open-1',access_token:'qat',expires_in:'7776000'}"));
        UserInfo.setPendingUserInfo(new JSONObject("{ret:0,nickname:'小Q',gender:'女',figureurl_qq_2:'http://q.example/1.png'}"));
        login.findViewById(R.id.qq).performClick();
        // Waits until the login is saved and the profile request's log line has appeared twice.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined() && countLogsContaining("获取用户基本信息接口") == 2;
            }
        });
        LoginBean saved = LoginHelperUtil.getLoginData();
        assertEquals("QQ", saved.getBind_account_type());
        assertEquals("qq-open-1", saved.getOpenid());
        assertEquals("小Q", saved.getNick());
        // The QQ gender text given in the pending profile is saved as "w".
        assertEquals("w", saved.getGender());
        // A successful QQ login finishes the login screen; destroying its controller leaves only
        // the main screen to react.
        assertTrue(login.isFinishing());
        screen.destroy();
        // The account has no phone: the mine tab asks to bind one. Once bound, a QQ login asks no more.
        assertEquals(BindPhoneActivity.class.getName(), waitForNextStartedActivity(main).getComponent().getClassName());
        // The phone is bound straight over HTTP as the user the app just saved: ask for a code,
        // verify it with the code the server recorded, then set the mobile.
        requestAsLoggedInUser("POST", "/common/checksend", "mobile", "13900000009");
        requestAsLoggedInUser("POST", "/common/checkverify", "mobile", "13900000009", "vcode", server.getVerifyCode("13900000009"));
        requestAsLoggedInUser("POST", "/user/mobilemodify", "mobile", "13900000009");
        Tencent.setPendingLoginResult(new JSONObject("{ret:0,openid:'qq-open-1',access_token:'qat',expires_in:'7776000'}"));
        UserInfo.setPendingUserInfo(new JSONObject("{ret:0,nickname:'小Q',gender:'女',figureurl_qq_2:'http://q.example/1.png'}"));
        openActivityShowing(LoginActivity.class, R.id.qq).findViewById(R.id.qq).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the answers to thirdlogin and to both profile requests
                return countLogsContaining("\"mobile\":\"13900000009\"") == 3;
            }
        });
        assertEquals("13900000009", LoginHelperUtil.getLoginData().getMobile());
        // Now that the account has a mobile, the main screen starts no binding screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both hosts hand only QQ's request code on to the SDK.
        main.onActivityResult(11101, Activity.RESULT_OK, null);
        main.onActivityResult(10100, Activity.RESULT_OK, null);
        login.onActivityResult(11101, Activity.RESULT_OK, null);
        login.onActivityResult(10100, Activity.RESULT_OK, null);
        assertEquals(2, countLogsContaining("onActivityResultData 11101"));
        assertTrue(countLogsContaining("onActivityResultData 10100") == 0);
    }
}
