/*
 * One external link row with thumbnail, title, description and target url, all read-only strings,
 * usable as a multi-type list item.
 */
package com.rallebex.threeanswer.net.bean.home;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

/**
 * 发现页外链
 */
public class LinkBean extends BaseMultiListViewItemBean {
    private String thumburl;
    private String title;
    private String description;
    private String url;

    public String getThumburl() {
        return thumburl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
