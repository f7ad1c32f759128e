// 替身: 代替厂商库 com.ai.bss.infrastructure 的日期工具, 按 JVM 时区解析与格式化。
package com.ai.bss.infrastructure.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateUtils {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date convertDate(String date) throws ParseException {
        return convertDate(date, DEFAULT_PATTERN);
    }

    public static Date convertDate(String date, String pattern) throws ParseException {
        return StringUtils.isEmpty(date) ? null : new SimpleDateFormat(pattern).parse(date);
    }

    public static Date strToDateLong(String date) throws ParseException {
        return convertDate(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
