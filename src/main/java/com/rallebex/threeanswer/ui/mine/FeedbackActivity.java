package com.rallebex.threeanswer.ui.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.view.MyToast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends TempTitleBarActivity{
	@ViewInject(R.id.findpass_edit_name)
	private EditText findpass_edit_name;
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
				// The checks run in order, so only the first empty field is reported. The name box
				// holds the feedback text and the pass box holds the contact. Whitespace-only
				// input passes, since isEmpty does not trim.
				if(TextUtils.isEmpty(findpass_edit_name.getText().toString())){
					MyToast.makeMyText(FeedbackActivity.this,"意见不能为空");
				}else if(TextUtils.isEmpty(findpass_edit_pass.getText().toString())){
					MyToast.makeMyText(FeedbackActivity.this,"联系方式不能为空");
				}else{
					MyToast.makeMyText(FeedbackActivity.this,"感谢您的反馈");
				}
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
