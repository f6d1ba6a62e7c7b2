/*
 * Drives the search screen: a keyword fills a ViewPager with one result page per question, each
 * showing its answer, explanation, statistics and notes. The notes can be liked, lowered, deleted,
 * written and edited. search creates the activity on first use and reuses it, and page waits until
 * a page's view exists with an exact number of note rows. writeNote opens a page's note dialog
 * through its child fragment manager. Because note actions reach the server and reload the list,
 * each check waits for the new count or text rather than asserting at once.
 */
package com.rallebex.threeanswer.ui.mine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SearchActivityTest extends AppTestBase {

    /**
     * Set on the first search and reused, so later searches run in the same screen and pager.
     */
    private SearchActivity activity;
    private ViewPager pager;

    private void search(String keyword) {
        if (activity == null) {
            activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            pager = (ViewPager) activity.findViewById(R.id.gallery_viewpager);
        }
        ((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
        activity.findViewById(R.id.search_bt).performClick();
    }

    /** The view of the result page at this position, once its notes have arrived. */
    private View page(final int position, final int notes) {
        // The wait ends only when the adapter exists, has this position, the page fragment has a
        // view, and its note list has exactly `notes` rows. An exact count lets callers wait out
        // an added or deleted note.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > position
                        && pageView(position) != null && noteList(pageView(position)).getChildCount() == notes;
            }
        });
        return pageView(position);
    }

    private View pageView(int position) {
        // getItem gives the page fragment, whose view is null until it has been created.
        return ((SearchActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static ListView noteList(View page) {
        return (ListView) page.findViewById(R.id.note_listview);
    }

    @Test
    public void aKeywordPagesThroughItsQuestionsWithAnswersAndNotes() {
        search("生产");
        // 生产 matches two questions, and the first has two notes.
        View first = page(0, 2);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("单选题", text(first, R.id.question_type));
        assertEquals("1", text(first, R.id.current_count));
        assertEquals("/2", text(first, R.id.totall_tv));
        assertEquals("正确答案：B", text(first, R.id.right_answer));
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_rl).getVisibility());
        assertEquals("主要负责人对本单位的安全生产工作全面负责。", text(first, R.id.analyse_tv));
        // the seed's two answers to it, one right
        assertEquals("本题统计：本题共作答2次，正确率50.00%。", text(first, R.id.tongji_answer));
        assertEquals("和“负主要责任”容易混淆，注意区分。", text(noteList(first).getChildAt(0), R.id.content));

        pager.setCurrentItem(1);
        // The second result has no notes, so a count of 0 marks it ready.
        View second = page(1, 0);
        assertEquals("多选题", text(second, R.id.question_type));
        assertEquals("2", text(second, R.id.current_count));
        assertEquals("正确答案：A,B,C,D", text(second, R.id.right_answer));
    }

    private void waitForText(final ListView notes, final int row, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list has that row and its field shows the text, since the rows
                // are rebuilt after each reply.
                return notes.getChildCount() > row && text.equals(text(notes.getChildAt(row), id));
            }
        });
    }

    @Test
    public void notesCanBeLikedLoweredAndTheirOwnDeleted() throws Exception {
        logInOnLoginScreen("13800000001", "123456");
        // The user's own note is added by a direct request before searching. It then leads the
        // three notes on the first 规定 result, and only it has a delete button.
        requestAsLoggedInUser("GET", "/paper/noteadd", "quesid", "q10101", "notetext", "我的笔记");

        search("规定");
        ListView notes = noteList(page(0, 3));
        assertEquals("我的笔记", text(notes.getChildAt(0), R.id.content));
        assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, notes.getChildAt(1).findViewById(R.id.delete_tv).getVisibility());

        // A second like on the same note takes the count from 1 back to 0.
        notes.getChildAt(1).findViewById(R.id.like).performClick();
        waitForText(notes, 1, R.id.like, "1");
        notes.getChildAt(1).findViewById(R.id.like).performClick();
        waitForText(notes, 1, R.id.like, "0");
        notes.getChildAt(2).findViewById(R.id.hate).performClick();
        waitForText(notes, 2, R.id.hate, "1");

        notes.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        // Delete asks through a warning dialog held by the page fragment's child fragment manager.
        // Confirming leaves two notes, and the former third note keeps its hate count of 1, now in
        // row 1.
        tapWarnDialogButton(((SearchActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(0).getChildFragmentManager(), R.id.sure_tv);
        page(0, 2);
        assertEquals("和“负主要责任”容易混淆，注意区分。", text(notes.getChildAt(0), R.id.content));
        assertEquals("1", text(notes.getChildAt(1), R.id.hate));

        // a note written from the result is listed first, and can be edited there
        writeNote(0, pageView(0).findViewById(R.id.note_bt), "新写的笔记");
        waitForText(notes, 0, R.id.content, "新写的笔记");
        writeNote(0, notes.getChildAt(0).findViewById(R.id.edit_tv), "改过的笔记");
        waitForText(notes, 0, R.id.content, "改过的笔记");
    }

    @Test
    public void aNoteWrittenAfterTheLastOneWasDeletedIsListed() {
        logInOnLoginScreen("13800000001", "123456");
        search("生产");
        // The second 生产 result starts with no notes.
        pager.setCurrentItem(1);
        ListView notes = noteList(page(1, 0));
        writeNote(1, pageView(1).findViewById(R.id.note_bt), "第一条笔记");
        waitForText(notes, 0, R.id.content, "第一条笔记");
        notes.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        tapWarnDialogButton(((SearchActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(1).getChildFragmentManager(), R.id.sure_tv);
        // The placeholder shown on a page with no notes. It must hide again when a note is written
        // after the last one was deleted.
        final View placeholder = pageView(1).findViewById(R.id.note_default);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return placeholder.getVisibility() == View.VISIBLE;
            }
        });
        writeNote(1, pageView(1).findViewById(R.id.note_bt), "第二条笔记");
        waitForText(notes, 0, R.id.content, "第二条笔记");
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    /** Taps the button that opens the note dialog of the result page at the position, writes the text and sends it. */
    private void writeNote(int position, View button, String text) {
        button.performClick();
        // Idling lets the dialog fragment attach before it is looked up by the NoteDialog tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((SearchActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(position).getChildFragmentManager().findFragmentByTag("NoteDialog").getView();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.do_tv).performClick();
    }

    @Test
    public void anEmptyKeywordKeepsTheLastResultsANoMatchClearsThemAndCancelCloses() throws Exception {
        search("生产");
        page(1, 0);
        search("");
        // The empty keyword is given time and a looper idle; the two pages must still be there
        // afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1", text(page(0, 2), R.id.current_count));
        // A keyword with no match must empty both the adapter and the pager's views.
        search("量子力学");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 0 && pager.getChildCount() == 0;
            }
        });

        activity.findViewById(R.id.cancle_bt).performClick();
        assertTrue(activity.isFinishing());
    }
}
