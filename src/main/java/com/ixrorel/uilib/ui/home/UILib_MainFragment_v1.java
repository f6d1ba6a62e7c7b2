/*
 * Hosts up to four child fragments in one container behind a row of four bottom buttons, and
 * switches between them on tap. The caller passes the list through setFragments, and optionally a
 * layout through setLayoutId, before the view is built; that layout must contain bt1 to bt4 and
 * container_frameLayout. init shows fragment 0 with a replace. After that, each tap runs setTab,
 * which repaints the old and new buttons, and then showFragment, which hides the old child and
 * adds or shows the new one. Both steps share curIndex, the tapped tab, and oldIndex, the tab
 * currently displayed.
 */
package com.ixrorel.uilib.ui.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallebex.uilib.R;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;

import java.util.List;

public class UILib_MainFragment_v1 extends BaseMiddleSupportFragment implements View.OnClickListener {
    private Button bt1, bt2, bt3, bt4;
    /**
     * -1 means setLayoutId was not called, so onGetLayoutView falls back to the default layout; a
     * value set after inflation has no effect.
     */
    private int mLayoutId = -1;
    private List<Fragment> mFragments;
    /**
     * Tab last passed to setTab; it starts at -1, so no tab counts as selected before initFragment
     * runs.
     */
    private int curIndex = -1;
    /**
     * Tab whose fragment and button are currently shown; resetImgs un-highlights this one and
     * showFragment hides it before copying curIndex into it.
     */
    private int oldIndex = 0;

