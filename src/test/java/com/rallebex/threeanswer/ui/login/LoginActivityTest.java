/*
 * Checks the login screen. A successful login closes the screen and leaves the account in
 * LoginHelperUtil, while bad input is refused either on the device or with the server's error
 * message. Each login types into the screen through typeOnLoginScreen and taps the login button.
 * The test then waits for the activity to finish or for the profile values that LoginHelperUtil
 * reports.
 */
package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginSavesTheAccountClosesTheScreenAndRefreshesTheProfile() {
        // An earlier account's data stays cached; a later login keeps it and takes the profile from /user/baseinfo.
        for (String phone : new String[]{"13800000002", "13800000001"}) {
            // The first login is awaited before the second, so 13800000001, logged in last, is the
            // account left saved.
            final LoginActivity activity = typeOnLoginScreen(phone, "123456");
            activity.findViewById(R.id.login_tv).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
        }
        // The nick comes from a later profile refresh than the screen closing, so it is polled
        // rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "v考生小王".equals(LoginHelperUtil.getLoginData().getNick());
            }
        });
        assertEquals("13800000001", LoginHelperUtil.getLoginData().getMobile());
        assertEquals("u1001", LoginHelperUtil.getUserId());
        assertTrue(LoginHelperUtil.isLogined());
    }

    @Test
    public void refusesABadPhoneOrPasswordAndShowsTheServersMessage() {
        final LoginActivity activity = typeOnLoginScreen("1380000000", "12345");
        // A 10-digit phone keeps the button unclickable, and the 11th digit makes it clickable.
        // The 5-character password is then refused with the password-format toast, read straight
        // after the click with no waiting.
        assertFalse(activity.findViewById(R.id.login_tv).isClickable());
        ((TextView) activity.findViewById(R.id.login_edit_name)).setText("13800000001");
        assertTrue(activity.findViewById(R.id.login_tv).isClickable());
        activity.findViewById(R.id.login_tv).performClick();
        assertEquals("密码为6-16位字母、数字或下划线", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.login_edit_pass)).setText("654321");
        activity.findViewById(R.id.login_tv).performClick();
        // 654321 passes the format check but is the wrong password, so the server's message shows,
        // the screen stays open and no login data is kept.
        waitForToast("账号或密码错误");
        assertFalse(activity.isFinishing());
        assertNull(LoginHelperUtil.getLoginData());
    }
}
