/*
 * Follows the push helper over a session. The tag is set at start, the alias is set from the user
 * id on login and removed on logout, and the push receiver logs the broadcast it gets. The mine
 * tab is opened first, because the logout is heard there. The alias and tags are cleared after
 * each test.
 */
package com.rallebex.threeanswer.utils.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.mine.MineFragment;
import com.rallebex.threeanswer.ui.mine.PersonalInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

public class JPushHelperUtilTest extends AppTestBase {

    @After
    public void resetPush() {
        // Clears the alias and tags, so the next test starts with only what the app itself sets.
        JPushInterface.deleteAlias(null, 0);
        JPushInterface.cleanTags(null, 0);
    }

    @Test
    public void tagAtStartAliasOnLoginRemovedOnLogoutAndTheReceiverLogs() {
        // The single tag test_jiuton_push is already set before any login.
        assertEquals("[test_jiuton_push]", JPushInterface.getAllTags().toString());
        openMainTab(R.id.bt4, MineFragment.class); // the mine tab, which hears the logout

        logInOnLoginScreen("13800000001", "123456");
        // The alias is the tag's name plus an underscore and the logged-in user id.
        assertEquals("test_jiuton_push_" + LoginHelperUtil.getUserId(), JPushInterface.getAlias());

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.loginout_tv).performClick();
        // Idling lets the logout event reach the push helper before the alias is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.getAlias());

        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package as its category.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        // Scans every captured log line for the receiver's action line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= "action:cn.jpush.android.intent.MESSAGE_RECEIVED".equals(item.msg);
        }
        assertTrue(logged);
    }
}
