/*
 * Keeps one private SharedPreferences file, "my_police", behind a single shared instance that
 * reads and writes user flags, per-SIM settings and time-of-day schedules. A few object values are
 * kept in separate files through CarrierUtil instead. Most save methods put one value through the
 * single shared editor, commit at once and return commit's result. Most read methods return a
 * fixed default when the key is absent; some use today's date instead. Per-SIM keys are built by
 * adding a SIM index or an IMSI to a base key, either directly or joined by an underscore through
 * String.format. Schedule times are stored as full "yyyy-MM-dd HH:mm:ss" strings, moved forward
 * one day when already past, and the read side rebuilds the same default before cutting out the
 * clock part.
 */
package unnamed;

import com.valvalio.json.message.CalibrationDataResponse;
import com.valvalio.data.ProductInfo2;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Built only through getInstance. All setters share the one editor made in the constructor, and
 * every commit writes whatever is pending on it at that moment.
 */
public class PreferenceStore {

    /**
     * Set on the first getInstance call. Nothing shown ever clears it, so every later call returns
     * the same object.
     */
    private static PreferenceStore instance;
    /**
     * Made once from prefs and reused by every setter, instead of calling edit() for each write.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * Name of the preferences file opened in the constructor. Changing it points the store at a
     * different file, and values already saved would no longer be found.
     */
    private String prefsFileName = "my_police";
    /**
     * The Context passed to the first getInstance call. getAppVersionName and the product-info
     * methods use it for their CarrierUtil calls.
     */
    private Context context;

    /**
     * These base keys are joined with a SIM index or an IMSI by the methods that use them. For
     * example, dayAccountKey with sim 0 gives "DAY_ACCOUNT0", and provinceRoamingPromptKey gives
     * "PROMPT_STATUS_PROVINCE_ROAMING_" followed by the IMSI. Renaming a string leaves the values
     * stored under the old key unreachable.
     */
    private static final String dayAccountKey = "DAY_ACCOUNT";
    private static final String flowPackageSmsKey = "FLOW_PACKAGE_SMS";
    private static final String projectConnectPanelKey = "PROJECT_CONNECT_PANEL";
    private static final String projectAlertPanelKey = "PROJECT_ALERT_PANEL";
    private static final String openAutoOrderKey = "OPEN_AUTO_ORDER";
    private static final String openAutoLeisureTimeKey = "OPEN_AUTO_LEISURE_TIME";
    private static final String autoLeisureTimeEndKey = "AUTO_LEISURE_TIME_END";
    private static final String autoLeisureTimeStartKey = "AUTO_LEISURE_TIME_START";
    private static final String autoOrderPercentAlertKey = "AUTO_ORDER_PERCENT_ALERT";
    private static final String autoPercentAlertFlowValueKey = "AUTO_PERCENT_ALERT_FLOW_VALUE";
    private static final String firstInstallDateKey = "FIRST_INSTALL_DATE";
    private static final String provinceRoamingPromptKey = "PROMPT_STATUS_PROVINCE_ROAMING";
    private static final String autoOrderPromptKey = "PROMPT_STATUS_AUTO_ORDER";
    private static final String smsParseReportKey = "REPORT_STATUS_SMS_PARSE";
    private static final String pullGuideShownKey = "SHOW_PULL_GUIDE_STAUS";
    private static final String currentSelectorIdKey = "CURRENT_SELECTOR_ID";
    private static final String bindPhoneNumKey = "BIND_PHONE_NUM";
    /**
     * Public so other code can use the same keys. getScreenWidthAndHeight treats a stored width of
     * 0 or less as not yet measured.
     */
    public static final String screenWidthKey = "SCREEN_WIDTH";
    public static final String screenHeightKey = "SCREEN_HEIGHT";

