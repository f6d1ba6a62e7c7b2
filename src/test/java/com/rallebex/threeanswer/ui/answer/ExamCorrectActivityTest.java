/*
 * Checks the error-report screen for a question. The screen greets the logged-in user by nickname,
 * toggles the reason check boxes, sends the checked reasons with a remark, and closes once the
 * server accepts. The report that was sent is read back from the server object's private reports
 * list by reflection. A question the server does not know leaves the screen open.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExamCorrectActivityTest extends AnswerTestSupport {

    private static ExamCorrectActivity open(String quesid) {
        return start(new Intent(RuntimeEnvironment.getApplication(), ExamCorrectActivity.class).putExtra("quesid", quesid), ExamCorrectActivity.class);
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable, where each box draws its checked or
     * unchecked image.
     */
    private static int leftIcon(TextView box) {
        return shadowOf(box.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void sendsTheCheckedReasonsAndRemarkForTheQuestion() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        final ExamCorrectActivity activity = open("q10205");
        assertEquals("亲爱的v考生小王用户:", text(activity.findViewById(android.R.id.content), R.id.nickname));
        CheckBox answerWrong = activity.findViewById(R.id.answer_wrong);
        CheckBox other = activity.findViewById(R.id.other_wrong_answer);
        CheckBox typo = activity.findViewById(R.id.error_word);
        // The typo box is tapped twice, so it ends unchecked and only the other two reasons are
        // sent.
        answerWrong.performClick();
        other.performClick();
        typo.performClick();
        typo.performClick();
        assertEquals(R.mipmap.multi_checked, leftIcon(answerWrong));
        assertEquals(R.mipmap.multi_uncheck, leftIcon(typo));
        ((EditText) activity.findViewById(R.id.edit_cotaint)).setText("答案应为A");
        activity.findViewById(R.id.do_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Field field = server.getClass().getDeclaredField("reports");
        field.setAccessible(true);
        // Reflection reads the first report the server recorded. The cast is unchecked and relies
        // on the field holding a list of maps.
        Map<?, ?> report = ((List<Map<?, ?>>) field.get(server)).get(0);
        assertEquals("q10205", report.get("quesid"));
        // The reasons arrive as their labels, each followed by one space.
        assertEquals("答案错误 其他错误 ", report.get("retype"));
        assertEquals("答案应为A", report.get("remark"));

        // the server refuses a question it does not know: the screen stays with what was entered
        final ExamCorrectActivity refused = open("q999");
        refused.findViewById(R.id.do_tv).performClick();
        // The latest dialog closing shows that the refused request is over before the screen is
        // checked to still be open.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(refused.isFinishing());
    }
}
