/*
 * Checks the wrong-question list screen against the test server. Each test logs in through the
 * login screen and uses submit to post answers to paper p101 directly over HTTP, so the server
 * records which questions were wrong. It then builds the activity and reads its type rows through
 * questionTypeRow. Tapping a row can open the answer screen with that type's wrong questions,
 * refuse with a toast once the server has none left, or ask for a login when logged out.
 */
package com.rallebex.threeanswer.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorQuesListActivityTest extends AppTestBase {

    /** Submits paper p101 straight to the server as the logged-in user. */
    private static void submit(String answers) throws Exception {
        // answerdata is a JSON array of quesid and realanswer pairs, and the server compares those
        // answers to decide which questions are stored as wrong.
        requestAsLoggedInUser("GET", "/paper/submit", "paperid", "p101", "realmin", "1", "answerdata", answers);
    }

    @Test
    public void aWrongQuestionTypeOpensItsPaper() throws Exception {
        logInOnLoginScreen("13800000001", "123456");
        // Both answers are wrong, one single-choice and one true/false, so each of the two type
        // rows shows one question.
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"},{\"quesid\":\"q10105\",\"realanswer\":\"B\"}]");
        final ErrorQuesListActivity activity = Robolectric.buildActivity(ErrorQuesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        assertEquals("单选题(1题)", questionTypeRow(list, 0).getText().toString());
        assertEquals("判断题(1题)", questionTypeRow(list, 1).getText().toString());

        // Tapping the true/false row passes type 4, the wrong-question title and a paper holding
        // only q10105, with the submitted answer B as its selected code.
        questionTypeRow(list, 1).performClick();
        Intent answer = waitForNextStartedActivity(activity);
        assertEquals(AnwserActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(4, answer.getIntExtra("type", 0));
        assertEquals("错题本", answer.getStringExtra("title"));
        PaperInfoBean paper = (PaperInfoBean) answer.getSerializableExtra("examdata");
        assertEquals(1, paper.getQuesdata().size());
        assertEquals("q10105", paper.getQuesdata().get(0).getId());
        assertEquals("B", paper.getQuesdata().get(0).getYourselcode());
    }

    @Test
    public void aTypeWithNoWrongQuestionLeftSaysSoAndALoggedOutTapAsksForALogin() throws Exception {
        logInOnLoginScreen("13800000001", "123456");
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"}]");
        final ErrorQuesListActivity activity = Robolectric.buildActivity(ErrorQuesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        // Reads row 0 before answering again, so the list is built while that type still has a
        // wrong question.
        questionTypeRow(list, 0);
        // answered right since the list loaded: the type is now empty
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"B\"}]");
        questionTypeRow(list, 0).performClick();
        waitForToast("没有该类错题");
        // A refused tap starts no activity at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        LoginHelperUtil.loginOut(activity);
        // Once logged out, the same row opens the login screen instead.
        questionTypeRow(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));
    }
}
