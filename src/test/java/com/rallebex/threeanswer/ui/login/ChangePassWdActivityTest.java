package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class ChangePassWdActivityTest extends AppTestBase {

    /** Logs in through LoginHelperUtil.login, as the login screen does. */
    private static void logIn(String phone, String password) {
        LoginHelperUtil.deleteLoginData();
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api/user/login");
        params.addBodyParameter("account", phone);
        params.addBodyParameter("password", MD5.md5("YOUR_PASSWORD_SALT" + password));
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.getLoginData() != null;
            }
        });
    }

    private static void type(ChangePassWdActivity activity, String old, String password, String again) {
        ((TextView) activity.findViewById(R.id.findpass_edit_old_password)).setText(old);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass)).setText(password);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass_again)).setText(again);
        activity.findViewById(R.id.findpass_done_tv).performClick();
    }

    @Test
    public void changesThePasswordAfterAWrongOldOneIsRefused() {
        logIn("13800000001", "123456");
        final ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "000000", "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
        type(activity, "123456", "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        logIn("13800000001", "abcdef");
    }

    @Test
    public void refusesABadOrUnrepeatedNewPassword() {
        ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "123456", "abc", "abc");
        assertEquals("密码为6-16位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        type(activity, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionEndedByALoginElsewhereLogsInAgainAndTheChangeGoesThrough() throws Exception {
        logIn("13800000001", "123456");
        String staleToken = LoginHelperUtil.getToken();
        // Another phone logs in to the same account; the server drops the saved token.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/exam/api/user/login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("account=13800000001&password=" + MD5.md5("YOUR_PASSWORD_SALT123456")).getBytes("UTF-8"));
        assertEquals(200, other.getResponseCode());

        final ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "123456", "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertNotEquals(staleToken, LoginHelperUtil.getToken());
        assertEquals(LoginHelperUtil.getToken(), LoginHelperUtil.getLoginData().getToken());
        logIn("13800000001", "abcdef");
    }
}
