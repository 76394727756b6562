/*
 * Time helpers over the system clock. The unit constants feed a chain of getters (second, minute,
 * hour, day) that the distance methods use to turn differences into whole units. Other methods
 * format epoch seconds or milliseconds with fixed patterns, split and join six-part "-" date
 * strings, and read day counts of the current month. Every formatter is created per call, so the
 * methods share no mutable state.
 */
package com.valvalio.tools.utils;

import android.text.TextUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 作用描述：时间工具类
 * 
 */
public class TimeUtil {

    // 完整时间，包括年、月、日、时、分、秒
    public static final byte FULL_DATE_TIME = 6;

    // 时间单位换算
    public static final byte UNIT_TIME_24 = 1 * 24;

    /**
     * 24 and 60 both fit in a byte; the getters widen them to long when multiplying.
     */
    public static final byte UNIT_TIME_60 = 1 * 60;

    public static final int UNIT_TIME_1000 = 1 * 1000;

    /**
     * 详解：转换时间
     * 
     * @param time
     * @return 刚刚，或相差的天数、小时数、分钟数
     */
    public static String converTime(long time) {

        String timeStr = null;

        // The result is a bare number with no unit, so "3" can mean days, hours or minutes. For
        // example, 90 minutes (5,400,000 ms) passes the hour test and gives "1". A future time
        // gives a negative delt and returns "刚刚".
        long delt = System.currentTimeMillis() - time;

        // The tests are strict, so exactly one day (86,400,000 ms) falls to the hour branch and
        // gives "24".
        if (delt > getMillisSecondFromPerDay()) {

            timeStr = delt / getMillisSecondFromPerDay() + "";

        } else if (delt > getMillisSecondFromPerHour()) {

            timeStr = delt / getMillisSecondFromPerHour() + "";

        } else if (delt > getMillisSecondFromPerMinute()) {

            timeStr = delt / getMillisSecondFromPerMinute() + "";

        } else {

            timeStr = "刚刚";
        }

        return timeStr;

    }

    /**
     * 详解：获取时间比对中的1秒的毫秒数
     * 
     * @return
     */
    public static long getMillisSecondFromPerSecond() {

        return 1 * UNIT_TIME_1000;
    }

    /**
     * 详解：获取时间比对中的1分钟的毫秒数
     * 
     * @return
     */
    public static long getMillisSecondFromPerMinute() {

        // 1,000 ms times 60 gives 60,000 ms; the hour getter gives 3,600,000 and the day getter
        // 86,400,000.
        return getMillisSecondFromPerSecond() * UNIT_TIME_60;

    }

    /**
     * 详解：获取时间比对中的1小时的毫秒数
     * 
     * @return
     */
    public static long getMillisSecondFromPerHour() {

        return getMillisSecondFromPerMinute() * UNIT_TIME_60;
    }

    /**
     * 详解：获取时间比对中的1天的毫秒数
     * 
     * @return
     */
    public static long getMillisSecondFromPerDay() {

        return getMillisSecondFromPerHour() * UNIT_TIME_24;
    }

    /**
     * 详解：根据时间戳（秒）获取格式化时间
     * 
     * @param time
     *            时间戳
     * @return 格式化后的时间
     */
    public static String getStandardTime(long time) {

        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The input is in seconds, so it is scaled to milliseconds for Date; for example, 1
        // becomes 1000.
        Date date = new Date(time * 1000L);
        simpleDateFormat.format(date);
        return simpleDateFormat.format(date);

    }

    /**
     * 
     * @return current time string
     */
    public static String getNowTime() {
        // Date.toLocaleString follows the default locale, so the layout varies by device.
        return Calendar.getInstance().getTime().toLocaleString();
    }

    /**
     * Puts the separator between the six fields; for example, "_" gives the pattern
     * "yyyy_MM_dd_HH_mm_ss". A separator made of pattern letters would be read as a field.
     */
    public static String getCurrentSystemDateByBreakCharacter(String breakCharacter) {
        // yyyy-MM-dd-HH-mm-ss
        StringBuilder dateRuleBuilder = new StringBuilder();
        dateRuleBuilder.append("yyyy");
        dateRuleBuilder.append(breakCharacter);

        dateRuleBuilder.append("MM");
        dateRuleBuilder.append(breakCharacter);

        dateRuleBuilder.append("dd");
        dateRuleBuilder.append(breakCharacter);

        dateRuleBuilder.append("HH");
        dateRuleBuilder.append(breakCharacter);

        dateRuleBuilder.append("mm");
        dateRuleBuilder.append(breakCharacter);

        dateRuleBuilder.append("ss");

        SimpleDateFormat dateFormat = new SimpleDateFormat(dateRuleBuilder.toString());
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 作用描述：获取当前系统时间的的时间的分割表示
     * 
     * @return
     */
    public static String[] getCurrentSystemDateTable() {
        // yyyy-MM-dd-HH-mm-ss,并分割成一个数组
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        Date date = new Date(System.currentTimeMillis());
        String[] dateItems = dateFormat.format(date).split("-");
        // Returns null whenever splitting does not yield exactly six parts.
        if (dateItems.length != 6) {
            dateItems = null;
        }
        return dateItems;
    }

    /**
     * 作用描述：以一个字符串的形式，来进行获取数组
     * 
     * @param dateString
     * @return
     */
    public static String[] getDateByDateString(String dateString) {
        // Null input gives null; otherwise the split parts are returned whatever their count.
        String[] dateItems = null;
        // 先得到元素
        if (null != dateString) {
            dateItems = dateString.split("-");
            if (dateItems.length == 6) {
            }
        }

        return dateItems;

    }

    /**
     * 作用描述：以一个String[]的形式，来进行获取一个String的串
     * 
     * @param dateArray
     * @return
     */
    public static String getDateByDateArray(String[] dateArray) {
        String dateString = null;
        // Joins only a six-element array; for example, {"2024","01","02","03","04","05"} gives
        // "2024-01-02-03-04-05". Any other array, or null, gives null.
        if (null != dateArray && dateArray.length == 6) {
            dateString = "";
            for (int i = 0; i < dateArray.length; i++) {
                dateString += dateArray[i];
                if (i < dateArray.length - 1) {
                    dateString += "-";
                }
            }
        }
        return dateString;
    }

    /**
     * 获取下个月某天日期
     * 
     * @param day
     *            几号
     * @return 时间字符串(年-月-日)
     */
    public static String getNextMonthDay(int day) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // On the 20th, asking for day 15 moves to next month, while day 25 stays in this month;
        // Calendar.add rolls December into the next year. The day is not checked against the
        // month's length, and the month is not zero-padded, as in "2024-3-15 00:00:00".
        if (currentDay >= day) {
            calendar.add(Calendar.MONTH, 1);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return year + "-" + month + "-" + day + " 00:00:00";
    }

    /**
     * 获取当前月的天数
     * 
     * @return
     */
    public static int getMonthDays() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 0);
        // Gives the real length of the current month, from 28 to 31.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取今天是几号
     * 
     * @return 几号
     */
    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前时间
     * 
     * @return
     */
    public static String getCurrentTime() {
        // Formats the current time as "yyyy-MM-dd HH:mm:ss".
        return TimeUtil.getCurrentTimeByMillisecond(System.currentTimeMillis() + "");
    }

