/*
 * Drives the ranking screen, whose two pager pages list users by accuracy and by number of
 * answered questions. Tab clicks and pager moves keep each other in step. When a user is logged
 * in, that user's own entry ends the list unless it already appears among the ranked rows. The
 * tests build rankings by sending answers to the server before opening the screen. page() waits
 * for an exact row count, because a list can show rows before the own entry or a loaded page has
 * been added.
 */
package com.rallebex.threeanswer.ui.home.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewTwo;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class RankActivityTest extends AppTestBase {

    /** The list of the pager's page at a position, once it holds the given number of rows and shows them. */
    private static RecyclerView page(ViewPager pager, int position, final int rows) {
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null
                        && ((RecyclerView) fragment.getView().findViewById(R.id.id_recycler)).getAdapter().getItemCount() == rows
                        && ((RecyclerView) fragment.getView().findViewById(R.id.id_recycler)).getChildCount() > 0;
            }
        });
        return fragment.getView().findViewById(R.id.id_recycler);
    }

    /**
     * The ranking screen needs no extras.
     */
    private static ViewPager open() {
        return Robolectric.buildActivity(RankActivity.class).setup().get().findViewById(R.id.myviewpager);
    }

    @Test
    public void theTwoTabsListAccuracyAndQuestionCountAndMoveTogether() {
        ViewPager pager = open();
        // The tab strip sits beside the pager in the same parent.
        MyHorizontalScrollNewTwo tabs = ((View) pager.getParent()).findViewById(R.id.myHorisonScollview);
        int selected = pager.getResources().getColor(R.color.theme_color);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, tabs.getTitleScroll().get(0).getCurrentTextColor());

        // Three seeded users have answered; 安全小卫士 got all five right.
        RecyclerView accuracy = page(pager, 0, 3);
        // The underline under 正确率排行 is drawn from the start.
        assertTrue(tabs.findViewById(com.ixrorel.middleware.R.id.iv_nav_indicator).getWidth() > 0);
        assertEquals("安全小卫士", text(accuracy, 0, R.id.nickname));
        assertEquals("100.00%", text(accuracy, 0, R.id.rank));
        // rank_tv shows the 1-based position.
        assertEquals("1", text(accuracy, 0, R.id.rank_tv));

        // Load more at the end of the list: the next page is empty and the rows stay.
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) accuracy.getParent();
        dragVertically(accuracy, -300);
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        // The item count stays at 3, because the next page came back empty.
        assertEquals(3, accuracy.getAdapter().getItemCount());

        tabs.getTitleScroll().get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, tabs.getTitleScroll().get(1).getCurrentTextColor());
        // Only one tab carries the theme colour at a time.
        assertFalse(selected == tabs.getTitleScroll().get(0).getCurrentTextColor());
        RecyclerView count = page(pager, 1, 3);
        assertEquals("学习达人", text(count, 0, R.id.nickname));
        // The second tab shows the answered-question count in the rank field.
        assertEquals("共答题11道", text(count, 0, R.id.rank));

        // Swiping back moves the tab along.
        pager.setCurrentItem(0);
        assertEquals(selected, tabs.getTitleScroll().get(0).getCurrentTextColor());
        assertFalse(selected == tabs.getTitleScroll().get(1).getCurrentTextColor());
    }

    @Test
    public void theLoggedInUsersOwnEntryEndsTheListUnlessAlreadyRanked() throws Exception {
        // With a login the list gains the user's own entry, so four rows are expected instead of
        // three.
        logInThroughLoginHelper("13800000001", "123456");
        // Not ranked yet: the own entry (rankpos 0) ends the list, numbered by its row.
        RecyclerView accuracy = page(open(), 0, 4);
        assertEquals("v考生小王", text(accuracy, 3, R.id.nickname));
        assertEquals("4", text(accuracy, 3, R.id.rank_tv));

        // One right answer ranks the user second (same rate as 安全小卫士, fewer questions); the own entry the
        // server appends again is then dropped.
        requestAsLoggedInUser("POST", "/paper/quicksubmit", "answerdata", "[{\"quesid\":\"q10101\",\"realanswer\":\"B\"}]");
        // A fresh screen is opened so the ranking is fetched again after the submission.
        accuracy = page(open(), 0, 4);
        assertEquals("v考生小王", text(accuracy, 1, R.id.nickname));
        assertEquals("2", text(accuracy, 1, R.id.rank_tv));
        // The list still has four rows: the own entry sent again at the end was dropped, so the
        // third seeded user is now last.
        assertEquals("张工", text(accuracy, 3, R.id.nickname));
    }

    @Test
    public void aUserBelowTheFirstPageIsListedOnceAfterLoadMore() throws Exception {
        // Ten people sign in with WeChat and answer one question right: ranked 2nd to 11th, above 学习达人 and 张工.
        for (int i = 0; i < 10; i++) {
            // The request helper's body is checked for acceptance and returned, then parsed here.
            JsonObject user = new JsonParser().parse(assertStandInAccepted(requestStandIn("POST", "/user/thirdlogin", null, null,
                    "bindtype", "WX", "bindopenid", "o" + i))).getAsJsonObject().getAsJsonObject("data");
            assertStandInAccepted(requestStandIn("POST", "/paper/quicksubmit", user.get("userid").getAsString(),
                    user.get("token").getAsString(), "answerdata", "[{\"quesid\":\"q10101\",\"realanswer\":\"B\"}]"));
        }
        // One wrong answer ranks the logged-in user 14th; the first page ends with the own entry.
        logInThroughLoginHelper("13800000001", "123456");
        requestAsLoggedInUser("POST", "/paper/quicksubmit", "answerdata", "[{\"quesid\":\"q10101\",\"realanswer\":\"A\"}]");
        // Eleven rows: the first page holds ten ranked users (1st to 10th), plus the own entry,
        // which ranks 14th.
        final RecyclerView accuracy = page(open(), 0, 11);
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) accuracy.getParent();
        // One predicate is shared by every load-more wait below.
        final Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        };
        // A load more the server refuses adds nothing; the next one asks for the same page.
        whileTheServerAnswers("{\"code\":\"500\",\"msg\":\"服务器繁忙\"}", new Runnable() {
            @Override
            public void run() {
                // A long drag reaches the end of eleven rows and starts load more.
                dragVertically(accuracy, -2000);
                waitFor(loaded);
            }
        });
        // The refused load added nothing, so there are still eleven items.
        assertEquals(11, accuracy.getAdapter().getItemCount());
        dragVertically(accuracy, -2000);
        assertTrue(layout.isLoading());
        // The own entry is the last visible row while the page loads.
        assertEquals("v考生小王", text(accuracy, accuracy.getChildCount() - 1, R.id.nickname));
        // Here rank_tv shows the server's rank, 14, not the row number, unlike an unranked own
        // entry.
        assertEquals("14", text(accuracy, accuracy.getChildCount() - 1, R.id.rank_tv));

        // Load more adds 11th to 13th below the own entry, not the user's row again.
        waitFor(loaded);
        // 11 + 3 = 14: ranks 11 to 13 were added, and the user's own ranked row on that page was
        // skipped.
        assertEquals(14, accuracy.getAdapter().getItemCount());
        dragVertically(accuracy, -2000);
        assertEquals("张工", text(accuracy, accuracy.getChildCount() - 1, R.id.nickname));
        // After scrolling, the last visible row is rank 13, the last ranked user.
        assertEquals("13", text(accuracy, accuracy.getChildCount() - 1, R.id.rank_tv));
        waitFor(loaded);
    }
}
