/*
 * Drives sharing end to end from two screens. On the home tab the title bar menu opens a popup
 * whose share entry opens the dialog in the home fragment's child FragmentManager. On the answer
 * screen the menu opens the dialog straight in the activity's manager. The test checks the toast
 * shown without WeChat, the scene extra of the WeChat intent once it is installed, and the QQ
 * failure toast plus one log line per QQ target.
 */
package com.ixrorel.middleware.view.Dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.home.HomeFragment;
import com.rallebex.threeanswer.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ShareDialogTest extends AppTestBase {

    /** Taps a target in the share dialog the screen shows. */
    private static void pick(FragmentManager screen, int target) {
        // Idling the main looper lets the pending dialog transaction commit, so findFragmentByTag
        // can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((ShareDialog) screen.findFragmentByTag("ShareDialog")).getView().findViewById(target).performClick();
        // Idled again so that work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home tab: its right menu, then the menu's share entry. */
    private static void shareFromHome(Fragment home) {
        findViewOfType(home.getView(), Titlebar.class).getMenuView().performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_bt).performClick();
    }

    private static int sceneOf(Intent request) {
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // -1 marks an intent without the scene extra, which fails either scene assertion.
        return request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
    }

    @Test
    public void theHomeMenuAndTheAnswerScreenShareToWeChatAndQQ() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab's fragments appear in a nested manager only after setup, so the test waits
        // until the first top fragment has a child.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size() > 0;
            }
        });
        Fragment home = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        assertEquals(HomeFragment.class, home.getClass());
        shareFromHome(home);
        pick(home.getChildFragmentManager(), R.id.share_wx);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // Only after this does the WeChat branch start an activity instead of showing the toast.
        installWeChat();
        shareFromHome(home);
        pick(home.getChildFragmentManager(), R.id.share_wxcircle);
        assertEquals(1, sceneOf(shadowOf(main).getNextStartedActivity())); // WXSceneTimeline

        PaperInfoBean paper = new PaperInfoBean();
        // An empty question list is enough for the answer screen to build.
        paper.setQuesdata(new ArrayList<PaperInfoBean.Quesdata>());
        AnwserActivity answer = Robolectric.buildActivity(AnwserActivity.class,
                new Intent().putExtra("examdata", paper).putExtra("type", 4)).setup().get();
        View menu = findViewOfType(answer.getWindow().getDecorView(), Titlebar.class).getMenuView();
        menu.performClick();
        pick(answer.getSupportFragmentManager(), R.id.share_wx);
        assertEquals(0, sceneOf(shadowOf(answer).getNextStartedActivity())); // WXSceneSession

        // The menu is tapped before each pick, since each pick taps one target in the dialog that
        // the menu opened.
        menu.performClick();
        pick(answer.getSupportFragmentManager(), R.id.share_qq);
        assertEquals("分享失败：未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        menu.performClick();
        pick(answer.getSupportFragmentManager(), R.id.share_qzone);
        assertEquals(1, countLogsContaining("shareToQQ"));
        assertEquals(1, countLogsContaining("shareToQzone"));
    }
}
