/*
 * Persists the app's user settings and counters in one private SharedPreferences file through a
 * single shared instance. getInstance builds the object once, and later calls return that same
 * object. The constructor opens the file and one Editor that every save method reuses; each save
 * calls commit, so the write finishes before the method returns and the boolean reports whether it
 * succeeded. Read methods fall back to fixed defaults, or to values based on today, when a key is
 * absent. Auto-correct and auto-disconnect times are stored as full "yyyy-MM-dd HH:mm:ss" strings
 * built from an "HH:mm" input plus the current date, and some read methods cut them back to the
 * time part.
 */
package com.valvalio.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalio.tools.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类为存储用户配置文件单例类。
 */
public class UserConfig {
	
	private static final String LOADING_PAGE = "loading_page";
	private static final String BOLTON_ORDER_INFO_KEY = "bolton_order_info";
	/**
	 * Context from the first getInstance call, kept for the life of the singleton and used only to
	 * open the preferences file.
	 */
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Single Editor shared by every save method, so any put is written out by whichever commit
	 * runs next.
	 */
	private SharedPreferences.Editor edit;
	/**
	 * The one instance handed out by getInstance; it stays null until the first call.
	 */
	private static UserConfig mUserConfig;
	private static final String KEY_ISPROMPTDAY = "ispromptday";
	/**
	 * Name of the preferences file; changing it points every read at a different file that holds
	 * none of the stored values.
	 */
	private String SPName_UserConfig = "my_police";

	private static final String KEY_ISPROMPTMONTH = "ispromptmonth";

