package com.rallebex.threeanswer.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.ChangePassWdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class PersonalInfoActivityTest extends AppTestBase {

    /** Logs in through LoginHelperUtil.login, as the login screen does. */
    private static void logIn(String phone) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api/user/login");
        params.addBodyParameter("account", phone);
        params.addBodyParameter("password", MD5.md5("YOUR_PASSWORD_SALT123456"));
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.getLoginData() != null;
            }
        });
    }

    @Test
    public void showsTheNickAndOpensChangePassword() {
        logIn("13800000001");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("v考生小王", ((TextView) activity.findViewById(R.id.phone_num)).getText().toString());
        activity.findViewById(R.id.change_password_tv).performClick();
        assertEquals(ChangePassWdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logOutForgetsTheLoginEndsTheSessionAndTheMineTabAsksToLogIn() {
        logIn("13800000002");
        final String userId = LoginHelperUtil.getUserId(), token = LoginHelperUtil.getToken();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt4).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.login_tv) != null;
            }
        });
        final TextView mineLogin = main.findViewById(R.id.login_tv);
        assertEquals("考生小李", mineLogin.getText().toString());

        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        activity.findViewById(R.id.loginout_tv).performClick();
        assertTrue(activity.isFinishing());
        assertNull(LoginHelperUtil.getLoginData());
        assertFalse(LoginHelperUtil.isLogined());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请登录".equals(mineLogin.getText().toString());
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.nickname_rl).getVisibility());
        // The server was told: the old token no longer opens the profile.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                        + "/exam/api/user/baseinfo").openConnection();
                c.setRequestProperty("v-userid", userId);
                c.setRequestProperty("v-token", token);
                try (InputStream in = c.getInputStream()) {
                    return new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":\"401\"");
                }
            }
        });
    }
}
