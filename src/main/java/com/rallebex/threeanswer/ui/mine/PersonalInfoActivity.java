/*
 * Shows the logged-in user's nickname and offers two actions: changing the password or logging
 * out. xUtils injects the views from the annotated layout, and init fills phone_num from the
 * stored login data. Logging out clears the session through LoginHelperUtil and then finishes the
 * activity.
 */
package com.rallebex.threeanswer.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.ui.login.ChangePassWdActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personalinfo)
public class PersonalInfoActivity extends TempTitleBarActivity implements View.OnClickListener{
	@ViewInject(R.id.loginout_tv)
	private TextView loginout_tv;
	@ViewInject(R.id.change_password_tv)
	private TextView change_password_tv;
	@ViewInject(R.id.phone_num)
	private TextView phone_num;

	@Override
	protected void init() {
		LoginBean loginBean = LoginHelperUtil.getLoginData();
		if(loginBean!=null){
			// phone_num is filled with the nickname, not the mobile number. When no login data is
			// stored, it keeps the layout's text.
			phone_num.setText(loginBean.getNick());
		}
	}

	@Override
	protected void setLayoutView() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {
		change_password_tv.setOnClickListener(this);
		loginout_tv.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.change_password_tv:
				startActivity(new Intent(this,ChangePassWdActivity.class));
				break;
			case R.id.loginout_tv:
				// The session is cleared first; then this screen closes and returns to the one
				// beneath it.
				LoginHelperUtil.loginOut(this);
				this.finish();
				break;
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// Follows the same title-bar pattern as the other screens: an empty title, no menu, and a
		// back button labelled with the page name.
		getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
				.title("")
				.menuDrawable(null)
				.backButton("个人信息", getResources().getDrawable(R.mipmap.return_arrow))
		);
	}
}
