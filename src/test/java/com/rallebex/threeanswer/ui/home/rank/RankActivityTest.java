package com.rallebex.threeanswer.ui.home.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyHorizontalScrollView.MyHorizontalScrollNewTwo;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class RankActivityTest extends AppTestBase {

    /** The list of the pager's page at a position, once it shows the given number of rows. */
    private static RecyclerView page(ViewPager pager, int position, final int rows) {
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null
                        && ((RecyclerView) fragment.getView().findViewById(R.id.id_recycler)).getChildCount() == rows;
            }
        });
        return fragment.getView().findViewById(R.id.id_recycler);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static ViewPager open() {
        return Robolectric.buildActivity(RankActivity.class).setup().get().findViewById(R.id.myviewpager);
    }

    /** An upward drag held still before lifting: no fling, so the list settles at once. */
    private static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void theTwoTabsListAccuracyAndQuestionCountAndMoveTogether() {
        ViewPager pager = open();
        MyHorizontalScrollNewTwo tabs = ((View) pager.getParent()).findViewById(R.id.myHorisonScollview);
        int selected = pager.getResources().getColor(R.color.theme_color);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, tabs.getTitleScroll().get(0).getCurrentTextColor());

        // Three seeded users have answered; 安全小卫士 got all five right.
        RecyclerView accuracy = page(pager, 0, 3);
        assertEquals("安全小卫士", text(accuracy, 0, R.id.nickname));
        assertEquals("100.00%", text(accuracy, 0, R.id.rank));
        assertEquals("1", text(accuracy, 0, R.id.rank_tv));

        // Load more at the end of the list: the next page is empty and the rows stay.
        final PulltoRecyclerViewRefreshLayout layout = (PulltoRecyclerViewRefreshLayout) accuracy.getParent();
        dragUp(accuracy);
        assertTrue(layout.isLoading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isLoading();
            }
        });
        assertEquals(3, accuracy.getAdapter().getItemCount());

        tabs.getTitleScroll().get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, tabs.getTitleScroll().get(1).getCurrentTextColor());
        assertFalse(selected == tabs.getTitleScroll().get(0).getCurrentTextColor());
        RecyclerView count = page(pager, 1, 3);
        assertEquals("学习达人", text(count, 0, R.id.nickname));
        assertEquals("共答题11道", text(count, 0, R.id.rank));

        // Swiping back moves the tab along.
        pager.setCurrentItem(0);
        assertEquals(selected, tabs.getTitleScroll().get(0).getCurrentTextColor());
        assertFalse(selected == tabs.getTitleScroll().get(1).getCurrentTextColor());
    }

    @Test
    public void theLoggedInUsersOwnEntryEndsTheListUnlessAlreadyRanked() throws Exception {
        login();
        // Not ranked yet: the own entry (rankpos 0) ends the list, numbered by its row.
        RecyclerView accuracy = page(open(), 0, 4);
        assertEquals("v考生小王", text(accuracy, 3, R.id.nickname));
        assertEquals("4", text(accuracy, 3, R.id.rank_tv));

        // One right answer ranks the user second (same rate as 安全小卫士, fewer questions); the own entry the
        // server appends again is then dropped.
        answer("[{\"quesid\":\"q10101\",\"realanswer\":\"B\"}]");
        accuracy = page(open(), 0, 4);
        assertEquals("v考生小王", text(accuracy, 1, R.id.nickname));
        assertEquals("2", text(accuracy, 1, R.id.rank_tv));
        assertEquals("张工", text(accuracy, 3, R.id.nickname));
    }

    private static void login() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api/user/login");
        params.addBodyParameter("account", "13800000001");
        params.addBodyParameter("password", MD5.md5("YOUR_PASSWORD_SALT123456"));
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
    }

    /** Hands in answers as the logged-in user through /paper/quicksubmit, straight over HTTP. */
    private void answer(String answerdata) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/exam/api/paper/quicksubmit").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("v-userid", LoginHelperUtil.getUserId());
        http.setRequestProperty("v-token", LoginHelperUtil.getToken());
        OutputStream out = http.getOutputStream();
        out.write(("answerdata=" + URLEncoder.encode(answerdata, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }
}
