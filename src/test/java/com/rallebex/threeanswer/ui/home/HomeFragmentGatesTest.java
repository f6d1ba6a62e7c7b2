/*
 * Checks the home tab's practice buttons against the test server. home builds the main screen and
 * waits until the title shows the subject the server sends, because the subcode passed to the next
 * screen comes from that subject. click presses a button and returns the started intent, or null
 * when nothing started. The tests run the same button list through three states: logged out,
 * logged in with an unverified account, and logged in with a verified account.
 */
package com.rallebex.threeanswer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.errorsolidify.ErrorSolodifyActivity;
import com.rallebex.threeanswer.ui.home.everydayexercise.EverydayExerciseActivity;
import com.rallebex.threeanswer.ui.home.moniexamroom.MoniExamRoomActivity;
import com.rallebex.threeanswer.ui.home.quickexercise.QuickExerciseActivity;
import com.rallebex.threeanswer.ui.home.rank.RankActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The home tab's practice buttons and their gates: login first, then a verified nick (starting with "v"). */
public class HomeFragmentGatesTest extends AppTestBase {

    /**
     * The three buttons behind the login and verification gates; everyday_exercise is left out
     * because it opens without a login.
     */
    private static final int[] GATED = {R.id.moni_examination_room, R.id.quik_exercise, R.id.wrong_exercise};

    /** MainActivity with its home tab loaded (the subject, hence the subcode, comes from the server). */
    private static MainActivity home() {
        // Polls the title until it holds the subject name, since the subject arrives from the
        // server after setup.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "安全员C证".equals(((TextView) main.findViewById(R.id.title)).getText().toString());
            }
        });
        return main;
    }

    private static Intent click(MainActivity main, int id) {
        // getNextStartedActivity also consumes the intent, so each click reports only the screen
        // it started.
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void withoutLoginTheGatedButtonsOpenLoginAndEverydayExerciseOpensWithTheSubject() {
        MainActivity main = home();
        // Everyday exercise opens even when logged out and carries the loaded subject's subcode,
        // aqyc.
        Intent everyday = click(main, R.id.everyday_exercise);
        assertEquals(EverydayExerciseActivity.class.getName(), everyday.getComponent().getClassName());
        assertEquals("aqyc", everyday.getStringExtra("subcode"));
        for (int id : GATED) {
            assertEquals(LoginActivity.class.getName(), click(main, id).getComponent().getClassName());
        }
    }

    @Test
    public void anUnverifiedUserGetsTheContactDialogInsteadOfTheScreen() {
        logInThroughLoginHelper("13800000002", "123456");
        MainActivity main = home();
        for (int id : GATED) {
            // An unverified account starts nothing. It gets a dialog instead, and cancel_tv closes
            // it before the next button is tried.
            assertNull(click(main, id));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.cancel_tv).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aVerifiedUserOpensEachScreenAndTheRightMenuOpensTheRankings() {
        logInThroughLoginHelper("13800000001", "123456");
        MainActivity main = home();
        Intent moni = click(main, R.id.moni_examination_room);
        assertEquals(MoniExamRoomActivity.class.getName(), moni.getComponent().getClassName());
        assertEquals("aqyc", moni.getStringExtra("subcode"));
        Intent quick = click(main, R.id.quik_exercise);
        assertEquals(QuickExerciseActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("aqyc", quick.getStringExtra("subcode"));
        // wrong_exercise is checked only for its target screen, not for a subcode extra.
        assertEquals(ErrorSolodifyActivity.class.getName(), click(main, R.id.wrong_exercise).getComponent().getClassName());

        // Right menu button of the title bar, then 排行榜 in its pop-up.
        View bar = main.findViewById(R.id.title_rl);
        // title_rl sits at some depth inside the Titlebar, so the loop walks up the parent chain
        // to reach the bar and its menu view.
        while (!(bar instanceof Titlebar)) {
            bar = (View) bar.getParent();
        }
        ((Titlebar) bar).getMenuView().performClick();
        // The menu opens a popup window recorded on the application's shadow, and its rank_bt
        // button starts the rankings screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rank_bt).performClick();
        assertEquals(RankActivity.class.getName(), nextStartedClassName(main));
    }
}
