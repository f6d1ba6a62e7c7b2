package com.rallebex.threeanswer.ui.home.everydayexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapter;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewlView;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.everydayexercise.ExamDataBean;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.common.util.MD5;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class EverydayExerciseActivityTest extends AppTestBase {

    private static EverydayExerciseActivity open() {
        Intent start = new Intent().putExtra("subcode", "aqyc");
        return Robolectric.buildActivity(EverydayExerciseActivity.class, start).setup().get();
    }

    /** The list of the pager's page at a position, once it shows rows. */
    private static RecyclerView page(final ViewPager pager, final int position) {
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null
                        && ((RecyclerView) fragment.getView().findViewById(R.id.id_recycler)).getChildCount() > 0;
            }
        });
        return fragment.getView().findViewById(R.id.id_recycler);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static ExamDataBean.DateDataBean item(RecyclerView list, int row) {
        return ((MultiRecyclerViewQuickAdapter<ExamDataBean.DateDataBean>) list.getAdapter()).getList().get(row);
    }

    private static int color(MyHorizontalScrollNewlView tabs, int position) {
        return tabs.getTitleScroll().get(position).getCurrentTextColor();
    }

    @Test
    public void theDateTabsSwitchTheDaysPapersAndAPaperOpensItsInfo() {
        EverydayExerciseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.myviewpager);
        MyHorizontalScrollNewlView tabs = activity.findViewById(R.id.myHorisonScollview);
        int selected = activity.getResources().getColor(R.color.theme_color);
        assertEquals(4, tabs.getTitleScroll().size());
        assertEquals("今天", tabs.getTitleScroll().get(3).getText().toString());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(selected, color(tabs, 3));
        RecyclerView today = page(pager, 3);
        assertEquals(2, today.getChildCount());
        assertTrue(text(today, 0, R.id.answer_people_num).endsWith("人参与过"));

        // Tapping the first date moves the pager; the stand-in rotates the subject's four papers by date, so
        // three days back starts with today's second paper.
        tabs.getTitleScroll().get(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, color(tabs, 0));
        assertFalse(selected == color(tabs, 3));
        RecyclerView first = page(pager, 0);
        assertEquals(text(today, 1, R.id.content), text(first, 0, R.id.content));

        // Swiping moves the tab along.
        pager.setCurrentItem(2);
        assertEquals(selected, color(tabs, 2));
        assertFalse(selected == color(tabs, 0));

        first.getChildAt(1).findViewById(R.id.container).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(item(first, 1).getId(), info.getStringExtra("paperid"));
        assertEquals("每日一练", info.getStringExtra("title"));
        assertEquals(1, info.getIntExtra("type", 0));
    }

    @Test
    public void pullToRefreshReloadsTheDayAndLoadMoreEndsOnTheEmptyNextPage() throws Exception {
        ViewPager pager = open().findViewById(R.id.myviewpager);
        final RecyclerView today = page(pager, 3);
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) today.getParent();
        final String joined = text(today, 0, R.id.answer_people_num);

        // An upward drag at the end of the list asks for the next page; the stand-in has none, so the list stays.
        drag(today, -300);
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        assertEquals(2, today.getChildCount());

        // Someone takes the first paper for the first time: a pull shows its new count in place of the old rows.
        submitAs("13800000002", item(today, 0).getId());
        pull(layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing() && !joined.equals(text(today, 0, R.id.answer_people_num));
            }
        });
        assertEquals(Integer.parseInt(joined.replace("人参与过", "")) + 1,
                Integer.parseInt(text(today, 0, R.id.answer_people_num).replace("人参与过", "")));
        assertEquals(2, today.getChildCount());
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
