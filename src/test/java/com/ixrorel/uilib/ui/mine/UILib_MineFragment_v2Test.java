/*
 * Hosts UILib_MineFragment_v2 in a bare FragmentActivity and checks that the header and the menu
 * follow the login state. Logged out, the header asks the user to log in and a tap starts the
 * login intent. The menu item with an intent starts that intent, and the item without one only
 * reports its position to the listener. After logging in through the separate login screen, the
 * header shows the user's name, and a tap starts the logout intent instead. After
 * LoginHelperUtil.loginOut and one looper pass, the header reverts.
 */
package com.ixrorel.uilib.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.uilib.ui.mine.bean.MineMenuBean;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.mine.FeedbackActivity;
import com.rallebex.threeanswer.ui.mine.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UILib_MineFragment_v2Test extends AppTestBase {

    /** A plain host: a menu of two items (one with an intent, one without) and the login/logout intents. */
    public static class HostActivity extends FragmentActivity {
        /**
         * Positions handed to the listener, in click order, so the test can check that only the
         * item without an intent reached it.
         */
        final List<Integer> clicked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<MineMenuBean> menu = new ArrayList<>();
            menu.add(new MineMenuBean(R.mipmap.uilib_user_loginout_icon, "意见反馈", new Intent(this, FeedbackActivity.class)));
            menu.add(new MineMenuBean(R.mipmap.uilib_user_loginout_icon, "分享好友", null));
            UILib_MineFragment_v2 mine = new UILib_MineFragment_v2();
            mine.setMineMenuBeens(menu);
            mine.setLoginIntent(new Intent(this, LoginActivity.class));
            mine.setLoginOutIntent(new Intent(this, PersonalInfoActivity.class));
            mine.setOnItemClickListener(new UILib_MineFragment_v2.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    clicked.add(position);
                }
            });
            // commitNow adds the fragment at once, so its views can be found by id as soon as
            // setup returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        }
    }

    @Test
    public void theHeaderAndMenuFollowTheLoginState() {
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final RecyclerView menu = (RecyclerView) host.findViewById(R.id.recyclerview_type);
        final TextView phone = (TextView) host.findViewById(R.id.phone);
        // The RecyclerView binds its rows on a later looper pass, so the test waits until row 1
        // has a view holder before reading it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals("点击登录", phone.getText().toString());
        assertEquals("分享好友", ((TextView) menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_name)).getText().toString());
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStartedClassName(host));
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Item 0 carried an intent, so its click started that activity and never reached the
        // listener; only position 1 did.
        assertEquals("[1]", host.clicked.toString());
        host.findViewById(R.id.logo_rl).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(host));

        // The login happens on its own LoginActivity; the fragment in the host must pick up the
        // new login by itself, which the header text shows.
        logInOnLoginScreen("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "v考生小王".equals(phone.getText().toString());
            }
        });
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.logo_rl).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), nextStartedClassName(host));

        // loginOut's effect on the header only shows after the main looper is idled once.
        LoginHelperUtil.loginOut(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", phone.getText().toString());
    }
}