	/**
	 * 86,400,000 ms, added to a time that has already passed today to move it to the same clock
	 * time tomorrow.
	 */
	private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Opens the file in MODE_PRIVATE and creates the shared editor once; all later saves go
	 * through that editor.
	 */
	private UserConfig(Context context) {
		super();
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences(SPName_UserConfig,
				Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
	}

	/**
	 * Synchronized on the class so two threads cannot build two instances; any context passed
	 * after the first call is ignored.
	 */
	public static synchronized UserConfig getInstance(Context context) {
		if (mUserConfig == null) {
			mUserConfig = new UserConfig(context);
		}
		return mUserConfig;
	}

	public boolean saveUserState(String state) {
		edit.putString("State", state);
		return edit.commit();
	}

	public String readUserState() {
		return sharedPreferences.getString("State", "1");
	}

	public boolean saveAppUserId(String appUserId) {
		edit.putString("AppUserId", appUserId);
		return edit.commit();
	}

	public String readAppUserId() {
		return sharedPreferences.getString("AppUserId", "0");
	}

	public boolean saveUserBaiduPushName(String nameString) {
		edit.putString("UserBaiduPushName", nameString);
		return edit.commit();
	}

	public String readUserBaiduPushName() {
		return sharedPreferences.getString("UserBaiduPushName", "0");
	}

	/**
	 * Synchronized on the instance, as is getCurrentSim, so these two calls do not run at the same
	 * time on the singleton.
	 */
	public synchronized boolean setCurrentSim(int simId) {
		edit.putInt("CurrentSim", simId);
		return edit.commit();
	}

	/**
	 * Returns -1 when no SIM id has been saved.
	 */
	public synchronized int getCurrentSim() {
		return sharedPreferences.getInt("CurrentSim", -1);
	}

	public boolean saveUserNotifiBarStatus(String notifiBarStatus) {
		edit.putString("NotifiBarStatus", notifiBarStatus);
		return edit.commit();
	}

	public String readUserNotifiBarStatus() {
		return sharedPreferences.getString("NotifiBarStatus", "1");
	}

	public boolean saveOpenNotifiBarStatus(String status) {
		edit.putString("OpenNotifiBar", status);
		return edit.commit();
	}

	public String readOpenNotifiBarStatus() {
		return sharedPreferences.getString("OpenNotifiBar", "1");
	}

	public boolean saveUserDropzoneStatus(String status) {
		edit.putString("DropzoneStatus", status);
		return edit.commit();
	}

	public String readUserDropzoneStatus() {
		return sharedPreferences.getString("DropzoneStatus", "1");
	}

	public boolean saveUserDropzoneDesktopStatus(String status) {
		edit.putString("DropzoneDesktopStatus", status);
		return edit.commit();
	}

	public String readUserDropzoneDesktopStatus() {
		return sharedPreferences.getString("DropzoneDesktopStatus", "1");
	}

	public boolean saveUserFlowPromptStatus(String flowPromptStatus) {
		edit.putString("FlowPromptStatus", flowPromptStatus);
		return edit.commit();
	}

	public String readUserFlowPromptStatus() {
		return sharedPreferences.getString("FlowPromptStatus", "0");
	}

	public boolean saveUserFlowAutoCorrectStatus(String autoCorrectStatus) {
		edit.putString("AutoCorrectStatus", autoCorrectStatus);
		return edit.commit();
	}

	public String readUserFlowAutoCorrectStatus() {
		return sharedPreferences.getString("AutoCorrectStatus", "1");
	}

	public boolean saveUserMonthFlowValue(String flowValue) {
		edit.putString("MonthFlowValue", flowValue);
		return edit.commit();
	}

	/**
	 * Flow values are kept as text rather than numbers, and the default is the string "0.00".
	 */
	public String readUserMonthFlowValue() {
		return sharedPreferences.getString("MonthFlowValue", "0.00");
	}

	public boolean saveUserDayFlowValue(String flowValue) {
		edit.putString("DayFlowValue", flowValue);
		return edit.commit();
	}

	public String readUserDayFlowValue() {
		return sharedPreferences.getString("DayFlowValue", "0.00");
	}

	public boolean saveUserPromptActionValue(int action) {
		edit.putInt("PromptAction", action);
		return edit.commit();
	}

	public int readUserPromptActionValue() {
		return sharedPreferences.getInt("PromptAction", 2000);
	}

	public boolean saveAutoCorrectFrequency(int frequencyId) {
		edit.putInt("AutoCorrectFrequency", frequencyId);
		return edit.commit();
	}

	public int readAutoCorrectFrequency() {
		return sharedPreferences.getInt("AutoCorrectFrequency", 100);
	}

	/**
	 * Stores today's date, a space, the given time and ":00"; timeString is expected as "HH:mm",
	 * so "08:30" becomes "<today> 08:30:00", the 19-character form that the read methods slice.
	 */
	public boolean saveAutoCorrectTime(String timeString) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(System.currentTimeMillis()));
		edit.putString("AutoCorrectTime", current + " " + timeString + ":00");
		return edit.commit();

	}

	public String readAutoCorrectTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(System.currentTimeMillis()));
		String correct = sharedPreferences.getString(
				"AutoCorrectTime", current + " " + "21:00:00");
		// A bare 5-character value such as "08:30" is widened to today's full date-time so that
		// the substring below works on it.
		if (correct != null && 5 == correct.length()) {
			correct = String.format("%s %s:00", current, correct);
		}
		// Drops the 11-character "yyyy-MM-dd " prefix and leaves "HH:mm:ss"; when nothing is
		// stored, this returns "21:00:00".
		return correct.substring(11);
	}

	/**
	 * 返回完整的校正日期
	 */
	public String readWholeAutoCorrectBaseTime() {
		// Same lookup as readAutoCorrectTime but keeps the date part; that date is the day of the
		// last save, not today, unless the stored value was in the short "HH:mm" form.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(System.currentTimeMillis()));
		String correct = sharedPreferences.getString(
				"AutoCorrectTime", current + " " + "21:00:00");
		if (correct != null && 5 == correct.length()) {
			correct = String.format("%s %s:00", current, correct);
		}
		return correct;
	}

	public boolean saveAutoCorrectDate(String dateString) {
		edit.putString("AutoCorrectDate", dateString);
		return edit.commit();
	}

	public String readAutoCorrectDate() {
		// The default is today's date as formatted by TimeUtil with "-" between the parts, so an
		// unsaved key reads as today.
		String dateString = TimeUtil.getCurrentSystemDateByBreakCharacter("-");
		return sharedPreferences.getString("AutoCorrectDate", dateString);
	}

	public boolean saveFlowPromptDayBaseDate(String baseDate) {
		edit.putString("FlowPromptDayBaseDate", baseDate);
		return edit.commit();
	}

	public String readFlowPromptDayBaseDate() {
		String baseDate = TimeUtil.getCurrentSystemDateByBreakCharacter("-");
		return sharedPreferences.getString("FlowPromptDayBaseDate", baseDate);
	}

	public boolean saveFlowPromptMonthBaseDate(String baseDate) {
		// The "Folw" spelling in this key and in the matching read must stay as it is, or values
		// stored earlier are no longer found.
		edit.putString("FolwPromptMonthBaseDate", baseDate);
		return edit.commit();
	}

	public String readFlowPromptMonthBaseDate() {
		String baseDate = TimeUtil.getCurrentSystemDateByBreakCharacter("-");
		return sharedPreferences.getString("FolwPromptMonthBaseDate", baseDate);
	}

	/**
	 * The day and month counters each default to 0 until a number is saved.
	 */
	public boolean saveFlowPromptDayNumber(int number) {
		edit.putInt("FolwPromptDayNumber", number);
		return edit.commit();
	}

	public int readFlowPromptDayNumber() {
		return sharedPreferences.getInt("FolwPromptDayNumber", 0);
	}

	public boolean saveFlowPromptMonthNumber(int number) {
		edit.putInt("FolwPromptMonthNumber", number);
		return edit.commit();
	}

	public int readFlowPromptMonthNumber() {
		return sharedPreferences.getInt("FolwPromptMonthNumber", 0);
	}

	public boolean saveVersionDate(String dataString) {
		edit.putString("VersionDate", dataString);
		return edit.commit();
	}

	public String readVersionDate() {
		return sharedPreferences.getString("VersionDate", "1900-01-01 00:00:00");
	}

	public boolean saveVersionDate2(String dataString) {
		edit.putString("VersionDate2", dataString);
		return edit.commit();
	}

	public String readVersionDate2() {
		return sharedPreferences.getString("VersionDate2", "1900-01-01 00:00:00");
	}

	public boolean saveAutoDisconnectStatus(String status) {
		edit.putString("AutoDisconnectStatus", status);
		return edit.commit();
	}

	public String readAutoDisconnectStatus() {
		return sharedPreferences.getString("AutoDisconnectStatus", "0");
	}

	/**
	 * Turns an "HH:mm" input into the next time that clock time occurs: today if it is still
	 * ahead, otherwise tomorrow.
	 */
	public boolean saveAutoDisconnectStartTime(String timeString) {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTimingString = current + " " + timeString + ":00";
		long startTimingLong = 0;
		try {
			startTimingLong = df1.parse(startTimingString).getTime();
		} catch (ParseException e) {

		}
		// Example: at 23:00 with input "22:00", today's 22:00 has passed, so the else branch
		// stores tomorrow's "22:00:00"; with input "23:30", today's value is kept.
		if (startTimingLong > currentTimeMills) {
			edit.putString("AutoDisconnectStartTime", startTimingString);
		} else {
			String startTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ startTimingLong));
			edit.putString("AutoDisconnectStartTime", startTimingNewString);
		}

		return edit.commit();

	}

	/**
	 * Returns only the "HH:mm" part of the stored start time; when nothing is stored, the default
	 * is the next 22:00, today or tomorrow, found the same way as in saveAutoDisconnectStartTime.
	 */
	public String readAutoDisconnectStartTimeUI() {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTimingString = current + " 22:00:00";
		long startTimingLong = 0;
		try {
			startTimingLong = df1.parse(startTimingString).getTime();
		} catch (ParseException e) {

		}
		if (startTimingLong > currentTimeMills) {
			return sharedPreferences.getString("AutoDisconnectStartTime",
					startTimingString).substring(11,16);
		} else {
			String startTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ startTimingLong));
			return sharedPreferences.getString("AutoDisconnectStartTime",
					startTimingNewString).substring(11, 16);
		}
	}

	/**
	 * Same as readAutoDisconnectStartTimeUI but returns the whole "yyyy-MM-dd HH:mm:ss" string; a
	 * stored value keeps the date it was saved with, so it can lie in the past.
	 */
	public String readAutoDisconnectStartTime() {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTimingString = current + " 22:00:00";
		long startTimingLong = 0;
		try {
			startTimingLong = df1.parse(startTimingString).getTime();
		} catch (ParseException e) {

		}
		if (startTimingLong > currentTimeMills) {
			return sharedPreferences.getString("AutoDisconnectStartTime",
					startTimingString);
		} else {
			String startTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ startTimingLong));
			return sharedPreferences.getString("AutoDisconnectStartTime",
					startTimingNewString);
		}
	}

	/**
	 * Mirrors saveAutoDisconnectStartTime for the end time: the stored value is the next future
	 * occurrence of the given "HH:mm".
	 */
	public boolean saveAutoDisconnectEndTime(String timeString) {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTimingString = current + " " + timeString + ":00";
		long endTimingLong = 0;
		try {
			endTimingLong = df1.parse(endTimingString).getTime();
		} catch (ParseException e) {

		}
		if (endTimingLong > currentTimeMills) {
			edit.putString("AutoDisconnectEndTime", endTimingString);
		} else {
			String endTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ endTimingLong));
			edit.putString("AutoDisconnectEndTime", endTimingNewString);
		}

		return edit.commit();
	}

	/**
	 * Returns the "HH:mm" part of the stored end time, with the next 07:00 as the default;
	 * substring(11,16) cuts "07:00" out of "<date> 07:00:00".
	 */
	public String readAutoDisconnectEndTimeUI() {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTimingString = current + " 07:00:00";
		long endTimingLong = 0;
		try {
			endTimingLong = df1.parse(endTimingString).getTime();
		} catch (ParseException e) {

		}
		if (endTimingLong > currentTimeMills) {
			return sharedPreferences.getString("AutoDisconnectEndTime",
					endTimingString).substring(11,16);
		} else {
			String endTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ endTimingLong));
			return sharedPreferences.getString("AutoDisconnectEndTime",
					endTimingNewString).substring(11,16);
		}
	}

	/**
	 * Returns the full date-time end value, with the same next-07:00 default as the UI variant.
	 */
	public String readAutoDisconnectEndTime() {
		long currentTimeMills = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(new Date(currentTimeMills));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTimingString = current + " 07:00:00";
		long endTimingLong = 0;
		try {
			endTimingLong = df1.parse(endTimingString).getTime();
		} catch (ParseException e) {

		}
		if (endTimingLong > currentTimeMills) {
			return sharedPreferences.getString("AutoDisconnectEndTime",
					endTimingString);
		} else {
			String endTimingNewString = df1.format(new Date(ONE_DAY_TIME
					+ endTimingLong));
			return sharedPreferences.getString("AutoDisconnectEndTime",
					endTimingNewString);
		}
	}

	public boolean saveAutoDisconnect3GPromptStatus(String status) {
		edit.putString("AutoDisconnect3GPromptStatus", status);
		return edit.commit();
	}

	public String readAutoDisconnect3GPromptStatus() {
		return sharedPreferences.getString("AutoDisconnect3GPromptStatus",
				"0");
	}

	public boolean saveAutoDisconnectWIFIPromptStatus(String status) {
		edit.putString("AutoDisconnectWIFIPromptStatus", status);
		return edit.commit();
	}

	public String readAutoDisconnectWIFIPromptStatus() {
		return sharedPreferences.getString(
				"AutoDisconnectWIFIPromptStatus", "0");
	}

	public boolean saveAutoDisconnectByInternationalRoamingPromptStatus(
			String status) {
		edit.putString("InternationalRoaming", status);
		return edit.commit();
	}

	/**
	 * The roaming flag defaults to "1", while the 3G and WIFI prompt flags above default to "0".
	 */
	public String readAutoDisconnectByInternationalRoamingPromptStatus() {
		return sharedPreferences.getString("InternationalRoaming", "1");
	}

	public boolean saveBoltonOrderInfo(String info) {
		edit.putString(BOLTON_ORDER_INFO_KEY, info);
		return edit.commit();
	}

	/**
	 * Joins the new text with no separator; because the read default is "", the first append
	 * stores info unchanged.
	 */
	public boolean appendBoltonOrderInfo(String info) {
		String boltonInfoString = readBoltonOrderInfo() + info;
		return saveBoltonOrderInfo(boltonInfoString);
	}

	public String readBoltonOrderInfo() {
		return sharedPreferences.getString(BOLTON_ORDER_INFO_KEY, "");
	}

	public boolean saveIntegralValueInfo(String value) {
		edit.putString("IntegralValueInfo", value);
		return edit.commit();
	}

	public String readIntegralValueInfo() {
		return sharedPreferences.getString("IntegralValueInfo", "0");
	}

	public boolean saveIntegralDateInfo(String date) {
		edit.putString("IntegralDateInfo", date);
		return edit.commit();
	}

	public String readIntegralDateInfo() {
		return sharedPreferences.getString("IntegralDateInfo",
				"1900-01-01");
	}

	// 网络流量数据表主键
	public boolean saveNetTrafficDataId(int maxId) {
		edit.putInt("NetTrafficDataId", maxId);
		return edit.commit();
	}

	public int readNetTrafficDataId() {
		// Returns -1 when no id has been saved yet.
		return sharedPreferences.getInt("NetTrafficDataId", -1);
	}

	public boolean setISPROMPTDAY(boolean state) {
		edit.putBoolean(KEY_ISPROMPTDAY, state);
		return edit.commit();
	}

	public boolean getISPROMPTDAY() {
		// Both prompt flags read false until set.
		return sharedPreferences.getBoolean(KEY_ISPROMPTDAY, false);
	}

	public boolean setISPROMPTMONTH(boolean state) {
		edit.putBoolean(KEY_ISPROMPTMONTH, state);
		return edit.commit();
	}

	public boolean getISPROMPTMONTH() {
		return sharedPreferences.getBoolean(KEY_ISPROMPTMONTH, false);
	}

	/**
	 * 保存加载的页面名称
	 * 
	 * @param name
	 */
	public void putLoadPageName(String name) {
		// The commit result is dropped, unlike in the other save methods, so callers cannot tell
		// whether the write succeeded.
		edit.putString(LOADING_PAGE, name);
		edit.commit();
	}

	/**
	 * 取得保存的加载页面名称
	 */
	public String getLoadPageName() {
		// Returns an empty string when no page name has been saved.
		return sharedPreferences.getString(LOADING_PAGE, "");
	}
	
}
