/*
 * Plain mutable pair of display name and flag, with setters for both so code can build entries
 * directly; unset fields read as null.
 */
package com.rallebex.threeanswer.net.bean.home.everydayexercise;

/**
 * 顶部菜单项：menuname 显示的名称，flag 交给对应页面的标识
 */
public class DateMenuBean {
    private String menuname;
    private String flag;

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
