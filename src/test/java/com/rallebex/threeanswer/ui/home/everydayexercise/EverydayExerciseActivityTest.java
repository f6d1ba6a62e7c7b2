/*
 * Drives the daily-exercise screen through Robolectric for one subject code, reading the pager
 * pages only after their lists have been filled by the server. The first test checks that date
 * tabs and pager move together, and that a row click starts the paper info screen with that row's
 * paper id. The second test checks that load more keeps the rows when the next page is empty, and
 * that pull to refresh replaces the rows with fresh counts. Each test opens its own activity, and
 * the helpers keep no state.
 */
package com.rallebex.threeanswer.ui.home.everydayexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapter;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewlView;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.ExamDataBean;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class EverydayExerciseActivityTest extends AppTestBase {

    /**
     * The screen reads its subject from the "subcode" extra; setup() runs create, start and
     * resume, so the views exist when this returns.
     */
    private static EverydayExerciseActivity open() {
        Intent start = new Intent().putExtra("subcode", "aqyc");
        return Robolectric.buildActivity(EverydayExerciseActivity.class, start).setup().get();
    }

    /** The list of the pager's page at a position, once it shows rows. */
    private static RecyclerView page(final ViewPager pager, final int position) {
        // getItem hands back the fragment for that position; polling its view guards against
        // reading the list before the fragment is attached and its request has answered.
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null
                        && ((RecyclerView) fragment.getView().findViewById(R.id.id_recycler)).getChildCount() > 0;
            }
        });
        return fragment.getView().findViewById(R.id.id_recycler);
    }

    /**
     * Reads the bean behind a row from the adapter's list rather than from the view, so the row
     * argument is an adapter position; the unchecked cast expects a MultiRecyclerViewQuickAdapter
     * of DateDataBean.
     */
    private static ExamDataBean.DateDataBean item(RecyclerView list, int row) {
        return ((MultiRecyclerViewQuickAdapter<ExamDataBean.DateDataBean>) list.getAdapter()).getList().get(row);
    }

    /**
     * The tests see tab selection only through text colour, which they compare with theme_color.
     */
    private static int color(MyHorizontalScrollNewlView tabs, int position) {
        return tabs.getTitleScroll().get(position).getCurrentTextColor();
    }

    @Test
    public void theDateTabsSwitchTheDaysPapersAndAPaperOpensItsInfo() {
        EverydayExerciseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.myviewpager);
        MyHorizontalScrollNewlView tabs = activity.findViewById(R.id.myHorisonScollview);
        int selected = activity.getResources().getColor(R.color.theme_color);
        // Four date tabs, the last one labelled as today, and the pager opens on that last index,
        // 3.
        assertEquals(4, tabs.getTitleScroll().size());
        assertEquals("今天", tabs.getTitleScroll().get(3).getText().toString());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(selected, color(tabs, 3));
        RecyclerView today = page(pager, 3);
        // Each day lists two papers.
        assertEquals(2, today.getChildCount());
        assertTrue(text(today, 0, R.id.answer_people_num).endsWith("人参与过"));

        // Tapping the first date moves the pager; the stand-in rotates the subject's four papers by date, so
        // three days back starts with today's second paper.
        tabs.getTitleScroll().get(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, color(tabs, 0));
        assertFalse(selected == color(tabs, 3));
        RecyclerView first = page(pager, 0);
        assertEquals(text(today, 1, R.id.content), text(first, 0, R.id.content));

        // Swiping moves the tab along.
        pager.setCurrentItem(2);
        // Moving the pager in code also recolours the tab, so the tabs follow page changes and not
        // only their own clicks.
        assertEquals(selected, color(tabs, 2));
        assertFalse(selected == color(tabs, 0));

        // The click goes to the row's container view; the shadow returns the intent the activity
        // started last, or null if it started none.
        first.getChildAt(1).findViewById(R.id.container).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(item(first, 1).getId(), info.getStringExtra("paperid"));
        assertEquals("每日一练", info.getStringExtra("title"));
        // Type 1 marks a daily-practice paper; the mock exam screen sends 2 for the same extra.
        assertEquals(1, info.getIntExtra("type", 0));
    }

    @Test
    public void pullToRefreshReloadsTheDayAndLoadMoreEndsOnTheEmptyNextPage() throws Exception {
        ViewPager pager = open().findViewById(R.id.myviewpager);
        final RecyclerView today = page(pager, 3);
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) today.getParent();
        // The participant text is saved before any refresh, so the later wait can tell when the
        // row has been rebound.
        final String joined = text(today, 0, R.id.answer_people_num);

        // An upward drag at the end of the list asks for the next page; the stand-in has none, so the list stays.
        dragVertically(today, -300);
        // The drag alone must start loading; isLoading is checked at once, before the response
        // arrives.
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        // Still two rows, because the empty next page added nothing.
        assertEquals(2, today.getChildCount());

        // Someone takes the first paper for the first time: a pull shows its new count in place of the old rows.
        submitEmptyAnswerSheetAs("13800000002", item(today, 0).getId());
        pullToRefresh(layout);
        // Both conditions are needed: a finished refresh whose row still shows the old text would
        // otherwise pass too early.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing() && !joined.equals(text(today, 0, R.id.answer_people_num));
            }
        });
        // The counts are parsed from the text, so if the text was "57人参与过" before the pull it must
        // read "58人参与过" after it.
        assertEquals(Integer.parseInt(joined.replace("人参与过", "")) + 1,
                Integer.parseInt(text(today, 0, R.id.answer_people_num).replace("人参与过", "")));
        // Two rows again, which shows the refresh replaced the list instead of appending to it.
        assertEquals(2, today.getChildCount());
    }
}
