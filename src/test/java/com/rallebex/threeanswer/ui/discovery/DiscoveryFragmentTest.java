/*
 * Drives the discovery tab of the main screen under Robolectric against the test server. openTab
 * opens the tab and fills the main, discovery and list fields, and every helper and test reads
 * those fields afterwards, so it must run first. waitForCount polls until the adapter holds an
 * exact number of rows and the refresh layout is neither loading nor refreshing. pageNum reads the
 * fragment's private page counter by reflection. The tests cover paging onto an empty page, failed
 * refreshes and loads handing the page number back, the login gate on two entry buttons, and
 * leaving the screen before the links arrive.
 */
package com.rallebex.threeanswer.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class DiscoveryFragmentTest extends AppTestBase {

    private MainActivity main;
    private DiscoveryFragment discovery;
    private RecyclerView list;

    /**
     * Waits only for a first row rather than a fixed count, because each caller then waits for the
     * exact count it expects.
     */
    private void openTab() {
        discovery = openMainTab(R.id.bt2, DiscoveryFragment.class);
        main = (MainActivity) discovery.getActivity();
        list = (RecyclerView) discovery.getView().findViewById(R.id.id_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
    }

    /**
     * Both isLoading and isRefreshing must be false, so a check cannot pass while a request still
     * in flight could change the row count or the page number.
     */
    private void waitForCount(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && !refreshLayout().isLoading() && !refreshLayout().isRefreshing();
            }
        });
    }

    private PulltoRecyclerViewRefreshLayout refreshLayout() {
        return (PulltoRecyclerViewRefreshLayout) discovery.getView().findViewById(R.id.refresh_layout);
    }

    /**
     * Reads mPageNum by name through reflection, so renaming that field makes every paging
     * assertion throw NoSuchFieldException.
     */
    private int pageNum() throws Exception {
        Field field = DiscoveryFragment.class.getDeclaredField("mPageNum");
        field.setAccessible(true);
        return field.getInt(discovery);
    }

    @Test
    public void theLinksPageThroughTheListAndOpenInTheWebPage() throws Exception {
        openTab();
        waitForCount(20);
        // Scrolling far past the list height brings the last row into view and starts a load of
        // the next page: 20 rows plus 5 more gives 25 rows on page 1.
        list.scrollBy(0, 100000);
        waitForCount(25);
        assertEquals(1, pageNum());
        // page 2 is empty: the page number steps back
        list.scrollBy(0, 100000);
        waitForCount(25);
        assertEquals(1, pageNum());
        // The spinner is set before onRefresh is called by hand, because waitForCount waits for
        // isRefreshing to turn false again; a refresh goes back to page 0 with 20 rows.
        refreshLayout().setRefreshing(true);
        discovery.onRefresh();
        waitForCount(20);
        assertEquals(0, pageNum());

        // Clicking the container of the row at adapter position 1 starts WebNewActivity and passes
        // the link in its url extra.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.quizhost.example/exam/api/page/link2", web.getStringExtra("url"));
    }

    @Test
    public void aFailedRefreshOrLoadGivesThePageNumberBack() throws Exception {
        openTab();
        waitForCount(20);
        list.scrollBy(0, 100000);
        waitForCount(25);
        // Pointing http.proxyPort at port 1 makes the following requests fail, so the refresh
        // leaves 25 rows and page 1 in place.
        System.setProperty("http.proxyPort", "1");
        refreshLayout().setRefreshing(true);
        discovery.onRefresh();
        waitForCount(25);
        assertEquals(1, pageNum());
        // A small upward scroll comes first so that the next scroll reaches the end again and
        // triggers a load. The page number rises to 2 before the reply, then drops back to 1 when
        // the request fails.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertEquals(2, pageNum());
        waitForCount(25);
        assertEquals(1, pageNum());

        // without a network a pull only stops the spinner and warns
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refreshLayout().setRefreshing(true);
        discovery.onRefresh();
        // Checked straight after onRefresh with no wait, so the spinner must stop synchronously
        // when there is no network.
        assertFalse(refreshLayout().isRefreshing());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageNum());
    }

    /**
     * Clears earlier started activities first, so nextStartedClassName reports only the screen
     * this click opens.
     */
    private String tap(int id) {
        shadowOf(main).clearNextStartedActivities();
        discovery.getView().findViewById(id).performClick();
        return nextStartedClassName(main);
    }

    @Test
    public void theWrongQuestionAndFavouriteEntriesAskForALoginFirst() {
        openTab();
        assertEquals(LoginActivity.class.getName(), tap(R.id.errors));
        assertEquals(LoginActivity.class.getName(), tap(R.id.favers));
        // After logging in through the login screen, the same two buttons open their own screens.
        logInOnLoginScreen("13800000001", "123456");
        assertEquals(ErrorQuesListActivity.class.getName(), tap(R.id.errors));
        assertEquals(FaverActivity.class.getName(), tap(R.id.favers));
    }

    @Test
    public void leavingBeforeTheLinksArriveFailsNothing() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // left at once: the tab is made on the way out, its links asked for then
        screen.get().findViewById(R.id.bt2).performClick();
        leaveBeforeTheReply(screen, "thumburl");
    }
}
