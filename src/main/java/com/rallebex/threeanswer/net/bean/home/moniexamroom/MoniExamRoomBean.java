/*
 * Flat data holder for one entry, with an id, a title and six further values. It extends
 * BaseMultiListViewItemBean and implements Serializable. Every accessor is a plain getter or
 * setter with no validation, so values are kept exactly as they were set.
 */
package com.rallebex.threeanswer.net.bean.home.moniexamroom;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding,
 * removing or renaming a field changes it.
 */
public class MoniExamRoomBean extends BaseMultiListViewItemBean implements Serializable{
    private String id;
    private String title;
    private String joinct;
    private String passscore;
    /**
     * The only primitive field, so it reads as 0 until set, while every String field reads as
     * null.
     */
    private int withresult;
    private String introduction;
    private String totalmin;
    private String totalscore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJoinct() {
        return joinct;
    }

    public void setJoinct(String joinct) {
        this.joinct = joinct;
    }

    public String getPassscore() {
        return passscore;
    }

    public void setPassscore(String passscore) {
        this.passscore = passscore;
    }

    public int getWithresult() {
        return withresult;
    }

    public void setWithresult(int withresult) {
        this.withresult = withresult;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTotalmin() {
        return totalmin;
    }

    public void setTotalmin(String totalmin) {
        this.totalmin = totalmin;
    }

    public String getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }
}
