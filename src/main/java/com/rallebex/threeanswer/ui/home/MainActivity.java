/*
 * Hosts the app's main screen: it installs a tabbed container fragment with four tab pages, tints
 * the status bar, and on each start may ask the user to rate the app in a store. Persisted ACache
 * values "openNum" and "isCommented" decide whether the rating dialog appears. A back press exits
 * only when it follows another within two seconds. Results for request code 11101 go to the QQ
 * login helper.
 */
package com.rallebex.threeanswer.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempFragmentActivity;
import com.rallebex.threeanswer.ui.discovery.DiscoveryFragment;
import com.rallebex.threeanswer.ui.home.news.NewsFragment;
import com.rallebex.threeanswer.ui.mine.MineFragment;
import com.ixrorel.appframe.cache.ACache;
import com.ixrorel.middleware.utils.StatusBarUtil;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.ui.home.UILib_MainFragment_v1;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 声明：主界面
 */
@ContentView(R.layout.uilib_getfragment_module)
public class MainActivity extends TempFragmentActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always shows the hint.
     */
    private long firstTime = 0;
    /**
     * Built on first need and reused while this activity lives, so its listener is attached only
     * once.
     */
    private TwoBtWarnDialog mCommentDialog;

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        // Runs the rating check every time this hook is called.
        checkCommented();
    }

    @Override
    protected void init() {
        /**
         *  初始化Tabbar 对应的 Fragment
         */
        initFragment();
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void setLayoutView() {
        // The theme color is read from resources so the status bar matches the app theme.
        int color = getResources().getColor(R.color.theme_color);
        StatusBarUtil.setColor(MainActivity.this, color, 0);
    }

    @Override
    protected void clearMemory() {

    }

    private void initFragment() {
        // Container that shows the tab pages; it is given the list built below.
        UILib_MainFragment_v1 fragment = new UILib_MainFragment_v1();
        //添加容器
        List<Fragment> tabFragments = new ArrayList<>();
        //创建所对应的Fragment布局  用什么容器就创建什么容器的对象
        HomeFragment homeFragment = new HomeFragment();
        DiscoveryFragment discoveryFragment = new DiscoveryFragment();
        NewsFragment newsFragment = new NewsFragment();
        MineFragment mineFragment = new MineFragment();

        // Pages are added in this order: home, discovery, news, mine.
        tabFragments.add(homeFragment);
        tabFragments.add(discoveryFragment);
        tabFragments.add(newsFragment);
        tabFragments.add(mineFragment);

        fragment.setFragments(tabFragments);
        //动态添加几个fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out whatever is already in the container frame, which keeps a single
        // container there.
        transaction.replace(R.id.container_frameLayout, fragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Starts true so a back press is consumed whichever branch runs; other keys defer to the
        // superclass.
        boolean isEnd = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Only a gap strictly over 2000 ms shows the hint. For example, with firstTime
                // 10000, a press at 13000 (gap 3000) shows the hint and records 13000, while a
                // press at 11500 (gap 1500) leaves the app.
                if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                    MyToast.makeMyText(this, "再按一次就退出了");
                    firstTime = secondTime;//更新firstTime
                    isEnd = true;
                    break;
                } else {//两次按键小于2秒时，退出应用
                    onBackPressed();
                    break;
                }
            default:
                isEnd = super.onKeyUp(keyCode, event);
                break;

        }
        return isEnd;
    }

    /**
     * 检测打开app的次数
     */
    private void checkCommented() {
        // Both values are stored as strings; a missing value comes back empty or null, which
        // TextUtils.isEmpty treats alike.
        String openNumStr = ACache.get(this).getAsString("openNum");
        String isCommentedStr = ACache.get(this).getAsString("isCommented");
        if (!TextUtils.isEmpty(openNumStr)) {
            // A stored value that is not a number makes parseInt throw NumberFormatException.
            int openNum = Integer.parseInt(openNumStr);
            // The only value this code ever stores is "1", which gives 1 + 1 = 2 >= 2, so the
            // dialog shows on every later start until "isCommented" is "1".
            if (openNum + 1 >= 2 && !"1".equals(isCommentedStr)) {
                if (mCommentDialog == null) {
                    mCommentDialog = new TwoBtWarnDialog();
                    mCommentDialog.setWarn_content("您的建议是我们进步的动力，给个好评吧！");
                    mCommentDialog.setCancleTxt("我要吐槽");
                    mCommentDialog.setSureTxt("马上好评 ");
                    mCommentDialog.setSureTxColor(R.color.colorPrimary);
                    mCommentDialog.setOnClickBtListner(new TwoBtWarnDialog.OnClickBtListner() {
                        @Override
                        public void OnSure() { // 去评论
                            go2Comment();
                            // The flag is saved only on confirm. Cancelling saves nothing, so the
                            // dialog comes back on the next check.
                            ACache.get(MainActivity.this).put("isCommented", "1");
                        }

                        @Override
                        public void OnCancle() { // 不再评论
                            MyToast.makeMyText(MainActivity.this, "您的建议是我们进步的动力，感谢您的反馈");
                        }
                    });
                }
                // If the dialog is still attached, it is removed first so that show does not add
                // the same fragment twice.
                if (!mCommentDialog.isAdded()) {
                    mCommentDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
                } else {
                    getSupportFragmentManager().beginTransaction().remove(mCommentDialog).commit();
                    mCommentDialog.show(getSupportFragmentManager(), "CommentDialog");
                }
            }
        } else {
            // On the first run the counter is only seeded and no dialog is shown.
            ACache.get(this).put("openNum", "1");
        }
    }

    private void go2Comment() {
        //应用市场详情页地址
        try {
            // The market scheme with this app's package name opens the app's store details page in
            // whichever store app handles it.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) { //没有可用的应用市场时提示
            MyToast.makeMyText(this, "请先安装相关应用市场");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Other request codes are ignored here.
            case 11101: // qq 登录
                LoginHelperUtil.onQQActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
