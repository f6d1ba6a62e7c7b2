/*
 * Tests the answer sheet dialog of the answering screen through three ways of ending. A paper is
 * submitted and its results open, a quick practice goes to its answers screen, and a
 * wrong-question drill ends into its answers. sheet opens the dialog and waits for its group list,
 * and cell finds a question's number cell by group and index. Answers are made with choose on the
 * pages of AnwserActivity. The server's judgement is then read back with call.
 */
package com.rallebex.threeanswer.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.net.bean.home.answer.ResultBean;
import com.rallebex.threeanswer.ui.answer.AnswerTestSupport;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.answer.ResultSheetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

public class AnswerSheetDialogTest extends AnswerTestSupport {

    /** Opens the answer sheet and hands back its view once the groups are listed. */
    private static View sheet(AnwserActivity activity) {
        // Idling lets the dialog fragment attach before it is found by the AnswerSheetDialog tag.
        activity.findViewById(R.id.answer_sheet_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AnswerSheetDialog dialog = (AnswerSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("AnswerSheetDialog");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView() != null && ((ListView) dialog.getView().findViewById(R.id.mylistview)).getChildCount() > 0;
            }
        });
        return dialog.getView();
    }

    /** The number cell of a question in a group of the sheet (or of the result sheet). */
    public static View cell(View sheet, int group, int index) {
        // `group` is the row in the sheet's ListView and `index` the cell in that row's GridView.
        // The choose_icon view shows the question number and its answered or unanswered
        // background.
        View row = ((ListView) sheet.findViewById(R.id.mylistview)).getChildAt(group);
        return ((GridView) row.findViewById(R.id.mygridview)).getChildAt(index).findViewById(R.id.choose_icon);
    }

    @Test
    public void marksAnsweredQuestionsJumpsAndSubmitsThePaper() {
        logInThroughLoginHelper("13800000001", "123456");
        AnwserActivity activity = start(paper("p101", 1), AnwserActivity.class);
        // Choices made: question 1 A, question 2 C, question 3 tapped B then A then C, giving
        // A,B,C. Question 4 is skipped by jumping to index 4, and question 5 gets B. The 400 ms
        // idles let the work started by a single choice run before the next page is read.
        choose(page(activity, 0), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        choose(page(activity, 1), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View third = page(activity, 2);
        choose(third, 1);
        choose(third, 0);
        choose(third, 2);
        activity.setCurrent(4);
        choose(page(activity, 4), 1);

        View sheet = sheet(activity);
        assertEquals("安全员C证2023年真题（一）", text(sheet, R.id.title));
        assertEquals("交卷", text(sheet, R.id.done_tv));
        assertEquals("单选题", text(((ListView) sheet.findViewById(R.id.mylistview)).getChildAt(0), R.id.question_type));
        assertEquals("判断题", text(((ListView) sheet.findViewById(R.id.mylistview)).getChildAt(2), R.id.question_type));
        // Group 0 holds questions 1-2 and group 1 starts at question 3, so cell (1,1) is numbered
        // 4. It is unanswered, while questions 3 and 5 show the answered background.
        assertEquals("4", ((android.widget.TextView) cell(sheet, 1, 1)).getText().toString());
        assertEquals(R.drawable.answer_sheet_answered_bg, backgroundResource(cell(sheet, 1, 0)));
        assertEquals(R.drawable.answer_sheet_no_answere_bg, backgroundResource(cell(sheet, 1, 1)));
        assertEquals(R.drawable.answer_sheet_answered_bg, backgroundResource(cell(sheet, 2, 0)));
        ((View) cell(sheet, 1, 1).getParent()).performClick();
        page(activity, 3);

        // The sheet is opened again, because the jump closed the last one.
        sheet(activity).findViewById(R.id.done_tv).performClick();
        // the sheet closed before the server answers: the results still open
        ((AnswerSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("AnswerSheetDialog")).dismiss();
        final AnwserActivity answering = activity;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(answering).peekNextStartedActivity();
                return next != null && ResultSheetActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        // the server judged the answers as the sheet built them, in paper order
        ResultBean result = call(false, "/paper/view", new TypeToken<ResponseMessage<ResultBean>>() {
        }, "paperid", "p101");
        // Expected per question in paper order: the skipped question 4 is sent as an empty answer,
        // and only questions 2 and 3 are right.
        String[] answers = {"A", "C", "A,B,C", "", "B"};
        int[] right = {0, 1, 1, 0, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(answers[i], result.getCarddata().get(i).getRealanswer());
            assertEquals(right[i], result.getCarddata().get(i).getIsright());
        }
        assertEquals("1", result.getRealmin());
    }

    @Test
    public void quickPracticeSubmitsAndTheDrillEndsIntoTheAnswers() {
        logInThroughLoginHelper("13800000001", "123456");
        // Quick practice fetches type-3 questions for aqyc and starts the screen with type 3.
        PaperInfoBean quick = call(false, "/paper/queslistbytype", new TypeToken<ResponseMessage<PaperInfoBean>>() {
        }, "questype", "3", "subcode", "aqyc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnwserActivity.class);
        intent.putExtra("examdata", quick).putExtra("title", "快速练习").putExtra("type", 3);
        ActivityController<AnwserActivity> practice = Robolectric.buildActivity(AnwserActivity.class, intent).setup();
        AnwserActivity activity = practice.get();
        assertEquals("特种作业人员必须经专门的安全作业培训，取得相应资格后方可上岗作业。", text(page(activity, 0), R.id.title));
        choose(page(activity, 0), 1);
        View sheet = sheet(activity);
        // In quick practice the sheet's button reads 提交答案 rather than 交卷.
        assertEquals("提交答案", text(sheet, R.id.done_tv));
        sheet.findViewById(R.id.done_tv).performClick();
        Intent answers = shadowOf(activity).getNextStartedActivity();
        // The answers screen is started with type 5 and the 答案及解析 title.
        assertEquals(5, answers.getIntExtra("type", 0));
        assertEquals("答案及解析", answers.getStringExtra("title"));
        // CLEAR_TOP finishes the practice before the quick submit's reply comes; the reply does not throw on the gone sheet
        practice.pause().stop().destroy();
        // The reply is known to have come once a log line holds "data":"0/1". After that, no
        // IllegalStateException may have been logged.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countLogsContaining("\"data\":\"0/1\"") > 0;
            }
        });
        assertEquals(0, countLogsContaining("IllegalStateException"));
        // the quick submit reached the server: the wrong true/false answer is now in the wrong-question list
        assertTrue(wrongTypes().contains("判断题1"));

        // The drill uses the wrong-question list of type 3 with screen type 4, and its sheet ends
        // rather than submits.
        PaperInfoBean drill = call(false, "/paper/errqueslistbytype", new TypeToken<ResponseMessage<PaperInfoBean>>() {
        }, "questype", "3");
        intent = new Intent(RuntimeEnvironment.getApplication(), AnwserActivity.class);
        intent.putExtra("examdata", drill).putExtra("title", "错题巩固").putExtra("type", 4);
        activity = start(intent, AnwserActivity.class);
        sheet = sheet(activity);
        assertEquals("结束答题", text(sheet, R.id.done_tv));
        sheet.findViewById(R.id.done_tv).performClick();
        answers = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, answers.getIntExtra("type", 0));
        assertEquals("B", ((PaperInfoBean) answers.getSerializableExtra("examdata")).getQuesdata().get(0).getYourselcode());

        // the answers screen only shows: no button on its sheet
        activity = start(answers, AnwserActivity.class);
        assertEquals(View.GONE, sheet(activity).findViewById(R.id.done_tv).getVisibility());
    }
}
