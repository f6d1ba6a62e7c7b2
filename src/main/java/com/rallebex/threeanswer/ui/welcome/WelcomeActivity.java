/*
 * Shows the shared welcome fragment in the container and consumes the back key so the screen
 * cannot be left that way; the fragment is handed an intent for MainActivity.
 */
package com.rallebex.threeanswer.ui.welcome;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempFragmentActivity;
import com.rallebex.threeanswer.ui.home.MainActivity;
import com.ixrorel.uilib.ui.welcome.UILib_WelcomeFragment_v1;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.uilib_getfragment_module)
public class WelcomeActivity extends TempFragmentActivity {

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

    }

    @Override
    protected void operationUI() {
        // The welcome fragment is attached from operationUI; the other lifecycle hooks are empty.
        initFragment();
    }

    @Override
    protected void findExtras() {

    }

    @Override
    protected void clearMemory() {

    }

    private void initFragment() {
        UILib_WelcomeFragment_v1 f = new UILib_WelcomeFragment_v1();
        f.setIntentMain(new Intent(this, MainActivity.class));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so a second call still leaves one welcome fragment in the
        // container.
        ft.replace(R.id.container_frameLayout, f);
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the welcome screen with
        // it; other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
