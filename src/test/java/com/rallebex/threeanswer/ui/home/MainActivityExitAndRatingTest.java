/*
 * Checks two behaviours of the main screen: leaving through a double back press, and the rating
 * prompt. back sends a full key-down and key-up pair. open builds a fresh main screen, runs the
 * main looper until idle so the posted prompt can appear, and returns the prompt or null. The
 * rating tests depend on state kept across openings, so their order of open calls is what drives
 * the prompt to appear and stop.
 */
package com.rallebex.threeanswer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class MainActivityExitAndRatingTest extends AppTestBase {

    private static void back(MainActivity main) {
        // Both ACTION_DOWN and ACTION_UP are dispatched, so the activity sees a complete back
        // press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the main screen and returns the rating prompt it shows, or null. */
    private static TwoBtWarnDialog open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return warnDialog(main.getSupportFragmentManager());
    }

    @Test
    public void aSecondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        // The first back press only shows a toast and does not finish the screen.
        assertEquals("再按一次就退出了", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // the screen reads the wall clock; too late: it only asks again
        back(main);
        // The late second press shows a second toast rather than leaving, and it starts a new
        // two-second window that the third press falls within.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSecondOpeningAsksForARatingUntilTheUserRates() {
        // The first opening shows no prompt and the second one does. Cancelling gives a thank-you
        // toast, and the prompt keeps returning on later openings.
        assertNull(open());
        TwoBtWarnDialog ask = open();
        ask.getView().findViewById(R.id.cancle_tv).performClick();
        assertEquals("您的建议是我们进步的动力，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        open().getView().findViewById(R.id.sure_tv).performClick();
        assertEquals("market://details?id=com.rallebex.threeanswer",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(open());
    }

    @Test
    public void withoutAMarketRatingTellsSoAndStillStopsAsking() {
        open();
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // which simulates a device with no market app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open().getView().findViewById(R.id.sure_tv).performClick();
        assertEquals("请先安装相关应用市场", ShadowToast.getTextOfLatestToast());
        assertNull(open());
    }
}