    /**
     * Opens the file in MODE_PRIVATE, so only this app can read it. The editor is created once
     * here and reused for every write afterwards.
     */
    private PreferenceStore(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Synchronized so two threads that both see null cannot each build an instance. The ctx
     * argument matters only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public synchronized static PreferenceStore getInstance(Context ctx) {
        if (instance == null)
            instance = new PreferenceStore(ctx);
        return instance;
    }

    /**
     * Stored as text under "State"; commit writes it synchronously and returns whether the write
     * succeeded.
     */
    public boolean saveUserState(String state) {
        editor.putString("State", state);
        return editor.commit();
    }

    public String readUserState() {
        // Returns "1" when no state has been saved yet.
        return prefs.getString("State", "1");
    }

    public boolean saveAppUserId(String appUserId) {
        editor.putString("AppUserId", appUserId);
        return editor.commit();
    }

    public String readAppUserId() {
        // Returns "0" when no user id has been saved.
        return prefs.getString("AppUserId", "0");
    }

    // 保存IMSI
    public boolean saveUserImsi(int sim, String imsi) {
        // Only sim 0 writes "IMSI". Every other value, including -1 or 2, writes "IMSI_EXTRA", so
        // there are only two storage slots.
        if (sim == 0)
            editor.putString("IMSI", imsi);
        else
            editor.putString("IMSI_EXTRA", imsi);
        return editor.commit();
    }

    // 读取IMSI
    public String readUserImsi(int sim) {
        // Uses the same split as saveUserImsi. Returns an empty string when nothing is stored for
        // that slot.
        return sim == 0 ? prefs.getString("IMSI", "") : prefs.getString("IMSI_EXTRA", "");
    }

    // 保存SLOTID
    public boolean saveSimSlot(int sim, int slotId) {
        // Uses the same two-slot split as saveUserImsi: sim 0 writes "SLOT" and any other value
        // writes "SLOT_EXTRA".
        if (sim == 0)
            editor.putInt("SLOT", slotId);
        else
            editor.putInt("SLOT_EXTRA", slotId);
        return editor.commit();
    }

    // 读取指定卡的SLOTID
    public int readSimSlot(int sim) {
        // Both slots default to 0 when unset, so an unset slot cannot be told apart from a slot
        // that was saved as 0.
        return sim == 0 ? prefs.getInt("SLOT", 0) : prefs.getInt("SLOT_EXTRA", 0);
    }

    /**
     * Maps a slot back to a SIM index by comparing it against both stored slots, checking "SLOT"
     * first. If both keys hold the same value, the answer is 0. A slot that matches neither also
     * returns 0. When nothing is stored, both keys read as 0, so slot 0 maps to SIM 0.
     */
    public int readSimBySlot(int slot) {
        if (slot == prefs.getInt("SLOT", 0)) {
            return 0;
        } else if (slot == prefs.getInt("SLOT_EXTRA", 0)) {
            return 1;
        }
        return 0;
    }

    // 读取卡对应的SLOTID
    public int getSlotBySim(int sim) {
        // Performs the same lookup as readSimSlot, with the same keys and the same 0 default.
        return sim == 0 ? prefs.getInt("SLOT", 0) : prefs.getInt("SLOT_EXTRA", 0);
    }

    // 保存省份代码
    public boolean saveSimProvinceCode(String imsi, String code) {
        // The key is "PROVINCE_CODE_" plus the IMSI, so each IMSI keeps its own code.
        // String.format turns a null IMSI into the text "null".
        String key = String.format("%s_%s", "PROVINCE_CODE", imsi);
        editor.putString(key, code);
        return editor.commit();
    }

    // 读取区号，缺省010
    public String readSimProvinceCode(String imsi) {
        String key = String.format("%s_%s", "PROVINCE_CODE", imsi);
        // Returns "010" for any IMSI that has no saved code.
        return prefs.getString(key, "010");
    }

    // 保存运营商短信查询端口
    public boolean saveSimOperatorCode(String imsi, String code) {
        // The key is "OPERATOR_CODE_" plus the IMSI, formatted the same way as the province code
        // key.
        String key = String.format("%s_%s", "OPERATOR_CODE", imsi);
        editor.putString(key, code);
        return editor.commit();
    }

    // 读取运营商端口号，缺省10086
    public String readSimOperatorCode(String imsi) {
        String key = String.format("%s_%s", "OPERATOR_CODE", imsi);
        // Returns "10086" when no port has been saved for this IMSI.
        return prefs.getString(key, "10086");
    }

    // user baidu push name
    public boolean saveUserBaiduPushName(String nameString) {
        editor.putString("UserBaiduPushName", nameString);
        return editor.commit();
    }

    public String readUserBaiduPushName() {
        // Returns "0" when no push name has been saved.
        return prefs.getString("UserBaiduPushName", "0");
    }

    // current sim
    public synchronized boolean setCurrentSim(int sim) {
        editor.putInt("CurrentSim", sim);
        return editor.commit();
    }

    public synchronized int getCurrentSim() {
        // -1 means no SIM has been chosen yet; any stored index, 0 included, is a real choice.
        return prefs.getInt("CurrentSim", -1);
    }

    // User's notification bar status
    public boolean saveUserNotifiBarStatus(String notifiBarStatus) {
        editor.putString("NotifiBarStatus", notifiBarStatus);
        return editor.commit();
    }

    public String readUserNotifiBarStatus() {
        // Returns "1" when unset, so the notification bar setting starts out as "1".
        return prefs.getString("NotifiBarStatus", "1");
    }

    public boolean saveOpenNotifiBarStatus(String state) {
        editor.putString("OpenNotifiBar", state);
        return editor.commit();
    }

    public String readOpenNotifiBarStatus() {
        // Also defaults to "1". It uses a different key, "OpenNotifiBar", from the status above.
        return prefs.getString("OpenNotifiBar", "1");
    }

    public boolean saveUserDropzoneStatus(String status) {
        editor.putString("DropzoneStatus", status);
        return editor.commit();
    }

    public String readUserDropzoneStatus() {
        // Returns "0" when unset. The desktop variant below uses its own key with the same
        // default.
        return prefs.getString("DropzoneStatus", "0");
    }

    public boolean saveUserDropzoneDesktopStatus(String dropzoneStatus) {
        editor.putString("DropzoneDesktopStatus", dropzoneStatus);
        return editor.commit();
    }

    public String readUserDropzoneDesktopStatus() {
        return prefs.getString("DropzoneDesktopStatus", "0");
    }

    public boolean saveUserFlowPromptStatus(String flowPromptStatus) {
        editor.putString("FlowPromptStatus", flowPromptStatus);
        return editor.commit();
    }

    /**
     * The value written by saveUserFlowPromptStatus; "1" when none is stored.
     */
    public String readUserFlowPromptStatus() {
        return prefs.getString("FlowPromptStatus", "1");
    }

    public boolean saveUserFlowAutoCorrectStatus(String autoCorrectStatus) {
        // Stored under "AutoCorrectStatus"; readUserFlowAutoCorrectStatus returns "1" until
        // something is saved.
        editor.putString("AutoCorrectStatus", autoCorrectStatus);
        return editor.commit();
    }

    public String readUserFlowAutoCorrectStatus() {
        return prefs.getString("AutoCorrectStatus", "1");
    }

    public boolean saveUserMonthFlowValue(String flowValue) {
        // The value is kept as text, not as a number, so callers must parse it themselves.
        editor.putString("MonthFlowValue", flowValue);
        return editor.commit();
    }

    public String readUserMonthFlowValue() {
        // Returns the text "0.00" when unset, in the same format that saveUserMonthFlowValue
        // stores.
        return prefs.getString("MonthFlowValue", "0.00");
    }

    public boolean saveUserMonthPer(int per) {
        editor.putInt("monthper", per);
        return editor.commit();
    }

    /**
     * Reads the "monthper" int written by saveUserMonthPer. Returns 0 when unset.
     */
    public int readUserMonth() {
        return prefs.getInt("monthper", 0);
    }

    public boolean saveUserDayFlowValue(String flowValue) {
        editor.putString("DayFlowValue", flowValue);
        return editor.commit();
    }

    public String readUserDayFlowValue() {
        // Returns "0.00" when no day value has been saved.
        return prefs.getString("DayFlowValue", "0.00");
    }

    public boolean saveUserPromptActionValue(int flowPromptStatus) {
        editor.putInt("PromptAction", flowPromptStatus);
        return editor.commit();
    }

    public int readUserPromptActionValue() {
        // Returns 2000 when no prompt action has been saved.
        return prefs.getInt("PromptAction", 2000);
    }

    public boolean saveAutoCorrectFrequency(int autoCorrectFrequency) {
        editor.putInt("AutoCorrectFrequency", autoCorrectFrequency);
        return editor.commit();
    }

    public int readAutoCorrectFrequency() {
        // Returns 100 when no frequency has been saved.
        return prefs.getInt("AutoCorrectFrequency", 100);
    }

    public boolean saveAutoCorrectTime(String autoCorrectTime) {
        // Puts today's date, in the device's default time zone, and a space in front of the
        // caller's text, and does not add seconds. So "21:30" is stored as "yyyy-MM-dd 21:30" (16
        // characters) and "21:30:00" as 19 characters. Readers skip the first 11 characters.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(System
                .currentTimeMillis()));// new Date()为获取当前系统时间
        editor.putString("AutoCorrectTime", currentYearMonthDay + " " + autoCorrectTime);
        return editor.commit();
    }

    public String readAutoCorrectTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(System
                .currentTimeMillis()));// new Date()为获取当前系统时间
        // When nothing is stored, the default is today's date plus " 21:00:00", which is the same
        // shape as a saved value.
        String autoTime = prefs.getString("AutoCorrectTime",
                currentYearMonthDay + " 21:00:00");

        // A bare five-character "HH:mm" value gets today's date in front and ":00" at the end, so
        // "21:30" becomes "yyyy-MM-dd 21:30:00" before it is cut.
        if (autoTime != null && 5 == autoTime.length()) {
            autoTime = String.format("%s %s:00", currentYearMonthDay, autoTime);
        }

        if (!TextUtils.isEmpty(autoTime)) {
            // Removes the 11-character "yyyy-MM-dd " prefix. The default gives "21:00:00", a value
            // saved from "21:30" gives "21:30", and a value of exactly 11 characters gives an
            // empty string.
            if (autoTime.length() >= 11) {
                autoTime = autoTime.substring(11);
            }
        }
        return autoTime;
    }

    /**
     * Uses the same default and the same five-character expansion as readAutoCorrectTime, but
     * keeps the date. The default comes back as "yyyy-MM-dd 21:00:00" with today's date.
     */
    public String readWholeAutoCorrectBaseTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(System
                .currentTimeMillis()));// new Date()为获取当前系统时间
        String autoTime = prefs.getString("AutoCorrectTime",
                currentYearMonthDay + " 21:00:00");

        if (autoTime != null && 5 == autoTime.length()) {
            autoTime = String.format("%s %s:00", currentYearMonthDay, autoTime);
        }

        return autoTime;
    }

    public boolean saveAutoCorrectDate(String autoCorrectDate) {
        editor.putString("AutoCorrectDate", autoCorrectDate);
        return editor.commit();
    }

    public String readAutoCorrectDate() {
        // The default is computed on every call, so a date that was never saved always reads as
        // today's date, joined with "-".
        String currentDate = TimeUtils.getCurrentSystemDateByBreakCharacter("-");
        return prefs.getString("AutoCorrectDate", currentDate);
    }

    public boolean saveFlowPromptDayBaseDate(String autoCorrectDate) {
        editor.putString("FlowPromptDayBaseDate", autoCorrectDate);
        return editor.commit();
    }

    public String readFlowPromptDayBaseDate() {
        // Like readAutoCorrectDate, this falls back to today's date when nothing is stored.
        String currentDate = TimeUtils.getCurrentSystemDateByBreakCharacter("-");
        return prefs.getString("FlowPromptDayBaseDate", currentDate);
    }

    public boolean saveFlowPromptMonthBaseDate(String autoCorrectDate) {
        // The key is spelled "FolwPromptMonthBaseDate". The read method below must use exactly the
        // same text, or the saved value is never found.
        editor.putString("FolwPromptMonthBaseDate", autoCorrectDate);
        return editor.commit();
    }

    public String readFlowPromptMonthBaseDate() {
        String currentDate = TimeUtils.getCurrentSystemDateByBreakCharacter("-");
        return prefs.getString("FolwPromptMonthBaseDate", currentDate);
    }

    public boolean saveFlowPromptDayNumber(int dayNumber) {
        editor.putInt("FolwPromptDayNumber", dayNumber);
        return editor.commit();
    }

    public int readFlowPromptDayNumber() {
        // Returns 0 when unset. The key is spelled "FolwPromptDayNumber", matching the save
        // method.
        return prefs.getInt("FolwPromptDayNumber", 0);
    }

    public boolean saveFlowPromptMonthNumber(int monthNumber) {
        editor.putInt("FolwPromptMonthNumber", monthNumber);
        return editor.commit();
    }

    public int readFlowPromptMonthNumber() {
        // Returns 0 when no month count has been saved.
        return prefs.getInt("FolwPromptMonthNumber", 0);
    }

    public boolean saveVersionDate(String versionDate) {
        // VersionDate and VersionDate2 are independent keys that share the same default timestamp
        // string.
        editor.putString("VersionDate", versionDate);
        return editor.commit();
    }

    public String readVersionDate() {
        return prefs.getString("VersionDate", "1900-01-01 00:00:00");
    }

    public boolean saveVersionDate2(String versionDate) {
        editor.putString("VersionDate2", versionDate);
        return editor.commit();
    }

    public String readVersionDate2() {
        return prefs.getString("VersionDate2", "1900-01-01 00:00:00");
    }

    public boolean saveAutoDisconnectStatus(String autoDisconnectStatus) {
        editor.putString("AutoDisconnectStatus", autoDisconnectStatus);
        return editor.commit();
    }

    public String readAutoDisconnectStatus() {
        // Returns "0" when unset, so automatic disconnect starts out as "0".
        return prefs.getString("AutoDisconnectStatus", "0");
    }

    /**
     * Takes an "HH:mm" clock time and stores the next time it will occur as "yyyy-MM-dd HH:mm:ss".
     * That is today if the time is still ahead, otherwise the same clock time tomorrow.
     */
    public boolean saveAutoDisconnectStartTime(String autoDisconnectstartTime) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = currentYearMonthDay + " "
                + autoDisconnectstartTime + ":00";
        long startTimingLong = 0;
        try {
            // If the built string does not parse, for example because the caller passed more than
            // "HH:mm", startTimingLong stays 0. Zero is never after now, so the else branch runs.
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }

        // Worked case: at 23:00, an input of "22:00" builds today 22:00:00, which is already past,
        // so it is moved forward. At 21:00, the same input is still ahead and is stored as today.
        if (startTimingLong > currentTimeMills) {
            editor.putString("AutoDisconnectStartTime", startTimingString);
        } else {
            // 86400000 is 24 × 60 × 60 × 1000 milliseconds, which is one day added to the parsed
            // instant before it is formatted back to text.
            String startTimingNewString = df1.format(new Date(
                    86400000 + startTimingLong));
            editor.putString("AutoDisconnectStartTime", startTimingNewString);
        }

        return editor.commit();
    }

    /**
     * Returns only the "HH:mm" of the stored start time. When none is stored, the default is the
     * next 22:00, today or tomorrow, built the same way saveAutoDisconnectStartTime builds it.
     */
    public String readAutoDisconnectStartTimeUI() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = currentYearMonthDay + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        // This choice only affects the default. A stored value is returned as saved, even if its
        // date is now in the past.
        if (startTimingLong > currentTimeMills) {
            deTimeUI = prefs.getString("AutoDisconnectStartTime",
                    startTimingString);
            // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm". The stored string must be
            // at least 16 characters long, which the save method's format provides.
            deTimeUI = deTimeUI.substring(11, 16);
        } else {
            String startTimingNewString = df1.format(new Date(
                    86400000 + startTimingLong));
            deTimeUI = prefs.getString("AutoDisconnectStartTime",
                    startTimingNewString);
            deTimeUI = deTimeUI.substring(11, 16);
        }

        return deTimeUI;
    }

    /**
     * Same lookup and same default as readAutoDisconnectStartTimeUI, but returns the full
     * date-time string instead of just the clock part.
     */
    public String readAutoDisconnectStartTime() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = currentYearMonthDay + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        if (startTimingLong > currentTimeMills) {
            deTimeUI = prefs.getString("AutoDisconnectStartTime",
                    startTimingString);

        } else {
            String startTimingNewString = df1.format(new Date(
                    86400000 + startTimingLong));
            deTimeUI = prefs.getString("AutoDisconnectStartTime",
                    startTimingNewString);

        }

        return deTimeUI;
    }

    /**
     * Works like saveAutoDisconnectStartTime for the end key: the time is stored as today if still
     * ahead, otherwise as tomorrow.
     */
    public boolean saveAutoDisconnectEndTime(String autoDisconnectendTime) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " "
                + autoDisconnectendTime + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }

        if (endTimingLong > currentTimeMills) {
            editor.putString("AutoDisconnectEndTime", endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            editor.putString("AutoDisconnectEndTime", endTimingNewString);
        }

        return editor.commit();
    }

    /**
     * Returns the stored end time as "HH:mm". The default is the next 07:00; at 08:00 that is
     * tomorrow 07:00, which still shows as "07:00".
     */
    public String readAutoDisconnectEndTimeUI() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        if (endTimingLong > currentTimeMills) {
            deTimeUI = prefs
                    .getString("AutoDisconnectEndTime", endTimingString);
            deTimeUI = deTimeUI.substring(11, 16);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            deTimeUI = prefs.getString("AutoDisconnectEndTime",
                    endTimingNewString);
            deTimeUI = deTimeUI.substring(11, 16);
        }

        return deTimeUI;
    }

    /**
     * Same default rule as readAutoDisconnectEndTimeUI, returning the whole "yyyy-MM-dd HH:mm:ss"
     * string.
     */
    public String readAutoDisconnectEndTime() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        if (endTimingLong > currentTimeMills) {
            deTimeUI = prefs
                    .getString("AutoDisconnectEndTime", endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            deTimeUI = prefs.getString("AutoDisconnectEndTime",
                    endTimingNewString);
        }

        return deTimeUI;
    }

    /**
     * Per-IMSI version of the end-time save. The key is "AUTO_LEISURE_TIME_END" with the IMSI
     * added directly, with no separator.
     */
    public boolean saveAutoLeisureTimeEnd(String imsi, String autoDisconnectendTime) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " "
                + autoDisconnectendTime + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }

        if (endTimingLong > currentTimeMills) {
            editor.putString(autoLeisureTimeEndKey + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            editor.putString(autoLeisureTimeEndKey + imsi, endTimingNewString);
        }

        return editor.commit();
    }

    /**
     * Per-IMSI end time with a default of the next 07:00. The result is cut to "HH:mm" only when
     * long enough.
     */
    public String readAutoLeisureTimeEnd(String imsi) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        if (endTimingLong > currentTimeMills) {
            deTimeUI = prefs
                    .getString(autoLeisureTimeEndKey + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            deTimeUI = prefs.getString(autoLeisureTimeEndKey + imsi, endTimingNewString);
        }

        String returnString = deTimeUI;
        // Cuts only values longer than 16 characters. A full saved value becomes "HH:mm", but a
        // value of 16 characters or fewer, for example "yyyy-MM-dd HH:mm", is returned unchanged.
        if (!TextUtils.isEmpty(returnString) && returnString.length() > 16) {
            returnString = returnString.substring(11, 16);
        }

        return returnString;
    }

    /**
     * Per-IMSI start time, stored under "AUTO_LEISURE_TIME_START" with the IMSI added directly. It
     * uses the same roll-forward-one-day rule as the other schedule saves.
     */
    public boolean saveAutoLeisureTimeStart(String imsi, String autoDisconnectstartTime) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = currentYearMonthDay + " "
                + autoDisconnectstartTime + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }

        if (endTimingLong > currentTimeMills) {
            editor.putString(autoLeisureTimeStartKey + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(
                    86400000 + endTimingLong));
            editor.putString(autoLeisureTimeStartKey + imsi, endTimingNewString);
        }

        return editor.commit();
    }

    /**
     * Per-IMSI start time with a default of the next 22:00, returned as "HH:mm" when the stored
     * string is longer than 16 characters.
     */
    public String readAutoLeisureTimeStart(String imsi) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentYearMonthDay = df.format(new Date(currentTimeMills));// new
        // Date()为获取当前系统时间
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = currentYearMonthDay + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        String deTimeUI;
        if (startTimingLong > currentTimeMills) {
            deTimeUI = prefs.getString(autoLeisureTimeStartKey + imsi,
                    startTimingString);
        } else {
            String startTimingNewString = df1.format(new Date(
                    86400000 + startTimingLong));
            deTimeUI = prefs.getString(autoLeisureTimeStartKey + imsi,
                    startTimingNewString);
        }

        String returnString = deTimeUI;
        if (!TextUtils.isEmpty(returnString) && returnString.length() > 16) {
            returnString = returnString.substring(11, 16);
        }

        return returnString;
    }

    public boolean saveAutoDisconnect3GPromptStatus(String autoDisconnectstartTime) {
        // Stores the given text under "AutoDisconnect3GPromptStatus"; the read method returns "0"
        // when unset.
        editor.putString("AutoDisconnect3GPromptStatus",
                autoDisconnectstartTime);
        return editor.commit();
    }

    public String readAutoDisconnect3GPromptStatus() {
        return prefs.getString("AutoDisconnect3GPromptStatus", "0");
    }

    public boolean saveAutoDisconnectWIFIPromptStatus(String autoDisconnectstartTime) {
        editor.putString("AutoDisconnectWIFIPromptStatus",
                autoDisconnectstartTime);
        return editor.commit();
    }

    public String readAutoDisconnectWIFIPromptStatus() {
        return prefs.getString("AutoDisconnectWIFIPromptStatus", "0");
    }

    public boolean saveAutoDisconnectByInternationalRoamingPromptStatus(
            String autoDisconnectPromptStatus) {
        editor.putString("InternationalRoaming", autoDisconnectPromptStatus);
        return editor.commit();
    }

    public String readAutoDisconnectByInternationalRoamingPromptStatus() {
        // Returns "1" when unset, unlike the 3G and WIFI prompt statuses, which default to "0".
        return prefs.getString("InternationalRoaming", "1");
    }

    private final static String boltonOrderInfoKey = "bolton_order_info";

    public boolean saveBoltonOrderInfo(String boltonOrderInfo) {
        // Replaces the whole stored order-info string.
        editor.putString(boltonOrderInfoKey, boltonOrderInfo);
        return editor.commit();
    }

    public boolean appendBoltonOrderInfo(String appendBoltonOrderInfo) {
        // Concatenates the new text onto the stored text with no separator, starting from an empty
        // string when nothing is stored, then writes the result back in one commit. Callers must
        // include their own delimiters.
        String boltonInfoString = readBoltonOrderInfo() + appendBoltonOrderInfo;
        return saveBoltonOrderInfo(boltonInfoString);
    }

    public String readBoltonOrderInfo() {
        return prefs.getString(boltonOrderInfoKey, "");
    }

    /**
     * userIntegralValue 累积金额
     *
     * @param userIntegralValue
     * @return boolean 保存确认
     */
    public boolean saveIntegralValueInfo(String userIntegralValue) {
        // Saves the accumulated amount as text; readIntegralValueInfo returns "0" when unset.
        editor.putString("IntegralValueInfo", userIntegralValue);
        return editor.commit();
    }

    /**
     * @return String 累积金额
     */
    public String readIntegralValueInfo() {
        return prefs.getString("IntegralValueInfo", "0");
    }

    /**
     * userIntegralDate 累积消费日期
     *
     * @param userIntegralDate
     * @return boolean 保存确认
     */
    public boolean saveIntegralDateInfo(String userIntegralDate) {
        editor.putString("IntegralDateInfo", userIntegralDate);
        return editor.commit();
    }

    /**
     * @return String 累积消费日期
     */
    public String readIntegralDateInfo() {
        return prefs.getString("IntegralDateInfo", "1900-01-01");
    }

    public boolean saveNetTrafficDataId(int maxId) {
        // Stores the largest data id; readNetTrafficDataId returns -1 when unset, so 0 is a real
        // id.
        editor.putInt("NetTrafficDataId", maxId);
        return editor.commit();
    }

    public int readNetTrafficDataId() {
        return prefs.getInt("NetTrafficDataId", -1);
    }

    private final static String promptDayKey = "ispromptday";

    public boolean setISPROMPTDAY(boolean isprompt) {
        // Day and month prompt flags use separate keys, "ispromptday" and "ispromptmonth", and
        // both read false until set.
        editor.putBoolean(promptDayKey, isprompt);
        return editor.commit();
    }

    public boolean getISPROMPTDAY() {
        return prefs.getBoolean(promptDayKey, false);
    }

    private final static String promptMonthKey = "ispromptmonth";

    public boolean setISPROMPTMONTH(boolean isprompt) {
        editor.putBoolean(promptMonthKey, isprompt);
        return editor.commit();
    }

    public boolean getISPROMPTMONTH() {
        return prefs.getBoolean(promptMonthKey, false);
    }

    // 加载页面key
    private final static String loadingPageKey = "loading_page";

    /**
     * Returns nothing, and the result of commit is discarded.
     */
    public void putLoadPageName(String LoadPageValue) {
        editor.putString(loadingPageKey, LoadPageValue);
        editor.commit();
    }

    public String getLoadPageName() {
        return prefs.getString(loadingPageKey, "");
    }

    /**
     * Stores the number under the bare IMSI with no prefix, so it shares the key space with every
     * other entry in the file. Returns false without writing when either argument is null or
     * empty.
     */
    public boolean setUserMDN(String imsi, String mdn) {
        if (imsi == null || imsi.length() <= 0 || mdn == null
                || mdn.length() <= 0)
            return false;
        editor.putString(imsi, mdn);
        return editor.commit();
    }

    public String getUserMDN(String imsi) {
        // An empty or null IMSI returns an empty string without reading, matching the values
        // setUserMDN refuses to store.
        if (imsi == null || imsi.length() <= 0)
            return "";
        return prefs.getString(imsi, "");
    }

    public boolean isSimLogin(String imsi) {
        // The key is "LOGIN_STATE_" plus the IMSI. Reads false until setSimLogin stores true.
        String key = String.format("%s_%s", "LOGIN_STATE", imsi);
        return prefs.getBoolean(key, false);
    }

    public boolean setSimLogin(String imsi, boolean state) {
        String key = String.format("%s_%s", "LOGIN_STATE", imsi);
        editor.putBoolean(key, state);
        return editor.commit();
    }

    /**
     * A feature switch by name (e.g. "ADVANCED_FLOW_DETAIL", "SERVICE_CODE"); off until it is
     * stored as true under "FUNCTION_SWITCH_" plus the name.
     */
    public boolean readFunctionSwitch(String name) {
        return prefs.getBoolean("FUNCTION_SWITCH_" + name, false);
    }

    public boolean isSimInit(String imsi) {
        // The key is "INIT_STATE_" plus the IMSI, read and written the same way as the login flag.
        String key = String.format("%s_%s", "INIT_STATE", imsi);
        return prefs.getBoolean(key, false);
    }

    public boolean setSimInit(String imsi, boolean state) {
        String key = String.format("%s_%s", "INIT_STATE", imsi);
        editor.putBoolean(key, state);
        return editor.commit();
    }

    public boolean saveAutoConnectWIFIPromptStatus(String autoconnectstatus) {
        editor.putString("AutoConnectWIFIPromptStatus", autoconnectstatus);
        return editor.commit();
    }

    public String readAutoConnectWIFIPromptStatus() {
        // Returns "0" when unset; the 3G variant below uses its own key with the same default.
        return prefs.getString("AutoConnectWIFIPromptStatus", "0");
    }

    public boolean saveAutoConnect3GPromptStatus(String autoconnectstatus) {
        editor.putString("AutoConnect3GPromptStatus", autoconnectstatus);
        return editor.commit();
    }

    public String readAutoConnect3GPromptStatus() {
        return prefs.getString("AutoConnect3GPromptStatus", "0");
    }

    /**
     * Returns {width, height} in pixels. A stored positive width is trusted and paired with the
     * stored height. Otherwise the size is measured from the activity and saved for later calls.
     */
    public int[] getScreenWidthAndHeight(Activity activity) {
        int[] width_hight = new int[2];
        int screenWidth = prefs.getInt(screenWidthKey, 0);

        // A stored width of 0 or less, including the missing-key default of 0, counts as not
        // cached yet.
        if (screenWidth <= 0) {
            if (null == activity) {
                // Without an activity nothing can be measured, so {0, 0} is returned and nothing
                // is saved. The next call tries again.
                width_hight = new int[]{0, 0};
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                width_hight[0] = dm.widthPixels;
                width_hight[1] = dm.heightPixels;

                // Caches the measured size, so later calls can return it even when they pass a
                // null activity.
                setScreenWidthAndHeight(width_hight[0], width_hight[1]);
            }
        } else {
            width_hight[0] = screenWidth;
            width_hight[1] = prefs.getInt(screenHeightKey, 0);
        }

        return width_hight;
    }

    /**
     * Both values are put before a single commit, so they are written together. The result of
     * commit is discarded.
     */
    public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
        editor.putInt(screenWidthKey, screenWidth);
        editor.putInt(screenHeightKey, screenHeight);

        editor.commit();
    }

    // 3G网络切换提示
    public String read3gChangePrompt() {
        return prefs.getString("3gnetprompt", "0");
    }

    // 3G网络切换提示
    public boolean save3gChangePrompt(String first) {
        editor.putString("3gnetprompt", first);
        return editor.commit();
    }

    public String readdatePrompt() {
        // Returns "0" when unset. Saved through savedatePrompt under "endofmonthprompt".
        return prefs.getString("endofmonthprompt", "0");
    }

    public boolean savedatePrompt(String first) {
        editor.putString("endofmonthprompt", first);
        return editor.commit();
    }

    // 超流量关闭 //
    public boolean setExcessDisconnectStatus(String p) {
        editor.putString("ExcessDisconnectStatus", p);
        return editor.commit();
    }

    public String getExcessDisconnectStatus() {
        // Returns "1" when unset, so this status starts out as "1".
        return prefs.getString("ExcessDisconnectStatus", "1");
    }

    // 超流量提示 //
    public boolean setISPROMPTMONTHEXCESS(boolean isprompt) {
        editor.putBoolean("ispromptmonthexcess", isprompt);
        return editor.commit();
    }

    public boolean getISPROMPTMONTHEXCESS() {
        // Reads false until setISPROMPTMONTHEXCESS stores true.
        return prefs.getBoolean("ispromptmonthexcess", false);
    }

    private final static String userScoreKey = "key_userscore";

    public int getScore() {
        // Returns 0 when no score has been saved.
        return prefs.getInt(userScoreKey, 0);
    }

    public boolean setScore(int score) {
        editor.putInt(userScoreKey, score);
        return editor.commit();
    }

    // 锁屏
    public String readStringLockPrompt() {
        return prefs.getString("key_lock_prompt", "0");
    }

    public boolean putLockPromt(String first) {
        editor.putString("key_lock_prompt", first);
        return editor.commit();
    }

    /*
     * 绑定通知
	 */
    public String readBindNotification() {
        // Returns "0" when unset; putBindNotification overwrites it.
        return prefs.getString("key_bind_notification", "0");
    }

    public boolean putBindNotification(String first) {
        editor.putString("key_bind_notification", first);
        return editor.commit();
    }

    public boolean savePushId(String imsi, String pushId) {
        // The key is "PUSH_ID_" plus the IMSI. readPushId returns an empty string for an IMSI that
        // has no saved id.
        String key = String.format("%s_%s", "PUSH_ID", imsi);
        editor.putString(key, pushId);
        return editor.commit();
    }

    public String readPushId(String imsi) {
        String key = String.format("%s_%s", "PUSH_ID", imsi);
        return prefs.getString(key, "");
    }

    public boolean saveCurrentDayAccount(int sim, int selectDay) {
        // The key is "DAY_ACCOUNT" with the SIM index added directly, for example "DAY_ACCOUNT1".
        editor.putInt(dayAccountKey + sim, selectDay);
        return editor.commit();
    }

    public int readCurrentDayAccount(int sim) {
        // Returns 1 when nothing is stored for that SIM.
        return prefs.getInt(dayAccountKey + sim, 1);
    }

    public void savePackageDataFromSms(Context context, CalibrationDataResponse dataResponse, int sim) {
        // The object is written to a file through CarrierUtil, named by the key plus sim (for
        // example "FLOW_PACKAGE_SMS0"), not to the preferences file.
        CarrierUtil.putObjectToFile(context, dataResponse, flowPackageSmsKey + sim);
    }

    /**
     * Any exception from loading or casting is printed, and null is returned. Callers therefore
     * see null both when nothing is saved and when the read fails.
     */
    public CalibrationDataResponse readPackageDataFromSms(Context context, int sim) {
        CalibrationDataResponse response = null;
        try {
            response = (CalibrationDataResponse) CarrierUtil.getObjectFromFile(context, flowPackageSmsKey + sim);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Resets the used amount of every entry to 0.0, keeps the rest of the saved response, and
     * writes it back to the same per-SIM file.
     */
    public void cleanPackageDataFromSms(Context context, int sim) {
        CalibrationDataResponse response = readPackageDataFromSms(context, sim);
        // Nothing is written when no saved response exists or its list is null, so this never
        // creates a new file.
        if (response != null && response.getDataList() != null) {
            List<DataItem> list = response.getDataList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setDataUsed(0.0F);
            }

            savePackageDataFromSms(context, response, sim);
        }
    }

    /**
     * Returns the third element of the array from CarrierUtil.getPhoneInfo. Returns an empty
     * string when the array is null or has fewer than three elements.
     */
    public String getAppVersionName() {
        String result = "";
        String[] mPhoneInfo = CarrierUtil.getPhoneInfo(context);
        if (mPhoneInfo != null && mPhoneInfo.length > 2)
            result = mPhoneInfo[2];
        return result;
    }

    public boolean saveProjectConnectPanel(int status) {
        // Stores an int status; readProjectConnectPanel returns 0 when unset.
        editor.putInt(projectConnectPanelKey, status);
        return editor.commit();
    }

    public int readProjectConnectPanel() {
        return prefs.getInt(projectConnectPanelKey, 0);
    }

    public boolean saveProjectAlertPanel(int status) {
        // Works like the connect panel value, under its own key, with a default of 0.
        editor.putInt(projectAlertPanelKey, status);
        return editor.commit();
    }

    public int readProjectAlertPanel() {
        return prefs.getInt(projectAlertPanelKey, 0);
    }

    public boolean saveOpenAutoOrder(String imsi, String status) {
        // The key is "OPEN_AUTO_ORDER" with the IMSI added directly. The read method returns "0"
        // when unset.
        editor.putString(openAutoOrderKey + imsi, status);
        return editor.commit();
    }

    public String readOpenAutoOrder(String imsi) {
        return prefs.getString(openAutoOrderKey + imsi, "0");
    }

    public boolean saveOpenAutoLeisureTime(String imsi, String status) {
        // The key is "OPEN_AUTO_LEISURE_TIME" plus the IMSI. The read method returns "0" when
        // unset.
        editor.putString(openAutoLeisureTimeKey + imsi, status);
        return editor.commit();
    }

    public String readOpenAutoLeisureTime(String imsi) {
        return prefs.getString(openAutoLeisureTimeKey + imsi, "0");
    }

    /**
     * 自动充值提醒档位存储
     */
    public boolean saveAutoOrderPercentAlertIndex(int sim, int index) {
        // The key is "AUTO_ORDER_PERCENT_ALERT" with the SIM index added directly.
        // readAutoPercentAlertIndex returns 0 when unset.
        editor.putInt(autoOrderPercentAlertKey + sim, index);
        return editor.commit();
    }

    public int readAutoPercentAlertIndex(int sim) {
        return prefs.getInt(autoOrderPercentAlertKey + sim, 0);
    }

    /**
     * 设置购买流量 value
     */
    public boolean saveAutoPercentAlertFlowValue(int sim, String value) {
        // Kept as text per SIM; the read method returns "0.00" when unset.
        editor.putString(autoPercentAlertFlowValueKey + sim, value);
        return editor.commit();
    }

    public String readAutoPercentAlertFlowValue(int sim) {
        return prefs.getString(autoPercentAlertFlowValueKey + sim, "0.00");
    }

    public void saveTimeFirstInstall(String time) {
        // Returns nothing, and the result of commit is discarded.
        editor.putString(firstInstallDateKey, time);
        editor.commit();
    }

    public String readTimeFirstInstallDate() {
        // Returns an empty string until saveTimeFirstInstall has run.
        return prefs.getString(firstInstallDateKey, "");
    }

    /**
     * Reads the bytes saved under "OrderProductInfo" plus the IMSI through CarrierUtil and
     * rebuilds the object with Java deserialization. Any exception is logged and null is returned.
     */
    public ProductInfo2 readAutoOrderProductInfo(String imsi) {

        ProductInfo2 info = null;
        try {
            byte[] buf = CarrierUtil.readData2Project(context, "OrderProductInfo"
                    + imsi);
            // The byte array comes straight from saveAutoOrderProductInfo's ObjectOutputStream, so
            // the two methods must keep using matching stream types.
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(
                    new ByteArrayInputStream(buf)));

            info = (ProductInfo2) ois.readObject();
            ois.close();
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }

        return info;
    }

    /**
     * Serializes the item with Java serialization into memory, then hands the bytes to CarrierUtil
     * under "OrderProductInfo" plus the IMSI.
     */
    public boolean saveAutoOrderProductInfo(String imsi, ProductInfo2 item) {
        boolean result = false;

        try {
            // 1 * 1024 * 1024 sets a starting buffer capacity of 1 MiB. ByteArrayOutputStream
            // grows beyond that if needed, so it is not a size limit.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1 * 1024 * 1024);
            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(bos));
            oos.writeObject(item);
            // The flush is needed before toByteArray. Without it, bytes still held in the
            // BufferedOutputStream would be missing from bos, and the array would be cut short.
            oos.flush();
            byte[] buf = bos.toByteArray();
            oos.close();

            CarrierUtil.writeData2Project(context, "OrderProductInfo" + imsi,
                    buf);
            // true only means that serializing and handing the bytes to CarrierUtil threw no
            // exception.
            result = true;
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }

        return result;
    }

    /**
     * 读取省漫游弹窗状态
     *
     * @param imsi 卡
     * @return 缺省 "1"
     */
    public String readProvinceRoamingPromptStatus(String imsi) {
        // The key is "PROMPT_STATUS_PROVINCE_ROAMING_" plus the IMSI.
        return prefs.getString(
                String.format("%s_%s", provinceRoamingPromptKey, imsi), "1");
    }

    public boolean saveProvinceRoamingPromptStatus(String imsi, String status) {
        // Uses the same formatted key as readProvinceRoamingPromptStatus, so both methods address
        // the same entry.
        editor.putString(
                String.format("%s_%s", provinceRoamingPromptKey, imsi), status);
        return editor.commit();
    }

    /**
     * 自动充值已经提示过了
     *
     * @param imsi 卡
     * @param val  true 提示过 false 没有提示过
     */
    public boolean setHasPromptAutoOrder(String imsi, boolean val) {
        // The key is "PROMPT_STATUS_AUTO_ORDER_" plus the IMSI. hasPromptAutoOrder reads false
        // until this stores true.
        editor.putBoolean(
                String.format("%s_%s", autoOrderPromptKey, imsi), val);
        return editor.commit();
    }

    /**
     * 读取是否已经提示过自动充值了
     */
    public boolean hasPromptAutoOrder(String imsi) {
        return prefs.getBoolean(String.format("%s_%s", autoOrderPromptKey, imsi), false);
    }

    /**
     * 保存多卡多流量计算/刷新参数
     */
    public boolean saveCurrentSelectorId(int sim, int selectIndex) {
        // "%s_%d" gives keys such as "CURRENT_SELECTOR_ID_0". The read method returns 0 when
        // unset.
        editor.putInt(String.format("%s_%d", currentSelectorIdKey, sim), selectIndex);
        return editor.commit();
    }

    /**
     * 读取多卡多流量计算/刷新参数
     */
    public int readCurrentSelectorId(int sim) {
       return prefs.getInt(String.format("%s_%d", currentSelectorIdKey, sim), 0);
    }

    public boolean setHasReportFirstSmsParse(String imsi, boolean hasReport) {
        // The key is "REPORT_STATUS_SMS_PARSE_" plus the IMSI. It reads false until this stores
        // true.
        editor.putBoolean(String.format("%s_%s", smsParseReportKey, imsi), hasReport);
        return editor.commit();
    }

    public boolean hasReportFirstSmsParse(String imsi) {
        return prefs.getBoolean(String.format("%s_%s", smsParseReportKey, imsi), false);
    }

    public boolean setHasShownPullguide(boolean hasShown) {
        // One flag for the whole app, not per SIM. It reads false until set.
        editor.putBoolean(pullGuideShownKey, hasShown);
        return editor.commit();
    }

    public boolean hasShownPullguide() {
        return prefs.getBoolean(pullGuideShownKey, false);
    }

    public boolean saveBindPhoneNum(int sim, String num) {
        // The key is "BIND_PHONE_NUM" with the SIM index added directly. readBindPhoneNum returns
        // an empty string when unset.
        editor.putString(bindPhoneNumKey + sim, num);
        return editor.commit();
    }

    public String readBindPhoneNum(int sim) {
        return prefs.getString(bindPhoneNumKey + sim, "");
    }

}
