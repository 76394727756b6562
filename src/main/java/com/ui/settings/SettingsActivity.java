/*
 * Builds and runs a settings screen for a data-traffic monitor. initSettingsData first fills
 * settingsListData, a list of section maps whose "HeadValue" lists hold row maps keyed "LeftText",
 * "RightText", "ItemId" and sometimes "SimCount". initScrollViewLayout then inflates one view per
 * section and row, records where each interactive row sits, and groups dependent rows so the
 * update*UI methods can grey them out or enable them. A click on a row goes to onClick, which
 * flips the in-memory "RightText" between "0" and "1" or opens a dialog, then persists the change
 * through saveUserConfig, UserConfig or the traffic preferences. A bound NetTrafficService binder
 * supplies and refreshes the monthly traffic figures, and a version check request returns through
 * after() into versionComper.
 */
package com.ui.settings;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.MySnsActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserAppDataInfo;
import com.valvalio.data.UserConfig;
import com.valvalio.data.UserDataInfo;
import unnamed.LogUtils;
import com.valvalio.floatwindow.FloatService;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.ReportRequest;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.VersionUpdateResponse;
import com.valvalio.logic.TaskHandlerListener;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficUtils;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import com.ui.about.AboutActivity;
import com.ui.base.BaseActivity;
import unnamed.AppController;
import unnamed.UpdateDownloadTask;
import com.umeng.fb.FeedbackAgent;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for every settings row and its own TaskHandlerListener,
 * so replies to requests sent through AppController arrive in before() and after() below.
 */
