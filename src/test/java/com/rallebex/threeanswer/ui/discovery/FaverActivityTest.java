/*
 * Checks the favourites screen against the test server. Each test logs in through the login screen
 * and uses favour to add or remove favourite questions directly over HTTP. It then builds the
 * activity and reads its type rows through questionTypeRow. Tapping a row can open the answer
 * screen with that type's favourites, refuse with a toast once none are left, or ask for a login
 * when logged out.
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

public class FaverActivityTest extends AppTestBase {

    /** Adds (status 1) or removes (0) a favourite question straight on the server as the logged-in user. */
    private static void favour(String quesid, int status) throws Exception {
        // The status is sent as a string parameter, so 1 and 0 reach the server as "1" and "0".
        requestAsLoggedInUser("GET", "/paper/quesfavor", "quesid", quesid, "status", String.valueOf(status));
    }

    @Test
    public void aFavouriteTypeOpensItsQuestions() throws Exception {
        logInOnLoginScreen("13800000001", "123456");
        // Two single-choice questions and one true/false question are favoured, giving the rows
        // (2) and (1) that are asserted below.
        favour("q10101", 1);
        favour("q10201", 1);
        favour("q10105", 1);
        final FaverActivity activity = Robolectric.buildActivity(FaverActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        assertEquals("单选题(2题)", questionTypeRow(list, 0).getText().toString());
        assertEquals("判断题(1题)", questionTypeRow(list, 1).getText().toString());

        // The single-choice row passes type 6, the favourites title, and both questions in the
        // order they were favoured here.
        questionTypeRow(list, 0).performClick();
        Intent answer = waitForNextStartedActivity(activity);
        assertEquals(AnwserActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(6, answer.getIntExtra("type", 0));
        assertEquals("收藏", answer.getStringExtra("title"));
        PaperInfoBean paper = (PaperInfoBean) answer.getSerializableExtra("examdata");
        assertEquals("q10101", paper.getQuesdata().get(0).getId());
        assertEquals("q10201", paper.getQuesdata().get(1).getId());
        assertEquals(2, paper.getQuesdata().size());
    }

    @Test
    public void aTypeWithNoFavouriteLeftSaysSoAndALoggedOutTapAsksForALogin() throws Exception {
        logInOnLoginScreen("13800000001", "123456");
        favour("q10105", 1);
        final FaverActivity activity = Robolectric.buildActivity(FaverActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        // Reads the row while the favourite still exists, so the list is built with that type.
        questionTypeRow(list, 0);
        // Status 0 removes the only favourite. The shown list keeps its row, so the tap reaches
        // the server and gets an empty result.
        favour("q10105", 0);
        questionTypeRow(list, 0).performClick();
        waitForToast("获取的试题为空");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        LoginHelperUtil.loginOut(activity);
        // Once logged out, the same row opens the login screen.
        questionTypeRow(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));
    }
}
