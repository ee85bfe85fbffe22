/*
 * Formats dates with a new SimpleDateFormat built for each call, so the pattern comes with every
 * call and no formatter instance is shared.
 */
package com.valrotec.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 日期格式化
 */
public class DateFormatUtil {
    /**
     * Accepts what DateFormat.format accepts, a Date or a Number of epoch milliseconds; any other
     * type throws IllegalArgumentException.
     */
    public static String format(String format,Object object){
        SimpleDateFormat sdf= new SimpleDateFormat(format);
        return sdf.format(object);
    }
    public static String formatDate(String format,Date date){
        SimpleDateFormat sdf= new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
