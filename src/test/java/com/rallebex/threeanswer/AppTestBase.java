/*
 * Every test class extends this base. startServer runs before each test and stopServer after it,
 * so each test gets a fresh exam server on a new port. The login and EventBus state are reset
 * before that server starts. Because the looper is paused, nothing posted by the app runs until a
 * helper idles it. waitFor is the hub: nearly every helper that clicks, logs in or opens a screen
 * ends by polling a condition through it. requestStandIn reaches the server directly, past the app
 * and the proxy. whileTheServerAnswers swaps only the HTTP proxy port for the length of one step.
 */
package com.rallebex.threeanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import examserver.ExamApiServer;
import wxserver.WxUserInfoServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the exam API stand-in for each test and points the JVM's HTTP proxy at it, so the app's placeholder hosts
 * reach it unchanged; likewise the HTTPS proxy at the WeChat user-info stand-in (started once, stateless), whose
 * certificate the run trusts.
 * State that outlives a test in the shared sandbox (the login kept in LoginHelperUtil's fields and
 * in the cache of the first Application xUtils was given, EventBus subscribers of screens never destroyed) is dropped
 * before each test. Also holds the helpers the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * Replaced in every startServer and stopped in stopServer, so a test only sees server state it
     * made; tests read its port and the verification codes it recorded.
     */
    protected static ExamApiServer server;
    /**
     * Started on the first test and then kept for the whole JVM run; only its port and its socket
     * factory are read.
     */
    private static WxUserInfoServer weixin;

    @Before
    public void startServer() throws Exception {
        // These names must match LoginHelperUtil's private static fields; if one is renamed,
        // getDeclaredField throws and every test fails in setup.
        for (String name : new String[]{"userId", "token", "posinfo"}) {
            Field field = LoginHelperUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        LoginHelperUtil.deleteLoginData();
        // Nulling EventBus's default instance makes the next getDefault build a new bus, so
        // subscribers from screens of earlier tests receive nothing in this one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Port 0 lets the system pick a free port; getPort reports the one actually bound.
        server = ExamApiServer.start(0);
        // HttpURLConnection reads these properties when it opens a connection, so every plain-HTTP
        // request the app makes, whatever its host, goes to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        if (weixin == null) {
            weixin = WxUserInfoServer.start();
        }
        // HTTPS traffic goes through the WeChat server's port instead.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(weixin.getPort()));
        // Only connections opened after this call use the factory, and it accepts the WeChat
        // server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(weixin.getTrustingSocketFactory());
    }

    @After
    public void stopServer() {
        // The proxy properties still name this port until the next startServer overwrites them.
        server.stop();
    }

    /** Runs the main looper until the condition holds (xUtils delivers its callbacks through it). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Ten seconds from the first call, for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // In PAUSED mode, posted tasks run only when the test idles the looper; each pass
                // runs what is due, including callbacks posted from network threads.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked after the condition, so a condition that holds on the
                // last pass still succeeds.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // The short sleep lets background request threads move on between passes.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // Logging in

    /** The password as the app sends it: the MD5 of the salted password. */
    protected static String passwordHash(String password) {
        // The salt is put before the password, and the MD5 is taken of the whole string; both the
        // direct logins and logInThroughLoginHelper send this value.
        return MD5.md5("YOUR_PASSWORD_SALT" + password);
    }

    /** Opens the login screen and types the phone and the password. */
    protected static LoginActivity typeOnLoginScreen(String mobile, String password) {
        // Waits until the name field exists before typing into it.
        LoginActivity login = openActivityShowing(LoginActivity.class, R.id.login_edit_name);
        ((TextView) login.findViewById(R.id.login_edit_name)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_edit_pass)).setText(password);
        return login;
    }

    /** Logs in through the login screen and waits until the app counts as logged in. */
    protected static void logInOnLoginScreen(String mobile, String password) {
        // The click only starts the request; the login counts as done once LoginHelperUtil reports
        // it.
        typeOnLoginScreen(mobile, password).findViewById(R.id.login_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
    }

    /** Logs in with phone and password through LoginHelperUtil.login, as the login screen does. */
    protected static void logInThroughLoginHelper(String mobile, String password) {
        logInThroughLoginHelperWithForm("/user/login", "account", mobile, "password", passwordHash(password));
    }

    /**
     * Logs in through LoginHelperUtil.login with the form (name/value pairs) posted to the path, after dropping any
     * saved login, and waits until the new login is saved.
     */
    protected static void logInThroughLoginHelperWithForm(String path, String... form) {
        // The saved login is dropped first, so the check below can only be met by this login and
        // not by one left from earlier.
        LoginHelperUtil.deleteLoginData();
        // The URL uses the app's API host; the proxy properties send it to the local server.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api" + path);
        // The form is read in pairs, name at even index and value at odd, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            params.addBodyParameter(form[i], form[i + 1]);
        }
        // Both callbacks are null, so completion is seen only through the saved login.
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.getLoginData() != null;
            }
        });
    }

    // Setting the stand-in up straight over HTTP, past the app

    /**
     * Sends one request straight to the stand-in: a GET with the name/value pairs in the query, or a POST with them as
     * the form; with the v-userid/v-token headers when userId is not null. Checks the HTTP status 200 and hands back
     * the body.
     */
    protected static String requestStandIn(String method, String path, String userId, String token, String... params)
            throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Pairs become name=value joined by &, with only the values URL-encoded; for example
            // ("mobile", "1", "vcode", "2 3") gives mobile=1&vcode=2+3.
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean get = "GET".equals(method);
        // A GET carries the form in the query; a POST keeps the URL bare and writes the form as
        // its body.
        String url = "http://127.0.0.1:" + server.getPort() + "/exam/api" + path + (get && form.length() > 0 ? "?" + form : "");
        // NO_PROXY goes straight to the exam server, even while whileTheServerAnswers points the
        // HTTP proxy at another server.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        if (userId != null) {
            http.setRequestProperty("v-userid", userId);
            http.setRequestProperty("v-token", token);
        }
        // setDoOutput switches HttpURLConnection from GET to POST.
        if (!get) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        // The path is the assertion message, so a failure names the request.
        assertEquals(path, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            // The \A delimiter makes the whole stream one token; an empty body throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Checks that the stand-in's answer carries the success code 200, and hands it back. */
    protected static String assertStandInAccepted(String body) {
        // Matches the compact JSON text with the code as a string, so a space after the colon or a
        // numeric code would fail.
        assertTrue(body, body.contains("\"code\":\"200\""));
        return body;
    }

    /** A request straight to the stand-in (see requestStandIn) as the user logged in in the app; it must succeed. */
    protected static String requestAsLoggedInUser(String method, String path, String... params) throws Exception {
        // Uses the app's current user id and token; with nobody logged in the user id is null and
        // no headers are sent.
        return assertStandInAccepted(requestStandIn(method, path, LoginHelperUtil.getUserId(), LoginHelperUtil.getToken(), params));
    }

    /** Someone takes a paper: logs in at the stand-in and hands in an empty sheet, straight over HTTP. */
    protected static void submitEmptyAnswerSheetAs(String mobile, String paperid) throws Exception {
        // Logs in at the server directly with the hash of 123456, independent of the app's own
        // login, and reads the user id and token from data.
        JsonObject user = new JsonParser().parse(assertStandInAccepted(requestStandIn("POST", "/user/login", null, null,
                "account", mobile, "password", passwordHash("123456")))).getAsJsonObject().getAsJsonObject("data");
        // Hands in an empty answer list with one minute used, as that user.
        assertStandInAccepted(requestStandIn("POST", "/paper/submit", user.get("userid").getAsString(), user.get("token").getAsString(),
                "paperid", paperid, "realmin", "1", "answerdata", "[]"));
    }

    // Screens and views

    /** Builds the screen and waits until its view with the id is there. */
    protected static <T extends Activity> T openActivityShowing(Class<T> type, final int viewId) {
        // setup runs create, start and resume, but views built on a later looper pass still need
        // the wait.
        final T activity = Robolectric.buildActivity(type).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(viewId) != null;
            }
        });
        return activity;
    }

    /** The tab fragment of the type that the main screen shows (not hidden, its view made), or null. */
    protected static <T extends Fragment> T shownTab(FragmentActivity main, Class<T> type) {
        // Tabs are children of the fragments in the main screen's manager, so two levels are
        // searched.
        for (Fragment host : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : host.getChildFragmentManager().getFragments()) {
                // Hidden tabs stay attached, so a match must be neither hidden nor without a view.
                if (type.isInstance(tab) && !tab.isHidden() && tab.getView() != null) {
                    return type.cast(tab);
                }
            }
        }
        return null;
    }

    /** Opens MainActivity, taps the tab button (R.id.bt1 to bt4) and hands back the tab's fragment once it shows. */
    protected static <T extends Fragment> T openMainTab(int tabButton, final Class<T> type) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTab(main, type) != null;
            }
        });
        // No looper pass happens between the wait and this call, so it returns the tab the wait
        // saw.
        return shownTab(main, type);
    }

    /** The first view of the type in the view tree under the root (the root included), or null. */
    protected static <T extends View> T findViewOfType(View root, Class<T> type) {
        // Depth-first, root before children, so the outermost match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findViewOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the TextView with the id under the root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id in the list's row (a child of the list). */
    protected static String text(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out children, not adapter positions, so after a scroll row 0 is
        // the first row on screen.
        return text(list.getChildAt(row), id);
    }

    /** The row at the position of the screen's list (R.id.id_recycler), itself a TextView. */
    protected static TextView listRow(Activity activity, int position) {
        // Same child-index counting; the cast fails if the row is not itself a TextView.
        return (TextView) ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildAt(position);
    }

    /** The question-type text (R.id.question_type_tv) of the list's row at the adapter position, once it is laid out. */
    protected static TextView questionTypeRow(final RecyclerView list, final int position) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.question_type_tv);
    }

    /** The resource the view's background was created from. */
    protected static int backgroundResource(View view) {
        // Robolectric's drawable shadow records the resource id a drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Types the phone into R.id.register_edit_name, asks for a code and waits for the countdown; hands back the button. */
    protected static TextView sendVerificationCode(Activity activity, String phone) {
        ((TextView) activity.findViewById(R.id.register_edit_name)).setText(phone);
        final TextView getCode = activity.findViewById(R.id.register_verification_code_tv);
        getCode.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button shows the 60-second countdown once the code request has been
                // answered.
                return "等待60秒".equals(getCode.getText().toString());
            }
        });
        return getCode;
    }

    // Gestures

    /** A vertical drag over the view by dy, held still before lifting: no fling, so a list settles at once. */
    protected static void dragVertically(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart reach dy in equal steps; with dy = -300 the offsets run -30,
            // -60 and so on down to -300, the last at 200 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // Held still from 200 ms to 700 ms at the end point, so the up event sees no recent
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A pull as far as the spinner: Robolectric never ends its view animation, whose end calls the listener. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner but never calls the listener, so the listener is
        // fetched and called directly.
        layout.setRefreshing(true);
        // mListener is the support library's private field; a renamed field makes this throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    // What the app shows or starts

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Clicks the view and waits until the toast says the text. */
    protected static void clickUntilToast(View view, String toast) {
        view.performClick();
        waitForToast(toast);
    }

    /** Waits until the screen has started an activity and hands back its intent. */
    protected static Intent waitForNextStartedActivity(final Activity activity) {
        // A one-element array lets the anonymous Callable hand its result out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so a later call
                // no longer sees it.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The class name of the activity the screen started next. */
    protected static String nextStartedClassName(Activity activity) {
        // Also takes the intent off the queue, and throws NullPointerException when nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The two-button warning dialog (TwoBtWarnDialog) of the fragment manager, or null. */
    protected static TwoBtWarnDialog warnDialog(FragmentManager fragments) {
        // Null when no dialog was added under that tag.
        return (TwoBtWarnDialog) fragments.findFragmentByTag("TwoBtWarnDialog");
    }

    /** Idles the main looper so that the warning dialog shows, then taps its button (R.id.sure_tv or R.id.cancle_tv). */
    protected static void tapWarnDialogButton(FragmentManager fragments, int button) {
        // The dialog is added through a transaction that runs on the looper; without the idle,
        // warnDialog or its view would be null.
        shadowOf(Looper.getMainLooper()).idle();
        warnDialog(fragments).getView().findViewById(button).performClick();
    }

    /** How many log messages contain the text. */
    protected static int countLogsContaining(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Leaves the screen at once (pause, stop, destroy), waits until the exam API's reply holding the text has been
     * handed to the app, and checks that no callback failed on the screen left behind: a callback's exception (a
     * java.lang one, unlike a network failure of an earlier test's request) reaches its onError, which
     * MyHttpManagerMiddle logs as 服务器请求错误.
     */
    protected static void leaveBeforeTheReply(ActivityController<?> screen, final String replyText) {
        // The screen is destroyed while its request is still in flight, so the reply reaches
        // callbacks of a dead screen.
        screen.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countLogsContaining(replyText) > 0;
            }
        });
        // Scans every log message, so any java.lang failure logged during the wait fails the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg != null && item.msg.contains("服务器请求错误:java.lang."));
        }
    }

    /**
     * Runs the step while every request gets the answer body from a stand-in for a failing server, not the exam API's;
     * hands back the request bodies it got, in order.
     */
    protected static List<String> whileTheServerAnswers(final String body, Runnable step) throws Exception {
        final List<String> asked = new ArrayList<>();
        // Binds a free loopback port for this call only.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records each request body; an empty body makes next() throw inside the handler,
                // so such a request gets no answer.
                asked.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                byte[] bytes = body.getBytes("UTF-8");
                // The length is sent up front, so the reply is not chunked.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        failing.start();
        // Only the port changes; the proxy host stays at loopback, so the app's HTTP requests
        // reach this server during the step.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            step.run();
        } finally {
            // Restored in finally, so the rest of the test reaches the exam server again even if
            // the step throws.
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            failing.stop(0);
        }
        return asked;
    }

    /** Installs WeChat: a package carrying the certificate the WeChat SDK checks it against. */
    protected static void installWeChat() throws Exception {
        // The SDK's own private constant is read by reflection, so the package carries exactly the
        // certificate the SDK compares.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        // Registered with Robolectric's package manager, so the SDK's installed check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
