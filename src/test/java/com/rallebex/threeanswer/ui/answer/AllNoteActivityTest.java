/*
 * Drives the notes list for question q10101 from start to finish. It seeds twenty notes through
 * the API, opens AllNoteActivity, pages through the list by scrolling, rates, edits and deletes
 * rows, and then refreshes. Each step waits on row, which ties the adapter's item count to the
 * text at one position. That way every assertion runs only after the list has settled following
 * its server calls.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.NoteBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class AllNoteActivityTest extends AnswerTestSupport {

    /**
     * Returns the item view at the adapter position once the adapter holds exactly count items and
     * that position's view with the id shows the text. findViewHolderForAdapterPosition gives null
     * for positions that are not laid out, so callers must scroll the position into view first.
     */
    private static View row(final RecyclerView list, final int count, final int position, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                return list.getAdapter().getItemCount() == count && holder != null && text.equals(text(holder.itemView, id));
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesTheNotesAndRatesEditsAndDeletesThem() {
        logInThroughLoginHelper("13800000001", "123456");
        // Twenty notes make up the first page, so position 0 shows the last one added.
        for (int i = 1; i <= 20; i++) {
            call(false, "/paper/noteadd", new TypeToken<ResponseMessage<Object>>() {
            }, "quesid", "q10101", "notetext", "笔记" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllNoteActivity.class).putExtra("quesid", "q10101");
        AllNoteActivity activity = start(intent, AllNoteActivity.class);
        RecyclerView list = activity.findViewById(R.id.id_recycler);
        row(list, 20, 0, R.id.content, "笔记20");

        // scrolling to the end loads the next page; an empty page after it changes nothing
        final RecyclerView notes = list;
        // The 22 rows are the twenty seeded here plus two the server already held on the question.
        // The second scroll brings position 21 into view and asks for a page beyond them, which
        // comes back empty.
        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notes.getAdapter().getItemCount() == 22;
            }
        });
        list.scrollBy(0, 100000);
        View oldest = row(list, 22, 21, R.id.content, "记住：主要负责人是第一责任人，全面负责。");
        // Waiting for the refresh layout to stop loading proves the empty page has come back
        // before the count is checked again.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((PulltoRecyclerViewRefreshLayout) notes.getParent()).isLoading();
            }
        });
        assertEquals(22, list.getAdapter().getItemCount());

        // Position 21 is the oldest note and belongs to another user. Liking and then disliking it
        // counts each once, and its edit control stays hidden.
        oldest.findViewById(R.id.like).performClick();
        row(list, 22, 21, R.id.like, "1").findViewById(R.id.hate).performClick();
        assertEquals(View.GONE, row(list, 22, 21, R.id.hate, "1").findViewById(R.id.edit_tv).getVisibility());
        // The counts are read back from the server. The assertions take the second row of page
        // index 1 to be adapter position 21.
        List<NoteBean> kept = call(false, "/paper/notelist", new TypeToken<ResponseMessage<List<NoteBean>>>() {
        }, "quesid", "q10101", "pageIndex", "1", "pageSize", "20");
        assertEquals(1, kept.get(1).getAgreect());
        assertEquals(1, kept.get(1).getLowct());

        list.scrollToPosition(0);
        // scrollToPosition brings position 0 back so its view holder exists. Idling the main
        // looper then commits the dialog fragment before it is looked up by tag.
        row(list, 22, 0, R.id.content, "笔记20").findViewById(R.id.edit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("NoteDialog").getView();
        ((EditText) dialog.findViewById(R.id.content_et)).setText("改过的笔记");
        dialog.findViewById(R.id.do_tv).performClick();
        // Waiting for the edited text means the edit round trip is over, so the toast checked
        // after the delete tap is still the edit's. The delete only goes through once the warning
        // dialog is confirmed, which leaves 21 rows.
        row(list, 22, 0, R.id.content, "改过的笔记").findViewById(R.id.delete_tv).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        tapWarnDialogButton(activity.getSupportFragmentManager(), R.id.sure_tv);
        row(list, 21, 0, R.id.content, "笔记19");

        // a refresh starts again from the first page
        activity.onRefresh();
        row(list, 20, 0, R.id.content, "笔记19");
    }
}
