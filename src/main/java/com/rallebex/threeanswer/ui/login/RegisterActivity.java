/*
 * Hosts the shared register fragment in a title-bar activity. launch opens it with a plain intent,
 * findExtras reads an optional productid extra, and operationUI puts a new
 * UILib_RegisterFragment_v1 into the container frame layout. The TempTitleBarActivity base class
 * calls these lifecycle hooks.
 */
package com.rallebex.threeanswer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.uilib.ui.register.UILib_RegisterFragment_v1;

import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.uilib_getfragment_module)
public class RegisterActivity extends TempTitleBarActivity{

	/**
	 * Stays null when the starting intent has no productid extra.
	 */
	private String productid;

	public static void launch(Context context, Map<String, String> params) {
		// The intent carries no extras, so when the activity is started this way findExtras reads
		// null for productid.
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setLayoutView() {
		setTongjiName("RegisterActivity");
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void operationUI() {
		initFragment();
	}

	@Override
	protected void findExtras() {
		productid=getIntent().getStringExtra("productid");
	}



	@Override
	protected void clearMemory() {

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title is empty and there is no menu icon; the page name appears as the back button's
		// label beside the return arrow.
		getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
				.title("")
				.menuDrawable(null)
				.backButton("注册", getResources().getDrawable(R.mipmap.return_arrow))
		);
	}


	private void initFragment() {
		UILib_RegisterFragment_v1 mFragment = new UILib_RegisterFragment_v1();
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// replace rather than add, so a second call swaps out whatever fragment already sits in
		// container_frameLayout instead of stacking a second copy on top.
		mFragmentTransaction.replace(R.id.container_frameLayout, mFragment);
		mFragmentTransaction.commit();
	}
}
