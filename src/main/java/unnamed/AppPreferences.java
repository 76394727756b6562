/*
 * Keeps the app's settings in one private SharedPreferences file through a single process-wide
 * instance, with a typed getter and setter for each key. Every setter stages its values on one
 * shared editor and commits at once, and every getter falls back to a fixed default when its key
 * is absent. Per-SIM values are kept apart in two ways: by adding a SIM id or IMSI to the key, or
 * by choosing between a main key and an extra key from a SIM index. The login flag is handed to
 * PreferenceStore, and saving a per-SIM check time also records a first correction time in
 * NetTrafficSharePrefereces.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

public class AppPreferences {

	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Each string here is the name a value is stored under on disk. Renaming one leaves values
	 * saved under the old name unread, and the getter then returns its default.
	 */
	private String brandKey = "brand_data";
	private String chooseCityKey = "chooseedcity";
	private String cityKey = "city_data";
	private String currentCityKey = "currentCity";
	private String currentCityIdKey = "currentCityid";
	private String currentNetKey = "currentNet";
	private String currentPinpaiKey = "currentPinpai";
	private String currentPinpaiIdKey = "currentPinpaiid";
	private String currentProvinceKey = "currentProvince";
	private String currentProvinceIdKey = "currentProvinceid";
	private String currentYunyingshKey = "currentYunyingsh";
	private String currentYunyingshIdKey = "currentYunyingshid";
	private String prefsName = "allprefs";
	private String provinceIdKey = "province_id";
	private String smsNumKey = "sms_num";
	private String smsTextKey = "sms_text";
	private static final String isHomeGuideKey = "IS_Home_Guide";

	private String gprsUsedKey = "GPRS_USERED";
	private String gprsTotalKey = "GPRS_TOTAL";
	private String gprsResidueKey = "GPRS_RESIDUE";
	private String gprsResidueMonthKey = "GPRS_RESIDUE_MONTH";
	private String lastCheckTimeKey = "LAST_CHECK_TIME";
	private String currentDayAccountKey = "CURRENT_DAY_ACCOUNT";
	private String actualUsedMonthKey = "ACTUAL_USED_MONTH";
	private String gprsOfflineKey = "GPRS_OFFLINE";
	private String gprsOfflineFirstKey = "GPRS_OFFLINE_FIRST";

	private String snsSinaKey = "SNS_SINA";
	private String snsQqKey = "SNS_QQ";
	private String snsWeixinKey = "SNS_WEIXIN";
	private String snsRenrenKey = "SNS_RENREN";

	private String notificationKey = "NOTIFICATION";

	private String commandKey = "COMMAND";
	private String regexKey = "REGEX";
	private String tsKey = "TS";

	private final String smsSendLogKey = "SMS_SEND_LOG";
	private String gprsLocalAfterSmsCurrentKey = "GPRS_LOCAL_AFTER_SMS_CURRENT";
	private String gprsReceiverSetKey = "GPRS_RECEIVER_SET";
	private String gprsReceiverSetValueKey = "GPRS_RECEIVER_SET_VALUE";

	int sendCount = 0;
	long lastRecordTime = 0;
	long baseTrafficBytes = 0;
	private static final String overFlowKey = "OVER_FLOW";
	int overFlowCount = 0;
	boolean gprsOfflineFlag = false;
	private static final String loginStateKey = "LOGIN_STATE";
	private static final String historyNumKey = "HISTORY_NUM";
	int historyCount = 0;
	private static final String imsiKey = "IMSI";
	private static final String slotKey = "SLOT";
	private static final String imsiExtraKey = "IMSI_EXTRA";
	private static final String slotExtraKey = "SLOT_EXTRA";
	int slotCount = 0;
	private String pushBindImsiKey = "PUSH_BIND_IMSI";
	long lastSyncTime;
	private static AppPreferences instance;

	/**
	 * Creates the instance lazily under the class lock. The Context from the first call is kept
	 * for the life of the process, and contexts passed on later calls are ignored.
	 */
	public static synchronized AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	private AppPreferences(Context context) {
		this.context = context;
		// The reader and the shared editor are opened on the same file name, so a put committed by
		// any setter is returned by later getters on this instance.
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.edit();
	}

	public int getSNS_SINA() {
		return prefs.getInt(snsSinaKey, 0);
	}

	public void setSNS_SINA(int sNS_SINA) {
		editor.putInt(snsSinaKey, sNS_SINA);
		editor.commit();
	}

	public int getSNS_QQ() {
		return prefs.getInt(snsQqKey, 0);
	}

	public void setSNS_QQ(int sNS_QQ) {
		editor.putInt(snsQqKey, sNS_QQ);
		editor.commit();
	}

	public int getSNS_WEIXIN() {
		return prefs.getInt(snsWeixinKey, 0);
	}

	public void setSNS_WEIXIN(int sNS_WEIXIN) {
		editor.putInt(snsWeixinKey, sNS_WEIXIN);
		editor.commit();
	}

	public int getSNS_RENREN() {
		return prefs.getInt(snsRenrenKey, 0);
	}

	public void setSNS_RENREN(int sNS_RENREN) {
		editor.putInt(snsRenrenKey, sNS_RENREN);
		editor.commit();
	}

	public long getGPRS_UPDATE_TIME(String simId) {
		// Builds a per-SIM key, e.g. simId "1" gives "LAST_CHECK_TIME_1". A SIM that was never
		// checked reads as 0.
		String key = String.format("%s_%s", lastCheckTimeKey, simId);
		return prefs.getLong(key, 0);
	}

	public void setGPRS_UPDATE_TIME(String simId, long gPRS_UPDATE_TIME) {
		NetTrafficSharePrefereces prefereces = NetTrafficSharePrefereces.getPrefereces(context);
		
        // simId must be decimal integer text: otherwise Integer.parseInt throws
        // NumberFormatException before anything is saved. The first correction time is written
        // only while it is still empty, so it keeps the time from the earliest call, formatted by
        // TimeUtils as "yyyy-MM-dd HH:mm:ss".
        if (TextUtils.isEmpty(prefereces.getFirstCorrectionTime(Integer.parseInt(simId)))) {
            prefereces.putFirstCorrectionTime(TimeUtils.getCurrentTimeByMillisecond(String.valueOf(gPRS_UPDATE_TIME)), Integer.parseInt(simId));
        }
        
		String key = String.format("%s_%s", lastCheckTimeKey, simId);
		editor.putLong(key, gPRS_UPDATE_TIME);
		editor.commit();
	}

	/** The last correction time as text; "未校正过流量" until one is stored. */
	public String getGPRS_UPDATE_TIME() {
		// This text value sits under the bare "LAST_CHECK_TIME" key. The per-SIM long values sit
		// under "LAST_CHECK_TIME_<simId>", so the two overload pairs use separate entries.
		return prefs.getString(lastCheckTimeKey, "未校正过流量");
	}

	public void setGPRS_UPDATE_TIME(String time) {
		editor.putString(lastCheckTimeKey, time);
		editor.commit();
	}

	/** The province name chosen for an IMSI ("" until one is chosen). */
	public String getCurrentProvince(String imsi) {
		// The key is "currentProvince_" plus the IMSI, so each SIM keeps its own province.
		return prefs.getString(String.format("%s_%s", currentProvinceKey, imsi), "");
	}

	public void setCurrentProvince(String imsi, String province) {
		editor.putString(String.format("%s_%s", currentProvinceKey, imsi), province);
		editor.commit();
	}

	/** The operator name of the current SIM, e.g. "中国移动" ("" until one is stored). */
	public String getCurrentYunyinshang() {
		return prefs.getString(currentYunyingshKey, "");
	}

	public void setCurrentYunyinshang(String operator) {
		editor.putString(currentYunyingshKey, operator);
		editor.commit();
	}

	public int getCURRENT_DAY_ACCOUNT() {
		return prefs.getInt(currentDayAccountKey, 0);
	}

	public void setCURRENT_DAY_ACCOUNT(int cURRENT_DAY_ACCOUNT) {
		editor.putInt(currentDayAccountKey, cURRENT_DAY_ACCOUNT);
		editor.commit();
	}

	/**
	 * Until a value is set, this returns the live count of mobile bytes received plus sent since
	 * boot rather than a stored number. If the device lacks these counters, each call returns
	 * TrafficStats.UNSUPPORTED (-1), so the default becomes -2.
	 */
	public long getGPRS_LOCAL_AFTER_SMS_CURRENT() {
		return prefs.getLong(gprsLocalAfterSmsCurrentKey,
				TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes());
	}

	public void setGPRS_LOCAL_AFTER_SMS_CURRENT(long gPRS_LOCAL_AFTER_SMS_CURRENT) {
		editor.putLong(gprsLocalAfterSmsCurrentKey, gPRS_LOCAL_AFTER_SMS_CURRENT);
		editor.commit();
	}

	public float getGPRS_TOTAL() {
		return prefs.getFloat(gprsTotalKey, 0);
	}

	public void setGPRS_TOTAL(float gPRS_TOTAL) {
		editor.putFloat(gprsTotalKey, gPRS_TOTAL);
		editor.commit();
	}

	public float getGPRS_RESIDUE_MONTH() {
		return prefs.getFloat(gprsResidueMonthKey, 0);
	}

	public void setGPRS_RESIDUE_MONTH(float gPRS_RESIDUE_MONTH) {
		editor.putFloat(gprsResidueMonthKey, gPRS_RESIDUE_MONTH);
		editor.commit();
	}

	public float getGPRS_ACTUAL_USED_MONTH() {
		return prefs.getFloat(actualUsedMonthKey, 0);
	}

	public void setGPRS_ACTUAL_USED_MONTH(float gACTUAL_USED_MONTH) {
		editor.putFloat(actualUsedMonthKey, gACTUAL_USED_MONTH);
		editor.commit();
	}

	public String getBrand() {
		return prefs.getString(brandKey, "");
	}

	public String getChooseCity() {
		return prefs.getString(chooseCityKey, "北京--神州行");
	}

	public String getCity() {
		return prefs.getString(cityKey, "请选择地区");
	}

	public String getCurrentCity() {
		return prefs.getString(currentCityKey, "北京");
	}

	public int getCurrentCityID() {
		return prefs.getInt(currentCityIdKey, 0);
	}

	public String getCurrentPinpai() {
		return prefs.getString(currentPinpaiKey, "神州行");
	}

	public int getCurrentPinpaiID() {
		return prefs.getInt(currentPinpaiIdKey, 0);
	}

	public String getCurrentNet() {
		return prefs.getString(currentNetKey, "3G");
	}

	public boolean getIsFirstRegulate() {
		// Defaults to true, so every read reports a first calibration until false is stored.
		return prefs.getBoolean("IS_FIRST_REGULAT", true);
	}

	public boolean getIsReceive() {
		return prefs.getBoolean("IS_RECEIVE", false);
	}

	public boolean getIsSend() {
		return prefs.getBoolean("IS_SEND", false);
	}

	public String getSmsNum() {
		return prefs.getString(smsNumKey, "");
	}

	public String getSmsText() {
		return prefs.getString(smsTextKey, "");
	}

	public void setChooseCity(String str) {
		editor.putString(chooseCityKey, str);
		editor.commit();
	}

	public void setCurrentCity(String str) {
		editor.putString(currentCityKey, str);
		editor.commit();
	}

	public void setCurrentCityID(int str) {
		editor.putInt(currentCityIdKey, str);
		editor.commit();
	}

	public void setCurrentPinpai(String str) {
		editor.putString(currentPinpaiKey, str);
		editor.commit();
	}

	public void setCurrentPinpaiID(int str) {
		editor.putInt(currentPinpaiIdKey, str);
		editor.commit();
	}

	public void setCurrentNet(String str) {
		editor.putString(currentNetKey, str);
		editor.commit();
	}

	/**
	 * A null argument fails with a NullPointerException when it is unboxed for putBoolean. The
	 * same holds for setIsReceive and setIsSend.
	 */
	public void setIsFirstRegulate(Boolean str) {
		editor.putBoolean("IS_FIRST_REGULAT", str);
		editor.commit();
	}

	public void setIsReceive(Boolean str) {
		editor.putBoolean("IS_RECEIVE", str);
		editor.commit();
	}

	public void setIsSend(Boolean isSend) {
		editor.putBoolean("IS_SEND", isSend);
		editor.commit();
	}

	public void setPhoneInfo(String city, String brand, int province_id,
			String smsnum, String smstext) {
		// All five values are written in one commit, so getCity, getBrand, getSmsNum and
		// getSmsText pick up the new values together.
		editor.putString(cityKey, city);
		editor.putString(brandKey, brand);
		editor.putInt(provinceIdKey, province_id);
		editor.putString(smsNumKey, smsnum);
		editor.putString(smsTextKey, smstext);
		editor.commit();
	}

	public void setSmsNum(String smsNum) {
		editor.putString(smsNumKey, smsNum);
		editor.commit();
	}

	public void setSmsText(String smsText) {
		editor.putString(smsTextKey, smsText);
		editor.commit();
	}

	public boolean getSMS_SEND_LOG() {
		// The send-log flag reads false until it is set.
		return prefs.getBoolean(smsSendLogKey, false);
	}

	public void setSMS_SEND_LOG(boolean sMS_SEND_LOG) {
		editor.putBoolean(smsSendLogKey, sMS_SEND_LOG);
		editor.commit();
	}

	public boolean getGprsOffline() {
		return prefs.getBoolean(gprsOfflineKey, false);
	}

	public void setGprsOffline(boolean isGprsOffline) {
		editor.putBoolean(gprsOfflineKey, isGprsOffline);
		editor.commit();
	}

	public boolean getNOTIFICATION() {
		// Notifications count as on until false is stored.
		return prefs.getBoolean(notificationKey, true);
	}

	public void setGprsReceiverSetMode(int mode) {
		editor.putInt(gprsReceiverSetKey, mode);
		editor.commit();
	}

	public int getGprsReceiverSetMode() {
		// Both the receiver mode and its value read as 0 until they are set.
		return prefs.getInt(gprsReceiverSetKey, 0);
	}

	public void setGprsReceiverSetValue(long value) {
		editor.putLong(gprsReceiverSetValueKey, value);
		editor.commit();
	}

	public long getGprsReceiverSetValue() {
		return prefs.getLong(gprsReceiverSetValueKey, 0L);
	}

	public void setNOTIFICATION(boolean isNOTIFICATION) {
		editor.putBoolean(notificationKey, isNOTIFICATION);
		editor.commit();
	}

	public String getCommand() {
		// The command, regex and ts strings each read as "" until they are set, and each setter
		// replaces the previous text.
		return prefs.getString(commandKey, "");
	}

	public void setCommand(String command) {
		editor.putString(commandKey, command);
		editor.commit();
	}

	public String getRegex() {
		return prefs.getString(regexKey, "");
	}

	public void setRegex(String regex) {
		editor.putString(regexKey, regex);
		editor.commit();
	}

	public String getTs() {
		return prefs.getString(tsKey, "");
	}

	public void setTs(String ts) {
		editor.putString(tsKey, ts);
		editor.commit();
	}

	public synchronized String getImsi(int simIndex) {
		String imsi = "";
		// simIndex 0 selects the main key "IMSI". Any other index, not only 1, selects
		// "IMSI_EXTRA". The slot methods below split on the index the same way.
		if (simIndex == 0) {
			imsi = prefs.getString(imsiKey, "");
		} else {
			imsi = prefs.getString(imsiExtraKey, "");
		}
		return imsi;
	}

	public synchronized void setImsi(int simIndex, String imsi) {
		if (simIndex == 0) {
			editor.putString(imsiKey, imsi);
		} else {
			editor.putString(imsiExtraKey, imsi);
		}
		editor.commit();
	}

	public synchronized int getSlot(int simIndex) {
		int slot = 0;
		if (simIndex == 0) {
			slot = prefs.getInt(slotKey, 0);
		} else {
			slot = prefs.getInt(slotExtraKey, 0);
		}
		return slot;
	}

	public synchronized void setSlot(int simIndex, int slot) {
		if (simIndex == 0) {
			editor.putInt(slotKey, slot);
		} else {
			editor.putInt(slotExtraKey, slot);
		}
		editor.commit();
	}

	public synchronized int getSimBySlot(int slot) {
		// The main SIM's slot is tested first. If both stored slots are equal, including both
		// unset (each reads as 0), index 0 wins, and a slot that matches neither also gives 0.
		// Example: with SLOT=0 and SLOT_EXTRA=1, slot 1 gives 1 and slot 2 gives 0.
		int simIndex = 0;
		if (slot == prefs.getInt(slotKey, 0)) {
			simIndex = 0;
		} else if (slot == prefs.getInt(slotExtraKey, 0)) {
			simIndex = 1;
		}
		return simIndex;
	}

	public synchronized int getSlotBySim(int simIndex) {
		// Returns the same result as getSlot for every index: 0 reads "SLOT" and any other index
		// reads "SLOT_EXTRA", each defaulting to 0.
		int slotIndex = 0;

		if (simIndex == 0) {
			slotIndex = prefs.getInt(slotKey, 0);
		} else {
			slotIndex = prefs.getInt(slotExtraKey, 0);
		}
		return slotIndex;
	}

	public boolean isSimLogin(String imsi) {
		// The login state lives in PreferenceStore, whose setSimLogin the login screens call, so
		// every reader and writer sees one flag per IMSI ("LOGIN_STATE_" plus the IMSI).
		return PreferenceStore.getInstance(context).isSimLogin(imsi);
	}

	public void setSimLogin(String imsi, boolean isLogin) {
		// Writes through PreferenceStore, not through this class's file or editor.
		PreferenceStore.getInstance(context).setSimLogin(imsi, isLogin);
	}

	public void setHistoryTransferNum(int num) {
		// The count is stored under "HISTORY_NUM" and reads as 0 until it is set.
		editor.putInt(historyNumKey, num);
		editor.commit();
	}

	public int getHistoryTransferNum() {
		return prefs.getInt(historyNumKey, 0);
	}

	public String getPushBindImsi() {
		// Reads "" until an IMSI has been bound.
		return prefs.getString(pushBindImsiKey, "");
	}

	public void setPushBindImsi(String imsi) {
		editor.putString(pushBindImsiKey, imsi);
		editor.commit();
	}

	public synchronized void setOverFlow(int simIndex) {
		// Stores one SIM index for the overflow flag. The default 0 can't be told apart from an
		// explicitly stored index 0.
		editor.putInt(overFlowKey, simIndex);
		editor.commit();
	}
	public synchronized int getOverFlow() {
		int simIndex = 0;
		simIndex = prefs.getInt(overFlowKey, 0);
		return simIndex;
	}
	public boolean isHomeGuide() {
		// Reads false until true is stored.
		return prefs.getBoolean(isHomeGuideKey, false);
	}
	public void setHomeGuide(boolean state) {
		editor.putBoolean(isHomeGuideKey, state);
		editor.commit();
	}
}
