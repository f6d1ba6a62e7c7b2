package com.rallebex.threeanswer.ui.home.moniexamroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class MoniExamRoomActivityTest extends AppTestBase {

    private static MoniExamRoomActivity open(String subcode) {
        Intent start = new Intent().putExtra("subcode", subcode);
        return Robolectric.buildActivity(MoniExamRoomActivity.class, start).setup().get();
    }

    private static RecyclerView rows(final MoniExamRoomActivity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildCount() > 0;
            }
        });
        return activity.findViewById(R.id.id_recycler);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSubjectsPapersAndOpensOneAsAMockExam() {
        MoniExamRoomActivity activity = open("ejjz");
        RecyclerView list = rows(activity);
        assertEquals(3, list.getChildCount());
        assertEquals("二建工程法规真题精选", text(list, 1, R.id.content));
        assertTrue(text(list, 1, R.id.answer_people_num).matches("\\d+人参与过"));

        list.getChildAt(1).findViewById(R.id.container).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("p202", info.getStringExtra("paperid"));
        assertEquals("模拟考场", info.getStringExtra("title"));
        assertEquals(2, info.getIntExtra("type", 0));
    }

    @Test
    public void loadMoreEndsOnTheEmptyNextPageAndPullReplacesThePage() throws Exception {
        final RecyclerView list = rows(open("aqyc"));
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) list.getParent();
        assertEquals(4, list.getChildCount());

        drag(list, -300);
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        assertEquals(4, list.getAdapter().getItemCount());

        // Someone takes the last paper for the first time: the pull shows one more participant, and the page
        // replaces the rows instead of adding to them.
        final String joined = text(list, 3, R.id.answer_people_num);
        submitAs("13800000002", "p104");
        pull(layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing() && !joined.equals(text(list, 3, R.id.answer_people_num));
            }
        });
        assertEquals(Integer.parseInt(joined.replace("人参与过", "")) + 1,
                Integer.parseInt(text(list, 3, R.id.answer_people_num).replace("人参与过", "")));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownSubjectShowsTheServersMessage() {
        final MoniExamRoomActivity activity = open("zz");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("科目不存在：zz", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.id_recycler)).getAdapter().getItemCount());
    }

    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // Held still before lifting: no fling, so the list settles at once.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A pull as far as the spinner: Robolectric never ends its view animation, whose end calls the listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Someone takes a paper: logs in at the stand-in and hands in an empty sheet, straight over HTTP. */
    private void submitAs(String mobile, String paperid) throws Exception {
        JsonObject user = new JsonParser().parse(post("/user/login", "account=" + mobile + "&password="
                + MD5.md5("YOUR_PASSWORD_SALT123456"), null)).getAsJsonObject().getAsJsonObject("data");
        post("/paper/submit", "paperid=" + paperid + "&realmin=1&answerdata=%5B%5D", user);
    }

    private String post(String path, String form, JsonObject user) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/exam/api" + path).openConnection();
        http.setDoOutput(true);
        if (user != null) {
            http.setRequestProperty("v-userid", user.get("userid").getAsString());
            http.setRequestProperty("v-token", user.get("token").getAsString());
        }
        OutputStream out = http.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        String body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(body, body.contains("\"code\":\"200\""));
        return body;
    }
}
