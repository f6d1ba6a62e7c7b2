/*
 * Drives the password-change screen, which sends the old and new password for the logged-in
 * account. A wrong old password is refused by toast; a good change closes the screen. When the
 * saved token has been dropped by a login elsewhere, the screen logs in again without asking,
 * using the saved hash, and then makes the change. If that login also fails, the screen shows the
 * server's error and makes the done button clickable again. Each test ends by logging in with the
 * password it expects the server to hold.
 */
package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ChangePassWdActivityTest extends AppTestBase {

    /**
     * Fills all three fields and taps done; it returns without waiting, so callers wait for the
     * toast or for the screen to finish.
     */
    private static void type(ChangePassWdActivity activity, String old, String password, String again) {
        ((TextView) activity.findViewById(R.id.findpass_edit_old_password)).setText(old);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass)).setText(password);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass_again)).setText(again);
        activity.findViewById(R.id.findpass_done_tv).performClick();
    }

    @Test
    public void changesThePasswordAfterAWrongOldOneIsRefusedAndLogsInAgainWithTheNewOne() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        final ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "000000", "abcdef", "abcdef");
        // The server refuses the wrong old password, and the screen stays open.
        waitForToast("原密码错误");
        assertFalse(activity.isFinishing());
        type(activity, "123456", "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A login elsewhere with the new password: the next change logs in again silently, with the saved new hash.
        assertStandInAccepted(requestStandIn("POST", "/user/login", null, null, "account", "13800000001", "password", passwordHash("abcdef")));
        final ChangePassWdActivity again = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        // The previous login dropped the saved token, so this change succeeds only if the screen
        // logs in again with the saved hash of the new password.
        type(again, "abcdef", "ghijkl", "ghijkl");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // The login only works if the server now holds the last new password.
        logInThroughLoginHelper("13800000001", "ghijkl");
    }

    @Test
    public void refusesABadOrUnrepeatedNewPassword() {
        // No login is needed, because these rules are checked before any request, so the toasts
        // are read at once.
        ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        // Three characters fall short of the 6 to 16 allowed.
        type(activity, "123456", "abc", "abc");
        assertEquals("密码为6-16位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        // The two new entries differ in their last character.
        type(activity, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionEndedByALoginElsewhereLogsInAgainAndTheChangeGoesThrough() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        // The token is kept so the test can show it was replaced.
        String staleToken = LoginHelperUtil.getToken();
        // Another phone logs in to the same account; the server drops the saved token.
        assertStandInAccepted(requestStandIn("POST", "/user/login", null, null, "account", "13800000001", "password", passwordHash("123456")));

        final ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "123456", "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The silent login issued a new token, and the helper's token and the saved login data
        // agree on it.
        assertNotEquals(staleToken, LoginHelperUtil.getToken());
        assertEquals(LoginHelperUtil.getToken(), LoginHelperUtil.getLoginData().getToken());
        // The change went through after the renewed login.
        logInThroughLoginHelper("13800000001", "abcdef");
    }

    @Test
    public void aSessionThatCannotBeRenewedGivesTheButtonBack() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        // Another phone logs in and changes the password: neither the saved token nor the saved hash work any more.
        JsonObject other = new JsonParser().parse(assertStandInAccepted(requestStandIn("POST", "/user/login", null, null,
                "account", "13800000001", "password", passwordHash("123456")))).getAsJsonObject().getAsJsonObject("data");
        // The other session changes the password, so the hash saved on this phone no longer logs
        // in.
        assertStandInAccepted(requestStandIn("POST", "/user/changepwd", other.get("userid").getAsString(), other.get("token").getAsString(),
                "oldpassword", passwordHash("123456"), "newpassword", passwordHash("abcdef")));

        final ChangePassWdActivity activity = Robolectric.buildActivity(ChangePassWdActivity.class).setup().get();
        type(activity, "123456", "ghijkl", "ghijkl");
        // The silent login fails, and the server's message is shown.
        waitForToast("账号或密码错误");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button becomes clickable again only after the failed request returns, so the
                // test waits for it.
                return activity.findViewById(R.id.findpass_done_tv).isClickable();
            }
        });
        assertFalse(activity.isFinishing());
    }
}
