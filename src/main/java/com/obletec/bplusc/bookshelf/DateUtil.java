/*
 * Converts date strings between the patterns "yyyy/MM/dd HH:mm:ss" (slash) and "yyyyMMdd HH:mm:ss"
 * (compact), and converts them to and from epoch milliseconds. Each parse tries one pattern and
 * falls back to the other. The normalize methods use the current time when the input is empty or
 * matches neither pattern. The toMillis methods return 0 instead. The two shared formatters serve
 * parsing and normalizing, while the formatMillis methods build their own formatter on each call.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.util.CodeParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    private static DateFormat slashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    private static DateFormat compactFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);

    //转化为/形式
    public static String normalizeToSlash(String dateStr) {
        // Empty input gives the current time in slash form rather than an error.
        if (CodeParser.isEmpty(dateStr)) {
            return slashFormat.format(new Date());
        }
        // The date starts as now, so input matching neither pattern comes back as the current time
        // in slash form.
        Date date = new Date();
        try {
            // The compact pattern is tried first; slash input fails it at the '/' after the year
            // and then parses with the slash pattern.
            date = compactFormat.parse(dateStr);
        } catch (ParseException e1) {
            try {
                date = slashFormat.parse(dateStr);
            } catch (ParseException e2) {
            }
        }
        return slashFormat.format(date);
    }

    //转化为非/形式
    public static String normalizeToCompact(String dateStr) {
        // Mirror of normalizeToSlash: empty input gives the current time, compact form.
        if (CodeParser.isEmpty(dateStr)) {
            return compactFormat.format(new Date());
        }
        // The date starts as now, so input that parses with neither pattern yields the current
        // time in compact form.
        Date date = new Date();
        try {
            date = slashFormat.parse(dateStr);
        } catch (ParseException e1) {
            try {
                date = compactFormat.parse(dateStr);
            } catch (ParseException e2) {
            }
        }
        return compactFormat.format(date);
    }

    public static long toMillisSlashFirst(String dateStr) {
        // 0 doubles as the failure result, so a caller cannot tell an unparseable string from the
        // epoch itself.
        long millis = 0l;
        try {
            millis = slashFormat.parse(dateStr).getTime();
        } catch (ParseException e1) {
            try {
                millis = compactFormat.parse(dateStr).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return millis;
    }

    public static long toMillisCompactFirst(String dateStr) {
        // Same as toMillisSlashFirst but tries the compact pattern first; 0 means neither pattern
        // matched.
        long millis = 0l;
        try {
            millis = compactFormat.parse(dateStr).getTime();
        } catch (ParseException e1) {
            try {
                millis = slashFormat.parse(dateStr).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * 将毫秒形式的时间转化为日期字符串形式
     */
    public static String formatSlashMillis(long millis) {
        String dateStr = "";
        // A new formatter per call; any exception while formatting gives "" instead of
        // propagating.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        try {
            dateStr = format.format(new Date(millis));
        } catch (Exception ex) {
            dateStr = "";
        }
        return dateStr;
    }
    
    /**
     * 将毫秒形式的时间转化为日期字符串形式
     */
    public static String formatCompactMillis(long millis) {
        String dateStr = "";
        // Compact-pattern counterpart of formatSlashMillis, again with its own formatter and "" on
        // any exception.
        DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
        try {
            dateStr = format.format(new Date(millis));
        } catch (Exception ex) {
            dateStr = "";
        }
        return dateStr;
    }
}
