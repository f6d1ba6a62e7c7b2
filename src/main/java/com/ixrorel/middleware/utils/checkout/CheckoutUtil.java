/*
 * Validates form input against precompiled regular expressions; every check returns false for null
 * instead of throwing.
 */
package com.ixrorel.middleware.utils.checkout;

import java.util.regex.Pattern;

/**
 * 输入内容校验工具类
 */
public class CheckoutUtil {
    //大陆手机号：1开头的11位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    //邮箱
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    //密码：6~16位字母、数字或下划线
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");
    //验证码：4~6位数字
    private static final Pattern VERICODE = Pattern.compile("^\\d{4,6}$");

    /**
     * 是否为手机号
     */
    public static boolean checkIsMobile(String mobile) {
        return matches(MOBILE, mobile);
    }

    /**
     * 登录名：手机号或邮箱
     */
    public static boolean checkLoginName(String name) {
        return matches(MOBILE, name) || matches(EMAIL, name);
    }

    /**
     * 密码：6~16位字母、数字或下划线
     */
    public static boolean checkPassWord(String password) {
        // In Java, \w covers only ASCII letters, digits and underscore, so "abc_12" passes and any
        // Chinese character fails.
        return matches(PASSWORD, password);
    }

    /**
     * 验证码：4~6位数字
     */
    public static boolean checkVeriCode(String code) {
        return matches(VERICODE, code);
    }

    /**
     * 两次输入的密码是否一致
     */
    public static boolean checkPasswordSame(String password, String again) {
        // A null password gives false even when both are null, while two empty strings count as
        // equal.
        return password != null && password.equals(again);
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
