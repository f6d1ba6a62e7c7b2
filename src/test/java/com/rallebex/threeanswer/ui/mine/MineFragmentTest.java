/*
 * Tests the mine tab of the main screen in its logged-out and logged-in states. It covers the
 * events that redraw it, cache clearing, and the update check down to the installer. openTab opens
 * the tab and keeps its activity and view. text and tap work on that view, with tap giving back
 * the Intent the tap started. Tests that log in either do it before the tab opens, to see the
 * saved profile, or after, to see the login event's redraw.
 */
package com.rallebex.threeanswer.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.appframe.cache.ACache;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.mine.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

public class MineFragmentTest extends AppTestBase {

    /**
     * Both fields are set only by openTab, so every test must call it before text or tap.
     */
    private MainActivity main;
    private View mine;

    private void openTab() {
        MineFragment tab = openMainTab(R.id.bt4, MineFragment.class);
        main = (MainActivity) tab.getActivity();
        mine = tab.getView();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        // Earlier starts are cleared first, so the Intent returned is the one this tap caused, or
        // null if it started nothing.
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theLoggedOutTabShowsTheVersionAndOpensItsEntries() {
        openTab();
        assertEquals("当前版本:1.0", text(R.id.ver));
        assertEquals("请登录", text(R.id.login_tv));
        assertEquals(LoginActivity.class.getName(), tap(R.id.login_tv).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), tap(R.id.search_tv).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tap(R.id.feedback_tv).getComponent().getClassName());
        Intent service = tap(R.id.collection_tv);
        assertEquals(WebNewActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("http://p.qiao.baidu.com/cps/chat?siteId=SITE_ID&userId=USER_ID&qq-pf-to=pcqq.c2c", service.getStringExtra("url"));
        // The clear-cache toast is read at once. The update check answers later, so its toast is
        // awaited.
        tap(R.id.clear_cache_tv);
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
        tap(R.id.checkupdate_rl);
        waitForToast("已是最新版本");
    }

    @Test
    public void aSavedLoginShowsTheProfileWhichOpensThePersonalInfo() {
        // The login comes before the tab opens, so the tab shows the saved profile when it is
        // created.
        logInOnLoginScreen("13800000001", "123456");
        openTab();
        assertEquals(View.GONE, mine.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nickname_rl).getVisibility());
        assertEquals("v考生小王", text(R.id.nickname));
        assertEquals(PersonalInfoActivity.class.getName(), tap(R.id.nickname_rl).getComponent().getClassName());
    }

    @Test
    public void theLoginEventRedrawsTheTab() {
        openTab();
        // a user without a photo whose account is a phone number gets the nick alone
        logInOnLoginScreen("13800000002", "123456");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.login_tv).equals("考生小李");
            }
        });
        assertEquals(View.GONE, mine.findViewById(R.id.nickname_rl).getVisibility());
        // the logout event's redraw: PersonalInfoActivityTest
    }

    @Test
    public void clearingTheCacheDropsTheKeptListsButKeepsTheLogin() {
        logInOnLoginScreen("13800000001", "123456");
        openTab();
        // The cache entry HomeFragment_hotexam_cache is awaited first, so the clear has something
        // to drop.
        final ACache cache = ACache.get(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getAsString("HomeFragment_hotexam_cache") != null;
            }
        });
        tap(R.id.clear_cache_tv);
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString("HomeFragment_hotexam_cache"));
        // The login data survives the clear.
        assertEquals("u1001", LoginHelperUtil.getLoginData().getUserid());
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseDownloadOpensTheInstaller() {
        openTab();
        // A version 1.1 with code 2 is published, so the check offers an update whose message is
        // the published notes.
        server.publishVersion(2, "1.1", "新增错题导出");
        tap(R.id.checkupdate_rl);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增错题导出", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button downloads the package. The next started activity must be the package
        // installer on a non-empty file named update_2.apk, from version code 2.
        Intent install = waitForNextStartedActivity(main);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().equals("update_2.apk") && apk.length() > 0);
    }
}
