/*
 * Formats times for display: relative text for server time strings, pattern formatting of millis,
 * and durations as hours:minutes:seconds.
 */
package com.ixrorel.middleware.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 友好时间显示：刚刚、N分钟前、N小时前、昨天、日期
     *
     * @param time 格式 yyyy-MM-dd HH:mm:ss，解析失败原样返回
     */
    public static String getFriendlyTime(String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared;
            // that class is not thread-safe.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // A future time gives a negative diff, so it reads as just now.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        // This is checked before the today test, so at 00:20 a time of 23:30 the day before shows
        // as 50 minutes ago, not as yesterday.
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (date.getTime() >= todayStart) {
            // Integer division means a time 90 minutes ago today shows as 1 hour ago.
            return diff / HOUR + "小时前";
        }
        if (date.getTime() >= todayStart - 24 * HOUR) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 按格式格式化时间
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 毫秒转为 HH:mm:ss(小时可超过23)
     */
    public static String converTmsecToHHMMSSTime(long ms) {
        // Negative input clamps to 0; 3725000 ms gives 01:02:05, and 90000000 ms gives 25:00:00.
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
