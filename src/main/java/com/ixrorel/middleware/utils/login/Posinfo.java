/*
 * Holds the user's province; with no setter, the field can only be filled reflectively.
 */
package com.ixrorel.middleware.utils.login;

/**
 * 用户所在位置信息
 */
public class Posinfo {
    private String province;//省份

    public String getProvince() {
        return province;
    }
}
