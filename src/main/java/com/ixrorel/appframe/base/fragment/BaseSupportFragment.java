/*
 * Template base fragment that runs its setup hooks inside onCreateView and its cleanup inside
 * onDestroyView. Because of that they repeat whenever the view is rebuilt, for example when the
 * fragment returns from the back stack, so they must not assume a first-time call.
 */
package com.ixrorel.appframe.base.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment：每次创建视图时依次调用
 * findExtras → onGetLayoutView → findViews → init → setListeners → operationUI，
 * 视图销毁时调用clearMemory，两者一一对应。
 */
public abstract class BaseSupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null when no arguments were set, so findExtras must accept null.
        findExtras(getArguments());
        View view = onGetLayoutView(inflater, container);
        findViews(view);
        init();
        setListeners();
        operationUI();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so subclasses can still reach their views while releasing them.
        clearMemory();
        super.onDestroyView();
    }

    /**
     * @return 当前是否有可用网络
     */
    protected boolean checkNetwork() {
        // getActivity() is dereferenced, so this may only be called while the fragment is
        // attached. No service or no active network returns false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected abstract void findExtras(Bundle arguments);

    protected abstract View onGetLayoutView(LayoutInflater inflater, ViewGroup container);

    protected abstract void findViews(View view);

    protected abstract void init();

    protected abstract void setListeners();

    protected abstract void operationUI();

    protected abstract void clearMemory();
}
