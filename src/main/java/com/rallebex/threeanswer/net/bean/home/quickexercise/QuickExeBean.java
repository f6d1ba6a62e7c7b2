/*
 * Item bean holding three String values (questype, questypename, quesct) with plain getters and
 * setters. It extends BaseMultiListViewItemBean, and every field stays null until set.
 */
package com.rallebex.threeanswer.net.bean.home.quickexercise;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

public class QuickExeBean extends BaseMultiListViewItemBean {
    private String questype;
    private String questypename;
    private String quesct;

    public String getQuestype() {
        return questype;
    }

    public void setQuestype(String questype) {
        this.questype = questype;
    }

    public String getQuestypename() {
        return questypename;
    }

    public void setQuestypename(String questypename) {
        this.questypename = questypename;
    }

    public String getQuesct() {
        return quesct;
    }

    public void setQuesct(String quesct) {
        this.quesct = quesct;
    }
}
