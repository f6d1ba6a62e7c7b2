package com.rallebex.threeanswer.utils.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.mine.PersonalInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

public class JPushHelperUtilTest extends AppTestBase {

    @After
    public void resetPush() {
        JPushInterface.deleteAlias(null, 0);
        JPushInterface.cleanTags(null, 0);
    }

    @Test
    public void tagAtStartAliasOnLoginRemovedOnLogoutAndTheReceiverLogs() {
        assertEquals("[test_jiuton_push]", JPushInterface.getAllTags().toString());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt4).performClick(); // the mine tab, which hears the logout
        shadowOf(Looper.getMainLooper()).idle();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.login_edit_name) != null;
            }
        });
        ((TextView) login.findViewById(R.id.login_edit_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_edit_pass)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
        assertEquals("test_jiuton_push_" + LoginHelperUtil.getUserId(), JPushInterface.getAlias());

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.loginout_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.getAlias());

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= "action:cn.jpush.android.intent.MESSAGE_RECEIVED".equals(item.msg);
        }
        assertTrue(logged);
    }
}
