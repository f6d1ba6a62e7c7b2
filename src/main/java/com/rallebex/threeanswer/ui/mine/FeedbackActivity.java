/*
 * Collects a feedback text and a contact detail from two input fields and posts them to the
 * server. The done button's listener checks the fields in a fixed order and calls sendFeedback
 * only when neither is empty. The network callback then shows a thank-you toast for the success
 * code, the server's own message for any other code, or a generic server-failure string when the
 * request fails.
 */
package com.rallebex.threeanswer.ui.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends TempTitleBarActivity{
	/**
	 * Holds the feedback text, which is sent as the content body parameter.
	 */
	@ViewInject(R.id.findpass_edit_name)
	private EditText findpass_edit_name;
	/**
	 * Holds the contact detail, which is sent as the contact body parameter.
	 */
	@ViewInject(R.id.findpass_edit_pass)
	private EditText findpass_edit_pass;
	@ViewInject(R.id.done_tv)
	private TextView done_tv;



	@Override
	protected void init() {

	}

	@Override
	protected void setLayoutView() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {
		done_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap shows at most one toast, and the feedback field is checked first. For
				// example, when both fields are empty, only the empty-feedback warning appears.
				if(TextUtils.isEmpty(findpass_edit_name.getText().toString())){
					MyToast.makeMyText(FeedbackActivity.this,"意见不能为空");
				}else if(TextUtils.isEmpty(findpass_edit_pass.getText().toString())){
					MyToast.makeMyText(FeedbackActivity.this,"联系方式不能为空");
				}else{
					sendFeedback();
				}
			}
		});

	}

	/**
	 * 提交意见反馈
	 */
	private void sendFeedback() {
		// Both values are read again from the fields at send time, so whatever the listener has
		// just checked is what gets posted.
		RequestParams params = NetParamtProvider.getRequestParams("http://www.app-server.example/exam/api/user/feedback");
		params.addBodyParameter("content", findpass_edit_name.getText().toString());
		params.addBodyParameter("contact", findpass_edit_pass.getText().toString());
		MyHttpManagerMiddle.postHttp(params, "意见反馈接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {
			@Override
			public void onSuccess(String code, String msg, String data) {
				// Success is decided by comparing code with the success_code string resource. Any
				// other code shows msg, the text returned by the server.
				if (getResources().getString(R.string.success_code).equals(code)) {
					MyToast.makeMyText(FeedbackActivity.this,"感谢您的反馈");
				} else {
					MyToast.makeMyText(FeedbackActivity.this, msg);
				}
			}

			@Override
			public void onError(Throwable ex) {
				// A transport or parse failure shows the failure_server resource text instead of
				// any server message.
				MyToast.makeMyText(FeedbackActivity.this, getResources().getString(R.string.failture_server));
			}

			@Override
			public void onCancelled(String ex) {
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

			@Override
			public Type getType() {
				// Tells the middleware to parse the body as a ResponseMessage with a String
				// payload. The anonymous TypeToken subclass keeps the generic type available at
				// runtime.
				return new TypeToken<ResponseMessage<String>>() {
				}.getType();
			}
		});
	}

	@Override
	protected void operationUI() {

	}

	@Override
	protected void findExtras() {

	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
				.title("")
				.menuDrawable(null)
				.backButton("意见反馈", getResources().getDrawable(R.mipmap.return_arrow))
		);
	}
}
