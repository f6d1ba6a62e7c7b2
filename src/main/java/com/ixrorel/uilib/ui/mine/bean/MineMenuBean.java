/*
 * Holds one menu row for the Mine page: an icon resource, a label and the Intent to start when
 * tapped.
 */
package com.ixrorel.uilib.ui.mine.bean;

import android.content.Intent;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

/**
 * 我的页面菜单项
 */
public class MineMenuBean extends BaseMultiListViewItemBean {
    private int resid;//图标
    private String menuName;//菜单名
    /**
     * transient keeps the Intent out of Java serialization and out of serializers that honour the
     * modifier.
     */
    private transient Intent intent;//点击跳转

    public MineMenuBean(int resid, String menuName, Intent intent) {
        this.resid = resid;
        this.menuName = menuName;
        this.intent = intent;
    }

    public int getResid() {
        return resid;
    }

    public String getMenuName() {
        return menuName;
    }

    public Intent getIntent() {
        return intent;
    }
}