    @Override
    protected void init() {
        initFragment();
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        if (mLayoutId == -1) {
            mLayoutId = R.layout.uilib_main_v1_fragment;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        return view;
    }

    @Override
    protected void findViews(View view) {
        bt1 = view.findViewById(R.id.bt1);
        bt2 = view.findViewById(R.id.bt2);
        bt3 = view.findViewById(R.id.bt3);
        bt4 = view.findViewById(R.id.bt4);
        // These tags are the fragment indices that onClick reads back, so the button order must
        // match the list order.
        bt1.setTag(0);
        bt2.setTag(1);
        bt3.setTag(2);
        bt4.setTag(3);
        // Only list sizes 3 and 2 hide buttons; a null list or any other size leaves all four
        // visible.
        if (mFragments != null) {
            if (mFragments.size() == 3) {
                bt4.setVisibility(View.GONE);
            } else if (mFragments.size() == 2) {
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setListeners() {
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    /**
     * 让底部导航栏第一个选项成为被选中的
     */
    private void initFragment() {
        // Does nothing when no list was set. Otherwise fragment 0 goes into the container by
        // replace, so it counts as added and showFragment later hides it like any other child.
        // setTab(0) touches bt1, so the buttons must already be found.
        if (mFragments!=null){
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container_frameLayout, mFragments.get(0));
            oldIndex = 0;
            setTab(0);
            transaction.commit();
        }
    }

    public void setFragments(List<Fragment> fragments) {
        this.mFragments = fragments;
    }

    public void setLayoutId(int layoutid) {
        mLayoutId = layoutid;
    }

    @Override
    public void onClick(View view) {
        // The tag set in findViews is an Integer, so this cast yields the tab index.
        setSelect((Integer) view.getTag());
    }

    private void setSelect(int i) {
        // setTab must run first because it sets curIndex, which showFragment compares with
        // oldIndex, and resetImgs still needs oldIndex before showFragment overwrites it.
        setTab(i);
        showFragment(i);
    }

    /**
     * 切换Fragment
     *
     * @param position
     */
    private void showFragment(int position) {
        // Example: with tab 0 showing, tap tab 2. oldIndex 0 differs from curIndex 2, so fragment
        // 0 is hidden, fragment 2 is added on first use or shown if hidden, and oldIndex becomes
        // 2. Tapping tab 2 again makes both indices 2, so no transaction is built.
        if (oldIndex != curIndex) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (mFragments.get(oldIndex).isAdded() && !mFragments.get(oldIndex).isHidden()) {
                ft.hide(mFragments.get(oldIndex));
            }
            if (!mFragments.get(position).isAdded()) {
                ft.add(R.id.container_frameLayout, mFragments.get(position));
            } else if (mFragments.get(position).isHidden()) {
                ft.show(mFragments.get(position));
            }
            oldIndex = curIndex;
            ft.commit();
        }
    }

    /**
     * 设置touch的tab
     */
    private void setTab(int i) {
        // resetImgs repaints the old tab first, so a repeat tap on the same tab resets it and then
        // selects it again straight away.
        curIndex = i;
        //重置图标
        resetImgs();
        switch (i) {
            case 0:
                Drawable dr1 = getResources().getDrawable(R.mipmap.uilib_main_bt1_select_icon);
                // setCompoundDrawables uses the bounds already on the drawable, so each icon is
                // sized to its minimum width and height first.
                dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
                bt1.setCompoundDrawables(null, dr1, null, null);
                bt1.setTextColor(getResources().getColor(R.color.theme_text_color));
                break;
            case 1:
                Drawable dr2 = getResources().getDrawable(R.mipmap.uilib_main_bt2_select_icon);
                dr2.setBounds(0, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
                bt2.setCompoundDrawables(null, dr2, null, null);
                bt2.setTextColor(getResources().getColor(R.color.theme_text_color));
                break;
            case 2:
                Drawable dr3 = getResources().getDrawable(R.mipmap.uilib_main_bt3_select_icon);
                dr3.setBounds(0, 0, dr3.getMinimumWidth(), dr3.getMinimumHeight());
                bt3.setCompoundDrawables(null, dr3, null, null);
                bt3.setTextColor(getResources().getColor(R.color.theme_text_color));
                break;
            case 3:
                Drawable dr4 = getResources().getDrawable(R.mipmap.uilib_main_bt4_select_icon);
                dr4.setBounds(0, 0, dr4.getMinimumWidth(), dr4.getMinimumHeight());
                bt4.setCompoundDrawables(null, dr4, null, null);
                bt4.setTextColor(getResources().getColor(R.color.theme_text_color));
                break;
        }
    }

    private void resetImgs() {
        // Keyed on oldIndex, not the new tab, so only the previously highlighted button gets the
        // unselected icon and text color; an index outside 0 to 3 changes nothing.
        switch (oldIndex) {
            case 0:
                Drawable dr1 = getResources().getDrawable(R.mipmap.uilib_main_bt1_unselect_icon);
                dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
                bt1.setCompoundDrawables(null, dr1, null, null);
                bt1.setTextColor(getResources().getColor(R.color.home_buttom_text_color));
                break;
            case 1:
                Drawable dr2 = getResources().getDrawable(R.mipmap.uilib_main_bt2_unselect_icon);
                dr2.setBounds(0, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
                bt2.setCompoundDrawables(null, dr2, null, null);
                bt2.setTextColor(getResources().getColor(R.color.home_buttom_text_color));
                break;
            case 2:
                Drawable dr3 = getResources().getDrawable(R.mipmap.uilib_main_bt3_unselect_icon);
                dr3.setBounds(0, 0, dr3.getMinimumWidth(), dr3.getMinimumHeight());
                bt3.setCompoundDrawables(null, dr3, null, null);
                bt3.setTextColor(getResources().getColor(R.color.home_buttom_text_color));
                break;
            case 3:
                Drawable dr4 = getResources().getDrawable(R.mipmap.uilib_main_bt4_unselect_icon);
                dr4.setBounds(0, 0, dr4.getMinimumWidth(), dr4.getMinimumHeight());
                bt4.setCompoundDrawables(null, dr4, null, null);
                bt4.setTextColor(getResources().getColor(R.color.home_buttom_text_color));
                break;
        }
    }

}
