/*
 * Exercises the two tab strips, built title by title: the selection colours, the index reported on
 * a tap, and moving the selection to another position.
 */
package com.ixrorel.middleware.view.MyHorizontalScrollView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ixrorel.middleware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tab strips, hosted by a plain activity: the one no screen uses, and the four-slot one. */
@RunWith(RobolectricTestRunner.class)
public class MyHorizontalScrollViewTest {

    @Test
    public void buildsItsTitlesReportsATappedPositionAndMovesTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyHorizontalScrollView strip = new MyHorizontalScrollView(activity);
        activity.setContentView(strip);
        // Colours are given as resource ids before titles are added; the assertions compare
        // against the resolved colours.
        strip.setSelectColor(R.color.black_333333);
        strip.setUnselectColor(R.color.black_999999);
        for (String title : new String[]{"推荐", "安全员", "二级建造师"}) {
            strip.addTextViewTitle(title, activity);
        }
        // initLine is called only after every title has been added.
        strip.initLine();
        final List<Integer> tapped = new ArrayList<>();
        strip.setOnMenuItemClickListener(new MyHorizontalScrollView.OnMenuItemClickListener() {
            @Override
            public void onClick(int index) {
                tapped.add(index);
            }
        });
        int selected = activity.getResources().getColor(R.color.black_333333);
        int unselected = activity.getResources().getColor(R.color.black_999999);
        // getTitleScroll returns the title TextViews in the order they were added, so index 2 is
        // the third title.
        List<TextView> titles = strip.getTitleScroll();
        assertEquals("二级建造师", titles.get(2).getText().toString());
        // Right after building, index 0 carries the selected colour and the rest carry the
        // unselected one.
        assertEquals(selected, titles.get(0).getCurrentTextColor());
        assertEquals(unselected, titles.get(1).getCurrentTextColor());

        titles.get(2).performClick();
        // The listener receives the tapped title's index, here 2.
        assertEquals(2, (int) tapped.get(0));
        // Called as a pager would call it on a page change; after it, index 0 loses the selected
        // colour and index 2 gains it.
        strip.setPagerChangeListenerToTextView(2);
        assertEquals(unselected, titles.get(0).getCurrentTextColor());
        assertEquals(selected, titles.get(2).getCurrentTextColor());
    }

    @Test
    public void theFourSlotStripStartsWithItsThirdTitleSelectedUnderTheLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyHorizontalScrollNewlView strip = new MyHorizontalScrollNewlView(activity);
        activity.setContentView(strip);
        strip.setSelectColor(R.color.black_333333);
        strip.setUnselectColor(R.color.black_999999);
        for (String title : new String[]{"01-01", "01-02", "01-03", "今天"}) {
            strip.addTextViewTitle(title, activity);
        }
        strip.initLine();
        List<TextView> titles = strip.getTitleScroll();
        assertEquals(activity.getResources().getColor(R.color.black_999999), titles.get(0).getCurrentTextColor());
        // Unlike the first strip, this one starts with index 2 selected and index 0 unselected.
        assertEquals(activity.getResources().getColor(R.color.black_333333), titles.get(2).getCurrentTextColor());
    }
}
