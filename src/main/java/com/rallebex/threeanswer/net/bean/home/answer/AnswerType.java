/*
 * Int codes for the answer screens' modes, 1 to 6 in the order of the comment, with one code
 * shared by training camp and wrong-question redo.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

public class AnswerType {

    /**
     * 1、每日一练
     * 2、模拟考场
     * 3. 快速练习
     * 4、特训营  错题重做
     * 5、 答案解析
     * 6、收藏
     */
    public static final int EVERYDAY_EXERCISE=1;
    public static final int MONI_ROOM=2;
    public static final int QUICK_EXERCISE=3;
    public static final int ERROR_EXERCISE=4;
    public static final int ANSWER_ANALYSE=5;
    public static final int FAVOR=6;
}
