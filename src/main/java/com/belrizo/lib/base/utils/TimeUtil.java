/*
 * Formats epoch milliseconds as text, and compares or subtracts timestamps written as "yyyy-MM-dd
 * HH:mm:ss", using the default time zone. Every method builds its own SimpleDateFormat, so these
 * static methods share no state and need no call order. In the comparison and difference methods,
 * parse failures are caught and give a result of 0.
 */
package com.belrizo.lib.base.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
    /**
     * 获取按format格式化的毫秒时间. 格式为空将使用默认风格 (yyyy-MM-dd HH:mm:ss) .
     */
    public static String getFormatedTime(String format, long timeMills) {
        // 如果格式化模式为空，将使用默认格式
        if (StringUtil.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
        // A new formatter on each call means callers never share its mutable state; an invalid
        // pattern throws IllegalArgumentException here.
        SimpleDateFormat temp = new SimpleDateFormat(format);
        return temp.format(timeMills);
    }
    /**
     * 按format格式化timeMills. 格式为空将使用默认风格 (yyyy-MM-dd HH:mm:ss) .
     */
    public static String getFormatedTime(String format, String timeMills) {
        // 如果格式化模式为空，将使用默认格式
        if (StringUtil.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat temp = new SimpleDateFormat(format);
        // A non-numeric string makes parseLong throw NumberFormatException, which is not caught.
        return temp.format(Long.parseLong(timeMills));
    }
    /**
     * 获取当前系统时间，格式为：yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime(){
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }
    /**
     * 比较两时间格式为yyyy-MM-dd HH:mm:ss 大小
     * @param dateTime1     时间一
     * @param dateTime2     时间二
     * @return 1:dateTime1>dateTime2；0：dateTime1=dateTime2；-1：dateTime1<dateTime2
     */
    public  static int compare_dateTime(String dateTime1, String dateTime2) {
        int iRet = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Empty or null input is rejected here before parsing, so only unparseable text reaches
        // the catch below and returns 0.
        if (StringUtil.isEmpty(dateTime1)) throw new NullPointerException("dateTime1 is Null!");
        if (StringUtil.isEmpty(dateTime2)) throw new NullPointerException("dateTime2 is Null!");
        try {
            Date dateTime11 = df.parse(dateTime1);
            Date dateTime22 = df.parse(dateTime2);
            if (dateTime11.getTime() > dateTime22.getTime()) {
                System.out.println("dt1 在dt2前");
                iRet = 1;
            } else if (dateTime11.getTime() < dateTime22.getTime()) {
                System.out.println("dt1在dt2后");
                iRet = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return iRet;
    }

    /**
     * 求两时间格式为yyyy-MM-dd HH:mm:ss 时间差(单位是毫秒)
     * @param dateTime1     时间一
     * @param dateTime2     时间二
     * @return 毫秒数
     */
    public  static long getTime_Difference(String dateTime1, String dateTime2) {
        long time = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateTime11 = df.parse(dateTime1);
            Date dateTime22 = df.parse(dateTime2);
            // The result is positive when dateTime2 is later; if dateTime2 is one second after
            // dateTime1, it is 1000.
            time = dateTime22.getTime() - dateTime11.getTime();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return time;
    }
}
