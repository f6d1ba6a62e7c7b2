/*
 * Submits a scripted answer sheet for p102 and checks the result screen: the score, time, right
 * rate and the ring's sweep. It also checks the right or wrong mark on each question cell and
 * which questions reach the wrong-question list. It then follows the answers-and-analysis screen,
 * started from the done button and from back, into AnwserActivity. Finally it repeats the rate
 * check with another seed user's p101 sheet.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.view.AllScoreView;
import com.rallebex.threeanswer.view.dialog.AnswerSheetDialogTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ResultSheetActivityTest extends AnswerTestSupport {

    @Test
    public void showsTheResultTellsRightFromWrongAndOpensTheReview() throws Exception {
        logInThroughLoginHelper("13800000001", "123456");
        // The paper data is taken from the intent the info screen would send, so the result screen
        // receives the same examdata.
        PaperInfoBean paper = (PaperInfoBean) paper("p102", 2).getSerializableExtra("examdata");
        // submitted as the answer sheet posts it: right, wrong, right, wrong, right, unanswered
        call(true, "/paper/submit", new TypeToken<ResponseMessage<String>>() {
        }, "paperid", "p102", "realmin", "20", "answerdata", "[{\"quesid\":\"q10201\",\"realanswer\":\"A\"},"
                + "{\"quesid\":\"q10202\",\"realanswer\":\"A\"},{\"quesid\":\"q10203\",\"realanswer\":\"A,B,C\"},"
                + "{\"quesid\":\"q10204\",\"realanswer\":\"A,B\"},{\"quesid\":\"q10205\",\"realanswer\":\"B\"},{\"quesid\":\"q10206\"}]");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSheetActivity.class).putExtra("examdata", paper);
        ResultSheetActivity activity = start(intent, ResultSheetActivity.class);
        View root = activity.getWindow().getDecorView();
        // Three of six questions right gives half of the 100 points, which is 50 and a rate of
        // 50.0%.
        waitText(root, R.id.reall_score, "50");
        assertEquals("总分：100分", text(root, R.id.tatoll_score));
        assertEquals("20分钟", text(root, R.id.time));
        assertEquals("2", text(root, R.id.rank));
        assertEquals("50.0%", text(root, R.id.right_rate));
        // the ring sweeps the share of the total score: half of it is half the circle
        Field degree = AllScoreView.class.getDeclaredField("rotateDegree");
        degree.setAccessible(true);
        // 50 out of 100 is half, and half of 360 degrees is 180. rotateDegree is private, so it is
        // read through reflection.
        assertEquals(180f, degree.getFloat(activity.findViewById(R.id.scoreView)), 0.01f);

        int right = R.drawable.result_sheet_right_bg;
        int wrong = R.drawable.result_sheet_wrong_bg;
        // Cells are read row by row, two to a row, so cell (2, 1) is the sixth question. The
        // unanswered question is marked wrong, like the two answered wrongly.
        assertEquals(Arrays.asList(right, wrong, right, wrong, right, wrong), Arrays.asList(
                backgroundResource(AnswerSheetDialogTest.cell(root, 0, 0)), backgroundResource(AnswerSheetDialogTest.cell(root, 0, 1)),
                backgroundResource(AnswerSheetDialogTest.cell(root, 1, 0)), backgroundResource(AnswerSheetDialogTest.cell(root, 1, 1)),
                backgroundResource(AnswerSheetDialogTest.cell(root, 2, 0)), backgroundResource(AnswerSheetDialogTest.cell(root, 2, 1))));
        assertEquals("6", text(AnswerSheetDialogTest.cell(root, 2, 1), R.id.choose_icon));
        // the wrong answers are kept in the server's wrong-question list (the unanswered one is not)
        assertEquals(Arrays.asList("单选题1", "多选题1"), wrongTypes());

        // review: the answers and analysis of the same paper, from the button and from back
        activity.findViewById(R.id.done_tv).performClick();
        // The done button starts the answers-and-analysis screen as type 5 with its title, and
        // back starts the same type.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, review.getIntExtra("type", 0));
        assertEquals("答案及解析", review.getStringExtra("title"));
        activity.onBackPressed();
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        // Starting that intent opens AnwserActivity with the first page's answer block open,
        // showing correct answer A.
        AnwserActivity answers = start(review, AnwserActivity.class);
        View first = page(answers, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_rl).getVisibility());
        assertEquals("正确答案：A", text(first, R.id.right_answer));
        assertTrue(text(first, R.id.analyse_tv).contains("TN-S"));

        // a seed user's p101 sheet, 3 of 5 right: the rate to one decimal, without float noise
        logInThroughLoginHelper("13800000004", "123456");
        // The same intent is reused with the new user's p101 data. 3 of 5 right scores 60, and the
        // rate must read 60.0% with no stray digits from floating-point division.
        intent.putExtra("examdata", paper("p101", 2).getSerializableExtra("examdata"));
        root = start(intent, ResultSheetActivity.class).getWindow().getDecorView();
        waitText(root, R.id.reall_score, "60");
        assertEquals("60.0%", text(root, R.id.right_rate));
    }
}
