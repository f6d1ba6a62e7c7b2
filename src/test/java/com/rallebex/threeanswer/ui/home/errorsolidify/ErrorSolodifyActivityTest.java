/*
 * Checks the wrong-question drill screen against the test server. answer posts answers directly
 * over HTTP so the server records which questions are wrong. open builds the activity and waits
 * until either its list adapter reports a change or a toast appears. Because open resets the toast
 * record, each call's toast count covers only that opening. The tests read the type rows with
 * listRow and follow what a tap starts.
 */
package com.rallebex.threeanswer.ui.home.errorsolidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ErrorSolodifyActivityTest extends AppTestBase {

    /** Hands in answers as the logged-in user through /paper/quicksubmit, straight over HTTP. */
    private static void answer(String answerdata) throws Exception {
        // Unlike the paper submit used elsewhere, this is a POST carrying only answerdata, with no
        // paper id.
        requestAsLoggedInUser("POST", "/paper/quicksubmit", "answerdata", answerdata);
    }

    /** The screen once the type list has come, filled (possibly with no rows) or refused with a toast. */
    private static ErrorSolodifyActivity open() {
        // Resetting the toasts makes shownToastCount and the latest toast refer only to this
        // opening.
        ShadowToast.reset();
        // Created only, so that the answer cannot come before the observer is in place.
        ActivityController<ErrorSolodifyActivity> controller = Robolectric.buildActivity(ErrorSolodifyActivity.class).create();
        // A one-element array lets the anonymous observer set a flag that the wait below can read.
        final boolean[] filled = new boolean[1];
        ((RecyclerView) controller.get().findViewById(R.id.id_recycler)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                filled[0] = true;
            }
        });
        // The remaining lifecycle steps run only after the observer is registered, and resume is
        // what lets the request go out.
        ErrorSolodifyActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either signal ends the wait, so an empty list must still report onChanged,
                // otherwise open would never return.
                return filled[0] || ShadowToast.shownToastCount() > 0;
            }
        });
        return activity;
    }

    @Test
    public void theWrongQuestionTypesOpenTheirDrill() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        // Wrong answers to one single-choice and one multiple-choice question give two rows with
        // one question each.
        answer("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"},{\"quesid\":\"q10103\",\"realanswer\":\"A\"}]");
        final ErrorSolodifyActivity activity = open();
        assertEquals("单选题(1题)", listRow(activity, 0).getText().toString());
        assertEquals("多选题(1题)", listRow(activity, 1).getText().toString());

        // The single-choice row passes the drill title, type 4, and a paper holding only q10101
        // with the answer A that was given.
        listRow(activity, 0).performClick();
        Intent started = waitForNextStartedActivity(activity);
        assertEquals(AnwserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("错题巩固", started.getStringExtra("title"));
        assertEquals(4, started.getIntExtra("type", 0));
        PaperInfoBean paper = (PaperInfoBean) started.getSerializableExtra("examdata");
        assertEquals(1, paper.getQuesdata().size());
        assertEquals("q10101", paper.getQuesdata().get(0).getId());
        assertEquals("A", paper.getQuesdata().get(0).getYourselcode());
    }

    @Test
    public void withoutWrongAnswersTheListStaysEmptyAndAMendedTypeSaysSo() throws Exception {
        // Not logged in: the server's message.
        RecyclerView list = open().findViewById(R.id.id_recycler);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // Logged in, nothing answered wrong yet: an empty list.
        logInThroughLoginHelper("13800000001", "123456");
        list = open().findViewById(R.id.id_recycler);
        // Logged in with nothing wrong yet, the list reports a change but has zero rows and no
        // toast.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ShadowToast.shownToastCount());

        // A type listed while it had a wrong answer, mended since: its tap says there is none left.
        answer("[{\"quesid\":\"q10105\",\"realanswer\":\"B\"}]");
        final ErrorSolodifyActivity activity = open();
        assertEquals("判断题(1题)", listRow(activity, 0).getText().toString());
        // Answer A corrects it after the list was built, so the row remains but the server no
        // longer has that type.
        answer("[{\"quesid\":\"q10105\",\"realanswer\":\"A\"}]");
        listRow(activity, 0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals("没有该类错题", ShadowToast.getTextOfLatestToast());
        // The refused tap starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
