package com.rallebex.threeanswer.ui.home.quickexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.rallebex.threeanswer.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.util.concurrent.Callable;

public class QuickExerciseActivityTest extends AppTestBase {

    /** Logs in through the app's own login call with the given form (path, then name/value pairs). */
    private static void login(String path, String... form) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.api-server.example/exam/api" + path);
        for (int i = 0; i < form.length; i += 2) {
            params.addBodyParameter(form[i], form[i + 1]);
        }
        LoginHelperUtil.login(params, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelperUtil.isLogined();
            }
        });
    }

    private static QuickExerciseActivity open() {
        final QuickExerciseActivity activity = Robolectric.buildActivity(QuickExerciseActivity.class,
                new Intent().putExtra("subcode", "aqyc")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildCount() == 3;
            }
        });
        return activity;
    }

    private static TextView row(QuickExerciseActivity activity, int position) {
        return (TextView) ((RecyclerView) activity.findViewById(R.id.id_recycler)).getChildAt(position);
    }

    @Test
    public void aQuestionTypeOpensItsPaperForAnswering() {
        login("/user/login", "account", "13800000001", "password", MD5.md5("YOUR_PASSWORD_SALT123456"));
        final QuickExerciseActivity activity = open();
        assertEquals("单选题(9题)", row(activity, 0).getText().toString());
        assertEquals("判断题(5题)", row(activity, 2).getText().toString());

        row(activity, 2).performClick();
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AnwserActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("快速练习", started[0].getStringExtra("title"));
        assertEquals(3, started[0].getIntExtra("type", 0));
        PaperInfoBean paper = (PaperInfoBean) started[0].getSerializableExtra("examdata");
        assertEquals(5, paper.getQuesdata().size());
        for (PaperInfoBean.Quesdata question : paper.getQuesdata()) {
            assertEquals(3, question.getQuestype());
        }
    }

    @Test
    public void aTapNeedsALoginAndAMobile() {
        QuickExerciseActivity activity = open();
        row(activity, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A QQ user has no mobile: the tap is ignored, without a request or its wait dialog.
        login("/user/thirdlogin", "bindtype", "QQ", "bindopenid", "qq-openid-1", "nick", "vQQ用户");
        row(activity, 0).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
