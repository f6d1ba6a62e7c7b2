/*
 * Hosts the shared find-password fragment in the container layout, under a title bar with a back
 * button titled 找回密码. The fragment is built in operationUI and given an intent back to
 * LoginActivity that is flagged to clear the activities above it.
 */
package com.rallebex.threeanswer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.uilib.ui.findpasswd.UILib_FindPassWdFragment_v1;

import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.uilib_getfragment_module)
public class FindPassWdActivity extends TempTitleBarActivity {

    public static void launch(Context context, Map<String,String> params){
        Intent intent=new Intent(context, FindPassWdActivity.class);
        context. startActivity(intent);
    }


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
        initFragment();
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
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this).
                title("").
                menuDrawable(null).
                backButton("找回密码", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    private void initFragment(){
        Intent loginIntent= new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task to the front and
        // finishes the activities above it, this one included, instead of stacking a new login
        // screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UILib_FindPassWdFragment_v1 fragment=new UILib_FindPassWdFragment_v1();
        fragment.setIntent(loginIntent);

        FragmentManager fm =getSupportFragmentManager();
        FragmentTransaction ft= fm.beginTransaction();
        // replace empties the container first, so running initFragment again does not stack two
        // fragments.
        ft.replace(R.id.container_frameLayout,fragment);
        ft.commit();
    }
}
