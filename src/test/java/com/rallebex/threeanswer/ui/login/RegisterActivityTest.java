/*
 * Tests the register screen: the exam-type and city pickers, the agreement link, the code
 * countdown, each field warning, and that a new account then logs in. The pickers are AlertDialogs
 * holding one ListView per level. pick clicks a position in each level and confirms, and
 * showCityPicker retaps the city field until its two-level list is loaded. A code is sent with
 * sendVerificationCode and read back from the server, so every submit can use the real code or a
 * surely wrong one.
 */
package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

public class RegisterActivityTest extends AppTestBase {

    /** Picks an item in each list of the picker dialog that is showing, then confirms. */
    private static void pick(int... positions) {
        // The level lists are siblings under one parent, so the parent of the first ListView found
        // gives every level by child index: position 0 is the first level and position 1 is the
        // city.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup lists = (ViewGroup) findViewOfType(dialog.getWindow().getDecorView(), ListView.class).getParent();
        for (int level = 0; level < positions.length; level++) {
            ListView list = (ListView) lists.getChildAt(level);
            list.performItemClick(null, positions[level], positions[level]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm update the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the city field until the city list, loaded on a thread, shows in its picker. */
    private static void showCityPicker(final RegisterActivity activity) throws InterruptedException {
        // The city list is loaded on a thread. The sleep gives it a start, and the poll below does
        // the rest.
        Thread.sleep(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap is repeated on each try, so a tap that came before the list was ready is
                // just made again; the poll ends only when a showing AlertDialog has exactly two
                // lists.
                activity.findViewById(R.id.city_bt).performClick();
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && findViewOfType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent() != null
                        && ((ViewGroup) findViewOfType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent()).getChildCount() == 2;
            }
        });
    }

    @Test
    public void theExamTypeAndCityPickersFillTheirFields() throws Exception {
        final RegisterActivity activity = openActivityShowing(RegisterActivity.class, R.id.exam_type);
        activity.findViewById(R.id.exam_type).performClick();
        // Position 2 of the exam-type list fills the field with C证练习.
        pick(2);
        assertEquals("C证练习", ((TextView) activity.findViewById(R.id.exam_type)).getText().toString());

        showCityPicker(activity);
        // Province position 2, then city position 1, gives 深圳市.
        pick(2, 1);
        assertEquals("深圳市", ((TextView) activity.findViewById(R.id.city_bt)).getText().toString());
    }

    @Test
    public void registersAfterTheCodeCheckAndTheNewAccountLogsIn() throws Exception {
        final RegisterActivity activity = openActivityShowing(RegisterActivity.class, R.id.exam_type);
        activity.findViewById(R.id.procle).performClick();
        // The agreement link opens the web screen on a URL ending in the register-protocol path.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/exam/api/common/regprotocol"));

        TextView getCode = sendVerificationCode(activity, "13900000009");
        // Three seconds of looper time bring the countdown to 57, so it starts at 60 and drops one
        // each second, with the button unclickable meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("等待57秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        activity.findViewById(R.id.exam_type).performClick();
        // These first picks, position 0 on each list, are replaced below.
        pick(0);
        showCityPicker(activity);
        pick(0, 0);
        // Picked again: only the current picks make the name.
        activity.findViewById(R.id.exam_type).performClick();
        pick(2);
        showCityPicker(activity);
        pick(2, 1);
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000009"));
        ((TextView) activity.findViewById(R.id.register_edit_pass)).setText("abc123");
        // clickUntilToast repeats the tap until the success toast, after which the screen must be
        // finishing.
        clickUntilToast(activity.findViewById(R.id.regester_tv), "注册成功");
        assertTrue(activity.isFinishing());

        // Register hashes the password as login does, so the new account logs in on the login screen.
        logInOnLoginScreen("13900000009", "abc123");
        // The province field holds the later picks joined with underscores, _C证练习_深圳市, with no
        // trace of the earlier position-0 picks.
        assertEquals("_C证练习_深圳市", LoginHelperUtil.getLoginData().getPosinfo().getProvince());
    }

    @Test
    public void leavingBeforeTheCodeIsAnsweredFailsNothing() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.register_edit_name)).setText("13900000009");
        screen.get().findViewById(R.id.register_verification_code_tv).performClick();
        // The code request sent by the tap above is still unanswered when the screen is left.
        leaveBeforeTheReply(screen, "interval");
    }

    @Test
    public void refusesEachBadFieldWithItsWarning() throws Exception {
        RegisterActivity activity = openActivityShowing(RegisterActivity.class, R.id.exam_type);
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText("1390000000");
        // A 10-digit number gets the format warning from the code button.
        clickUntilToast(activity.findViewById(R.id.register_verification_code_tv), "请输入正确的手机号或邮箱");
        sendVerificationCode(activity, "13900000009");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("12a");
        // "12a" breaks the 4-6 digit rule.
        clickUntilToast(activity.findViewById(R.id.regester_tv), "请输入4-6位数字验证码");

        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("000000".equals(server.getVerifyCode("13900000009")) ? "111111" : "000000");
        // The code typed just above is chosen to differ from the issued one, so the wrong-code
        // warning follows.
        clickUntilToast(activity.findViewById(R.id.regester_tv), "验证码错误");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000009"));
        // The code is now right but nothing is picked yet, so the picker warning comes next, even
        // though the password field is still empty.
        clickUntilToast(activity.findViewById(R.id.regester_tv), "请选择练习类型和考试城市");
        activity.findViewById(R.id.exam_type).performClick();
        pick(0);
        showCityPicker(activity);
        pick(0, 0);
        ((TextView) activity.findViewById(R.id.register_edit_pass)).setText("abc 123");
        // The space makes "abc 123" fail the letters, digits or underscore rule, though its 7
        // characters fit the 6-16 length.
        clickUntilToast(activity.findViewById(R.id.regester_tv), "密码为6-16位字母、数字或下划线");
        assertFalse(activity.isFinishing());
    }
}
