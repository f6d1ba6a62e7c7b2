/*
 * Checks that the home tab's subject drop-down and hot-paper list survive a stale login and a pull
 * to refresh. homeLoaded waits for the initial state: two subjects in the drop-down and four hot
 * papers. pickSubject opens the drop-down, clicks the named row and waits for that subject's three
 * papers. menuText and hotTitles read the adapters' data rather than the views, so the polling
 * checks can run before the rows are drawn.
 */
package com.rallebex.threeanswer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapter;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.HomeData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class HomeFragmentTest extends AppTestBase {

    /**
     * The hot papers expected for the second subject, in order; hotTitles must equal this list
     * exactly.
     */
    private static final List<String> EJJZ_PAPERS = Arrays.asList("二建施工管理模拟卷（一）", "二建工程法规真题精选", "二建建筑工程实务专项练习");

    @Test
    public void pickingASubjectReloadsItsHotPapersAndPullToRefreshKeepsIt() throws Exception {
        // the same account logs in elsewhere: the saved token goes stale, and the home tab still fills as for a visitor
        logInThroughLoginHelper("13800000001", "123456");
        requestStandIn("POST", "/user/login", null, null, "account", "13800000001", "password", passwordHash("123456"));
        final MainActivity main = homeLoaded();
        pickSubject(main, "二级建造师");
        // Picking a subject closes the drop-down, leaving it GONE.
        assertEquals(View.GONE, main.findViewById(R.id.id_recycler).getVisibility());
        // the version check ran against the stand-in's current version: no update dialog
        assertTrue(ShadowDialog.getLatestDialog() == null);

        final SwipeRefreshLayout swipe = main.findViewById(R.id.swiprefresh);
        pullToRefresh(swipe);
        // the reload answers with the picked subject first in the drop-down, which the page takes as its title
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView subjects = main.findViewById(R.id.id_recycler);
                // The reload must put the picked subject at position 0 of the drop-down data, and
                // the page takes that entry as its title.
                return !swipe.isRefreshing() && "二级建造师".equals(menuText(subjects, 0))
                        && hotTitles(main).equals(EJJZ_PAPERS);
            }
        });
        assertEquals("二级建造师", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    private MainActivity homeLoaded() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView subjects = main.findViewById(R.id.id_recycler);
                // subjects is checked for null because the view may not exist yet when the first
                // poll runs.
                return subjects != null && subjects.getAdapter().getItemCount() == 2 && hotTitles(main).size() == 4;
            }
        });
        return main;
    }

    /** Opens the title drop-down and clicks the subject's row, then waits for that subject's hot papers. */
    private void pickSubject(final MainActivity main, String name) {
        main.findViewById(R.id.title_rl).performClick();
        RecyclerView subjects = main.findViewById(R.id.id_recycler);
        assertEquals(View.VISIBLE, subjects.getVisibility());
        // Advancing the main looper by 100 ms lets the drop-down lay out its rows; the loop below
        // only sees rows that are attached as children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < subjects.getChildCount(); i++) {
            TextView row = subjects.getChildAt(i).findViewById(R.id.menu_bt);
            // contentEquals compares against the CharSequence from getText without converting it
            // to a String first.
            if (name.contentEquals(row.getText())) {
                row.performClick();
            }
        }
        assertEquals(name, ((TextView) main.findViewById(R.id.title)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hotTitles(main).equals(EJJZ_PAPERS);
            }
        });
    }

    private static String menuText(RecyclerView subjects, int position) {
        // The rows are read from the adapter's data list and cast to SubjectlistBean, so position
        // counts adapter entries rather than visible children.
        List<?> rows = ((MultiRecyclerViewQuickAdapter<?>) subjects.getAdapter()).getList();
        return ((HomeData.SubjectlistBean) rows.get(position)).getSubname();
    }

    private static List<String> hotTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.hot_exampaper_recycler)).getAdapter();
        // An adapter that is not set yet gives an empty list, so polls that compare titles simply
        // keep waiting.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((HomeData.PagerlistBean) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}
