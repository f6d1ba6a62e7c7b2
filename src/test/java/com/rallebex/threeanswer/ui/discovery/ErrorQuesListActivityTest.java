package com.rallebex.threeanswer.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class ErrorQuesListActivityTest extends AppTestBase {

    /** Logs in as the verified seeded user through the login screen. */
    private static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.login_edit_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_edit_pass)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
    }

    /** Submits paper p101 straight to the server as the logged-in user. */
    private void submit(String answers) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/exam/api/paper/submit?paperid=p101&realmin=1&answerdata="
                + URLEncoder.encode(answers, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestProperty("v-userid", LoginHelperUtil.getUserId());
        connection.setRequestProperty("v-token", LoginHelperUtil.getToken());
        InputStream in = connection.getInputStream();
        in.close();
    }

    private static TextView row(final RecyclerView list, final int position) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.question_type_tv);
    }

    @Test
    public void aWrongQuestionTypeOpensItsPaper() throws Exception {
        logIn();
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"},{\"quesid\":\"q10105\",\"realanswer\":\"B\"}]");
        final ErrorQuesListActivity activity = Robolectric.buildActivity(ErrorQuesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        assertEquals("单选题(1题)", row(list, 0).getText().toString());
        assertEquals("判断题(1题)", row(list, 1).getText().toString());

        row(list, 1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnwserActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(4, answer.getIntExtra("type", 0));
        assertEquals("错题本", answer.getStringExtra("title"));
        PaperInfoBean paper = (PaperInfoBean) answer.getSerializableExtra("examdata");
        assertEquals(1, paper.getQuesdata().size());
        assertEquals("q10105", paper.getQuesdata().get(0).getId());
        assertEquals("B", paper.getQuesdata().get(0).getYourselcode());
    }

    @Test
    public void aTypeWithNoWrongQuestionLeftSaysSoAndALoggedOutTapAsksForALogin() throws Exception {
        logIn();
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"A\"}]");
        final ErrorQuesListActivity activity = Robolectric.buildActivity(ErrorQuesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler);
        row(list, 0);
        // answered right since the list loaded: the type is now empty
        submit("[{\"quesid\":\"q10101\",\"realanswer\":\"B\"}]");
        row(list, 0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没有该类错题".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        LoginHelperUtil.loginOut(activity);
        row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
