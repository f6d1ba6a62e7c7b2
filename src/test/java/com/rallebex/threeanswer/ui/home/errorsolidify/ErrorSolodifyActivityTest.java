package com.rallebex.threeanswer.ui.home.errorsolidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class ErrorSolodifyActivityTest extends AppTestBase {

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
        String body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(body, body.contains("\"code\":\"200\""));
    }

    /** The screen once the type list has come, filled (possibly with no rows) or refused with a toast. */
    private static ErrorSolodifyActivity open() {
        ShadowToast.reset();
        // Created only, so that the answer cannot come before the observer is in place.
        ActivityController<ErrorSolodifyActivity> controller = Robolectric.buildActivity(ErrorSolodifyActivity.class).create();
        final boolean[] filled = new boolean[1];
        ((RecyclerView) controller.get().findViewById(R.id.id_recycler)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                filled[0] = true;
            }
        });
        ErrorSolodifyActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filled[0] || ShadowToast.shownToastCount() > 0;
            }
        });
        return activity;
    }

    private static TextView row(ErrorSolodifyActivity activity, int position) {
        return (TextView) ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildAt(position);
    }

    @Test
    public void theWrongQuestionTypesOpenTheirDrill() throws Exception {
        login();
        answer("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"},{\"quesid\":\"q10103\",\"realanswer\":\"A\"}]");
        final ErrorSolodifyActivity activity = open();
        assertEquals("单选题(1题)", row(activity, 0).getText().toString());
        assertEquals("多选题(1题)", row(activity, 1).getText().toString());

        row(activity, 0).performClick();
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AnwserActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("错题巩固", started[0].getStringExtra("title"));
        assertEquals(4, started[0].getIntExtra("type", 0));
        PaperInfoBean paper = (PaperInfoBean) started[0].getSerializableExtra("examdata");
        assertEquals(1, paper.getQuesdata().size());
        assertEquals("q10101", paper.getQuesdata().get(0).getId());
        assertEquals("A", paper.getQuesdata().get(0).getYourselcode());
    }

    @Test
    public void withoutWrongAnswersTheListStaysEmptyAndAMendedTypeSaysSo() throws Exception {
        // Not logged in: the server's message.
        RecyclerView list = open().findViewById(R.id.id_recycler);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // Logged in, nothing answered wrong yet: an empty list.
        login();
        list = open().findViewById(R.id.id_recycler);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ShadowToast.shownToastCount());

        // A type listed while it had a wrong answer, mended since: its tap says there is none left.
        answer("[{\"quesid\":\"q10105\",\"realanswer\":\"B\"}]");
        final ErrorSolodifyActivity activity = open();
        assertEquals("判断题(1题)", row(activity, 0).getText().toString());
        answer("[{\"quesid\":\"q10105\",\"realanswer\":\"A\"}]");
        row(activity, 0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals("没有该类错题", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
