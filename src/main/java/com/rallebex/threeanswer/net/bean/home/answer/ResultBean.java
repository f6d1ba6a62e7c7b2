/*
 * Holds the scored result of one paper attempt: score, total, minutes, rank, rate and user id, all
 * as strings, plus one Carddata per question with whether it was right and the correct answer.
 * Carddata is a list item, so its entries can fill an AnswerSheetBean group.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.util.List;

public class ResultBean {



    /**
     * realscore : 10	分数
     * totalscore : 100	总分数
     * realmin : 3	用时
     * realsort : 11	名次
     * rightrate : 80.00	正确率
     * carddata : [{"quesid":"3","isright":0,"realanswer":"A"}]
     */

    private String realscore;
    /**
     * Every summary value is a String, as in the sample above, so a rate of 80.00 stays text with
     * its two decimals and must be parsed before any sum or comparison.
     */
    private String totalscore;
    private String realsort;
    private String realmin;
    private String rightrate;
    private String userid;
    /**
     * Null until set; nothing here checks that it has one entry per question.
     */
    private List<Carddata> carddata;

    public String getRealscore() {
        return realscore;
    }

    public void setRealscore(String realscore) {
        this.realscore = realscore;
    }

    public String getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }

    public String getRealsort() {
        return realsort;
    }

    public void setRealsort(String realsort) {
        this.realsort = realsort;
    }

    public String getRealmin() {
        return realmin;
    }

    public void setRealmin(String realmin) {
        this.realmin = realmin;
    }

    public String getRightrate() {
        return rightrate;
    }

    public void setRightrate(String rightrate) {
        this.rightrate = rightrate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public List<Carddata> getCarddata() {
        return carddata;
    }

    public void setCarddata(List<Carddata> carddata) {
        this.carddata = carddata;
    }

    public static class Carddata extends BaseMultiListViewItemBean {
        /**
         * quesid : 3
         * isright : 0
         * realanswer : A
         */

        private String quesid;
        /**
         * isright is an int, 0 in the sample; a value never set also reads 0.
         */
        private int isright;
        private String realanswer;
        /**
         * questype starts at 1, which Quesdata's comment lists as single choice, so an entry built
         * without that value counts as type 1.
         */
        private int questype=1; // 判定题型

        public String getQuesid() {
            return quesid;
        }

        public void setQuesid(String quesid) {
            this.quesid = quesid;
        }

        public int getIsright() {
            return isright;
        }

        public void setIsright(int isright) {
            this.isright = isright;
        }

        public String getRealanswer() {
            return realanswer;
        }

        public void setRealanswer(String realanswer) {
            this.realanswer = realanswer;
        }

        public int getQuestype() {
            return questype;
        }

        public void setQuestype(int questype) {
            this.questype = questype;
        }

        /**
         * answerPos reads 0 when never set; Quesdata has a field of the same name.
         */
        private int answerPos;

        public int getAnswerPos() {
            return answerPos;
        }

        public void setAnswerPos(int answerPos) {
            this.answerPos = answerPos;
        }
    }
}
