/*
 * Exercises AnwserActivity in several modes. A timed paper of type 1 is answered page by page, its
 * countdown runs out into the time-up toast, and leaving it asks first. A type 2 paper drives the
 * title bar's favourite star, the share dialog and the error report. Quick practice, type 3,
 * counts up, and a favourites list, type 6, shows answers on demand and leaves without asking. The
 * main looper is idled by hand to move the timers and the automatic page turn forward.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixrorel.middleware.view.Dialog.ShareDialog;
import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class AnwserActivityTest extends AnswerTestSupport {

    @Test
    public void answersATimedPaperPageByPage() {
        logInThroughLoginHelper("13800000001", "123456");
        final AnwserActivity activity = start(paper("p101", 1), AnwserActivity.class);
        View root = activity.getWindow().getDecorView();
        // The show-answer button stays hidden on a timed paper.
        assertEquals(View.GONE, activity.findViewById(R.id.answer_bt).getVisibility());
        View first = page(activity, 0);
        assertEquals("单选题", text(first, R.id.question_type));
        assertEquals("1", text(first, R.id.current_count));
        // p101 holds five questions, so the first page reads 1 against /5.
        assertEquals("/5", text(first, R.id.totall_tv));
        assertEquals("《安全生产法》规定，生产经营单位的主要负责人对本单位的安全生产工作（ ）。", text(first, R.id.title));

        // a single choice marks the tapped option only and moves on to the next question
        choose(first, 0);
        choose(first, 1);
        assertEquals("您的答案：B", text(first, R.id.your_answer));
        ListView options = first.findViewById(R.id.choose_recycler);
        assertEquals("A", text(options.getChildAt(0), R.id.choose_icon));
        assertEquals("", text(options.getChildAt(1), R.id.choose_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        page(activity, 1);

        // a multiple choice joins the chosen codes in option order and stays on its page
        activity.setCurrent(2);
        View third = page(activity, 2);
        assertEquals("多选题", text(third, R.id.question_type));
        choose(third, 2);
        choose(third, 0);
        choose(third, 3);
        choose(third, 3);
        assertEquals("您的答案：A,C", text(third, R.id.your_answer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.gallery_viewpager)).getCurrentItem());

        // the paper's 30 minutes count down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00:28:59", text(root, R.id.timer));
        // 29 minutes is 1,740,000 ms, so no more than that may remain of the paper's 30 minutes
        // after a minute of idling. Idling 29 minutes more runs past zero and brings up the
        // time-up toast.
        assertTrue(activity.mMillisUntilFinished <= 29 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals("答题时间到", ShadowToast.getTextOfLatestToast());

        // leaving a timed paper asks first
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(warnDialog(activity.getSupportFragmentManager()).getDialog().isShowing());
    }

    @Test
    public void titleBarFavouritesTheQuestionSharesAndReportsAnError() {
        logInThroughLoginHelper("13800000001", "123456");
        final AnwserActivity activity = start(paper("p102", 2), AnwserActivity.class);
        page(activity, 0);
        // The spare view is the favourite star and the menu view opens sharing. The star's icon is
        // compared by resource id.
        final View star = titlebar(activity).getSpareView();
        assertEquals(R.mipmap.faver_unselect, icon(star));
        star.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(star) == R.mipmap.faver_select;
            }
        });
        // the star follows the question shown
        activity.setCurrent(1);
        page(activity, 1);
        assertEquals(R.mipmap.faver_unselect, icon(titlebar(activity).getSpareView()));
        activity.setCurrent(0);
        page(activity, 0);
        assertEquals(R.mipmap.faver_select, icon(titlebar(activity).getSpareView()));
        titlebar(activity).getSpareView().performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(titlebar(activity).getSpareView()) == R.mipmap.faver_unselect;
            }
        });

        titlebar(activity).getMenuView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getDialog().isShowing());

        // Index 4 is the fifth question, q10205, and the error button passes its id on to
        // ExamCorrectActivity.
        activity.setCurrent(4);
        page(activity, 4);
        activity.findViewById(R.id.change_bt).performClick();
        Intent correct = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamCorrectActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("q10205", correct.getStringExtra("quesid"));
    }

    @Test
    public void quickPracticeCountsUpAndFavouritesShowAnswersOnDemand() {
        logInThroughLoginHelper("13800000001", "123456");
        // Type 1 questions for the subject code are fetched into a PaperInfoBean and handed over
        // as examdata. In this mode the show-answer button is visible.
        PaperInfoBean quick = call(false, "/paper/queslistbytype", new TypeToken<ResponseMessage<PaperInfoBean>>() {
        }, "questype", "1", "subcode", "aqyc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnwserActivity.class);
        final AnwserActivity practice = start(intent.putExtra("examdata", quick).putExtra("title", "快速练习").putExtra("type", 3), AnwserActivity.class);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.answer_bt).getVisibility());
        // it counts up from the start, once a second
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing the text as a string works because the clock is zero-padded HH:MM:SS,
                // so string order matches time order.
                return text(practice.findViewById(android.R.id.content), R.id.timer).compareTo("00:00:02") >= 0;
            }
        });
        practice.finish();

        // Favouriting q10102 first makes sure the favourites list is not empty. The list is
        // wrapped in a PaperInfoBean because the screen reads its questions from examdata.
        call(false, "/paper/quesfavor", new TypeToken<ResponseMessage<String>>() {
        }, "quesid", "q10102", "status", "1");
        List<PaperInfoBean.Quesdata> favourites = call(false, "/user/myfavorqueslist", new TypeToken<ResponseMessage<List<PaperInfoBean.Quesdata>>>() {
        }, "questype", "1");
        PaperInfoBean wrapped = new PaperInfoBean();
        wrapped.setQuesdata(favourites);
        intent = new Intent(RuntimeEnvironment.getApplication(), AnwserActivity.class);
        AnwserActivity activity = start(intent.putExtra("examdata", wrapped).putExtra("title", "收藏").putExtra("type", 6), AnwserActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.timer).getVisibility());
        assertEquals(R.mipmap.faver_select, icon(titlebar(activity).getSpareView()));
        View page = page(activity, 0);
        assertEquals("施工现场安全标志中，红色表示（ ）。", text(page, R.id.title));
        // The answer button toggles. The first tap shows the analysis with correct answer C, and
        // the second tap hides the answer block again.
        activity.findViewById(R.id.answer_bt).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.analyse_rl).getVisibility());
        assertEquals("正确答案：C", text(page, R.id.right_answer));
        activity.findViewById(R.id.answer_bt).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.answer_rl).getVisibility());
        // Back in favourites mode finishes the screen at once, without a warning.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
