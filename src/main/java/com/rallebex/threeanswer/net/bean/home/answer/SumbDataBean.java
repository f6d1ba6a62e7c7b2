/*
 * A question id paired with its answer text; realanswer starts non-null, so an entry given no
 * answer still yields a string.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

public class SumbDataBean {

    private String quesid;
    private String realanswer="";

    public String getQuesid() {
        return quesid;
    }

    public void setQuesid(String quesid) {
        this.quesid = quesid;
    }

    public String getRealanswer() {
        return realanswer;
    }

    public void setRealanswer(String realanswer) {
        this.realanswer = realanswer;
    }
}
