/*
 * Drives the mock exam room for a subject and checks how its paper list behaves. The list must
 * show the subject's papers, and a row click must start the paper info screen as a mock exam. Load
 * more must stop on an empty page, and pull to refresh must replace the rows. A refused load more
 * must ask for the same page again, and an unknown subject must show the server's message. Each
 * test opens the screen with a subcode extra and waits for rows through rows() before reading
 * them.
 */
package com.rallebex.threeanswer.ui.home.moniexamroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class MoniExamRoomActivityTest extends AppTestBase {

    private static MoniExamRoomActivity open(String subcode) {
        Intent start = new Intent().putExtra("subcode", subcode);
        return Robolectric.buildActivity(MoniExamRoomActivity.class, start).setup().get();
    }

    /**
     * Returns only once at least one row is laid out; a screen that never gets rows would keep
     * this waiting, so the unknown-subject test waits for a toast instead.
     */
    private static RecyclerView rows(final MoniExamRoomActivity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildCount() > 0;
            }
        });
        return activity.findViewById(R.id.id_recycler);
    }

    @Test
    public void listsTheSubjectsPapersAndOpensOneAsAMockExam() {
        MoniExamRoomActivity activity = open("ejjz");
        RecyclerView list = rows(activity);
        // Subject "ejjz" has three papers, and row 1 is paper p202.
        assertEquals(3, list.getChildCount());
        assertEquals("二建工程法规真题精选", text(list, 1, R.id.content));
        // Only the shape of the participant text is checked, digits followed by the fixed suffix,
        // because the count depends on earlier submissions.
        assertTrue(text(list, 1, R.id.answer_people_num).matches("\\d+人参与过"));

        list.getChildAt(1).findViewById(R.id.container).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("p202", info.getStringExtra("paperid"));
        assertEquals("模拟考场", info.getStringExtra("title"));
        // Type 2 marks a mock exam; the daily screen sends 1.
        assertEquals(2, info.getIntExtra("type", 0));
    }

    @Test
    public void loadMoreEndsOnTheEmptyNextPageAndPullReplacesThePage() throws Exception {
        final RecyclerView list = rows(open("aqyc"));
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) list.getParent();
        // Subject "aqyc" has four papers, and all four fit on screen.
        assertEquals(4, list.getChildCount());

        dragVertically(list, -300);
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        // The adapter's item count, not the child count, shows that the empty page added no items.
        assertEquals(4, list.getAdapter().getItemCount());

        // Someone takes the last paper for the first time: the pull shows one more participant, and the page
        // replaces the rows instead of adding to them.
        final String joined = text(list, 3, R.id.answer_people_num);
        submitEmptyAnswerSheetAs("13800000002", "p104");
        pullToRefresh(layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing() && !joined.equals(text(list, 3, R.id.answer_people_num));
            }
        });
        assertEquals(Integer.parseInt(joined.replace("人参与过", "")) + 1,
                Integer.parseInt(text(list, 3, R.id.answer_people_num).replace("人参与过", "")));
        // Still four items, so the pull replaced the page rather than adding to it.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedLoadMoreAsksForTheSamePageAgain() throws Exception {
        final RecyclerView list = rows(open("aqyc"));
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) list.getParent();
        // While the runnable runs, every request gets this error body; the returned list holds
        // those requests as text, in order.
        List<String> asked = whileTheServerAnswers("{\"code\":\"500\",\"msg\":\"服务器繁忙\"}", new Runnable() {
            @Override
            public void run() {
                // Two drags: the first is refused, and the second must ask again for page index 1,
                // so a failed load does not move the page counter on.
                for (int i = 0; i < 2; i++) {
                    dragVertically(list, -300);
                    waitFor(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return !layout.isLoading();
                        }
                    });
                }
            }
        });
        // The server's msg field is shown as a toast.
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        assertEquals(2, asked.size());
        // The request text is passed as the assertion message, so a failure shows what was
        // actually asked for.
        assertTrue(asked.get(1), asked.get(1).contains("pageIndex=1"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownSubjectShowsTheServersMessage() {
        final MoniExamRoomActivity activity = open("zz");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait, because no row ever appears for this subject.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("科目不存在：zz", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.id_recycler)).getAdapter().getItemCount());
    }
}
