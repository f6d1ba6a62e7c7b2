/*
 * Holds the wait, in seconds, before another verification code can be requested.
 */
package com.ixrorel.uilib.netbean.common;

/**
 * 验证码接口返回：再次获取验证码需等待的秒数
 */
public class VeriCodeResponse {
    private int interval;

    public int getInterval() {
        return interval;
    }
}
