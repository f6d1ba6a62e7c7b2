/*
 * Gives the answering-screen tests their shared steps. paper reaches AnwserActivity the way the
 * info screen launches it, call sends a request through the app's own HTTP middleware and blocks
 * until the answer arrives, and page and choose find question pages and options in the pager.
 * Every helper that depends on asynchronous work waits on a condition through waitFor before
 * returning, so callers can assert right away. start sends each intent through a Parcel first, and
 * paper builds on start, so each screen receives its extras as rebuilt copies.
 */
package com.rallebex.threeanswer.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.quickexercise.QuickExeBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the answering screens' tests share: the paper handed to AnwserActivity, the app's own API calls, the question pages. */
public abstract class AnswerTestSupport extends AppTestBase {

    /** The paper as ExamInfoActivity hands it to AnwserActivity (logged in), for the given answering type. */
    protected static Intent paper(String paperid, int type) {
        Intent info = new Intent(RuntimeEnvironment.getApplication(), ExamInfoActivity.class);
        info.putExtra("paperid", paperid);
        info.putExtra("type", type);
        info.putExtra("title", "试卷");
        final ExamInfoActivity activity = start(info, ExamInfoActivity.class);
        // The tap is repeated inside the wait because the start button only proceeds once the
        // paper has loaded. The wait ends when a tap has finished the info screen, and the intent
        // that screen started is then returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                activity.findViewById(R.id.do_tv).performClick();
                return activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Calls the exam API through the app's own request path (GET or POST) and hands back the envelope's data once code 200 came. */
    protected static <T> T call(boolean post, String path, final TypeToken<ResponseMessage<T>> type, String... keyValues) {
        // keyValues is read in pairs, as key, value, key, value. An odd count makes the last key
        // read past the end of the array.
        RequestParams params = NetParamtProvider.getRequestParams("http://exam-api.example/exam/api" + path);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addBodyParameter(keyValues[i], keyValues[i + 1]);
        }
        // Slot 0 holds the response code or the text of an error, and slot 1 holds the data. An
        // array lets the anonymous callback write them while the reference stays final, and a
        // non-null slot 0 marks the call as finished.
        final Object[] answer = new Object[2];
        MyHttpManagerMiddle.ResultProgressCallback<T> callback = new MyHttpManagerMiddle.ResultProgressCallback<T>() {
            @Override
            public void onSuccess(String code, String msg, T data) {
                answer[0] = code;
                answer[1] = data;
            }

            @Override
            public void onError(Throwable e) {
                // An error fills slot 0 with the exception's text. The wait then ends, and the
                // code assertion fails showing that text.
                answer[0] = e.toString();
            }

            @Override
            public void onCancelled(String text) {
            }

            @Override
            public Type getType() {
                // The TypeToken's full type, envelope included, is what the middleware is given to
                // parse the body as ResponseMessage of T.
                return type.getType();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        };
        if (post) {
            MyHttpManagerMiddle.postHttp(params, path, callback);
        } else {
            MyHttpManagerMiddle.getHttp(params, path, callback);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Any code other than 200, including an error's text, fails the test here. The data slot
        // is cast only after that check.
        assertEquals("200", answer[0]);
        @SuppressWarnings("unchecked") T data = (T) answer[1];
        return data;
    }

    /** The question types the server keeps in the user's wrong-question list. */
    protected static List<String> wrongTypes() {
        List<String> types = new ArrayList<>();
        for (QuickExeBean row : call(false, "/paper/errquestypelist", new TypeToken<ResponseMessage<List<QuickExeBean>>>() {
        })) {
            // Each entry is the type name followed by its count, so one wrong question of a type
            // reads as that name followed by 1.
            types.add(row.getQuestypename() + row.getQuesct());
        }
        return types;
    }

    /** The question page the pager shows at the index, once its view is there. */
    protected static View page(AnwserActivity activity, final int index) {
        final ViewPager pager = activity.findViewById(R.id.gallery_viewpager);
        // The wait checks this instance's view, so it only ends if getItem hands back the same
        // fragment the pager attached. The pager must also have settled on the index.
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == index && fragment.getView() != null;
            }
        });
        return fragment.getView();
    }

    /** Taps the option at the position on a question page. */
    protected static void choose(View page, int position) {
        ListView options = page.findViewById(R.id.choose_recycler);
        // getChildAt counts only the rows the ListView has laid out, so position counts from the
        // first row shown. Idling the main looper then runs the work the click posted.
        options.getChildAt(position).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Titlebar titlebar(Activity activity) {
        return findViewOfType(activity.findViewById(android.R.id.content), Titlebar.class);
    }

    /** The resource the title-bar button's image was loaded from. */
    protected static int icon(View button) {
        // Robolectric's shadow records the resource id a drawable was created from, so icons are
        // compared as resource ids.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** Starts the screen with the intent after a trip through a Parcel, as between two activities on a device. */
    protected static <T extends Activity> T start(Intent startedBy, Class<T> type) {
        // Writing the intent into a Parcel and reading it back makes the screen receive extras
        // rebuilt from bytes, as between two activities on a device. An extra that cannot be
        // written fails here, and the screen never shares an object with the test.
        Parcel parcel = Parcel.obtain();
        startedBy.writeToParcel(parcel, 0);
        // Reading has to start at position 0, where the write began.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    protected static void waitText(final View root, final int id, final String expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        });
    }
}
