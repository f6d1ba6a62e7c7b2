package com.ixrorel.appframe.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    @ContentView(R.layout.uilib_getfragment_module)
    public static class StepsActivity extends BaseFragmentActivity {
        @ViewInject(R.id.container_frameLayout)
        FrameLayout container;
        final StringBuilder steps = new StringBuilder();
        FrameLayout seenByInit;

        @Override protected void findExtras() { steps.append("extras,"); }
        @Override protected void setLayoutView() { steps.append("layout,"); }
        @Override protected void setTitleBarView() { steps.append("titlebar,"); }
        @Override protected void findViews() { steps.append("views,"); }
        @Override protected void init() { steps.append("init,"); seenByInit = container; }
        @Override protected void setListeners() { steps.append("listeners,"); }
        @Override protected void operationUI() { steps.append("ui,"); }
        @Override protected void clearMemory() { steps.append("clear"); }
    }

    @Test
    public void runsTheTemplateStepsInOrderWithInjectedViews() {
        StepsActivity activity = Robolectric.buildActivity(StepsActivity.class).setup().destroy().get();
        assertNotNull(activity.seenByInit);
        assertEquals("extras,layout,titlebar,views,init,listeners,ui,clear", activity.steps.toString());
    }
}
