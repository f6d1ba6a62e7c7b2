package com.rallebex.threeanswer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;

import examserver.ExamApiServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the exam API stand-in for each test and points the JVM's HTTP proxy at it, so the app's placeholder hosts
 * reach it unchanged. State that outlives a test in the shared sandbox (the login kept in LoginHelperUtil's fields and
 * in the cache of the first Application xUtils was given, EventBus subscribers of screens never destroyed) is dropped
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected ExamApiServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : new String[]{"userId", "token", "posinfo"}) {
            Field field = LoginHelperUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        LoginHelperUtil.deleteLoginData();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = ExamApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (xUtils delivers its callbacks through it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
