/*
 * Exercises the WeChat login entry screen under Robolectric: each test fakes WeChat's auth answer
 * the way the WeChat SDK's message channel hands it to the app, builds the entry activity from the
 * captured intent, then checks the outcome. Refused, cancelled and unsupported answers must close
 * the screen and leave a matching log line. An accepted answer must end in a saved login whose
 * account type, openid and nick follow from the code alone. The login finishes asynchronously, so
 * logInWithCode polls LoginHelperUtil through waitFor until a different user id is stored.
 */
package com.rallebex.threeanswer.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.login.BindPhoneActivity;
import com.rallebex.threeanswer.ui.mine.MineFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.util.MD5;

import java.util.concurrent.Callable;

public class WXEntryActivityTest extends AppTestBase {

    /** WeChat's answer to the auth request, as the SDK's own channel delivers it to the app's entry screen. */
    private static WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + ConstantsMiddle.WX_APPID;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        args.bundle = bundle;
        // Under Robolectric, send does not launch anything; it only records the intent. That
        // intent is taken back from the application's shadow and given to buildActivity, and
        // setup() takes the screen through create, start and resume, so the answer has already
        // been handled when isFinishing is checked.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void refusedCancelledAndUnsupportedAnswersAreLoggedAndCloseTheScreen() {
        // Codes and log texts pair by index: the i-th answer must produce a log containing the
        // i-th text. Each pass builds a fresh entry screen, and the text also serves as the
        // assertion's failure message.
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_UNSUPPORT};
        String[] logs = {"用户拒绝授权", "用户取消授权", "设备不支持"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(answer(codes[i], null).isFinishing());
            assertTrue(logs[i], countLogsContaining(logs[i]) > 0);
        }
    }

    /** WeChat accepts with the code; waits until the login it ends in is saved and hands back its user id. */
    private static String logInWithCode(String code) {
        // The user id from before the answer is kept so the wait ends only when a different user
        // is stored; isLogined alone would already hold on a second login. So two logins in a row
        // as the same user would never satisfy the wait.
        final String before = LoginHelperUtil.getUserId();
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, code).isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined() && !LoginHelperUtil.getUserId().equals(before);
            }
        });
        return LoginHelperUtil.getUserId();
    }

    @Test
    public void anAcceptedAnswerLogsInThroughWeChatsUserInfoAndThirdLogin() {
        // The mine tab is opened before logging in so its view already exists when the login
        // completes, and the test can wait for that view to show the new nick.
        MineFragment tab = openMainTab(R.id.bt4, MineFragment.class);
        final View mine = tab.getView();
        String first = logInWithCode("wxcode1");
        assertTrue(countLogsContaining("获取微信用户信息接口：https://api.weixin.qq.com/sns/userinfo") > 0);
        LoginBean saved = LoginHelperUtil.getLoginData();
        assertEquals("Wechat", saved.getBind_account_type());
        // For code wxcode1 the openid is wxu_ followed by the first 16 characters of MD5 of the
        // code, and the nick is 微信 plus the first 4. Both depend only on the code, which is why
        // logging in with wxcode1 again must return the first user id.
        assertEquals("wxu_" + MD5.md5("wxcode1").substring(0, 16), saved.getOpenid());
        final String nick = "微信" + MD5.md5("wxcode1").substring(0, 4);
        assertEquals(nick, saved.getNick());
        waitFor(new Callable<Boolean>() { // LOGIN_SUCCESS redraws the mine tab
            @Override
            public Boolean call() {
                return nick.equals(text(mine, R.id.nickname));
            }
        });
        // The account has no phone: the mine tab asks to bind one.
        assertEquals(BindPhoneActivity.class.getName(), nextStartedClassName(tab.getActivity()));
        // wxcode2 yields a different identity and so a new account. Repeating wxcode1 must find
        // the first account again instead of creating a third one.
        String second = logInWithCode("wxcode2");
        assertNotEquals(first, second);
        assertEquals(first, logInWithCode("wxcode1"));
    }
}
