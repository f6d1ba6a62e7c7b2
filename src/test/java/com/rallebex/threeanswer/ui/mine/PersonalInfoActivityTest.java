/*
 * Tests the personal-info screen of a logged-in user. It must show the nick and open the
 * change-password screen. Its logout must clear LoginHelperUtil, finish the screen, redraw the
 * already-open mine tab as logged out, and end the session on the server. Logins go through
 * logInThroughLoginHelper rather than the login screen.
 */
package com.rallebex.threeanswer.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.ChangePassWdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class PersonalInfoActivityTest extends AppTestBase {

    @Test
    public void showsTheNickAndOpensChangePassword() {
        logInThroughLoginHelper("13800000001", "123456");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The phone_num field shows the nick, v考生小王, not the number.
        assertEquals("v考生小王", ((TextView) activity.findViewById(R.id.phone_num)).getText().toString());
        activity.findViewById(R.id.change_password_tv).performClick();
        // Opening change-password leaves this screen open.
        assertEquals(ChangePassWdActivity.class.getName(), nextStartedClassName(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logOutForgetsTheLoginEndsTheSessionAndTheMineTabAsksToLogIn() {
        logInThroughLoginHelper("13800000002", "123456");
        // The user id and token are kept before logout, so the old session can be tried
        // afterwards.
        final String userId = LoginHelperUtil.getUserId(), token = LoginHelperUtil.getToken();
        // The mine tab is opened before the logout, so the logout event is what redraws it.
        MainActivity main = (MainActivity) openMainTab(R.id.bt4, MineFragment.class).getActivity();
        final TextView mineLogin = main.findViewById(R.id.login_tv);
        assertEquals("考生小李", mineLogin.getText().toString());

        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        activity.findViewById(R.id.loginout_tv).performClick();
        assertTrue(activity.isFinishing());
        assertNull(LoginHelperUtil.getLoginData());
        assertFalse(LoginHelperUtil.isLogined());
        // The tab's redraw is polled, since it follows the logout event rather than the click
        // itself.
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
                // The check is polled until the profile request with the old token gets code 401
                // in its body.
                return requestStandIn("GET", "/user/baseinfo", userId, token).contains("\"code\":\"401\"");
            }
        });
    }
}
