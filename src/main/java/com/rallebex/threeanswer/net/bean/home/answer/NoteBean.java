/*
 * Holds one note on a question as a list item: its text, author id and nested author LoginBean,
 * creation time, and two counters with two further int fields, myagree and mylow.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;
import com.ixrorel.middleware.utils.login.LoginBean;

public class NoteBean extends BaseMultiListViewItemBean {

    /**
     * agreect and lowct are ints, so a value never set reads as 0; myagree and mylow are ints too,
     * not booleans.
     */
    private int agreect;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private String createtime;
    private String id;
    private int lowct;
    private int myagree;
    private int mylow;
    private String notetext;
    /**
     * A question id as a string, the same type as Quesdata's id.
     */
    private String quesid;
    private String userid;
    /**
     * Null until set; nothing here keeps it in step with userid.
     */
    private LoginBean userinfo;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNotetext() {
        return notetext;
    }

    public void setNotetext(String notetext) {
        this.notetext = notetext;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuesid() {
        return quesid;
    }

    public void setQuesid(String quesid) {
        this.quesid = quesid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getAgreect() {
        return agreect;
    }

    public void setAgreect(int agreect) {
        this.agreect = agreect;
    }

    public int getLowct() {
        return lowct;
    }

    public void setLowct(int lowct) {
        this.lowct = lowct;
    }

    public LoginBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(LoginBean userinfo) {
        this.userinfo = userinfo;
    }

    public int getMyagree() {
        return myagree;
    }

    public void setMyagree(int myagree) {
        this.myagree = myagree;
    }

    public int getMylow() {
        return mylow;
    }

    public void setMylow(int mylow) {
        this.mylow = mylow;
    }


}
