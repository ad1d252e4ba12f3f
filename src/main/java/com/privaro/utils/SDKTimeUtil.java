/*
 * Converts between calendar dates and epoch milliseconds using SimpleDateFormat in the default
 * time zone and locale. Each call builds its own formatter, so the static methods share no state
 * and can be called in any order.
 */
package com.privaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class SDKTimeUtil {

    /**
     * 当天日期，格式 yyyy-MM-dd
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * yyyy-MM-dd 格式的日期转为当天零点的毫秒数，无法解析时为 0
     */
    public static Long dateToMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * 毫秒数文本按 pattern 格式化
     */
    public static String formatMillis(String millis, String pattern) {
        // Long.parseLong throws NumberFormatException on null or non-numeric text, and this method
        // does not catch it.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }
}