public class SettingsActivity extends BaseActivity implements
		View.OnClickListener, TaskHandlerListener {
	/**
	 * Persisted user settings, obtained in init(); almost every row reads its initial state from
	 * here and writes its new state back here.
	 */
	private UserConfig userConfig;
	/**
	 * Per-SIM traffic totals store, written directly when the user edits the monthly package size
	 * or the month's used traffic.
	 */
	private NetTrafficUtils.NetTrafficSharePrefereces mNetPrefenreces;

	/**
	 * Row identifiers: each value is stored as a row's "ItemId", set as its view tag and matched
	 * by the case labels in onClick, so each must stay distinct and constant.
	 */
	public final static int flowRemindSet = 1001;
	public final static int flowControlSet = 1002;
	public final static int dualCardSet = 1003;
	public final static int checkUpdate = 1004;
	public final static int bindOtherPlatform = 1005;
	public final static int aboutApplication = 1006;
	public final static int notificationBarPrompt = 1007;
	public final static int flowPrompt = 1008;
	public final static int monthFlowPrompt = 1009;
	public final static int dayFlowPrompt = 1010;
	public final static int promptAction = 1011;
	public final static int userFeedback = 1012;
	public final static int autoCorrectPrompt = 1013;
	public final static int autoCorrectSetting = 1014;
	public final static int autoMonthFlow = 1015;
	public final static int dropzonePrompt = 1016;
	public final static int autoMonthUsedFlow = 1017;
	public final static int dropzoneDesktopPrompt = 1018;
	public final static int openNotificationBar = 1019;
	public final static int disclaimerAction = 1020;
	public final static int autoDisconnectedPrompt = 1021;
	public final static int autoDisconnectedSetting = 1022;
	public final static int doubleSimCardSwitchPrompt = 1023;
	public final static int internationalRoamingPrompt = 1024;
	public final static int exitSJBAction = 1025;

	/**
	 * Positions of switch rows inside settingsListData, stored as section index plus row index
	 * during initScrollViewLayout; the dropzone and open-notification rows reuse
	 * isNotificationBarPromptHeadIndex because they share the reminder section.
	 */
	private int isNotificationBarPromptHeadIndex = 0;
	private int isNotificationBarPromptChildIndex = 0;
	private int dropzonePromptIndex = 0;
	private int dropzoneDesktopIndex = 0;
	private int openNotifiBarIndex = 0;

	/**
	 * Positions of the flow-warning rows; the month, day and action rows record only their row
	 * index and reuse isFlowPromptHeadIndex as their section index.
	 */
	private int isFlowPromptHeadIndex = 0;
	private int isFlowPromptChileIndex = 0;
	private int settingMonthFlowIndex = 0;
	private int settingDayFlowIndex = 0;
	private int settingPromptActionIndex = 0;

	/**
	 * Positions in the flow-settings section; the month and month-used rows reuse
	 * autoCorrectPromptHeadIndex as their section index.
	 */
	private int autoCorrectPromptHeadIndex = 0;
	private int autoCorrectPromptChildIndex = 0;
	private int autoCorrectSettingIndex = 0;
	private int autoMonthFlowIndex = 0;
	private int autoMonthUsedFlowIndex = 0;

	/**
	 * Section and row positions for the auto-disconnect switch and its settings row, filled in
	 * during layout.
	 */
	private int autoDisconnectedHeadIndex = 0;
	private int autoDisconnectedPromptIndex = 0;
	private int autoDisconnectedSettingIndex = 0;

	private int doubleSimCardSwitchHeadIndex = 0;
	private int doubleSimCardSwitchPromptIndex = 0;

	private int internationalRoamingHeadIndex = 0;
	private int internationalRoamingPromptIndex = 0;

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog flowDialog;
	/**
	 * Input box of the most recently opened flow dialog; the OK listener and the delayed keyboard
	 * request both read it through this field.
	 */
	private EditText inputFlowEdit;
	private ProgressDialog pd;
	private FeedbackAgent agent;

	private LinearLayout settingsScrollLayout = null;
	private List<Map<String, Object>> settingsListData = null;
	private List<Object> promptList = null;
	/**
	 * Parallel to promptActionItemIds: the label at index i is shown for the stored action id at
	 * the same index i.
	 */
	private String[] promptActionStrings = { "仅通知栏提示", "振动提示", "振动+通知栏提示",
			"自动断网+通知栏提示" };
	private int[] promptActionItemIds = { 2000, 2001, 2002, 2003 };
	/**
	 * Index into both prompt-action arrays; set from the stored id by initPromptActionIndex and
	 * updated live by the single-choice dialog.
	 */
	private int selectPromptActionIndex = 0;

	/**
	 * Row views grouped by the switch that governs them, so each update*UI method can recolour and
	 * enable or disable its group without searching the layout.
	 */
	private List<Object> autoCorrectList = null;
	private List<Object> dropzoneList = null;
	private List<Object> monthAndMonthUsedList = null;
	private List<Object> autoDisconnectedList = null;
	/**
	 * The auto-disconnect switch row view, kept so onResume can redraw its switch image after
	 * another screen changed the setting.
	 */
	private View autoDisconnectedPromptView = null;

	/**
	 * Tells saveUserConfig whether turning the desktop-only option off should restart the floating
	 * window everywhere (true) or stop it (false).
	 */
	private boolean isStartDropzone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		// Binding starts first so the connection can arrive while the rest of onCreate runs;
		// updateMonthAndMonthUsed is skipped until mService is set.
		bindService();
		// userConfig, mNetPrefenreces and the feedback agent must exist before initSettingsData
		// reads settings and before onResume calls agent.sync().
		init();
		initNavigationBar();
		// The data model must be built before initScrollViewLayout, which inflates one view per
		// entry and fills the grouped view lists.
		initSettingsData();
		initScrollViewLayout();
		// These calls depend on promptList, autoCorrectList and dropzoneList, which only
		// initScrollViewLayout fills, so they must come after it.
		updateFlowPromptUI();
		updateAutoCorrectPromptUI();
		updateDropzonePromptUI();
		updateAutoCorrectPromptUI();
	}

	/**
	 * Configures the shared title bar from BaseActivity: a back button on the left with
	 * backListener, no right button.
	 */
	private void initNavigationBar() {
		setTitleString(getResources().getString(R.string.text_bottom_bar_set));
		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);
		setRightButtonIsShow(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		// Refreshes the rows that other screens or the service can change while this one is
		// hidden: monthly figures and the auto-disconnect switch with its dependent row.
		super.onResume();
		updateMonthAndMonthUsed();
		updateAutoDisconnectedPromptUI();
		updateAutoDisconnectedUI();
		AnalyticsAgent.onResume(this);
		agent.sync();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any notification posted under the id equal to this layout's resource id.
		notificationManager.cancel(R.layout.settings_view);
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unbinds through the application context because bindService bound through it; unbinding
		// through the activity context would not match that binding.
		getApplicationContext().unbindService(mServiceConnected);
		mService = null;
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole model. Each section is a map with "HeadTitle" and "HeadValue", the latter
	 * a list of row maps; switch rows hold "0" or "1" in "RightText", value rows hold display
	 * text. Section order is reminders, auto-disconnect, roaming, dual-SIM (only when a SIM is
	 * present), flow settings, flow warning, share, other info, exit, so section indices shift by
	 * one depending on SIM presence.
	 */
	private void initSettingsData() {
		if (settingsListData == null) {
			settingsListData = new ArrayList<Map<String, Object>>();
		} else {
			settingsListData.clear();
		}

		// Reminder section rows, in display order: open notification bar, new-message
		// notification, floating window, desktop-only floating window.
		List<Map<String, Object>> baseListMap = new ArrayList<Map<String, Object>>();

		String value = userConfig.readOpenNotifiBarStatus();
		Map<String, Object> baseMap = new HashMap<String, Object>();
		baseMap.put("LeftText", "开启通知栏");
		baseMap.put("RightText", value);
		baseMap.put("ItemId", openNotificationBar);
		baseListMap.add(baseMap);

		value = userConfig.readUserNotifiBarStatus();
		baseMap = new HashMap<String, Object>();
		baseMap.put("LeftText", "在通知栏显示新消息");
		baseMap.put("RightText", value);
		baseMap.put("ItemId", notificationBarPrompt);
		baseListMap.add(baseMap);

		value = userConfig.readUserDropzoneStatus();
		baseMap = new HashMap<String, Object>();
		baseMap.put("LeftText", "开启悬浮窗");
		baseMap.put("RightText", value);
		baseMap.put("ItemId", dropzonePrompt);
		baseListMap.add(baseMap);

		value = userConfig.readUserDropzoneDesktopStatus();
		baseMap = new HashMap<String, Object>();
		baseMap.put("LeftText", "仅桌面显示悬浮窗");
		baseMap.put("RightText", value);
		baseMap.put("ItemId", dropzoneDesktopPrompt);
		baseListMap.add(baseMap);

		// Every section map uses these two keys; getHeadTitle and getCountByHead read them back by
		// section index.
		Map<String, Object> baseSectionMap = new HashMap<String, Object>();
		baseSectionMap.put("HeadTitle", "提醒设置");
		baseSectionMap.put("HeadValue", baseListMap);
		settingsListData.add(baseSectionMap);

		String autoDisconnected = userConfig.readAutoDisconnectStatus();
		List<Map<String, Object>> autoDisconnectedListTemp = new ArrayList<Map<String, Object>>();
		Map<String, Object> autoDisconnectedMap = new HashMap<String, Object>();
		autoDisconnectedMap.put("LeftText", "自动断网");
		autoDisconnectedMap.put("RightText", autoDisconnected);
		autoDisconnectedMap.put("ItemId", autoDisconnectedPrompt);
		autoDisconnectedListTemp.add(autoDisconnectedMap);

		Map<String, Object> autoDisconnectedMap1 = new HashMap<String, Object>();
		autoDisconnectedMap1.put("LeftText", "自动断网设置");
		autoDisconnectedMap1.put("RightText", "");
		autoDisconnectedMap1.put("ItemId", autoDisconnectedSetting);
		autoDisconnectedListTemp.add(autoDisconnectedMap1);

		Map<String, Object> autoDisconnectedSectionMap = new HashMap<String, Object>();
		autoDisconnectedSectionMap.put("HeadTitle", "自动断网设置");
		autoDisconnectedSectionMap.put("HeadValue", autoDisconnectedListTemp);
		settingsListData.add(autoDisconnectedSectionMap);

		String internationalRoamingStatus = userConfig
				.readAutoDisconnectByInternationalRoamingPromptStatus();
		List<Map<String, Object>> internationalRoamingListTemp = new ArrayList<Map<String, Object>>();
		Map<String, Object> internationalRoamingMap = new HashMap<String, Object>();
		internationalRoamingMap.put("LeftText", "国际漫游断网");
		internationalRoamingMap.put("RightText", internationalRoamingStatus);
		internationalRoamingMap.put("ItemId", internationalRoamingPrompt);
		internationalRoamingListTemp.add(internationalRoamingMap);

		Map<String, Object> internationalRoamingSectionMap = new HashMap<String, Object>();
		internationalRoamingSectionMap.put("HeadTitle", "国际漫游设置");
		internationalRoamingSectionMap.put("HeadValue",
				internationalRoamingListTemp);
		settingsListData.add(internationalRoamingSectionMap);

		// The dual-SIM section is added only when a SIM is present, which is why later sections'
		// indices are found during layout instead of being fixed.
		if (true == AppController.simPresent) {
			int simId = userConfig.getCurrentSim();
			// The row's "RightText" is the slot of the current SIM, not a "0"/"1" setting; onClick
			// still toggles it between "0" and "1", and saveUserConfig maps that slot back to a
			// SIM id.
			int slotId = SIMCardInfo.getInstance(this).slot[simId];
			int simCount = 0;
			SIMCardInfo cardInfo = SIMCardInfo.getInstance(this);
			// simCount counts non-empty IMSIs: 2 when both slots have one, 1 when exactly one
			// does, and it stays 0 when neither does; only 2 keeps the switch enabled later.
			if (cardInfo.imsi[0] != null && cardInfo.imsi[0].length() > 0
					&& cardInfo.imsi[1] != null && cardInfo.imsi[1].length() > 0) {
				simCount = 2;
			} else if ((cardInfo.imsi[0] != null)
					&& (cardInfo.imsi[0].length() > 0)
					&& ((cardInfo.imsi[1] == null) || (cardInfo.imsi[1]
							.length() == 0))) {
				simCount = 1;
			} else if (((cardInfo.imsi[0] == null) || (cardInfo.imsi[0]
					.length() == 0))
					&& ((cardInfo.imsi[1] != null) && (cardInfo.imsi[1]
							.length() > 0))) {
				simCount = 1;
			}

			List<Map<String, Object>> doubleSimCardSwitchListTemp = new ArrayList<Map<String, Object>>();
			Map<String, Object> doubleSimCardSwitchMap = new HashMap<String, Object>();
			doubleSimCardSwitchMap.put("LeftText", "双卡切换");
			doubleSimCardSwitchMap.put("RightText", String.valueOf(slotId));
			doubleSimCardSwitchMap.put("SimCount", simCount);
			doubleSimCardSwitchMap.put("ItemId", doubleSimCardSwitchPrompt);
			doubleSimCardSwitchListTemp.add(doubleSimCardSwitchMap);

			Map<String, Object> doubleSimCardSwitchSectionMap = new HashMap<String, Object>();
			doubleSimCardSwitchSectionMap.put("HeadTitle", "双卡切换设置");
			doubleSimCardSwitchSectionMap.put("HeadValue",
					doubleSimCardSwitchListTemp);
			settingsListData.add(doubleSimCardSwitchSectionMap);
		}

		String autoCorrect = userConfig.readUserFlowAutoCorrectStatus();
		List<Map<String, Object>> flowSettingList = new ArrayList<Map<String, Object>>();
		Map<String, Object> flowSettingMap = new HashMap<String, Object>();
		flowSettingMap.put("LeftText", "自动校准");
		flowSettingMap.put("RightText", autoCorrect);
		flowSettingMap.put("ItemId", autoCorrectPrompt);
		flowSettingList.add(flowSettingMap);

		flowSettingMap = new HashMap<String, Object>();
		flowSettingMap.put("LeftText", "自动校准设置");
		flowSettingMap.put("RightText", "");
		flowSettingMap.put("ItemId", autoCorrectSetting);
		flowSettingList.add(flowSettingMap);

		// autoMonthUsedFlowIndex
		String monthUsedFlowValueString = "0.00MB";
		// The month-used row is added before the package row, so it lands at index 0 of
		// monthAndMonthUsedList, which updateMonthAndMonthUsed relies on; the "0.00MB" text is a
		// placeholder until the service reports real figures.
		flowSettingMap = new HashMap<String, Object>();
		flowSettingMap.put("LeftText", "本月已用流量");
		flowSettingMap.put("RightText", monthUsedFlowValueString);
		flowSettingMap.put("ItemId", autoMonthUsedFlow);
		flowSettingList.add(flowSettingMap);

		// autoMonthFlowIndex
		String monthsFlowValue = "0.00MB";
		flowSettingMap = new HashMap<String, Object>();
		flowSettingMap.put("LeftText", "包月流量");
		flowSettingMap.put("RightText", monthsFlowValue);
		flowSettingMap.put("ItemId", autoMonthFlow);
		flowSettingList.add(flowSettingMap);

		Map<String, Object> flowSettingSectionMap = new HashMap<String, Object>();
		flowSettingSectionMap.put("HeadTitle", "流量设置");
		flowSettingSectionMap.put("HeadValue", flowSettingList);
		settingsListData.add(flowSettingSectionMap);

		String flowValue = userConfig.readUserFlowPromptStatus();
		List<Map<String, Object>> flowListMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> flowMap = new HashMap<String, Object>();
		flowMap.put("LeftText", "流量预警提示");
		flowMap.put("RightText", flowValue);
		flowMap.put("ItemId", flowPrompt);
		flowListMap.add(flowMap);

		String monthFlowValue = userConfig.readUserMonthFlowValue();
		// A stored value without a dot is reformatted to two decimals, so "500" shows as
		// "500.00MB"; a value that already has a dot, such as "12.5", is shown as stored.
		if (monthFlowValue.indexOf(".") < 0) {
			monthFlowValue = String.format("%.2f",
					Float.valueOf(monthFlowValue));
		}
		flowMap = new HashMap<String, Object>();
		flowMap.put("LeftText", "月流量预警值");
		flowMap.put("RightText", monthFlowValue + "MB");
		flowMap.put("ItemId", monthFlowPrompt);
		flowListMap.add(flowMap);

		String dayFlowValue = userConfig.readUserDayFlowValue();
		if (dayFlowValue.indexOf(".") < 0) {
			dayFlowValue = String.format("%.2f", Float.valueOf(dayFlowValue));
		}
		flowMap = new HashMap<String, Object>();
		flowMap.put("LeftText", "日流量预警值");
		flowMap.put("RightText", dayFlowValue + "MB");
		flowMap.put("ItemId", dayFlowPrompt);
		flowListMap.add(flowMap);

		// Sets selectPromptActionIndex from the stored action id before its label is chosen for
		// the row text.
		initPromptActionIndex();
		flowMap = new HashMap<String, Object>();
		flowMap.put("LeftText", "预警动作");
		flowMap.put("RightText", promptActionStrings[selectPromptActionIndex]);
		flowMap.put("ItemId", promptAction);
		flowListMap.add(flowMap);

		Map<String, Object> flowSectionMap = new HashMap<String, Object>();
		flowSectionMap.put("HeadTitle", "流量预警设置");
		flowSectionMap.put("HeadValue", flowListMap);
		settingsListData.add(flowSectionMap);

		// Share section: a single row that opens the platform-binding screen.
		List<Map<String, Object>> shareListMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> shareMap = new HashMap<String, Object>();
		shareMap.put("LeftText", getString(R.string.sns_platform_title));
		shareMap.put("RightText", "");
		shareMap.put("ItemId", bindOtherPlatform);
		shareListMap.add(shareMap);

		Map<String, Object> shareSectionMap = new HashMap<String, Object>();
		shareSectionMap.put("HeadTitle", "分享");
		shareSectionMap.put("HeadValue", shareListMap);
		settingsListData.add(shareSectionMap);

		// Other-info section: feedback, update check, disclaimer and about rows, all plain action
		// rows with empty right text.
		List<Map<String, Object>> aboutListMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> aboutMap = new HashMap<String, Object>();
		aboutMap.put("LeftText", "用户反馈");
		aboutMap.put("RightText", "");
		aboutMap.put("ItemId", userFeedback);
		aboutListMap.add(aboutMap);

		aboutMap = new HashMap<String, Object>();
		aboutMap.put("LeftText", "检查更新");
		aboutMap.put("RightText", "");
		aboutMap.put("ItemId", checkUpdate);
		aboutListMap.add(aboutMap);

		aboutMap = new HashMap<String, Object>();
		aboutMap.put("LeftText", "免责声明");
		aboutMap.put("RightText", "");
		aboutMap.put("ItemId", disclaimerAction);
		aboutListMap.add(aboutMap);

		aboutMap = new HashMap<String, Object>();
		aboutMap.put("LeftText", "关于流量超人");
		aboutMap.put("RightText", "");
		aboutMap.put("ItemId", aboutApplication);
		aboutListMap.add(aboutMap);

		Map<String, Object> aboutSectionMap = new HashMap<String, Object>();
		aboutSectionMap.put("HeadTitle", "其他信息");
		aboutSectionMap.put("HeadValue", aboutListMap);
		settingsListData.add(aboutSectionMap);

		// Last section: the exit row, handled in onClick with a confirmation dialog.
		List<Map<String, Object>> securityListMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> exitMap = new HashMap<String, Object>();
		exitMap.put("LeftText", "退出流量超人");
		exitMap.put("RightText", "");
		exitMap.put("ItemId", exitSJBAction);
		securityListMap.add(exitMap);

		Map<String, Object> securitySectionMap = new HashMap<String, Object>();
		securitySectionMap.put("HeadTitle", "安全服务");
		securitySectionMap.put("HeadValue", securityListMap);
		settingsListData.add(securitySectionMap);
	}

	/**
	 * Reads a section title from the model built by initSettingsData; the index must be within
	 * settingsListData.
	 */
	private String getHeadTitle(int index) {
		return settingsListData.get(index).get("HeadTitle").toString();
	}

	@SuppressWarnings("unchecked")
	private int getCountByHead(int index) {
		// The raw cast relies on initSettingsData storing a List of row maps under "HeadValue" in
		// every section.
		List<Map> listMap = (List<Map>) settingsListData.get(index).get(
				"HeadValue");
		return listMap.size();
	}

	@SuppressWarnings("unchecked")
	private int getItemIdByHeadWithIndex(int headIndex, int itemIndex) {
		List<Map> listMap = (List<Map>) settingsListData.get(headIndex).get(
				"HeadValue");
		// Unboxes the "ItemId" that initSettingsData stored as an int constant; this is the value
		// later set as the view tag.
		return (Integer) listMap.get(itemIndex).get("ItemId");
	}

	@SuppressWarnings("unchecked")
	private String getLeftTextByHeadWithIndex(int headIndex, int itemIndex) {
		List<Map> listMap = (List<Map>) settingsListData.get(headIndex).get(
				"HeadValue");
		return listMap.get(itemIndex).get("LeftText").toString();
	}

	@SuppressWarnings("unchecked")
	private String getRightTextByHeadWithIndex(int headIndex, int itemIndex) {
		List<Map> listMap = (List<Map>) settingsListData.get(headIndex).get(
				"HeadValue");
		// For switch rows this returns "0" or "1"; for value rows it returns the display text,
		// such as "12.30MB".
		return listMap.get(itemIndex).get("RightText").toString();
	}

	@SuppressWarnings("unchecked")
	private void setRightTextByHeadWithIndex(int headIndex, int itemIndex,
			String value) {
		List<Map> listMap = (List<Map>) settingsListData.get(headIndex).get(
				"HeadValue");
		listMap.get(itemIndex).put("RightText", value);
	}

	@SuppressWarnings("unchecked")
	private int getSimCountByHeadWithIndex(int headIndex, int itemIndex) {
		List<Map> listMap = (List<Map>) settingsListData.get(headIndex).get(
				"HeadValue");
		return (Integer) listMap.get(itemIndex).get("SimCount");
	}

	/**
	 * Inflates the model into the scroll layout: one header view per section followed by one view
	 * per row. Switch rows use settings_item1_view with an on/off image, other rows use
	 * settings_item_view with left and right text. Along the way it records switch positions and
	 * groups dependent rows into the view lists used by the update*UI methods.
	 */
	private void initScrollViewLayout() {

		// The lists are emptied when they already exist so a second call does not keep views from
		// an earlier layout.
		if (promptList == null) {
			promptList = new ArrayList<Object>();
		} else {
			promptList.clear();
		}

		if (autoCorrectList == null) {
			autoCorrectList = new ArrayList<Object>();
		} else {
			autoCorrectList.clear();
		}

		if (dropzoneList == null) {
			dropzoneList = new ArrayList<Object>();
		} else {
			dropzoneList.clear();
		}

		if (monthAndMonthUsedList == null) {
			monthAndMonthUsedList = new ArrayList<Object>();
		} else {
			monthAndMonthUsedList.clear();
		}

		if (autoDisconnectedList == null) {
			autoDisconnectedList = new ArrayList<Object>();
		} else {
			autoDisconnectedList.clear();
		}

		// Views are appended to this layout; nothing here removes old children, so it starts from
		// the inflated XML content.
		settingsScrollLayout = (LinearLayout) findViewById(R.id.settings_scrollView_layout1);

		for (int i = 0; i < settingsListData.size(); i++) {
			View headView = View.inflate(this, R.layout.settings_head_view, null);
			TextView textview = (TextView) headView
					.findViewById(R.id.settings_head_textview);
			textview.setText(getHeadTitle(i));
			settingsScrollLayout.addView(headView);

			int totle = getCountByHead(i);
			for (int j = 0; j < totle; j++) {

				View itemView;
				int itemIdTemp = getItemIdByHeadWithIndex(i, j);
				// These nine ids are the on/off switch rows; the onClick case labels group exactly
				// the same set.
				if (notificationBarPrompt == itemIdTemp
						|| flowPrompt == itemIdTemp
						|| autoCorrectPrompt == itemIdTemp
						|| dropzonePrompt == itemIdTemp
						|| dropzoneDesktopPrompt == itemIdTemp
						|| openNotificationBar == itemIdTemp
						|| autoDisconnectedPrompt == itemIdTemp
						|| doubleSimCardSwitchPrompt == itemIdTemp
						|| internationalRoamingPrompt == itemIdTemp) {
					// use settings_item1_view
					itemView = View.inflate(this, R.layout.settings_item1_view,
							null);
					if (notificationBarPrompt == itemIdTemp) {
						isNotificationBarPromptHeadIndex = i;
						isNotificationBarPromptChildIndex = j;
					} else if (flowPrompt == itemIdTemp) {
						isFlowPromptHeadIndex = i;
						isFlowPromptChileIndex = j;
					} else if (autoCorrectPrompt == itemIdTemp) {
						autoCorrectPromptHeadIndex = i;
						autoCorrectPromptChildIndex = j;
					} else if (dropzonePrompt == itemIdTemp) {
						// The floating-window rows sit in the reminder section, so they overwrite
						// the same head index with the same value.
						isNotificationBarPromptHeadIndex = i;
						dropzonePromptIndex = j;
					} else if (dropzoneDesktopPrompt == itemIdTemp) {
						isNotificationBarPromptHeadIndex = i;
						dropzoneDesktopIndex = j;
						// Only the desktop-only row is put in dropzoneList, because it is the row
						// that depends on the floating-window switch.
						dropzoneList.add(itemView);
					} else if (openNotificationBar == itemIdTemp) {
						isNotificationBarPromptHeadIndex = i;
						openNotifiBarIndex = j;
					} else if (autoDisconnectedPrompt == itemIdTemp) {
						autoDisconnectedHeadIndex = i;
						autoDisconnectedPromptIndex = j;
						autoDisconnectedPromptView = itemView;
					} else if (doubleSimCardSwitchPrompt == itemIdTemp) {
						doubleSimCardSwitchHeadIndex = i;
						doubleSimCardSwitchPromptIndex = j;
					} else if (internationalRoamingPrompt == itemIdTemp) {
						internationalRoamingHeadIndex = i;
						internationalRoamingPromptIndex = j;
					}

					TextView leftText = (TextView) itemView
							.findViewById(R.id.settings_item1_left_textview);
					ImageView imageView = (ImageView) itemView
							.findViewById(R.id.settings_item1_right_imageview);
					leftText.setText(getLeftTextByHeadWithIndex(i, j));
					String onString = getRightTextByHeadWithIndex(i, j);
					// "0" shows the off image, or the first-slot image for the dual-SIM row; any
					// other value shows on, or the second-slot image.
					if ("0".equals(onString)) {
						if (doubleSimCardSwitchPrompt == itemIdTemp) {
							imageView
									.setImageResource(R.drawable.switch_simcard1);
							int simCount = getSimCountByHeadWithIndex(i, j);
							// With fewer than two usable SIMs the dual-SIM row is disabled, so it
							// receives no clicks and cannot switch slots.
							if (2 != simCount) {
								itemView.setEnabled(false);
							}
						} else {
							imageView.setImageResource(R.drawable.switch_close);
						}
					} else {
						if (doubleSimCardSwitchPrompt == itemIdTemp) {
							imageView
									.setImageResource(R.drawable.switch_simcard2);
							int simCount = getSimCountByHeadWithIndex(i, j);
							if (2 != simCount) {
								itemView.setEnabled(false);
							}
						} else {
							imageView.setImageResource(R.drawable.switch_open);
						}
					}
					// The tag carries the ItemId that onClick casts back to an Integer to choose
					// its action.
					itemView.setTag(getItemIdByHeadWithIndex(i, j));
				} else {
					// use settings_item_view
					itemView = View.inflate(this, R.layout.settings_item_view,
							null);
					// Value rows are grouped by their governing switch: warning values under the
					// flow warning switch, the correction setting under auto-correct, the monthly
					// figures for refresh, and the disconnect setting under auto-disconnect.
					if (monthFlowPrompt == itemIdTemp) {
						settingMonthFlowIndex = j;
						promptList.add(itemView);
					} else if (dayFlowPrompt == itemIdTemp) {
						settingDayFlowIndex = j;
						promptList.add(itemView);
					} else if (promptAction == itemIdTemp) {
						settingPromptActionIndex = j;
						promptList.add(itemView);
					} else if (autoCorrectSetting == itemIdTemp) {
						autoCorrectSettingIndex = j;
						autoCorrectList.add(itemView);
					} else if (autoMonthFlow == itemIdTemp) {
						autoMonthFlowIndex = j;
						monthAndMonthUsedList.add(itemView);
					} else if (autoMonthUsedFlow == itemIdTemp) {
						autoMonthUsedFlowIndex = j;
						monthAndMonthUsedList.add(itemView);
					} else if (autoDisconnectedSetting == itemIdTemp) {
						autoDisconnectedSettingIndex = j;
						autoDisconnectedList.add(itemView);
					}

					TextView leftText = (TextView) itemView
							.findViewById(R.id.settings_item_left_textview);
					TextView rightText = (TextView) itemView
							.findViewById(R.id.settings_item_right_textview);
					itemView.setTag(getItemIdByHeadWithIndex(i, j));
					leftText.setText(getLeftTextByHeadWithIndex(i, j));
					rightText.setText(getRightTextByHeadWithIndex(i, j));
				}
				// Every row, including headerless action rows, is routed to onClick; disabled rows
				// receive no clicks.
				itemView.setOnClickListener(this);
				settingsScrollLayout.addView(itemView);
			}
		}
	}

	/**
	 * Persists a toggled switch and triggers its side effects: broadcasts, starting or stopping
	 * FloatService, asking NetTrafficService to redraw its notification, or switching the current
	 * SIM. status is "0" or "1" as set by onClick.
	 */
	private void saveUserConfig(int itemId, String status) {
		if (notificationBarPrompt == itemId) {
			userConfig.saveUserNotifiBarStatus(status);
		} else if (flowPrompt == itemId) {
			userConfig.saveUserFlowPromptStatus(status);
		} else if (autoDisconnectedPrompt == itemId) {
			userConfig.saveAutoDisconnectStatus(status);
			// Turning auto-disconnect on broadcasts a settings-change action; turning it off
			// broadcasts a close action, so listeners must handle both.
			if ("1".equals(status)) {
				sendBroadcast(new Intent(
						"intent.action.auto_disconnected_setting_change"));
			} else {
				sendBroadcast(new Intent("intent.action.auto_disconnected_close"));
			}
		} else if (autoCorrectPrompt == itemId) {
			userConfig.saveUserFlowAutoCorrectStatus(status);
			// Turning correction on broadcasts a config-change action; turning it off broadcasts a
			// cancel action.
			if (status.equals("1")) {
				sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
			} else {
				sendBroadcast(new Intent("intent.action.sendmessage.cancel"));
			}
		} else if (dropzonePrompt == itemId) {
			// Turning the floating window on starts FloatService with an extra chosen by the
			// desktop-only setting ("0" means show everywhere, otherwise only on home); turning it
			// off stops the service. The new status is saved after the service call.
			Intent intent = new Intent(this, FloatService.class);
			if ("0".equals(status)) {
				stopService(intent);
			} else {
				String statusString = userConfig.readUserDropzoneDesktopStatus();
				if ("0".equals(statusString)) {
					intent.putExtra("intent_name_floatservice",
							"floatwindow_intent_showwindoweverywhere");
				} else {
					intent.putExtra("intent_name_floatservice",
							"floatwindow_intent_showwindowonlyonhome");
				}
				startService(intent);
			}
			userConfig.saveUserDropzoneStatus(status);
		} else if (dropzoneDesktopPrompt == itemId) {
			Intent intent = new Intent(this, FloatService.class);
			// Desktop-only off: when isStartDropzone is true the window restarts in
			// show-everywhere mode; when false, as set by updateDropzonePromptUI while the
			// floating window is off, the service is stopped instead.
			if ("0".equals(status)) {
				if (isStartDropzone) {
					intent.putExtra("intent_name_floatservice",
							"floatwindow_intent_showwindoweverywhere");
					startService(intent);
				} else {
					stopService(intent);
				}
			} else {
				intent.putExtra("intent_name_floatservice",
						"floatwindow_intent_showwindowonlyonhome");
				startService(intent);
			}
			userConfig.saveUserDropzoneDesktopStatus(status);
		} else if (openNotificationBar == itemId) {
			userConfig.saveOpenNotifiBarStatus(status);
			// The notification change itself is done by NetTrafficService, which receives this
			// action through startService.
			Intent it = new Intent(SettingsActivity.this,
					NetTrafficService.class);
			it.setAction("action_sjb_changenotification");
			startService(it);
		} else if (doubleSimCardSwitchPrompt == itemId) {
			// For the dual-SIM row status is a slot number, so "1" selects slot 1 and "0" slot 0;
			// the slot is converted to a SIM id before it becomes the current SIM.
			AppPreferences prfrenceDataRegulate = AppPreferences
					.getInstance(this);
			int simId = prfrenceDataRegulate
					.getSimBySlot(Integer.valueOf(status));
			userConfig.setCurrentSim(simId);
			try {
				// mService is null until the binding connects; the resulting exception is caught
				// and logged, leaving the SIM change saved but the notification not refreshed.
				mService.refreshNotification();
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
		} else if (internationalRoamingPrompt == itemId) {
			userConfig.saveAutoDisconnectByInternationalRoamingPromptStatus(status);	
		}
	}

	/**
	 * Shows the current SIM's monthly used traffic and package size from the service. It runs only
	 * once the service is bound and both rows exist, which is why it is called from onCreate's
	 * connection callback, onResume and the dual-SIM toggle.
	 */
	private void updateMonthAndMonthUsed() {
		if (mService != null && monthAndMonthUsedList != null
				&& monthAndMonthUsedList.size() == 2) {

			int simId = userConfig.getCurrentSim();

			View monthUsedView = (View) monthAndMonthUsedList.get(0);
			TextView monthUsedRightText = (TextView) monthUsedView
					.findViewById(R.id.settings_item_right_textview);
			// The service value is a byte count shown in megabytes: for example 5242880 bytes
			// divided by 1024 twice gives "5.00MB".
			String monthUsedFlowValue = String.format("%.2fMB",
					(float) (mService.getTrafficUsedThisMonth(simId)) / 1024
							/ 1024);
			monthUsedRightText.setText(monthUsedFlowValue);
			// These rows live in the flow-settings section, so autoCorrectPromptHeadIndex serves
			// as their section index.
			setRightTextByHeadWithIndex(autoCorrectPromptHeadIndex,
					autoMonthUsedFlowIndex, monthUsedFlowValue);

			View monthView = (View) monthAndMonthUsedList.get(1);
			TextView monthRightText = (TextView) monthView
					.findViewById(R.id.settings_item_right_textview);
			String monthsFlowValue = String.format("%.2fMB",
					(float) (mService.getTotalThisMonth(simId)) / 1024 / 1024);
			monthRightText.setText(monthsFlowValue);
			setRightTextByHeadWithIndex(autoCorrectPromptHeadIndex,
					autoMonthFlowIndex, monthsFlowValue);
		}
	}

	/**
	 * Greys out and disables the month, day and action warning rows when flow warnings are off
	 * ("0"); any other status restores normal colour and enables them.
	 */
	private void updateFlowPromptUI() {
		String status = userConfig.readUserFlowPromptStatus();
		if ("0".equals(status)) {
			int grad = getResources().getColor(R.color.settings_item_grad);
			for (int i = 0; i < promptList.size(); i++) {
				View viewTemp = (View) promptList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(grad);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(grad);
				viewTemp.setEnabled(false);
			}
		} else {
			int black = getResources().getColor(R.color.settings_item);
			for (int i = 0; i < promptList.size(); i++) {
				View viewTemp = (View) promptList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(black);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(black);
				viewTemp.setEnabled(true);
			}
		}
	}

	/**
	 * Redraws the auto-disconnect switch from stored config and writes "0" or "1" into the model,
	 * so the next click toggles from the stored value even if another screen changed it.
	 */
	private void updateAutoDisconnectedPromptUI() {
		if (autoDisconnectedPromptView != null) {
			String status = userConfig.readAutoDisconnectStatus();
			ImageView imageView = (ImageView) autoDisconnectedPromptView
					.findViewById(R.id.settings_item1_right_imageview);
			if ("0".equals(status)) {
				imageView.setImageResource(R.drawable.switch_close);
				setRightTextByHeadWithIndex(autoDisconnectedHeadIndex,
						autoDisconnectedPromptIndex, "0");
			} else {
				imageView.setImageResource(R.drawable.switch_open);
				setRightTextByHeadWithIndex(autoDisconnectedHeadIndex,
						autoDisconnectedPromptIndex, "1");
			}
		}
	}

	/**
	 * Same greying rule as the flow warning rows, applied to the auto-disconnect settings row when
	 * auto-disconnect is stored as "0".
	 */
	private void updateAutoDisconnectedUI() {
		String status = userConfig.readAutoDisconnectStatus();
		if ("0".equals(status)) {
			int grad = getResources().getColor(R.color.settings_item_grad);
			for (int i = 0; i < autoDisconnectedList.size(); i++) {
				View viewTemp = (View) autoDisconnectedList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(grad);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(grad);
				viewTemp.setEnabled(false);
			}
		} else {
			int black = getResources().getColor(R.color.settings_item);
			for (int i = 0; i < autoDisconnectedList.size(); i++) {
				View viewTemp = (View) autoDisconnectedList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(black);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(black);
				viewTemp.setEnabled(true);
			}
		}
	}

	/**
	 * Same greying rule, applied to the auto-correct settings row when auto-correct is stored as
	 * "0".
	 */
	private void updateAutoCorrectPromptUI() {
		String status = userConfig.readUserFlowAutoCorrectStatus();
		if ("0".equals(status)) {
			int grad = getResources().getColor(R.color.settings_item_grad);
			for (int i = 0; i < autoCorrectList.size(); i++) {
				View viewTemp = (View) autoCorrectList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(grad);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(grad);
				viewTemp.setEnabled(false);
			}
		} else {
			int black = getResources().getColor(R.color.settings_item);
			for (int i = 0; i < autoCorrectList.size(); i++) {
				View viewTemp = (View) autoCorrectList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item_left_textview);
				leftText.setTextColor(black);
				TextView rightText = (TextView) viewTemp
						.findViewById(R.id.settings_item_right_textview);
				rightText.setTextColor(black);
				viewTemp.setEnabled(true);
			}
		}
	}

	/**
	 * Keeps the desktop-only row consistent with the floating-window switch. When the floating
	 * window is off, the row is greyed and disabled, and if desktop-only was on it is turned off
	 * by simulating a click on it.
	 */
	private void updateDropzonePromptUI() {
		String status = userConfig.readUserDropzoneStatus();
		if ("0".equals(status)) {
			int grad = getResources().getColor(R.color.settings_item_grad);
			for (int i = 0; i < dropzoneList.size(); i++) {
				View viewTemp = (View) dropzoneList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item1_left_textview);
				leftText.setTextColor(grad);
				String desktopStatus = userConfig
						.readUserDropzoneDesktopStatus();
				// Trace: desktop status "1" sets isStartDropzone false, so the simulated click
				// toggles the row to "0" and saveUserConfig stops FloatService; onClick then sets
				// isStartDropzone back to true before the row is disabled here.
				if ("1".equals(desktopStatus)) {
					isStartDropzone = false;
					onClick(viewTemp);
				} else {
					isStartDropzone = true;
				}
				viewTemp.setEnabled(false);
			}
		} else {
			// When the floating window is on, turning desktop-only off later must restart the
			// window in show-everywhere mode, hence true.
			isStartDropzone = true;
			int black = getResources().getColor(R.color.settings_item);
			for (int i = 0; i < dropzoneList.size(); i++) {
				View viewTemp = (View) dropzoneList.get(i);
				TextView leftText = (TextView) viewTemp
						.findViewById(R.id.settings_item1_left_textview);
				leftText.setTextColor(black);
				ImageView rightImage = (ImageView) viewTemp
						.findViewById(R.id.settings_item1_right_imageview);
				String desktopStatus = userConfig
						.readUserDropzoneDesktopStatus();
				// The switch image is redrawn from stored config because the simulated click in
				// the off branch may have changed it.
				if ("0".equals(desktopStatus)) {
					rightImage.setImageResource(R.drawable.switch_close);
				} else {
					rightImage.setImageResource(R.drawable.switch_open);
				}
				viewTemp.setEnabled(true);
			}
		}
	}

	/**
	 * Confirm handler of the exit dialog: stops the floating window service and closes this
	 * screen.
	 */
	public DialogInterface.OnClickListener exitSJBListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			stopService(new Intent(SettingsActivity.this, FloatService.class));
			SettingsActivity.this.finish();
		}
	};

	/**
	 * Central handler for all rows. The view tag selects the action: switch rows toggle their
	 * model value, redraw their image, persist through saveUserConfig and refresh dependent rows;
	 * other rows open screens or dialogs. Any exception, including a missing tag, is caught and
	 * printed.
	 */
	@Override
	public void onClick(View view) {
		try {
			int itemId = (Integer) view.getTag();
			switch (itemId) {
			case checkUpdate:
				sendVersionUpdateMessage();
				break;
			case bindOtherPlatform:
				Intent intent = new Intent(this, MySnsActivity.class);
				Bundle extras = new Bundle();
				extras.putString("Title",
						getString(R.string.sns_platform_title));
				extras.putString("From", getString(R.string.sns_from_set));
				intent.putExtras(extras);
				startActivity(intent);
				break;
			case aboutApplication:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case disclaimerAction:
				intent = new Intent(this, DisclaimerActivity.class);
				startActivity(intent);
				break;
			case notificationBarPrompt:
			case flowPrompt:
			case autoCorrectPrompt:
			case dropzonePrompt:
			case dropzoneDesktopPrompt:
			case openNotificationBar:
			case autoDisconnectedPrompt:
			case doubleSimCardSwitchPrompt:
			case internationalRoamingPrompt:
				ImageView imageView = (ImageView) view
						.findViewById(R.id.settings_item1_right_imageview);
				// Maps the clicked switch to its recorded section and row, because those positions
				// depend on whether the dual-SIM section exists.
				int headIndex = -1;
				int childIndex = -1;
				if (notificationBarPrompt == itemId) {
					headIndex = isNotificationBarPromptHeadIndex;
					childIndex = isNotificationBarPromptChildIndex;
				} else if (flowPrompt == itemId) {
					headIndex = isFlowPromptHeadIndex;
					childIndex = isFlowPromptChileIndex;
				} else if (autoCorrectPrompt == itemId) {
					headIndex = autoCorrectPromptHeadIndex;
					childIndex = autoCorrectPromptChildIndex;
				} else if (dropzonePrompt == itemId) {
					headIndex = isNotificationBarPromptHeadIndex;
					childIndex = dropzonePromptIndex;
				} else if (dropzoneDesktopPrompt == itemId) {
					headIndex = isNotificationBarPromptHeadIndex;
					childIndex = dropzoneDesktopIndex;
				} else if (openNotificationBar == itemId) {
					headIndex = isNotificationBarPromptHeadIndex;
					childIndex = openNotifiBarIndex;
				} else if (autoDisconnectedPrompt == itemId) {
					headIndex = autoDisconnectedHeadIndex;
					childIndex = autoDisconnectedPromptIndex;
				} else if (doubleSimCardSwitchPrompt == itemId) {
					headIndex = doubleSimCardSwitchHeadIndex;
					childIndex = doubleSimCardSwitchPromptIndex;
				} else if (internationalRoamingPrompt == itemId) {
					headIndex = internationalRoamingHeadIndex;
					childIndex = internationalRoamingPromptIndex;
				}

				// The toggle reads the model, not the image: "0" becomes "1", and any other value,
				// including a slot number, becomes "0".
				String onString = getRightTextByHeadWithIndex(headIndex,
						childIndex);
				if ("0".equals(onString)) {
					if (doubleSimCardSwitchPrompt == itemId) {
						imageView.setImageResource(R.drawable.switch_simcard2);
					} else {
						imageView.setImageResource(R.drawable.switch_open);
					}
					setRightTextByHeadWithIndex(headIndex, childIndex, "1");
					saveUserConfig(itemId, "1");
				} else {
					if (doubleSimCardSwitchPrompt == itemId) {
						imageView.setImageResource(R.drawable.switch_simcard1);
					} else {
						imageView.setImageResource(R.drawable.switch_close);
					}
					setRightTextByHeadWithIndex(headIndex, childIndex, "0");
					saveUserConfig(itemId, "0");
				}

				// Only some switches have dependent rows to refresh; changing the SIM also changes
				// which monthly figures apply.
				if (flowPrompt == itemId) {
					updateFlowPromptUI();
				} else if (autoCorrectPrompt == itemId) {
					updateAutoCorrectPromptUI();
				} else if (dropzonePrompt == itemId) {
					updateDropzonePromptUI();
				} else if (dropzoneDesktopPrompt == itemId) {
					// After any manual desktop-only toggle, a later switch-off restarts the window
					// everywhere instead of stopping it.
					isStartDropzone = true;
				} else if (autoDisconnectedPrompt == itemId) {
					updateAutoDisconnectedUI();
				} else if (doubleSimCardSwitchPrompt == itemId) {
					updateMonthAndMonthUsed();
				}
				break;
			case promptAction:
				showPromptActionDialog(view);
				break;
			case userFeedback:
				// Opens the feedback screen of the feedback library created in init().
				agent.startFeedbackActivity();
				break;
			case autoCorrectSetting:
				intent = new Intent(this, AutoCorrectSettingActivity.class);
				startActivity(intent);
				break;
			case autoDisconnectedSetting:
				intent = new Intent(this, AutoDisconnectedSettingActivity.class);
				startActivity(intent);
				break;
			case monthFlowPrompt:
				// The month, day, package and used-traffic rows share one input dialog; itemId
				// tells it which hint to show and where to store the result.
				showSettingFlowDialog(view, "月流量达到以下值提醒", itemId);
				break;
			case autoMonthFlow:
				showSettingFlowDialog(view, "请设置包月流量值", itemId);
				break;
			case autoMonthUsedFlow:
				showSettingFlowDialog(view, "请设置本月已用流量值", itemId);
				break;
			case dayFlowPrompt:
				showSettingFlowDialog(view, "日流量达到以下值提醒", itemId);
				break;
			case exitSJBAction:
				showYesNoAlertDialog("提示", "退出流量超人,您的流量将失去保障。",
						"退出超人", "继续使用", exitSJBListener, null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a numeric input dialog for one flow value. The hint shows the current value, the input
	 * is trimmed as the user types, and on OK the value is formatted, shown in the row, written to
	 * the model and persisted in the store that belongs to itemId.
	 */
	private void showSettingFlowDialog(View view, String title, int itemId) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.settings_dialog_view, null);
		TextView titleView = (TextView) layout
				.findViewById(R.id.settings_dialog_title);
		titleView.setText(title);

		// Month and day thresholds come from stored config as stored; package and used traffic
		// come from the service in megabytes, and stay "0.00" while the service is not bound.
		String editHintString = "0.00";
		if (monthFlowPrompt == itemId) {
			editHintString = userConfig.readUserMonthFlowValue();
		} else if (dayFlowPrompt == itemId) {
			editHintString = userConfig.readUserDayFlowValue();
		} else if (autoMonthFlow == itemId) {
			if (mService != null) {
				int simId = userConfig.getCurrentSim();
				editHintString = String.format("%.2f",
						(float) (mService.getTotalThisMonth(simId)) / 1024
								/ 1024);
			}
		} else if (autoMonthUsedFlow == itemId) {
			if (mService != null) {
				int simId = userConfig.getCurrentSim();
				editHintString = String.format("%.2f",
						(float) (mService.getTrafficUsedThisMonth(simId)) / 1024
								/ 1024);
			}
		}

		inputFlowEdit = (EditText) layout
				.findViewById(R.id.settings_dialog_input_exit);
		inputFlowEdit.setHint(editHintString);
		inputFlowEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// at most 6 integer digits and 2 decimals; a leading dot clears the input
			@Override
			public void afterTextChanged(Editable edt) {
				// Examples: typing "1234567" deletes index 6, leaving "123456"; "12.345" has its
				// dot at 2 and three decimals, so index 5 goes and "12.34" remains. Each pass
				// deletes at most one character.
				String tempString = edt.toString();
				int intLength = 6;
				int posDot = tempString.indexOf(".");
				if (posDot < 0) {
					if (tempString.length() > intLength) {
						edt.delete(intLength, intLength + 1);
					}
				} else {
					if (0 == posDot) {
						edt.clear();
					}
					// The posDot check skips a cleared input, since tempString still holds the
					// text from before clear().
					if (0 != posDot && tempString.length() - posDot - 1 > 2) {
						edt.delete(posDot + 3, posDot + 4);
					}
				}
			}
		});

		OnClickListener onListenerRight = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed first, so an invalid number or failed save still closes
				// it; such errors are caught and printed below.
				flowDialog.dismiss();
				try {
					String input = inputFlowEdit.getText().toString();
					// An empty input leaves every value unchanged, so OK with nothing typed acts
					// like cancel.
					if (!"".equals(input)) {
						float inputFlowFloat = Float.valueOf(input);
						// The value is rounded to two decimals for display and for the stored
						// thresholds: "12.3" becomes "12.30MB".
						String inputFlowString = String.format("%.2f",
								inputFlowFloat);
						TextView rightText = (TextView) view
								.findViewById(R.id.settings_item_right_textview);
						rightText.setText(inputFlowString + "MB");
						if (monthFlowPrompt == itemId) {
							setRightTextByHeadWithIndex(
									isFlowPromptHeadIndex,
									settingMonthFlowIndex, inputFlowString
											+ "MB");
							userConfig.saveUserMonthFlowValue(inputFlowString);
							// A new threshold clears the month prompt flag in UserConfig, and
							// refreshUserConfig makes the service reload its settings.
							userConfig.setISPROMPTMONTH(false);
							mService.refreshUserConfig();
						} else if (dayFlowPrompt == itemId) {
							setRightTextByHeadWithIndex(isFlowPromptHeadIndex,
									settingDayFlowIndex, inputFlowString + "MB");
							userConfig.saveUserDayFlowValue(inputFlowString);
							userConfig.setISPROMPTDAY(false);
							mService.refreshUserConfig();
						} else if (autoMonthFlow == itemId) {
							setRightTextByHeadWithIndex(
									autoCorrectPromptHeadIndex, autoMonthFlowIndex,
									inputFlowString + "MB");
							int simId = userConfig.getCurrentSim();
							// Package and used traffic are stored as byte counts for the current
							// SIM: 12.3 MB becomes (long)(12.3 × 1048576), about 12897484 bytes;
							// the broadcast asks listeners to redraw their displays.
							mNetPrefenreces.putTrafficTotalThisMonth(
									(long) (inputFlowFloat * 1024 * 1024), simId);
							Intent intentt = new Intent();
							intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
							sendBroadcast(intentt);

						} else if (autoMonthUsedFlow == itemId) {
							int simId = userConfig.getCurrentSim();
							setRightTextByHeadWithIndex(
									autoCorrectPromptHeadIndex,
									autoMonthUsedFlowIndex, inputFlowString + "MB");
							mNetPrefenreces.putTrafficSumTotalThisMonth(
									(long) (inputFlowFloat * 1024 * 1024), simId);

							Intent intentt = new Intent();
							intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
							sendBroadcast(intentt);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		OnClickListener onListenerLeft = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				flowDialog.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("确定", onListenerRight);
		builder.setNegativeButton("取消", onListenerLeft);
		// show() returns the dialog, which the button listeners dismiss through flowDialog.
		flowDialog = builder.show();

		Handler handler = new Handler();
		// The keyboard request is posted 200 ms later, so it runs after the dialog has been shown
		// rather than during show().
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(inputFlowEdit);
			}
		}, 200);
	}

	/**
	 * Finds the array index of the stored action id: stored 2002 gives index 2. If nothing
	 * matches, selectPromptActionIndex keeps its previous value.
	 */
	private void initPromptActionIndex() {
		int actionId = userConfig.readUserPromptActionValue();
		for (int i = 0; i < promptActionItemIds.length; i++) {
			int actionItemId = promptActionItemIds[i];
			if (actionId == actionItemId) {
				selectPromptActionIndex = i;
				break;
			}
		}
	}

	/**
	 * Shows a single-choice list of the four actions, starting at the stored one; only OK shows
	 * and saves the choice.
	 */
	private void showPromptActionDialog(final View view) {
		// Resets the selection from stored config, so a choice left over from a cancelled dialog
		// is not preselected.
		initPromptActionIndex();

		OnClickListener onListenerOK = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextView rightText = (TextView) view
						.findViewById(R.id.settings_item_right_textview);
				// The selected label is shown in the row and written to the model, and the
				// matching id from promptActionItemIds is what gets persisted.
				rightText.setText(promptActionStrings[selectPromptActionIndex]);
				setRightTextByHeadWithIndex(isFlowPromptHeadIndex,
						settingPromptActionIndex,
						promptActionStrings[selectPromptActionIndex]);
				userConfig
						.saveUserPromptActionValue(promptActionItemIds[selectPromptActionIndex]);
			}
		};

		OnClickListener onListenerSingleChoice = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Takes effect immediately, before OK, which is why the dialog re-initialises the
				// index each time it opens.
				selectPromptActionIndex = which;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(promptActionStrings,
				selectPromptActionIndex, onListenerSingleChoice);
		builder.setTitle("请选择预警动作");
		builder.setPositiveButton("确定", onListenerOK);
		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public synchronized void updateVersion(Context context) {

	}

	/**
	 * Starts an update check: shows a spinner, builds the request parameters and hands both to
	 * AppController with this activity as the listener, so the reply comes back in after().
	 */
	private void sendVersionUpdateMessage() {
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner(
				"正在检查版本信息,请稍候...", false, null);
		pdialog.setPosition(0, 0);
		String appUserId = userConfig.readAppUserId();
		int simId = userConfig.getCurrentSim();
		// The current SIM id indexes the SIMCardInfo arrays for the IMSI, the province lookup and
		// the provider code.
		String imsiString = SIMCardInfo.getInstance(this).imsi[simId];

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// Used as the current version when package info cannot be read.
		String versionCodeString = "1";
		try {
			PackageInfo pack = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCodeString = String.valueOf(pack.versionCode);
		} catch (PackageManager.NameNotFoundException e) {

		}
		AppPreferences prefrence = AppPreferences
				.getInstance(this);
		String provinceName = prefrence.getCurrentProvince(SIMCardInfo
				.getInstance(this).imsi[simId]);
		String provinceCode = CarrierUtil.getProvinceCodeByName(provinceName);

		String providerCode = SIMCardInfo.getInstance(this).providerCode[simId];
		// The "provinceCode" parameter is the provider code followed by the province code,
		// concatenated with no separator.
		String carrierInfo = String.format("%s%s", providerCode, provinceCode);
		params.put("provinceCode", carrierInfo);
		params.put("appUserId", appUserId);
		params.put("imsi", imsiString);
		params.put("currentVersion", versionCodeString);
		params.put("channelId", AppController.channelId);
		params.put("appTag", AppController.appTag);
		AppController.getInstance().requestVersionUpdateMessage(pdialog,
				SettingsActivity.this, params);
	}

	/**
	 * Compares the installed version, parsed from phoneInfo at index 3, with the versions in the
	 * last update response and picks a dialog. Below the latest version, an action other than 0 or
	 * 2 shows a dialog whose only button starts the download; otherwise the dialog also offers a
	 * do-nothing later button. At or above the latest version it only shows a toast.
	 */
	private void versionComper() {
		AppController.getInstance();
		VersionUpdateResponse version = AppController.businessData.versionUpdateResponse;
		int lastVersionCode = version.getVersionLast();
		int minVersionCode = version.getVersionMin();
		AppController.getInstance();
		int currentVersionCode = Integer
				.valueOf(AppController.businessData.phoneInfo[3]);
		int action = version.getVersionUpdateAction();
		// below the minimum version the optional update becomes mandatory
		if ((0 == action || 2 == action) && currentVersionCode < minVersionCode) {
			// For example action 0 with current version 5 and minimum 6 becomes 1, which selects
			// the single-button dialog below.
			action++;
		}
		final int updateAction = action;
		final String updateUrl = version.getVersionUpdateUrl();
		final String md5 = version.getAppMD5();
		if (currentVersionCode < lastVersionCode) {
			// This check uses the possibly incremented action, so a version below the minimum
			// loses the later option.
			if (updateAction != 0 && 2 != updateAction) {
				showYesNoAlertDialog("版本更新", version.getVersionDescription(),
						"立即升级", null, new OnClickListener() {
							private BaseActivity launcherActivity = null;

							// The anonymous listener stores the activity through this setter, so
							// the download task gets a BaseActivity context when the button is
							// pressed.
							public OnClickListener setContext(
									BaseActivity launcherActivity) {
								this.launcherActivity = launcherActivity;
								return this;
							}

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									UpdateDownloadTask task;
									task = new UpdateDownloadTask();
									task.setContext(launcherActivity);
									// The download task receives the update URL, the expected MD5
									// and the final action value.
									task.execute(updateUrl, md5, updateAction);
								} catch (Exception e) {
									LogUtils.printThrowable(e);
								}
							}
						}.setContext(SettingsActivity.this), null);
			} else {
				showYesNoAlertDialog("版本更新", version.getVersionDescription(),
						"立即升级", "稍后升级", new OnClickListener() {
							private BaseActivity launcherActivity = null;

							public OnClickListener setContext(
									BaseActivity launcherActivity) {
								this.launcherActivity = launcherActivity;
								return this;
							}

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									UpdateDownloadTask task;
									task = new UpdateDownloadTask();
									task.setContext(launcherActivity);
									task.execute(updateUrl, md5, updateAction);
								} catch (Exception e) {
									LogUtils.printThrowable(e);
								}
							}
						}.setContext(SettingsActivity.this), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
			}

		} else {
			showToast("您目前是最新的版本!");
		}
	}

	private void sendReportMessage() {
		String appUserId = userConfig.readAppUserId();
		AppController.getInstance();
		String imeiString = AppController.businessData.phoneInfo[1];
		UserDataInfo dataInfo = new UserDataInfo();
		dataInfo.setUserDataLave(152.52f);
		dataInfo.setUserDataUsed(347.48f);
		List<UserAppDataInfo> appList = new ArrayList<UserAppDataInfo>();
		for (int i = 0; i < 3; i++) {
			UserAppDataInfo info = new UserAppDataInfo();
			info.setUserAppId("1234567890");
			info.setUserAppName("网易新闻");
			info.setUserAppDataUsed(100);
			info.setUserAppDataDay(10);
			info.setUserAppDataMonth(50);
			appList.add(info);
		}
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appUserId", appUserId);
		params.put("dataInfo", dataInfo);
		params.put("appDataList", appList);
		params.put("imei", imeiString);
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner(
				"正在上报数据...", false, null);
		pdialog.setPosition(0, 0);
		AppController.getInstance().requestReportMessage(pdialog,
				SettingsActivity.this, params);
	}

	@Override
	public void before() {

	}

	@Override
	public void after(BaseResponse response) {
		// Only replies with error code 0 are handled; a null response or any error code is
		// ignored.
		if (response != null && 0 == response.getErrorCode()) {
			if (response.getInterfaceName().equals(
					VersionUpdateRequest.getMethodString())) {
				// Version-check replies lead to the dialogs in versionComper.
				versionComper();
			} else if (response.getInterfaceName().equals(
					ReportRequest.getMethodString())) {

			}
		}
	}

	@Override
	public void init() {
		userConfig = UserConfig.getInstance(this);
		mNetPrefenreces = NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(this);
		agent = new FeedbackAgent(this);
	}

	@Override
	public void loadData() {
	}

	private void bindService() {
		Intent it = new Intent(this, NetTrafficService.class);
		// Binds through the application context, matched by the unbind in onDestroy;
		// BIND_AUTO_CREATE starts the service if it is not running.
		getApplicationContext().bindService(it, mServiceConnected,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Binder for the traffic service; null until connected and again after a disconnect, so
	 * callers check it or catch the resulting exception.
	 */
	private NetTrafficService.TrafficBinder mService;
	private ServiceConnection mServiceConnected = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once connected, the monthly rows can show real figures in place of the "0.00MB"
			// placeholders.
			mService = (NetTrafficService.TrafficBinder) service;
			updateMonthAndMonthUsed();
		}
	};
}
