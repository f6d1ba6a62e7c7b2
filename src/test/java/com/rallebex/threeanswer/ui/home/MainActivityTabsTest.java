/*
 * Switches between the main screen's tabs by clicking the tab bar buttons bt2, bt4 and bt1 in
 * turn. After each click it polls shownTab until the chosen fragment is shown and the previous one
 * is not. The discovery tab must also have list rows, and the mine tab must show its login entry,
 * because no one is logged in.
 */
package com.rallebex.threeanswer.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.discovery.DiscoveryFragment;
import com.rallebex.threeanswer.ui.mine.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class MainActivityTabsTest extends AppTestBase {

    @Test
    public void theTabBarSwitchesBetweenTheFourTabs() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for the home tab first, because the later checks require that it
                // was shown and is then hidden.
                return shownTab(main, HomeFragment.class) != null;
            }
        });
        main.findViewById(R.id.bt2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment discovery = shownTab(main, DiscoveryFragment.class);
                // The discovery tab only counts as shown once its list has at least one row from
                // the server.
                return discovery != null && discovery.getView().findViewById(R.id.id_recycler) != null
                        && ((android.support.v7.widget.RecyclerView) discovery.getView().findViewById(R.id.id_recycler)).getAdapter().getItemCount() > 0;
            }
        });
        assertTrue(shownTab(main, HomeFragment.class) == null);

        main.findViewById(R.id.bt4).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTab(main, MineFragment.class) != null;
            }
        });
        View login = shownTab(main, MineFragment.class).getView().findViewById(R.id.login_tv);
        // With no one logged in, the mine tab shows its login entry.
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(shownTab(main, DiscoveryFragment.class) == null);

        main.findViewById(R.id.bt1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Going back to the home tab must also hide the mine tab.
                return shownTab(main, HomeFragment.class) != null && shownTab(main, MineFragment.class) == null;
            }
        });
    }
}
