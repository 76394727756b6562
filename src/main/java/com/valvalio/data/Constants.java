/*
 * Gathers app-wide constants in an interface, so implementing classes and static references share
 * one set. It holds size units, app identity values, download URL templates, broadcast action
 * names, preference keys with their default values, and event name strings.
 */
package com.valvalio.data;

import android.os.Environment;

public interface Constants {
	/**
	 * A format template with two positional arguments for String.format: channel first, then
	 * version.
	 */
	String APP_APK_DOWNLOAD = "http://www.host.example/android/download.jsp?channel=%1$s&version=%2$s";
	/**
	 * Evaluated once when the interface is initialised; the result is the external storage
	 * directory turned into a String.
	 */
	String SDCARD_PATH = Environment.getExternalStorageDirectory()+"";
	/**
	 * Computed in int arithmetic before widening to long. 1024 cubed is 1073741824, which is below
	 * Integer.MAX_VALUE, so no overflow occurs.
	 */
	long GB_UNIT = 1024 * 1024 * 1024;
	long MB_UNIT = 1024 * 1024;
	long KB_UNIT = 1024;
	String app_package = "com.valvalio.android.sjb";
	String app_Id = "sjb";
	int app_versionCode = 1;
	String app_versionName = "0.0.1";
	String app_site = "http://www.host.example/android/xflow.apk";
	String app_api_ver = "100";
	String TEST_PHONE = "13000000000";
	
	/**各小区域更新UI的触发方式设置，弹出提示信息**/
	String SMS_UPDATEUI_MODE = "SMS_UPDATEUI_MODE";
	/**不更新UI，默认开关该项**/
	int SMS_UPDATEUI_MODE_NONE = -1;
	int SMS_UPDATEUI_MODE_DEFAULT = 0;
	/**更新UI**/
	int SMS_UPDATEUI_MODE_OK = 1;
	/**仅更新己用流量**/
	int SMS_UPDATEUI_MODE_ONLY_USED = 2;
	/**仅更新剩余流量**/
	int SMS_UPDATEUI_MODE_ONLY_RESIDUAL = 3;
	/**当{@link #SMS_UPDATEUI_MODE_OK}或{@link #SMS_UPDATEUI_MODE_ONLY_USED}或{@link #SMS_UPDATEUI_MODE_ONLY_RESIDUAL}的数值不大于此值时，更新UI**/
	String SMS_UPDATEUI_VALUE = "SMS_UPDATEUI_VALUE";
	int SMS_UPDATEUI_VALUE_DEFAULT = 0;
	
	/**
	 * Broadcast action strings. Senders and receivers must use exactly the same text, or the
	 * broadcast does not reach its receiver.
	 */
	String ACTION_SMS_RECEIVE_NOTIFICATION="com.smack.sjb.ACTION_SMS_RECEIVE_NOTIFICATION";
	String ACTION_SHOW_NOTIFICATION_UPDATEUI="com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI";
	String ACTION_SHOW_NOTIFICATION_UPDATEUI_FAIL="com.smack.sjb.show_notification_updateui.fail";
	
	/**显示流量情况通知**/
	String SettingNotificationMode_title = "SettingNotificationMode";
	int SettingNotificationMode_Value =  1;//默认提示
	
	String SETTINGS_FLOW_PROMPT_BROADCAST = "SETTINGS_FLOW_PROMPT_BROADCAST";
	String SETTINGS_FLOW_PROMPT_BROADCAST_EXTRA_DAY = "DAY";
	String SETTINGS_FLOW_PROMPT_BROADCAST_EXTRA_MONTH = "MONTH";
	
	
	String ONHOME = "onHome";
	
	String BOLTON_INTEGRAL_BROADCAST_ACTION = "com.sjb.action.Bolton_Integral_Broadcast";
	String BOLTON_INTEGRAL_UPDATE_ERROR = "Bolton_Integral_Update_Error";
	
	
	/** sns */
	String EVENT_CLICK_SNS = "event_clickSns";
	String EVENT_ONHOME = "event_onHome";
	/** 分享应用图片名称 */
	String SHARE_IMAGE_NAME = "share.png";
	
	String EVENT_CLICK_NETWORK_SWITCH = "event_clickNetworkSwitch";
	String EVENT_CLICK_SEARCH_APP = "event_clickSearchApp";
	String EVENT_CLICK_DOWNLOADICON = "event_clickDownloadIcon";
	String EVENT_CLICK_CORRECTION_SMS = "event_clickCorrectionSms";
	String EVENT_CLICK_3GFLOW = "event_click3GFlow";
	String EVENT_CLICK_3GHIDEFLOW = "event_click3GHideFlow";
	String EVENT_CLICK_ORDINARY_APP = "event_clickOrdinaryApp";
	String EVENT_CLICK_APP_YOU_LOVE = "event_clickAppYouLove";
	String EVENT_CLICK_FLOW_PACKAGE = "event_clickflowPackage";
	String EVENT_CLICK_ORDER_FLOW = "event_clickOrderFlow";
	String EVENT_CLICK_APP_THRESHOLD_SET = "event_clickAppThresholdSet";
	String EVENT_CLICK_FLOAT_WINDOW_ANIMATION = "event_clickFloatWindowAnimation";
	String EVENT_CLICK_FLOATING_WINDOW = "event_clickFloatingWindow";
}
