package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import com.valvalio.android.sjb.push.PushService;

public class SwitchSettings {

	public static final int[] SWITCH_CODES    = {100, 101, 102, 103};
	public static final int[] FLOW_PROMPT_CODES = {2000, 2001, 2002, 2003};
	
	private SwitchSettings(){}
	public static boolean getSwitch(String value){
		 // Only exactly "1" counts as on. A null value throws NullPointerException.
		 return value.equals("1");
	}
	/**
	 * This is the inverse of getSwitch; switches are stored as "1" or "0".
	 */
	public static String getSwitchValue(boolean value){
		 return value? "1": "0";
	}
	public static void autoDisconnectionSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context)
				.saveAutoDisconnectStatus(getSwitchValue(on));
		// Turning on sends the setting-change broadcast; turning off sends the close broadcast
		// instead.
		if(on){
		    context.sendBroadcast(new Intent("intent.action.auto_disconnected_setting_change"));
		} else {
			context.sendBroadcast(new Intent("intent.action.auto_disconnected_close"));
		}
	}
	
	public static void excessDisconnectSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context).setExcessDisconnectStatus(getSwitchValue(on));
	}
	
	public static void flowPromptSwitchOperation(Context context, boolean on) {
		
		PreferenceStore.getInstance(context)
				.saveUserFlowPromptStatus(getSwitchValue(on));
	}
	
	public static void openNotifcationSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context)
				.saveOpenNotifiBarStatus(getSwitchValue(on));
		// The preference is saved before the service is started, so the service sees the new
		// value.
		Intent it = new Intent(context, NetTrafficService.class);
		it.setAction("action_sjb_changenotification");
		context.startService(it);
	}
	
	public static void newMessageNotifcationSwitchOperation(
			Context context, boolean checked) {
		PreferenceStore.getInstance(context).saveUserNotifiBarStatus(getSwitchValue(checked));
		// The push service is started or stopped to match the switch.
		if (checked) {
			Intent pushService = new Intent(context, PushService.class);
			context.startService(pushService);
		} else {
			Intent pushService = new Intent(context, PushService.class);
			context.stopService(pushService);
		}
	}
	
	public static void interDownLineSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context).saveAutoDisconnectByInternationalRoamingPromptStatus(getSwitchValue(on));
	}
	
	public static void autoCorrectSwitchOperation(final Context context, boolean on) {
		PreferenceStore.getInstance(context).saveUserFlowAutoCorrectStatus(getSwitchValue(on));
		if(on){
		    context.sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
		} else {
			context.sendBroadcast(new Intent("intent.action.sendmessage.cancel"));
		}
	}
	
	public static void autoDisconnected3GorWifi(Context context, boolean on, boolean isWIFI) {
		if (isWIFI) {
			PreferenceStore.getInstance(context)
					.saveAutoDisconnectWIFIPromptStatus(getSwitchValue(on));
		} else {
			PreferenceStore.getInstance(context)
					.saveAutoDisconnect3GPromptStatus(getSwitchValue(on));
		}
	}
	
	public static void autoConnected3GorWifi( Context context, boolean on, boolean isWIFI) {
		if (isWIFI) {
			PreferenceStore.getInstance(context)
					.saveAutoConnectWIFIPromptStatus(getSwitchValue(on));
		} else {
			PreferenceStore.getInstance(context)
					.saveAutoConnect3GPromptStatus(getSwitchValue(on));
		}
	}
	
	public static void autoDisconnectedTimeSting(Context context, String s) {
		PreferenceStore.getInstance(context)
				.saveAutoDisconnectStartTime(s);
		// Start and end time changes both send the same setting-change broadcast.
		context.sendBroadcast(new Intent("intent.action.auto_disconnected_setting_change"));
	}
	
	public static void autoConnectedTimeSting(Context context, String s) {
		PreferenceStore.getInstance(context)
				.saveAutoDisconnectEndTime(s);
		context.sendBroadcast(new Intent("intent.action.auto_disconnected_setting_change"));
	}
	
	public static void monthPromptOnChange(Context context, NetTrafficService.TrafficBinder binder) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		int index = userConfig.readUserMonth();
		// Index 0, 1 and 2 select 80%, 90% and 95%. Any other index keeps the 80% default.
		Float monthPercent = (float) 0.8;
		switch (index) {
		case 0:
			monthPercent = (float) 0.8;
			break;
		case 1:
			monthPercent = (float) 0.9;
			break;
		case 2:
			monthPercent = (float) 0.95;
			break;
		}
		Float promptValue = binder.getTotalThisMonth(userConfig.getCurrentSim()) * monthPercent;
		// Dividing by 1048576 (1024*1024) turns the total into the stored unit. For example,
		// 1073741824 * 0.8 / 1048576 = 819.2, which is then passed to getFloatFormate with 2.
		float proValue = promptValue/1048576;
		promptValue = CarrierUtil.getFloatFormate(proValue, 2);
		// While the month prompt flag is set, the flag is cleared and the binder refreshed only
		// when the threshold actually changed. Otherwise the same value is saved again.
		if (true == userConfig.getISPROMPTMONTH()) {
			// The stored value must parse as a float, or Float.valueOf throws
			// NumberFormatException.
			float temp = Float.valueOf(userConfig.readUserMonthFlowValue());
			userConfig.saveUserMonthFlowValue(String.valueOf(promptValue));
			// promptValue is a Float and temp is a float, so this compares numeric values, not
			// references.
			if (promptValue != temp) {
				userConfig.setISPROMPTMONTH(false);
				binder.refreshUserConfig();
			}
		} else {
			userConfig.saveUserMonthFlowValue(String.valueOf(promptValue));
			userConfig.setISPROMPTMONTH(false);
			binder.refreshUserConfig();
		}
	}
	
	public static void saveAutoOrderBoltonOnChange(Context context, NetTrafficService.TrafficBinder binder) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		// The alert index and the saved value are kept per current SIM, unlike the single month
		// index above.
		int index = userConfig
				.readAutoPercentAlertIndex(userConfig.getCurrentSim());
		Float monthPercent = (float) 0.8;
		switch (index) {
		case 0:
			monthPercent = (float) 0.8;
			break;
		case 1:
			monthPercent = (float) 0.9;
			break;
		case 2:
			monthPercent = (float) 0.95;
			break;
		}
		Float promptValue = binder.getTotalThisMonth(userConfig.getCurrentSim()) * monthPercent; 
		float proValue = promptValue/1048576;
		promptValue = CarrierUtil.getFloatFormate(proValue, 2);
		userConfig.saveAutoPercentAlertFlowValue(userConfig.getCurrentSim(), String.valueOf(promptValue));
		binder.refreshUserConfig();
	}
	
	public static void dayPromptOnChange(Context context, NetTrafficService.TrafficBinder binder, String value) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		userConfig.saveUserDayFlowValue(value);
		// Setting a daily value also clears the month prompt flag.
		userConfig.setISPROMPTMONTH(false);
		binder.refreshUserConfig();
	}
	
	public static void savePromptAction(Context context, int index) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		userConfig.saveUserPromptActionValue(index);
	}
	
	public static void saveProvice(Context context, String imsi, String provice) {
		PreferenceStore.getInstance(context).saveSimProvinceCode(imsi, CarrierUtil.getProvinceCodeByName(provice));
	}
	
	public static String readProvice(Context context) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		int simId = userConfig.getCurrentSim();
		// The current SIM's IMSI is the key, while saveProvice takes the IMSI from its caller.
		String imsi = SimCardInfo.getInstance(context).imsis[simId];
		String provinceCode = userConfig.readSimProvinceCode(imsi);
		return CarrierUtil.getProvinceNameByCode(provinceCode);
	}
	
	public static void saveOperator(Context context, String imsi, String operator) {
		PreferenceStore.getInstance(context).saveSimOperatorCode(imsi, CarrierUtil.getCodeByOperatorsName(operator));
	}
	
	public static String readOperator(Context context) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		int simId = userConfig.getCurrentSim();
		String imsi = SimCardInfo.getInstance(context).imsis[simId];
		String operatorCode = userConfig.readSimOperatorCode(imsi);
		return CarrierUtil.getOperatorsNameByCode(operatorCode);
	}

	public static void setMonthFlowValue(Context context, float mm) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		int simId = userConfig.getCurrentSim();
		float monthValue = mm;
		ContentValues values = new ContentValues();
		values.put("SIMID", simId);
		values.put("TYPE", 0);
		// mm is multiplied by 1024*1024 and the fraction is truncated by the long cast: 1.5 gives
		// 1572864.
		values.put("AMOUNT", (long) (monthValue * 1024 * 1024));
		// The user's total is also what the traffic service and the SMS check read.
		NetTrafficSharePrefereces.getPrefereces(context).putTrafficTotalThisMonth((long) (monthValue * 1024 * 1024), simId);
		TrafficDbUtils.saveAboutPackageUsedTraffickInMonthData(context, simId,
				0, values);
		Intent intent = new Intent();
		intent.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
		intent.putExtra("SMS_UPDATEUI_MODE",
				1);
		context.sendBroadcast(intent);
	}

	public static void setUsedMonthFlowValue(Context context, float mm) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		int simId = userConfig.getCurrentSim();
		float usedValue = mm;
		ContentValues values = new ContentValues();
		values.put("SIMID", simId);
		values.put("TYPE", 0);
		// The same conversion applies here: 2.25 gives 2359296.
		values.put("USED", (long) (usedValue * 1024 *1024));
		// The service takes its month's used amount from here on the broadcast below.
		NetTrafficSharePrefereces.getPrefereces(context).putTrafficSumTotalThisMonth((long) (usedValue * 1024 * 1024), simId);
		TrafficDbUtils.saveAboutPackageUsedTraffickInMonthData(context, simId, 0, values);
		Intent intent = new Intent();
		intent.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
		intent.putExtra("SMS_UPDATEUI_MODE",
				1);
		context.sendBroadcast(intent);
	}
	
	public static void setAutoCorrectFre(Context context, int value) {
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		userConfig.saveAutoCorrectFrequency(value);
		// Changing the frequency resets the auto-correct date to today, formatted with "-".
		String date = TimeUtils.getCurrentSystemDateByBreakCharacter("-");
		userConfig.saveAutoCorrectDate(date);
	    context.sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
	}
	
	public static void autoCorrectTimeSting(Context context, String s) {
		PreferenceStore userConfig = PreferenceStore.getInstance(
		context);
		userConfig.saveAutoCorrectTime(s);
	    context.sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
	}
	
	public static void change3gPromptSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context).save3gChangePrompt(getSwitchValue(on));
	}
	
	public static void endOfMonthPromptSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context).savedatePrompt(getSwitchValue(on));
	}
	
	public static void lockPromptSwitchOperation(Context context, boolean on) {
		PreferenceStore.getInstance(context).putLockPromt(getSwitchValue(on));
	}
	
	public static void openFloatWindowSwitchOperation(Context context, boolean b) {
        PreferenceStore.getInstance(context).saveUserDropzoneStatus(getSwitchValue(b));
        Intent intent = new Intent(context, NetTrafficService.class);
        intent.setAction("action_float_window_change");
        context.startService(intent);
    }
    public static void desktopShowFloatWindowSwitchOperation(Context context, boolean b) {
        PreferenceStore.getInstance(context).saveUserDropzoneDesktopStatus(getSwitchValue(b));
        Intent intent = new Intent(context, NetTrafficService.class);
        intent.setAction("action_float_window_change");
        context.startService(intent);
    }
}
