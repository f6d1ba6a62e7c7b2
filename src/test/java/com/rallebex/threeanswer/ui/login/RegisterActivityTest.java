package com.rallebex.threeanswer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class RegisterActivityTest extends AppTestBase {

    /** Picks an item in each list of the picker dialog that is showing, then confirms. */
    private static void pick(int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup lists = (ViewGroup) ((ListView) find(dialog.getWindow().getDecorView(), ListView.class)).getParent();
        for (int level = 0; level < positions.length; level++) {
            ListView list = (ListView) lists.getChildAt(level);
            list.performItemClick(null, positions[level], positions[level]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theExamTypeAndCityPickersFillTheirFields() throws Exception {
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.exam_type) != null;
            }
        });
        activity.findViewById(R.id.exam_type).performClick();
        pick(2);
        assertEquals("C证练习", ((TextView) activity.findViewById(R.id.exam_type)).getText().toString());

        Thread.sleep(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                activity.findViewById(R.id.city_bt).performClick();
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent() != null
                        && ((ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getParent()).getChildCount() == 2;
            }
        });
        pick(2, 1);
        assertEquals("深圳市", ((TextView) activity.findViewById(R.id.city_bt)).getText().toString());
    }
}
