/*
 * Static helpers that turn millisecond or second timestamps into date text, split and join
 * six-part date strings, and express time differences as days, hours, minutes or "ago" text. Unit
 * sizes come from a chain of millisecond getters built on the constants. The difference methods
 * parse the "yyyy-MM-dd HH:mm:ss" text that getCurrentTimeByMillisecond produces, and they print
 * parse failures and return a fallback value instead of throwing.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static final byte DATE_FIELD_COUNT = 6;
	
	public static final int MILLIS_PER_SECOND = 1000;
	
	public static final byte MINUTES_PER_HOUR = 60;
	
	public static final byte HOURS_PER_DAY = 24;
	
	public static long getMillisSecondFromPerSecond() {
		return MILLIS_PER_SECOND;
	}
	
	/**
	 * Each unit builds on the one below it: 60 × 1000 = 60,000 ms per minute, × 60 = 3,600,000 per
	 * hour, × 24 = 86,400,000 per day. MINUTES_PER_HOUR also serves as seconds per minute.
	 */
	public static long getMillisSecondFromPerMinute() {
		return MINUTES_PER_HOUR * getMillisSecondFromPerSecond();
	}
	
	public static long getMillisSecondFromPerHour() {
		return getMillisSecondFromPerMinute() * MINUTES_PER_HOUR;
	}
	
	public static long getMillisSecondFromPerDay() {		
		return HOURS_PER_DAY * getMillisSecondFromPerHour();
	}

	public static String converTime(long time) {
		// time is in epoch milliseconds. The comparisons are strict and the results truncated:
		// exactly 86,400,000 ms ago gives "24小时前", 90,000,000 ms ago gives "1天前", and a future
		// time gives "刚刚".
		long fixPerMillseconds = System.currentTimeMillis() - time;
		long days = getMillisSecondFromPerDay();
		long hours = getMillisSecondFromPerHour();
		long minus = getMillisSecondFromPerMinute();
		String sb;
		if (fixPerMillseconds > days) {
			sb = fixPerMillseconds / days + "天前";
		} else if (fixPerMillseconds > hours) {
			sb = fixPerMillseconds / hours + "小时前";
		} else if (fixPerMillseconds > minus){
			sb = fixPerMillseconds / minus + "分钟前";
		} else {
			sb = "刚刚"; 
		}
		return sb;
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param timestamp
	 *            传递一个时间戳(秒)
	 */
	public static String getStandardTime(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		Date date = new Date(timestamp * 1000);

		sdf.format(date);
		return sdf.format(date);
	}
	
	/**
	 * 系统当前时间
	 */
	public static String getNowTime() {

		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		return date.toLocaleString();

	}

	/**
	 * 根据分隔符标识获取系统当前时间
	 * 
	 * @param breakstr
	 *            日期分隔符
	 * @return String 系统当前时间字符串
	 */
	public static String getCurrentSystemDateByBreakCharacter(String breakstr) {
		// The separator goes into the pattern unquoted, so any letters in it are read as date
		// fields and a single quote starts literal text.
		String formatstr = "yyyy" + breakstr + "MM" + breakstr + "dd" + breakstr
				+ "HH" + breakstr + "mm" + breakstr + "ss";
		SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
		Date curDateTime = new Date(System.currentTimeMillis());
		String strcurdate = sdf.format(curDateTime);
		return strcurdate;
	}

	/**
	 * 获取系统当前时间数组 [yyyy,mm,dd,hh,mm,ss]
	 * 
	 * @return String 系统当前时间数组
	 */
	public static String[] getCurrentSystemDateTable() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDateTime = new Date(System.currentTimeMillis());
		String strcurdate = sdf.format(curDateTime);
		String[] strTable = strcurdate.split("-");
		if (strTable.length != DATE_FIELD_COUNT)
			strTable = null;
		return strTable;
	}

	/**
	 * 根据时间字符串分割数据 [yyyy,mm,dd,hh,mm,ss]
	 * 
	 * @param strCurDate
	 *            外部传入的日期字符串 eg:yyyy-mm-dd
	 * @return 时间字符串数组
	 */
	public static String[] getDateByDateString(String strCurDate) {
		String[] aryDateField = null;
		if (strCurDate != null) {
			// The array is returned whatever its length, so callers must check for six fields
			// themselves. Null input returns null.
			aryDateField = strCurDate.split("-");
			if (aryDateField.length == DATE_FIELD_COUNT) {

			}
		}
		return aryDateField;

	}

	/**
	 * 将数组拼成字符串 【yyyy-mm-dd-hh-mm-ss】
	 */
	public static String getDateByDateArray(String[] array) {
		String result = null;
		// Any length other than six returns null. Example: {"a","b","c","d","e","f"} gives
		// "a-b-c-d-e-f", and a null element is appended as "null".
		if (array != null && array.length == DATE_FIELD_COUNT) {
			result = "";
			for (int i = 0; i < array.length; i++) {
				result += array[i];
				if (i < array.length - 1)
					result += "-";
			}
		}

		return result;
	}

	/**
	 * 获取下一个指定日期：今天已到或已过该日则取下个月的该日，否则取本月的该日
	 */
	public static String getNextMonthDay(int date) {
		Calendar calendar1 = Calendar.getInstance();
		String result = "";
		int oneDay = calendar1.get(Calendar.DAY_OF_MONTH);

		// From the target day onward the result moves to next month. On the 20th, date 15 gives
		// next month's 15th and date 25 gives this month's 25th. Month and day are not
		// zero-padded, and date is not checked against the month's length.
		if (oneDay >= date) {
			calendar1.add(calendar1.MONTH, 1);
		}

		int year1 = calendar1.get(Calendar.YEAR);
		int month1 = calendar1.get(Calendar.MONTH) + 1;
		result = year1 + "-" + month1 + "-" + date + " 00:00:00";

		return result;
	}

	/**
	 * 获取当前月的天数
	 */
	public static int getMonthDays() {
		Calendar cal = Calendar.getInstance();
		// Adding zero months leaves the calendar as it is, so the result is the current month's
		// length, 28 to 31.
		cal.add(Calendar.MONTH, 0);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return days;
	}

	/**
	 * 获取当前的天数
	 */
	public static int getCurrentDay() {
		int currentday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		return currentday;

	}

	/**
	 * 返回当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return getCurrentTimeByMillisecond(System.currentTimeMillis() + "");
	}

	public static long getDistancelastDay(String strDate1, String strDate2) {
		long days = -1;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			// Empty or null input gives 0, while unparsable text gives -1 through the catch.
			if (TextUtils.isEmpty(strDate1) || TextUtils.isEmpty(strDate2)) {
				return 0;
			}

			Date d1 = df.parse(strDate1);

			Date d2 = df.parse(strDate2);

			long diff = d1.getTime() - d2.getTime();

			days = diff / getMillisSecondFromPerDay();

			// Any part of a day left over rounds up, so 25 hours gives 2. For a negative
			// difference the remainder is negative too, so -25 hours gives -1 + 1 = 0.
			if (diff % (getMillisSecondFromPerDay()) != 0) {
				days += 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * 计算时间差。精确到秒。 已每一天为单位。如果大于一天，则返回 天数，否则返回小时或者分钟 如果什么都不是，则返回sec
	 */
	public static String getDistancelastTime(String time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = "";
		if (!TextUtils.isEmpty(time)) {
			try {

				// The current time passes through the same text format, which drops milliseconds,
				// so both sides have second precision. A time in the future gives a negative
				// difference, which ends up in the seconds branch.
				Date d1 = df.parse(getCurrentTime());
				Date d2 = df.parse(time);

				long diff = d1.getTime() - d2.getTime();

				if (diff >= getMillisSecondFromPerDay()) {

					timeStr = diff / getMillisSecondFromPerDay() + "天";
				} else if (diff >= getMillisSecondFromPerHour()) {
					timeStr = diff / getMillisSecondFromPerHour() + "小时";
				} else if (diff >= getMillisSecondFromPerMinute()) {
					timeStr = diff / getMillisSecondFromPerMinute() + "分钟";
				} else {
					timeStr = diff / getMillisSecondFromPerSecond() + "秒";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timeStr;
	}

	/**
	 * 计算时间差
	 */
	public static long getDistancelastMinute(String strDate1, String strDate2) {
		long minuter = -1;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(strDate1);
			Date d2 = df.parse(strDate2);
			long diff = d1.getTime() - d2.getTime();

			// The result is truncated toward zero. Unparsable input returns -1, which is also the
			// real result when d1 is between 60 and 120 seconds before d2.
			minuter = diff / getMillisSecondFromPerMinute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return minuter;
	}

	/**
	 * 根据毫秒值返回日期yyyy-MM-dd
	 */
	public static String getDateTimeByMillisecond(String str) {
		// Long.valueOf throws NumberFormatException for non-numeric text, here and in the two
		// methods below, and the exception is not caught.
		Date date = new Date(Long.valueOf(str));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(date);
		return time;
	}

	/**
	 * 根据毫秒值年限-月份yyyy-MM
	 */
	public static String getYearMonthByMillisecond(String str) {
		Date date = new Date(Long.valueOf(str));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String time = format.format(date);
		return time;
	}
	

	/**
	 * 根据毫秒值返回时间
	 */
	public static String getCurrentTimeByMillisecond(String str) {
		Date date = new Date(Long.valueOf(str));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		return time;
	}

	/**
	 * 获取当前时间是否在时间段当中(以一天中的分钟数计)，结果只打印出来
	 * 
	 * @param min
	 *            开始时间
	 * @param max
	 *            结束时间
	 * @return 始终返回true
	 */
	public static boolean getDuring(int min, int max) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// This is minutes since midnight, e.g. 13:05 gives 785; both bounds are inclusive.
		int all = hour * MINUTES_PER_HOUR + minute;

		if (all >= min && all <= max) {
			System.out.println("在外围内");
		} else {
			System.out.println("在外围外");
		}
		return true;
	}
	
	public static String padingTime(int time) {
		String ss;
		// Single digits get a leading zero: 7 gives "07" and 12 gives "12". A negative value such
		// as -3 also gets the prefix, giving "0-3".
		if (time < 10) {
			ss = "0"+String.valueOf(time);
		} else {
			ss =  String.valueOf(time);
		}
		return ss;
	}
}
