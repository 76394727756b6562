/*
 * Static date helpers built on SimpleDateFormat and GregorianCalendar. They format or parse date
 * strings, read the weekday of a "yyyy-MM-dd" string, check leap years and move dates by whole
 * days. Each call builds its own formatter or calendar, so calls share no state.
 */
package com.valvalio.tools.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("deprecation")
public class DateUtil {

    /**
     * 按照format的格式来进行输出
     * 
     * @param format
     * @return
     */
    public static String getFormatDate(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }

    /**
     * 根据传入的日期，进行星期几的输出
     * 
     * @param sDate
     * @return
     */
    public static String getDay(String sDate) {
        // Expects year, month and day separated by "-", and lowers the month by one because
        // GregorianCalendar months start at zero. The result is DAY_OF_WEEK as text, so Sunday is
        // "1" and Saturday is "7".
        String[] dateString = sDate.split("-");
        GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(dateString[0]),
                Integer.parseInt(dateString[1]) - 1, Integer.parseInt(dateString[2]));
        return calendar.get(Calendar.DAY_OF_WEEK) + "";
    }

    /**
     * 判断是否是闰年
     * 
     * @param year
     * @return
     */
    public static boolean isLeapYear(String year) {
        // Reads only the part before the first "-", so "2024-05-01" and "2024" both test the year
        // 2024.
        String[] dateString = year.split("-");
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.isLeapYear(Integer.parseInt(dateString[0]));
    }

    /**
     * 获得与date相差num天的日期
     * 
     * @param date
     * @param num
     * @return
     */
    public static Date getAnotherDate(Date date, int num) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, num);
        return calendar.getTime();
    }

    /**
     * 获取date之前最近的周六的日期
     * 
     * @param date
     * @return
     */
    public static Date getFirstDateOfWeek(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Goes back by the weekday number, so the result always lands on the previous Saturday. A
        // Wednesday (4) goes back 4 days, and a Saturday (7) goes back a whole week. The time of
        // day is kept.
        calendar.add(Calendar.DATE, calendar.get(Calendar.DAY_OF_WEEK) * -1);
        return calendar.getTime();
    }

    /**
     * 测试以上方法
     * 
     * @param args
     */
    public static void main(String[] args) {

        log(getFormatDate("yyyy-MM-dd"));
        log(getDay(""));
        log("" + getAnotherDate(new Date(), 2));
    }

    public static void log(String string) {
        Debug.log(string);
    }

    public static Date stringToDate(String dateString, String dataFormat) {
        // Parsing with a ParsePosition returns null on a mismatch instead of throwing. Any text
        // after a pattern that parses is ignored.
        return new SimpleDateFormat(dataFormat).parse(dateString, new ParsePosition(0));
    }

}
