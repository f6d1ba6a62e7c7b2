/*
 * Groups the home screen's lists in one read-only response object. Each list stays null when its
 * part was not returned, so callers check every getter before use.
 */
package com.rallebex.threeanswer.net.bean.home;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.util.List;

/**
 * 首页数据（/home/datalist），按 datafield 只返回需要的部分
 */
public class HomeData {
    private List<SubjectlistBean> subjectlist;
    private List<PagerlistBean> paperlist;
    private List<BannerBean> bannerlist;
    private List<DailywishsBean> dailywishs;

    public List<SubjectlistBean> getSubjectlist() {
        return subjectlist;
    }

    public List<PagerlistBean> getPaperlist() {
        return paperlist;
    }

    public List<BannerBean> getBannerlist() {
        return bannerlist;
    }

    public List<DailywishsBean> getDailywishs() {
        return dailywishs;
    }

    /**
     * 科目
     */
    public static class SubjectlistBean extends BaseMultiListViewItemBean {
        /**
         * Subject and paper items extend BaseMultiListViewItemBean, so they can be rows in the
         * framework's multi-type lists; the daily message item does not.
         */
        private String subname;
        private String subcode;

        public String getSubname() {
            return subname;
        }

        public String getSubcode() {
            return subcode;
        }
    }

    /**
     * 热门试卷
     */
    public static class PagerlistBean extends BaseMultiListViewItemBean {
        private String id;
        private String title;
        /**
         * joinct and favorct read as 0 when absent.
         */
        private int joinct;
        private int favorct;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getJoinct() {
            return joinct;
        }

        public int getFavorct() {
            return favorct;
        }
    }

    /**
     * 每日寄语
     */
    public static class DailywishsBean {
        /**
         * Holds only a text field; an absent value reads as null.
         */
        private String text;

        public String getText() {
            return text;
        }
    }
}