    /**
     * 获取距离最后一天的时间
     * 
     * @param strDate2
     *            目标时间
     * @param strDate1
     *            原时间
     * @return 错误时返回 -1
     */
    public static long getDistancelastDay(String strDate2, String strDate1) {

        long day = -1;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d2 = df.parse(strDate2);
            Date d1 = df.parse(strDate1);
            long diff = d2.getTime() - d1.getTime();

            // Rounds a partial day up; for example, a diff of 25 hours gives 1 + 1 = 2. For a
            // negative diff the remainder is negative but nonzero, so -25 hours gives -1 + 1 = 0.
            day = diff / (getMillisSecondFromPerDay());

            if (diff % getMillisSecondFromPerDay() != 0) {

                day += 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 获取从date时间到现在时间的差值
     * 
     * 相差的天数、小时数、分钟数或秒数
     * 
     * @param date
     *            2012-12-12 12:12:12
     * @return
     */
    public static String getDistancelastTime(String date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timeStr = "";
        // A null or empty date returns "".
        if (!TextUtils.isEmpty(date)) {
            try {

                // Formatting and parsing the current time drops its milliseconds, so both sides
                // are whole seconds.
                Date d2 = df.parse(TimeUtil.getCurrentTime());
                Date d1 = df.parse(date);
                long diff = d2.getTime() - d1.getTime();
                // The tests use >=, so exactly one day gives "1" in day units. A gap under a
                // minute gives seconds, and a future date gives negative seconds. The number
                // carries no unit.
                if (diff >= getMillisSecondFromPerDay()) {

                    timeStr = diff / (getMillisSecondFromPerDay()) + "";

                } else if (diff >= getMillisSecondFromPerHour()) {
                    timeStr = diff / (getMillisSecondFromPerHour()) + "";

                } else if (diff >= getMillisSecondFromPerMinute()) {

                    timeStr = diff / (getMillisSecondFromPerMinute()) + "";

                } else {

                    timeStr = diff / (getMillisSecondFromPerSecond()) + "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timeStr;
    }

    /**
     * 获取距离最后一分钟的时间
     * 
     * @param strDate2
     *            目标时间 yyyy-MM-dd HH:mm:ss
     * @param strDate1
     *            原时间 yyyy-MM-dd HH:mm:ss
     * @return 错误时返回 -1
     */
    public static long getDistancelastMinute(String strDate2, String strDate1) {

        long minute = -1;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // d1 holds strDate2, so diff is strDate2 minus strDate1.
            Date d1 = df.parse(strDate2);
            Date d2 = df.parse(strDate1);
            long diff = d1.getTime() - d2.getTime();

            // Division truncates toward zero: 90 seconds gives 1, and -90 seconds gives -1.
            minute = diff / (getMillisSecondFromPerMinute());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return minute;
    }

    /**
     * 根据毫秒获取yyyy-MM-dd表示的日期
     * 
     * @param str
     *            毫秒
     * @return
     */
    public static String getDateTimeByMillisecond(String str) {
        // Non-numeric text makes Long.valueOf throw NumberFormatException, which is not caught.
        // Formatting uses the default time zone.
        Date date = new Date(Long.valueOf(str).longValue());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(date);

        return time;
    }

    /**
     * 根据毫秒获取yyyy-MM表示的日期
     * 
     * @param str
     * @return
     */
    public static String getYearMonthByMillisecond(String str) {
        Date date = new Date(Long.valueOf(str).longValue());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String time = format.format(date);

        return time;
    }

    /**
     * 根据毫秒获取时间
     * 
     * @return yyyy-MM-dd HH:mm:ss 表示的时间
     */
    public static String getCurrentTimeByMillisecond(String str) {
        Date date = new Date(Long.valueOf(str).longValue());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);
        return time;
    }
}
