/*
 * Launches WelcomeActivity with a launcher intent and moves the paused clock 2.1 s, so its delayed
 * handover runs. It checks that the welcome screen finished and started MainActivity. Robolectric
 * starts nothing on its own, so the recorded intent is then used to build MainActivity, and the
 * test waits until the home tab is filled from the local server. The visible texts are collected
 * depth-first and printed. With native graphics, the decor view is drawn into a bitmap and written
 * as a PNG.
 */
package com.rallebex.threeanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start: WelcomeActivity launched as a phone's launcher would, handing over to MainActivity and its home tab,
 * filled from the exam API stand-in. Run alone (`mvn -B test -Dtest=StartTest`) it is the app's start command: it
 * prints the texts on the screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void welcomeHandsOverToMainWithTheHomeTab() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Moves the paused clock 2100 ms, so work the welcome screen scheduled within that time
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent is only recorded, so MainActivity is built here from it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = main.findViewById(R.id.title);
                TextView hot = main.findViewById(R.id.content);
                // Both the title text and the content view must be there before the screen is
                // read.
                return "安全员C证".equals(title.getText().toString()) && hot != null;
            }
        });
        // Another 500 ms lets tasks delayed by up to half a second run before the texts and pixels
        // are taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Texts on the screen:\n" + texts);
        assertTrue(texts.toString().contains("每日练习"));

        // Under NATIVE graphics, draw produces real pixels; the size is the decor view's laid-out
        // size, set by the 360x640 dp xhdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream fails if
        // target does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // INVISIBLE and GONE both stop the walk, so nothing under a hidden view is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each text goes on its own line, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
