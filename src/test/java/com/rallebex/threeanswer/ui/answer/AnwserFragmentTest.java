/*
 * Covers the notes on a question page of a timed paper: listing other users' notes, adding one
 * after an empty-text check, rating, editing and deleting. The note dialog and the delete warning
 * are child fragments of the page shown. children fetches that page's manager, and writeNote idles
 * the main looper before looking the dialog up by tag. Every change goes through the server, so
 * waitRow holds each assertion until the ListView shows the expected row count and text.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AnwserFragmentTest extends AnswerTestSupport {

    /** The child fragment manager of the question page shown. */
    private static FragmentManager children(AnwserActivity activity) {
        ViewPager pager = activity.findViewById(R.id.gallery_viewpager);
        // The page's dialogs can only be found here if getItem returns the instance the pager is
        // showing.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getChildFragmentManager();
    }

    /** Writes the text into the note dialog showing on the page and sends it. */
    private static void writeNote(AnwserActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = children(activity).findFragmentByTag("NoteDialog").getView();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.do_tv).performClick();
    }

    private static View waitRow(final ListView notes, final int count, final int row, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getChildCount counts laid-out rows only, so count matches only once all the rows
                // are on screen.
                return notes.getChildCount() == count && text.equals(text(notes.getChildAt(row), id));
            }
        });
        return notes.getChildAt(row);
    }

    @Test
    public void addsEditsRatesAndDeletesNotesOnAQuestion() {
        logInThroughLoginHelper("13800000001", "123456");
        AnwserActivity activity = start(paper("p101", 1), AnwserActivity.class);
        View page = page(activity, 0);
        ListView notes = page.findViewById(R.id.note_listview);
        // other users' notes on the question are listed as soon as it opens
        waitRow(notes, 2, 0, R.id.content, "和“负主要责任”容易混淆，注意区分。");
        assertEquals(View.GONE, page.findViewById(R.id.note_default).getVisibility());

        page.findViewById(R.id.note_bt).performClick();
        // An empty note is refused with a toast, and the dialog stays open for the next text.
        writeNote(activity, "");
        assertEquals("笔记不能为空", ShadowToast.getTextOfLatestToast());
        writeNote(activity, "主要负责人全面负责");
        // closed before the server answers: once added, the question's notes are listed, newest first; only one's own
        // can be edited and deleted
        children(activity).findFragmentByTag("NoteDialog").getView().findViewById(R.id.close).performClick();
        children(activity).executePendingTransactions();
        View mine = waitRow(notes, 3, 0, R.id.content, "主要负责人全面负责");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, notes.getChildAt(1).findViewById(R.id.edit_tv).getVisibility());

        // Like, dislike, then like again: the like count goes to 1, the dislike count to 1, and
        // the second like tap takes the like back to 0.
        notes.getChildAt(1).findViewById(R.id.like).performClick();
        waitRow(notes, 3, 1, R.id.like, "1").findViewById(R.id.hate).performClick();
        waitRow(notes, 3, 1, R.id.hate, "1").findViewById(R.id.like).performClick();
        waitRow(notes, 3, 1, R.id.like, "0");

        // Edit opens the dialog already filled with the note's current text. The edited note keeps
        // its place at the top.
        mine.findViewById(R.id.edit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("主要负责人全面负责", ((EditText) children(activity).findFragmentByTag("NoteDialog").getView().findViewById(R.id.content_et)).getText().toString());
        writeNote(activity, "第一责任人");
        waitRow(notes, 3, 0, R.id.content, "第一责任人");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        notes.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        // The delete only goes through after the warning dialog's confirm button is tapped, which
        // leaves the two notes that were there before.
        tapWarnDialogButton(children(activity), R.id.sure_tv);
        waitRow(notes, 2, 0, R.id.content, "和“负主要责任”容易混淆，注意区分。");

        // The more button starts a screen that carries this question's id, q10101, the first
        // question of p101.
        page.findViewById(R.id.note_more).performClick();
        assertEquals("q10101", shadowOf(activity).getNextStartedActivity().getStringExtra("quesid"));
    }
}
