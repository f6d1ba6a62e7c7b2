/*
 * Builds the personal tab. Depending on the stored login data, its header shows a login prompt, a
 * bare nickname, or an avatar with a nickname, and each row tap leads to login, personal info,
 * search, feedback, a web page, cache clearing or an update check. The fragment registers with
 * EventBus in operationUI and unregisters in clearMemory, so onUserEvent receives events only
 * between those two calls. An event of type 1 fetches the profile from the server, merges it into
 * the stored LoginBean and redraws the header; type 2 resets the header to the logged-out state.
 * initUi and getUserInfo use the same photo and mobile rule to pick the header layout.
 */
package com.rallebex.threeanswer.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempTitlebarSupportFragment;
import com.rallebex.threeanswer.ui.login.BindPhoneActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.rallebex.threeanswer.ui.mine.search.SearchActivity;
import com.rallebex.threeanswer.utils.jpush.JPushHelperUtil;
import com.ixrorel.appframe.cache.ACache;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.DeviceUtil;
import com.ixrorel.middleware.utils.SoftwareUpdate.SoftwareUpdateUtil;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.utils.share.SystemShareUtils;
import com.ixrorel.middleware.view.Dialog.ShareDialog;
import com.ixrorel.middleware.view.MyImageView.CircleImageView;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineFragment extends TempTitlebarSupportFragment implements View.OnClickListener {

	private TextView login_tv;
	private TextView clear_cache_tv;
	private TextView collection_tv;
	private TextView feedback_tv;
	/**
	 * Created on the first update-check tap and reused on later taps.
	 */
	private SoftwareUpdateUtil mSoftwareUpdateUtil;
	private RelativeLayout checkupdate_rl;
	private TextView ver;
	/**
	 * Built once by shareDialog and reused each time it is shown again.
	 */
	private ShareDialog mShareDialog;
	private RelativeLayout nickname_rl;
	private CircleImageView head_icon;
	private TextView nickname;
	private TextView search_tv;

	@Override
	protected void init() {

	}

	@Override
	protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	protected void findViews(View view) {
		super.findViews(view);
		login_tv = (TextView) view.findViewById(R.id.login_tv);
		clear_cache_tv= (TextView) view.findViewById(R.id.clear_cache_tv);
		collection_tv= (TextView) view.findViewById(R.id.collection_tv);
		feedback_tv= (TextView) view.findViewById(R.id.feedback_tv);
		clear_cache_tv= (TextView) view.findViewById(R.id.clear_cache_tv);
		checkupdate_rl= (RelativeLayout) view.findViewById(R.id.checkupdate_rl);
		ver= (TextView) view.findViewById(R.id.ver);
		nickname_rl= (RelativeLayout) view.findViewById(R.id.nickname_rl);
		head_icon= (CircleImageView) view.findViewById(R.id.head_icon);
		nickname= (TextView) view.findViewById(R.id.nickname);
		search_tv= (TextView) view.findViewById(R.id.search_tv);
	}

	@Override
	protected void setListeners() {
		login_tv.setOnClickListener(this);
		nickname_rl.setOnClickListener(this);
		clear_cache_tv.setOnClickListener(this);
		collection_tv.setOnClickListener(this);
		feedback_tv.setOnClickListener(this);
		checkupdate_rl.setOnClickListener(this);
		clear_cache_tv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
	}

	@Override
	protected void operationUI() {
		// Registration happens before initUi. clearMemory must run to undo it, or EventBus keeps
		// holding this fragment as a subscriber.
		EventBus.getDefault().register(this);
		initUi();
	}

	@Override
	protected void findExtras(Bundle savedInstanceState) {

	}

	@Override
	protected void clearMemory() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initTitleBar(View view) {
		super.initTitleBar(view);
		getTitlebar().setTitle("我的");
	}

	private void initUi() {
		// The version label uses the versionName of the installed package.
		ver.setText("当前版本:" + DeviceUtil.getPackageInfo().versionName);
		if (LoginHelperUtil.isLogined()) {
			LoginBean loginBean = LoginHelperUtil.getLoginData();
			// A user with no photo whose mobile passes checkIsMobile sees only the nickname in
			// login_tv. Every other logged-in user gets the avatar row. For example, an empty
			// photo with a valid mobile makes login_tv visible and hides nickname_rl.
			if (TextUtils.isEmpty(loginBean.getPhoto()) && CheckoutUtil.checkIsMobile(loginBean.getMobile())) {//无头像的手机号用户只显示昵称
				login_tv.setVisibility(View.VISIBLE);
				login_tv.setText(loginBean.getNick());
				nickname_rl.setVisibility(View.GONE);
			} else {
				login_tv.setVisibility(View.GONE);
				nickname_rl.setVisibility(View.VISIBLE);
				Glide.with(getActivity()).load(loginBean.getPhoto()).into(head_icon);
				nickname.setText(loginBean.getNick());
			}
		} else {
			// When logged out, only the text is set; the visibility of both views stays as the
			// layout defines it.
			login_tv.setText("请登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both header views share one branch: a logged-out user goes to login, and a logged-in
			// user goes to personal info.
			case R.id.login_tv:
			case R.id.nickname_rl:
				if (!LoginHelperUtil.isLogined()) {//未登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
				}
				break;
			case R.id.clear_cache_tv:
				// 列表缓存和图片缓存都清掉，登录信息和好评提示的记录保留
				ACache.get(getActivity()).clear("login", "openNum", "isCommented");
				// The memory cache is cleared here on the calling thread. The disk cache is
				// cleared on an xUtils background task, because Glide requires clearDiskCache to
				// run off the main thread.
				Glide.get(getActivity()).clearMemory();
				x.task().run(new Runnable() {
					@Override
					public void run() {
						Glide.get(x.app()).clearDiskCache();
					}
				});
				// The toast appears right away, possibly before the background disk clear has
				// finished.
				MyToast.makeMyText(getActivity(),"缓存清理完毕");
				break;
			case R.id.collection_tv:

				Map<String, String> map = new HashMap<>();
				// WebNewActivity receives its target address under the url key.
				map.put("url", "http://p.qiao.baidu.com/cps/chat?siteId=SITE_ID&userId=USER_ID&qq-pf-to=pcqq.c2c");
				WebNewActivity.launch(getActivity(), map);
				break;
			case R.id.search_tv:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			case R.id.feedback_tv:
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
				break;
			case R.id.checkupdate_rl:
				if (mSoftwareUpdateUtil == null) {
					mSoftwareUpdateUtil = new SoftwareUpdateUtil(getContext(), true);
				}
					// Each tap starts a new server version check on the same instance, which keeps
					// the flag it was constructed with.
					mSoftwareUpdateUtil.getServerVersionCode();
				break;
			default:

				break;
		}
	}

	/**
	 * 分享弹窗
	 */
	private void shareDialog() {
		// The listener is attached only when the dialog is first created. All four callbacks share
		// the download page, app name and default share text. The two shareWXWebPage calls pass 1
		// and 2 as their last argument, and the two shareToQQ calls pass 0 and 1.
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog();
			mShareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
				@Override
				public void onWXClick() {
					SystemShareUtils.shareWXWebPage(getActivity(), "http://www.app-server.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 1);
				}

				@Override
				public void onWXCircleClick() {
					SystemShareUtils.shareWXWebPage(getActivity(), "http://www.app-server.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 2);

				}

				@Override
				public void onQQClick() {
					SystemShareUtils.shareToQQ(getActivity(), "http://www.app-server.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), "http://cdn.assets.example/logo96.png", null, 0);

				}

				@Override
				public void onQzoneClick() {
					SystemShareUtils.shareToQQ(getActivity(), "http://www.app-server.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), "http://cdn.assets.example/logo96.png", null, 1);
				}

			});
		}
		try {
			// If the dialog is still attached, it is removed first so that show can add it again
			// under the same tag.
			if (!mShareDialog.isAdded()) {
				mShareDialog.show(getChildFragmentManager(), "ShareDialog");
			} else {
				getChildFragmentManager().beginTransaction().remove(mShareDialog).commit();
				mShareDialog.show(getChildFragmentManager(), "ShareDialog");
			}
		} catch (Exception e) {
			// 在onSavedInstanceState调用后调用show导致错误
			Log.e("", "在onSavedInstanceState调用后调用show导致错误");
		}
	}

	/**
	 * 前往评论
	 */
	private void go2Comment() {

		try {
			// Builds a market: URI from this app's package name. If no activity can handle it,
			// startActivity throws and the catch below shows a toast instead.
			Uri uri = Uri.parse("market://details?id=" + DeviceUtil.getPackageInfo().packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			MyToast.makeMyText(getContext(), "请先安装相关应用市场");
			e.printStackTrace();
		}
	}

	private void showLoginDialog() {
	}

	private void showLoginOutDailog() {
	}

	/**
	 * Runs on the main thread, so it can touch views directly. Priority 1 places it ahead of
	 * lower-priority subscribers in the same thread mode.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onUserEvent(BaseEvent event) {
		if (event != null) {
			// Operation types other than 1 and 2 are ignored.
			switch (event.getOpertype()) {
				case 1:
					getUserInfo();
					break;
				case 2:// 退出登录
					// On logout the push alias is unregistered first, then the avatar row is
					// hidden and login_tv shows the login warning text.
					JPushHelperUtil.unregisterAliasPush();
					nickname_rl.setVisibility(View.GONE);
					login_tv.setVisibility(View.VISIBLE);
					login_tv.setText(getResources().getString(R.string.mine_login_warn));
					break;
			}
		}
	}

	private void getUserInfo() {
		// A GET request whose payload is parsed as a LoginBean, as declared by getType below.
		RequestParams params = NetParamtProvider.getRequestParams("http://www.app-server.example/exam/api/user/baseinfo");
		MyHttpManagerMiddle.getHttp(params, "获取用户基本信息接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
			@Override
			public void onSuccess(String code, String msg, LoginBean loginBean) {
				if (getResources().getString(R.string.success_code).equals(code)) {
					if (loginBean != null) {
						// Only mobile, nick and photo are copied onto the stored bean before it is
						// saved, so this code leaves the bean's other fields unchanged.
						LoginBean storedLoginBean = LoginHelperUtil.getLoginData();
						storedLoginBean.setMobile(loginBean.getMobile());
						storedLoginBean.setNick(loginBean.getNick());
						storedLoginBean.setPhoto(loginBean.getPhoto());
						LoginHelperUtil.saveLoginData(storedLoginBean);

						// Applies the same header rule as initUi to the data just saved.
						if (TextUtils.isEmpty(storedLoginBean.getPhoto()) && CheckoutUtil.checkIsMobile(storedLoginBean
								.getMobile())) {//无头像的手机号用户只显示昵称
							login_tv.setVisibility(View.VISIBLE);
							login_tv.setText(storedLoginBean.getNick());
							nickname_rl.setVisibility(View.GONE);
						} else {
							login_tv.setVisibility(View.GONE);
							nickname_rl.setVisibility(View.VISIBLE);
							Glide.with(getActivity()).load(storedLoginBean.getPhoto()).into
									(head_icon);
							nickname.setText(storedLoginBean.getNick());
						}
						// An account whose mobile is still empty after the refresh is sent to
						// BindPhoneActivity.
						if (TextUtils.isEmpty(storedLoginBean.getMobile())) {
							startActivity(new Intent(getActivity(), BindPhoneActivity.class));
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex) {
				// A failed request only dismisses the wait dialog; no message is shown.
				dismissWaitDialog();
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
				// Tells the middleware to parse the body as a ResponseMessage wrapping a
				// LoginBean.
				return new TypeToken<ResponseMessage<LoginBean>>() {
				}.getType();
			}
		});
	}


}
