/*
 * Models one exam paper with its questions and the choices of each question, as serializable
 * beans. A paper carries header data such as titles, counts, minutes and scores, and a Quesdata
 * list; each Quesdata holds a Quesselectdata list of lettered choices plus fields for the user's
 * side: chosen code, own answer, position and favourite flag. Both nested classes are also list
 * items, so questions and choices can feed a multi-type list adapter directly.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * Both nested element types are Serializable too, so a whole paper can be written out with Java
 * serialization as long as the list instances it holds are serializable.
 */
public class PaperInfoBean implements Serializable{

    private String id;
    private String title;
    private String subtitle;
    private String subject;
    /**
     * papertype is an int code, while papertypename carries display text separately; nothing here
     * keeps the two in step.
     */
    private int papertype;
    private String icon;
    private String introduction;
    /**
     * totalques, totalscore, totalmin and passscore are plain ints with no check against each
     * other, so totalques need not equal the size of quesdata.
     */
    private int totalques;
    private int totalscore;
    private int totalmin;
    private int passscore;
    /**
     * withresult, status and isfavor are int flags that read 0 when never set.
     */
    private int withresult;
    /**
     * Null until set, because no list is created here.
     */
    private List<Quesdata> quesdata;
    private String papertypename;
    private String createtime;
    private int favorct;
    private int status;
    private int joinct;
    private int isfavor;

    public int getIsfavor() {
        return isfavor;
    }

    public void setIsfavor(int isfavor) {
        this.isfavor = isfavor;
    }

    public String getPapertypename() {
        return papertypename;
    }

    public void setPapertypename(String papertypename) {
        this.papertypename = papertypename;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getFavorct() {
        return favorct;
    }

    public void setFavorct(int favorct) {
        this.favorct = favorct;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getJoinct() {
        return joinct;
    }

    public void setJoinct(int joinct) {
        this.joinct = joinct;
    }

    public int getPapertype() {
        return papertype;
    }

    public void setPapertype(int papertype) {
        this.papertype = papertype;
    }

    public int getPassscore() {
        return passscore;
    }

    public void setPassscore(int passscore) {
        this.passscore = passscore;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalmin() {
        return totalmin;
    }

    public void setTotalmin(int totalmin) {
        this.totalmin = totalmin;
    }

    public int getTotalques() {
        return totalques;
    }

    public void setTotalques(int totalques) {
        this.totalques = totalques;
    }

    public int getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public int getWithresult() {
        return withresult;
    }

    public void setWithresult(int withresult) {
        this.withresult = withresult;
    }

    public List<Quesdata> getQuesdata() {
        return quesdata;
    }

    public void setQuesdata(List<Quesdata> quesdata) {
        this.quesdata = quesdata;
    }

    /**
     * Extends the list-item base so a question can be a row, and is Serializable so it travels
     * inside a paper.
     */
    public static class Quesdata extends BaseMultiListViewItemBean implements Serializable {
        /**
         * answerct starts at 1 rather than 0, so a question built without that value reports one;
         * the other int fields start at 0.
         */
        private int answerct=1;

        private int questype; //  题型 1单选 2限选2个 3限选3个 4多选 5判断
        private String id;
        /**
         * score is text, not a number, so a value must be parsed before arithmetic.
         */
        private String score; //  限选分值+
        private String title;
        private String titlethumb;
        /**
         * result and yourselcode are both strings, so comparing the correct answer with the chosen
         * code is a string comparison; nothing here does it.
         */
        private String result; //  答案序号
        private String analysis;
        /**
         * rightct is an int but notect is a String, so the two counts need different handling
         * before display or math.
         */
        private int rightct;
        private String notect;
        /**
         * Null until set; each entry is one choice with its own isSelect flag, so which choices
         * are picked lives in these entries.
         */
        private List<Quesselectdata> quesselectdata;
        /**
         * answerPos reads 0 when never set, so an unset value looks the same as a stored 0;
         * Carddata has a field of the same name.
         */
        private int answerPos;
        /**
         * yourselcode and mineAnswer are set independently; neither setter touches the other or
         * the choices' isSelect flags.
         */
        private String yourselcode;
        private int isfavor;
        private String mineAnswer;


        public int getQuestype() {
            return questype;
        }

        public void setQuestype(int questype) {
            this.questype = questype;
        }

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

        public String getTitlethumb() {
            return titlethumb;
        }

        public void setTitlethumb(String titlethumb) {
            this.titlethumb = titlethumb;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public int getAnswerct() {
            return answerct;
        }

        public void setAnswerct(int answerct) {
            this.answerct = answerct;
        }

        public int getRightct() {
            return rightct;
        }

        public void setRightct(int rightct) {
            this.rightct = rightct;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getNotect() {
            return notect;
        }

        public void setNotect(String notect) {
            this.notect = notect;
        }

        public List<Quesselectdata> getQuesselectdata() {
            return quesselectdata;
        }

        public void setQuesselectdata(List<Quesselectdata> quesselectdata) {
            this.quesselectdata = quesselectdata;
        }

        public int getAnswerPos() {
            return answerPos;
        }

        public void setAnswerPos(int answerPos) {
            this.answerPos = answerPos;
        }

        public String getYourselcode() {
            return yourselcode;
        }

        public void setYourselcode(String yourselcode) {
            this.yourselcode = yourselcode;
        }

        public int getIsfavor() {
            return isfavor;
        }

        public void setIsfavor(int isfavor) {
            this.isfavor = isfavor;
        }

        public String getMineAnswer() {
            return mineAnswer;
        }

        public void setMineAnswer(String mineAnswer) {
            this.mineAnswer = mineAnswer;
        }
    }

    /**
     * One lettered choice; extends the list-item base so it can be a row, and is Serializable so
     * it travels inside its question.
     */
    public static class Quesselectdata extends BaseMultiListViewItemBean implements Serializable{
        private String selcode; // A,B,C,D
        private String seltext; // 说法内容，支持html标签
        /**
         * Starts false for every new choice. The accessors are isSelect and setSelect, so
         * JavaBeans-style tools that go by accessor names see a property called select.
         */
        private boolean isSelect=false;

        public String getSelcode() {
            return selcode;
        }

        public void setSelcode(String selcode) {
            this.selcode = selcode;
        }

        public String getSeltext() {
            return seltext;
        }

        public void setSeltext(String seltext) {
            this.seltext = seltext;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

}
