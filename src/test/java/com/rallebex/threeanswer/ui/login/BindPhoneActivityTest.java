/*
 * Drives the phone-binding screen for a logged-in account, checking its outcomes through toasts or
 * the warn dialog. A valid number and the verification code issued by the server bind the phone:
 * the saved login data takes the new mobile, and confirming the dialog closes the screen. Too
 * short a number or code is refused. Pressing back asks before leaving, where confirm keeps the
 * screen open and cancel finishes it.
 */
package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class BindPhoneActivityTest extends AppTestBase {

    /** Logs in through LoginHelperUtil.login, as the login screen does, and starts the screen by its intent. */
    private static BindPhoneActivity logInAndOpen() {
        // The login runs through LoginHelperUtil, so the screen finds saved login data when it
        // opens.
        logInThroughLoginHelper("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    /**
     * The screen reports some results by toast and others in the warn dialog, so the wait ends
     * when either shows the expected text.
     */
    private static void clickUntil(final BindPhoneActivity activity, int id, final String toastOrDialogText) {
        activity.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toastOrDialogText.equals(ShadowToast.getTextOfLatestToast()) || toastOrDialogText.equals(dialogText(activity));
            }
        });
    }

    private static String dialogText(BindPhoneActivity activity) {
        DialogFragment dialog = warnDialog(activity.getSupportFragmentManager());
        // Null while no warn dialog exists or its view has not been created yet.
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.warn_content_tv)).getText().toString();
    }

    @Test
    public void bindsTheCheckedPhoneAndSavesIt() {
        final BindPhoneActivity activity = logInAndOpen();
        sendVerificationCode(activity, "13900000007");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000007"));
        clickUntil(activity, R.id.regester_tv, "现在您也可以使用手机号登陆了，默认密码：123456");
        // A successful bind also updates the saved login data.
        assertEquals("13900000007", LoginHelperUtil.getLoginData().getMobile());
        // Confirming the success dialog closes the screen.
        tapWarnDialogButton(activity.getSupportFragmentManager(), R.id.sure_tv);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesABadPhoneOrCodeAndAsksBeforeLeaving() {
        BindPhoneActivity activity = logInAndOpen();
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText("139");
        // A three-digit number is refused before any code is sent.
        clickUntil(activity, R.id.register_verification_code_tv, "请输入正确的手机号或邮箱");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("12");
        // A two-digit code is refused, because codes must be 4 to 6 digits.
        clickUntil(activity, R.id.regester_tv, "请输入4-6位数字验证码");

        activity.onBackPressed();
        // Idling the main looper lets the dialog fragment's transaction commit before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("若不绑定手机号，某些功能将不能使用，是否继续绑定手机号", dialogText(activity));
        DialogFragment dialog = warnDialog(activity.getSupportFragmentManager());
        // The confirm button means keep binding, so the screen stays open.
        dialog.getView().findViewById(R.id.sure_tv).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After a second back press, the cancel button of the same dialog instance leaves the
        // screen.
        dialog.getView().findViewById(R.id.cancle_tv).performClick();
        assertTrue(activity.isFinishing());
    }
}
