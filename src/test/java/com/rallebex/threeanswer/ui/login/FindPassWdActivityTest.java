/*
 * Drives the find-password screen: a phone number is typed and the code button tapped, the test
 * reads the issued code from the server, then fills the code and both password fields and checks
 * the toast each submit brings. The main test ends by checking that the screen finishes, starts
 * the login screen, and that the new password then logs in. Another test leaves the screen while
 * the code request is still pending. The last one walks through each validation warning in the
 * order the screen checks them.
 */
package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class FindPassWdActivityTest extends AppTestBase {

    /**
     * Sets all three fields on every call, so each submit sees a complete set of values; setText
     * replaces what an earlier call typed.
     */
    private static void type(FindPassWdActivity activity, String code, String password, String again) {
        ((TextView) activity.findViewById(R.id.findpass_edit_code)).setText(code);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass)).setText(password);
        ((TextView) activity.findViewById(R.id.findpass_edit_pass_again)).setText(again);
    }

    private void sendCode(FindPassWdActivity activity, final String phone) {
        ((TextView) activity.findViewById(R.id.findpass_edit_name)).setText(phone);
        // The tap starts the code request for the number typed above.
        activity.findViewById(R.id.findpass_verification_code_tv).performClick();
        // The code is read from the server, not the screen, so this waits until
        // server.getVerifyCode gives a non-null code; otherwise later steps would type null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getVerifyCode(phone) != null;
            }
        });
    }

    @Test
    public void setsANewPasswordWithTheCodeThatThenLogsIn() {
        FindPassWdActivity activity = openActivityShowing(FindPassWdActivity.class, R.id.findpass_edit_name);
        sendCode(activity, "13800000002");
        String code = server.getVerifyCode("13800000002");
        // The repeat, 654320, differs from 654321 by one digit, so the mismatch warning must come
        // before the matching pair is tried with the same code.
        type(activity, code, "654321", "654320");
        clickUntilToast(activity.findViewById(R.id.findpass_done_tv), "两次输入的密码不一致");
        type(activity, code, "654321", "654321");
        clickUntilToast(activity.findViewById(R.id.findpass_done_tv), "密码修改成功，请重新登录");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));

        // Logging in with 654321 shows that the change reached the server.
        logInOnLoginScreen("13800000002", "654321");
    }

    @Test
    public void leavingBeforeTheCodeIsAnsweredFailsNothing() {
        ActivityController<FindPassWdActivity> screen = Robolectric.buildActivity(FindPassWdActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.findpass_edit_name)).setText("13800000002");
        screen.get().findViewById(R.id.findpass_verification_code_tv).performClick();
        // The code request is in flight when the screen is left; leaveBeforeTheReply is given the
        // screen and "interval" as they stand.
        leaveBeforeTheReply(screen, "interval");
    }

    @Test
    public void refusesEachBadFieldWithItsWarning() {
        FindPassWdActivity activity = openActivityShowing(FindPassWdActivity.class, R.id.findpass_edit_name);
        ((TextView) activity.findViewById(R.id.findpass_edit_name)).setText("wang");
        // "wang" is neither a phone number nor an email, so the code button shows the format
        // warning.
        clickUntilToast(activity.findViewById(R.id.findpass_verification_code_tv), "请输入正确的手机号或邮箱");
        sendCode(activity, "13800000002");
        type(activity, "", "654321", "654321");
        clickUntilToast(activity.findViewById(R.id.findpass_done_tv), "请输入4-6位数字验证码");
        type(activity, server.getVerifyCode("13800000002"), "6543", "6543");
        clickUntilToast(activity.findViewById(R.id.findpass_done_tv), "密码为6-16位字母、数字或下划线");
        // Picks a code sure to differ from the issued one: 111111 if the server issued 000000,
        // otherwise 000000, so the wrong-code warning cannot be missed.
        type(activity, "000000".equals(server.getVerifyCode("13800000002")) ? "111111" : "000000", "654321", "654321");
        clickUntilToast(activity.findViewById(R.id.findpass_done_tv), "验证码错误");
        // None of the refusals may close the screen.
        assertFalse(activity.isFinishing());
    }
}
