/*
 * One read-only ranking row, usable as a multi-type list item. rightrate and quesct stay strings,
 * so no number parsing happens here. An absent rankpos reads as 0, the value that falls back to
 * the row number.
 */
package com.rallebex.threeanswer.net.bean.home;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

/**
 * 排行榜一行；rightrate 为百分数字符串，rankpos 为0时按行号显示
 */
public class RankBean extends BaseMultiListViewItemBean {
    private String userid;
    private String nick;
    private String photo;
    private int rankpos;
    private String rightrate;
    private String quesct;

    public String getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRankpos() {
        return rankpos;
    }

    public String getRightrate() {
        return rightrate;
    }

    public String getQuesct() {
        return quesct;
    }
}
