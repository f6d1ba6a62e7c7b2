package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class RegisterActivityTest extends AppTestBase {

    /** Picks an item in each list of the picker dialog that is showing, then confirms. */
    private static void pick(int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup lists = (ViewGroup) ((ListView) find(dialog.getWindow().getDecorView(), ListView.class)).getParent();
        for (int level = 0; level < positions.length; level++) {
            ListView list = (ListView) lists.getChildAt(level);
            list.performItemClick(null, positions[level], positions[level]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the city field until the city list, loaded on a thread, shows in its picker. */
    private static void showCityPicker(final RegisterActivity activity) throws InterruptedException {
        Thread.sleep(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                activity.findViewById(R.id.city_bt).performClick();
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent() != null
                        && ((ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent()).getChildCount() == 2;
            }
        });
    }

    private static RegisterActivity open() {
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.exam_type) != null;
            }
        });
        return activity;
    }

    /** Clicks the view and waits until the toast says the text. */
    private static void clickUntilToast(View view, final String toast) {
        view.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Types the phone, asks for a code and waits for the countdown. */
    private static TextView sendCode(RegisterActivity activity, String phone) {
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText(phone);
        final TextView getCode = activity.findViewById(R.id.register_verification_code_tv);
        getCode.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "等待60秒".equals(getCode.getText().toString());
            }
        });
        return getCode;
    }

    @Test
    public void theExamTypeAndCityPickersFillTheirFields() throws Exception {
        final RegisterActivity activity = open();
        activity.findViewById(R.id.exam_type).performClick();
        pick(2);
        assertEquals("C证练习", ((TextView) activity.findViewById(R.id.exam_type)).getText().toString());

        showCityPicker(activity);
        pick(2, 1);
        assertEquals("深圳市", ((TextView) activity.findViewById(R.id.city_bt)).getText().toString());
    }

    @Test
    public void registersAfterTheCodeCheckAndTheNewAccountLogsIn() throws Exception {
        final RegisterActivity activity = open();
        activity.findViewById(R.id.procle).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/exam/api/common/regprotocol"));

        TextView getCode = sendCode(activity, "13900000009");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("等待57秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        activity.findViewById(R.id.exam_type).performClick();
        pick(0);
        showCityPicker(activity);
        pick(0, 0);
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000009"));
        ((TextView) activity.findViewById(R.id.register_edit_pass)).setText("abc123");
        clickUntilToast(activity.findViewById(R.id.regester_tv), "注册成功");
        assertTrue(activity.isFinishing());

        // Register hashes the password as login does, so the new account logs in on the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.login_edit_name)).setText("13900000009");
        ((TextView) login.findViewById(R.id.login_edit_pass)).setText("abc123");
        login.findViewById(R.id.login_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
        assertEquals("_A证练习_北京市", LoginHelperUtil.getLoginData().getPosinfo().getProvince());
    }

    @Test
    public void refusesEachBadFieldWithItsWarning() throws Exception {
        RegisterActivity activity = open();
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText("1390000000");
        clickUntilToast(activity.findViewById(R.id.register_verification_code_tv), "请输入正确的手机号或邮箱");
        sendCode(activity, "13900000009");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("12a");
        clickUntilToast(activity.findViewById(R.id.regester_tv), "请输入4-6位数字验证码");

        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("000000".equals(server.getVerifyCode("13900000009")) ? "111111" : "000000");
        clickUntilToast(activity.findViewById(R.id.regester_tv), "验证码错误");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000009"));
        clickUntilToast(activity.findViewById(R.id.regester_tv), "请选择练习类型和考试城市");
        activity.findViewById(R.id.exam_type).performClick();
        pick(0);
        showCityPicker(activity);
        pick(0, 0);
        ((TextView) activity.findViewById(R.id.register_edit_pass)).setText("abc 123");
        clickUntilToast(activity.findViewById(R.id.regester_tv), "密码为6-16位字母、数字或下划线");
        assertFalse(activity.isFinishing());
    }
}
