/*
 * Checks page statistics. A named activity logs one page start on setup and one end on pause, and
 * a fragment named after setup logs one end and one start across a pause and resume of its host.
 */
package com.ixrorel.middleware.base.fragment;

import static org.junit.Assert.assertEquals;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class BaseMiddleSupportFragmentTest extends AppTestBase {

    /**
     * Counts entries under the MobclickAgent log tag whose message equals text exactly, so each
     * assertion can demand exactly one call.
     */
    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            count += text.equals(item.msg) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void namedScreensStartAndEndTheirPage() {
        // The register screen names itself.
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        assertEquals(1, logged("onPageStart RegisterActivity"));
        register.pause();
        assertEquals(1, logged("onPageEnd RegisterActivity"));

        // A fragment given a name follows its host: paused it ends its page, resumed it starts it again.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The login screen hosts its fragment in container_frameLayout.
        BaseMiddleSupportFragment fragment = (BaseMiddleSupportFragment) login.get().getSupportFragmentManager()
                .findFragmentById(R.id.container_frameLayout);
        // Named only after setup, so no start for this name was logged before the pause.
        fragment.setTongjiName("LoginFragment");
        login.pause().resume();
        assertEquals(1, logged("onPageEnd LoginFragment"));
        assertEquals(1, logged("onPageStart LoginFragment"));
    }
}
