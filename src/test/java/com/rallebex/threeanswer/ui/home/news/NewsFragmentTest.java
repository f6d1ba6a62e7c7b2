/*
 * Opens the news tab of the main screen and waits until the second row is bound. It then checks
 * the row's title and introduction and that a click starts the web screen with that item's link.
 * With the active network set to null, a second click must start nothing and show the no-network
 * toast instead. Both clicks go through the same row view.
 */
package com.rallebex.threeanswer.ui.home.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class NewsFragmentTest extends AppTestBase {

    @Test
    public void theNewsFromTheStringArraysOpenTheirLinksOnlyWithANetwork() {
        NewsFragment news = openMainTab(R.id.bt3, NewsFragment.class);
        MainActivity main = (MainActivity) news.getActivity();
        final RecyclerView list = (RecyclerView) news.getView().findViewById(R.id.id_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view holder at adapter position 1 means the second row has been laid out and
                // bound.
                return list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        // Five news items in all.
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("错题本的正确用法：把错题变成得分点", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("每次练习后及时整理错题，标注错误原因，定期重做，直到彻底掌握。",
                ((TextView) row.findViewById(R.id.indroduce)).getText().toString());

        row.findViewById(R.id.container).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), web.getComponent().getClassName());
        // The link travels to WebNewActivity in the "url" extra.
        assertEquals("http://www.exam-server.example/exam/api/common/news/2.html", web.getStringExtra("url"));

        // With no active network the click must stop before starting anything.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.findViewById(R.id.container).performClick();
        // getNextStartedActivity consumes the intent it returns, so null here means the second
        // click started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
