/*
 * Data holder for one day's group of entries: a day string plus a list of nested item beans. Every
 * field is a String or a List, starts as null and changes only through its setter, with no checks
 * or defaults.
 */
package com.rallebex.threeanswer.net.bean.home.everydayexercise;

import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.util.List;

public class ExamDataBean {
    private String dateday;
    /**
     * Stays null until setDatedata is called, so readers must check for null as well as for an
     * empty list.
     */
    private List<DateDataBean> datedata;
    public String getDateday() {
        return dateday;
    }
    public void setDateday(String dateday) {
        this.dateday = dateday;
    }
    public List<DateDataBean> getDatedata() {
        return datedata;
    }

    public void setDatedata(List<DateDataBean> datedata) {
        this.datedata = datedata;
    }

    /**
     * A static nested type, so it can be created without an outer ExamDataBean. It extends
     * BaseMultiListViewItemBean, so each entry also carries whatever state that base class holds.
     */
    public static class DateDataBean extends BaseMultiListViewItemBean {
        private String title;
        private String icon;
        private String joinct;
        private String id;
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getJoinct() {
            return joinct;
        }

        public void setJoinct(String joinct) {
            this.joinct = joinct;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }
}
