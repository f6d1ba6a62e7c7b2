/*
 * Checks the feedback form after a login. An empty opinion, then an empty contact, each give their
 * own toast straight after the tap. With both filled, the send is retried until the thank-you
 * toast, and the feedback the server recorded must carry the opinion, the contact and the
 * logged-in user id u1001.
 */
package com.rallebex.threeanswer.ui.mine;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rallebex.threeanswer.AppTestBase;
import com.rallebex.threeanswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void anEmptyOpinionOrContactIsRefusedAndBothFilledAreSentAndThankTheUser() {
        logInOnLoginScreen("13800000001", "123456");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The opinion and contact fields use the ids findpass_edit_name and findpass_edit_pass.
        EditText opinion = (EditText) activity.findViewById(R.id.findpass_edit_name);
        EditText contact = (EditText) activity.findViewById(R.id.findpass_edit_pass);
        contact.setText("13800000001");
        activity.findViewById(R.id.done_tv).performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        opinion.setText("希望增加更多题库");
        contact.setText("");
        activity.findViewById(R.id.done_tv).performClick();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        contact.setText("13800000001");
        clickUntilToast(activity.findViewById(R.id.done_tv), "感谢您的反馈");
        // get(0) takes the first recorded feedback, the one this test sent.
        Map<String, Object> sent = server.getFeedbacks().get(0);
        assertEquals(Arrays.asList("希望增加更多题库", "13800000001", "u1001"), Arrays.asList(sent.get("content"), sent.get("contact"), sent.get("userid")));
    }
}
