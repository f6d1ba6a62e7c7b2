/*
 * Tests the paper info screen. Once loaded, it shows the paper's scores, time and analysis flag.
 * It toggles a favourite that the server keeps across fresh screens, and it starts AnwserActivity
 * with the loaded paper and then finishes. The second test covers the gates in front of those
 * actions. A logged-out user is sent to login by both buttons, and a paper the server lacks leaves
 * both buttons answering with loading toasts while nothing starts.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ExamInfoActivityTest extends AnswerTestSupport {

    /**
     * Every screen opened here gets type 1 and a title, which the start button passes on.
     */
    private static ExamInfoActivity open(String paperid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamInfoActivity.class);
        intent.putExtra("paperid", paperid);
        intent.putExtra("type", 1);
        intent.putExtra("title", "每日一练");
        return start(intent, ExamInfoActivity.class);
    }

    /**
     * Waits until the button's image has been loaded from the given resource, since the favourite
     * icon only changes after the server replies.
     */
    private static void waitIcon(final View button, final int res) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(button) == res;
            }
        });
    }

    @Test
    public void showsThePaperTogglesItsFavouriteAndStartsIt() {
        logInThroughLoginHelper("13800000001", "123456");
        ExamInfoActivity activity = open("p101");
        View root = activity.getWindow().getDecorView();
        waitText(root, R.id.title, "安全员C证2023年真题（一）");
        assertEquals("100分", text(root, R.id.totall_score));
        assertEquals("60分", text(root, R.id.pass_score));
        assertEquals("30分钟", text(root, R.id.time));
        assertEquals("有", text(root, R.id.analyse));
        View menu = titlebar(activity).getMenuView();
        assertEquals(R.mipmap.faver_unselect, icon(menu));

        menu.performClick();
        waitIcon(menu, R.mipmap.faver_select);
        // the server keeps the favourite: a fresh screen shows it, and a second tap takes it back
        activity = open("p101");
        menu = titlebar(activity).getMenuView();
        waitIcon(menu, R.mipmap.faver_select);
        menu.performClick();
        waitIcon(menu, R.mipmap.faver_unselect);
        activity = open("p101");
        waitText(activity.getWindow().getDecorView(), R.id.title, "安全员C证2023年真题（一）");
        assertEquals(R.mipmap.faver_unselect, icon(titlebar(activity).getMenuView()));

        activity.findViewById(R.id.do_tv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnwserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
        assertEquals("每日一练", started.getStringExtra("title"));
        // The paper arrives as a Serializable extra. The result of its third question, A,B,C, is a
        // multiple-choice answer stored comma-joined.
        PaperInfoBean paper = (PaperInfoBean) started.getSerializableExtra("examdata");
        assertEquals(5, paper.getQuesdata().size());
        assertEquals("A,B,C", paper.getQuesdata().get(2).getResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAndLoadingGates() {
        // No one is logged in yet, so both the start tap and the favourite tap start
        // LoginActivity.
        ExamInfoActivity activity = open("p102");
        waitText(activity.getWindow().getDecorView(), R.id.title, "安全员C证模拟试卷（一）");
        activity.findViewById(R.id.do_tv).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));
        titlebar(activity).getMenuView().performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(activity));

        // logged in, but the server has no such paper: the screen keeps saying the data is on its way
        logInThroughLoginHelper("13800000001", "123456");
        final ExamInfoActivity missing = open("p999");
        // The latest dialog closing marks the failed load as over. After that, taps still get the
        // loading messages because no paper data arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        missing.findViewById(R.id.do_tv).performClick();
        assertEquals("数据获取中...", ShadowToast.getTextOfLatestToast());
        titlebar(missing).getMenuView().performClick();
        assertEquals("数据正在获取中，暂不能收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(missing).getNextStartedActivity());
    }
}
