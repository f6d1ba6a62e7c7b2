/*
 * Mutable news row with photo, title, content and link, usable as a multi-type list item. Setters
 * let code fill each field one by one, and any field left unset reads as null.
 */
package com.rallebex.threeanswer.net.bean.home.news;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

/**
 * 资讯一行，数据来自本地资源数组
 */
public class NewsBean extends BaseMultiListViewItemBean {
    private String photo;
    private String title;
    private String content;
    private String link;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
