/*
 * Drives the quick-exercise screen, which lists the question types of a subject with their counts.
 * A tapped type is fetched as a paper and opened in the answering screen with that paper in its
 * extras. A tap needs a login with a mobile number: without a login the login screen opens, and a
 * third-party account with no mobile gets no response at all. open() waits until the three type
 * rows are shown before returning.
 */
package com.rallebex.threeanswer.ui.home.quickexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class QuickExerciseActivityTest extends AppTestBase {

    private static QuickExerciseActivity open() {
        final QuickExerciseActivity activity = Robolectric.buildActivity(QuickExerciseActivity.class,
                new Intent().putExtra("subcode", "aqyc")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Subject "aqyc" lists exactly three question types; waiting for the exact count
                // avoids reading a half-filled list.
                return ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildCount() == 3;
            }
        });
        return activity;
    }

    @Test
    public void aQuestionTypeOpensItsPaperForAnswering() {
        // The login comes first, because a tap without one opens the login screen instead.
        logInThroughLoginHelper("13800000001", "123456");
        final QuickExerciseActivity activity = open();
        assertEquals("单选题(9题)", listRow(activity, 0).getText().toString());
        assertEquals("判断题(5题)", listRow(activity, 2).getText().toString());

        listRow(activity, 2).performClick();
        // The paper is fetched before the answering screen starts, so the test waits for the
        // intent instead of reading it at once.
        Intent started = waitForNextStartedActivity(activity);
        assertEquals(AnwserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("快速练习", started.getStringExtra("title"));
        // Type 3 marks a quick exercise.
        assertEquals(3, started.getIntExtra("type", 0));
        PaperInfoBean paper = (PaperInfoBean) started.getSerializableExtra("examdata");
        assertEquals(5, paper.getQuesdata().size());
        // The paper holds the five questions promised by the label, and each has questype 3, the
        // type of the tapped row.
        for (PaperInfoBean.Quesdata question : paper.getQuesdata()) {
            assertEquals(3, question.getQuestype());
        }
    }

    @Test
    public void aTapNeedsALoginAndAMobile() {
        QuickExerciseActivity activity = open();
        listRow(activity, 0).performClick();
        // Without a login the tap opens the login screen.
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));

        // A QQ user has no mobile: the tap is ignored, without a request or its wait dialog.
        logInThroughLoginHelperWithForm("/user/thirdlogin", "bindtype", "QQ", "bindopenid", "qq-openid-1", "nick", "vQQ用户");
        listRow(activity, 0).performClick();
        // No dialog means the wait dialog of a request was never shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
