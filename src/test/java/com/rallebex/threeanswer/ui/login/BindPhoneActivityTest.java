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
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.util.concurrent.Callable;

public class BindPhoneActivityTest extends AppTestBase {

    /** Logs in through LoginHelperUtil.login, as the login screen does, and starts the screen by its intent. */
    private static BindPhoneActivity logInAndOpen() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api/user/login");
        params.addBodyParameter("account", "13800000002");
        params.addBodyParameter("password", MD5.md5("YOUR_PASSWORD_SALT123456"));
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.getLoginData() != null;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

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
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TwoBtWarnDialog");
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.warn_content_tv)).getText().toString();
    }

    @Test
    public void bindsTheCheckedPhoneAndSavesIt() {
        final BindPhoneActivity activity = logInAndOpen();
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText("13900000007");
        activity.findViewById(R.id.register_verification_code_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.register_verification_code_tv)).getText().toString().equals("等待60秒");
            }
        });
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText(server.getVerifyCode("13900000007"));
        clickUntil(activity, R.id.regester_tv, "现在您也可以使用手机号登陆了，默认密码：123456");
        assertEquals("13900000007", LoginHelperUtil.getLoginData().getMobile());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TwoBtWarnDialog")).getView()
                .findViewById(R.id.sure_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesABadPhoneOrCodeAndAsksBeforeLeaving() {
        BindPhoneActivity activity = logInAndOpen();
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText("139");
        clickUntil(activity, R.id.register_verification_code_tv, "请输入正确的手机号或邮箱");
        ((TextView) activity.findViewById(R.id.register_edit_code)).setText("12");
        clickUntil(activity, R.id.regester_tv, "请输入4-6位数字验证码");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("若不绑定手机号，某些功能将不能使用，是否继续绑定手机号", dialogText(activity));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TwoBtWarnDialog");
        dialog.getView().findViewById(R.id.sure_tv).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.cancle_tv).performClick();
        assertTrue(activity.isFinishing());
    }
}
