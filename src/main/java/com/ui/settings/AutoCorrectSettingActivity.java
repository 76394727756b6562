/*
 * Builds and runs a settings screen for automatic calibration with three rows: how often it runs,
 * at what time of day, and the SIM card's province and operator. onCreate runs init, which loads
 * the string arrays and the preference singletons, then builds a list-of-maps model, then inflates
 * one header and one clickable row per model entry. Clicking a row opens a dialog. When the user
 * confirms, the dialog updates the row's TextView, writes the new text back into the model at the
 * index recorded during layout, and saves the setting. The frequency and time dialogs also
 * broadcast a config-change intent.
 */
package com.ui.settings;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valvalio.android.sjb.R;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.SmsSet;
import com.valvalio.data.UserConfig;
import com.valvalio.tools.utils.TimeUtil;
import com.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动校准设置
 */
public class AutoCorrectSettingActivity extends BaseActivity implements View.OnClickListener {

	private String[] citys;
	
	private String[] nets;
	
	private AppPreferences sharedPrefrenceDataRegulate;

	private String sms_city;
	private String sms_net;

	private int sms_city_id;
	private int sms_city_id_temp;

	private int sms_net_id;
	private int sms_net_id_temp;

	/**
	 * Operator code read from AppPreferences in init. It is static, so every instance of the
	 * screen shares the last value read, and it is concatenated into the SIM row text.
	 */
	public static String MNC_MCC;

	/**
	 * Model of the screen: each entry is a section map with "HeadTitle" and "HeadValue", where
	 * HeadValue is a list of row maps holding "LeftText", "RightText" and "ItemId".
	 */
	private List<Map<String, Object>> autoCorrectSettingList = null;

	private LinearLayout autoCorrectSettingScrollLayout = null;

	/**
	 * Row positions filled in by initScrollViewLayout so the dialog callbacks can find their row
	 * in the model. All three rows share one section, so a single head index is kept.
	 */
	private int autoCorrectHeadIndex = 0;
	private int autoCorrectFrequencyIndex = 0;
	private int autoCorrectTimeIndex = 0;
	private int simCardInfoIndex = 0;

	/**
	 * Row ids stored in each row's view tag and matched in onClick. They must stay distinct from
	 * each other.
	 */
	private static final int autoCorrectFrequency = 20000;
	private static final int autoCorrectTime = 20001;
	private static final int simCardInfo = 20002;

	private String[] autoCorrectFrequencyNames = new String[] { "每天",
			"隔一天", "隔二天", "隔五天" };

	private int selectedAutoCorrectFrequencyIndex = 0;

	/**
	 * Stored frequency codes, parallel to autoCorrectFrequencyNames: the code at index i is saved
	 * when the name at index i is chosen.
	 */
	public static int[] autoCorrectFrequencyIds = { 100, 101, 102, 103 };

	private UserConfig userConfig = null;

	private int mHour = 0;
	private int mMinute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_correct_settings_view);
		// init must run first, because initAutoCorrectSettingData reads userConfig and
		// sharedPrefrenceDataRegulate; the layout step needs the finished model.
		init();
		initNavigationBar();

		initAutoCorrectSettingData();

		initScrollViewLayout();
	}

	private void initNavigationBar() {
		setTitleString(getResources().getString(R.string.auto_correct_setting_title));

		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);

		setRightButtonIsShow(false);
	}

	/**
	 * 初始化自动校准数据
	 */
	private void initAutoCorrectSettingData() {
		// Reuses the list if it already exists, so calling this again rebuilds the model instead
		// of appending a second section.
		if (autoCorrectSettingList == null) {
			autoCorrectSettingList = new ArrayList<Map<String, Object>>();
		} else {
			autoCorrectSettingList.clear();
		}
		//初始化自动校准频率
		initAutoCorrectFrequencyIndex();
		List<Map<String, Object>> autoCorrectListMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> autoCorrectMap = new HashMap<String, Object>();
		autoCorrectMap.put("LeftText", "自动校准频率");
		autoCorrectMap.put("RightText", autoCorrectFrequencyNames[selectedAutoCorrectFrequencyIndex]);
		autoCorrectMap.put("ItemId", autoCorrectFrequency);
		autoCorrectListMap.add(autoCorrectMap);
	
		// Reads the stored "HH:mm" into mHour and mMinute, then formats it back with zero padding,
		// e.g. 8 and 5 become "08:05".
		initAutoCorrectTime();
		String lastTimeString = padingTime(mHour) + ":" + padingTime(mMinute);
		Map<String, Object> autoCorrectMap1 = new HashMap<String, Object>();
		autoCorrectMap1.put("LeftText", "自动校准时间");
		autoCorrectMap1.put("RightText", lastTimeString);
		autoCorrectMap1.put("ItemId", autoCorrectTime);
		autoCorrectListMap.add(autoCorrectMap1);


		
		// 获取当前SIM卡信息关联的省份
		int simId = userConfig.getCurrentSim();
		// The current SIM index from userConfig is used as an index into the IMSI array, so it has
		// to be within that array's bounds.
		String imsi[] = SIMCardInfo.getInstance(AutoCorrectSettingActivity.this).imsi;
		String provinceAndOperator = sharedPrefrenceDataRegulate.getCurrentProvince(imsi[simId]) + sharedPrefrenceDataRegulate.getCurrentYunyinshang();

	
		Map<String, Object> autoCorrectMap2 = new HashMap<String, Object>();
		autoCorrectMap2.put("LeftText", "SIM卡信息设置");
		String province = sharedPrefrenceDataRegulate.getCurrentProvince(imsi[simId]);
		autoCorrectMap2.put("RightText",province);
		autoCorrectMap2.put("ItemId", simCardInfo);
		autoCorrectListMap.add(autoCorrectMap2);
		
		
		Map<String, Object> autoCorrectSectionMap = new HashMap<String, Object>();
		autoCorrectSectionMap.put("HeadTitle", "自动校准设置");
		autoCorrectSectionMap.put("HeadValue", autoCorrectListMap);
		autoCorrectSettingList.add(autoCorrectSectionMap);
	}

	/**
	 * 根据索引 获得每个section的标题
	 * @param index
	 * @return
	 */
	private String getHeadTitle(int index) {
		return autoCorrectSettingList.get(index).get("HeadTitle").toString();
	}

	/**
	 * 根据 索引 获得每个section的数据的个数
	 * @param index
	 * @return
	 */
	private int getCountByHead(int index) {
		// Casts the section's HeadValue back to a list of row maps; the row count drives the inner
		// loop of initScrollViewLayout.
		@SuppressWarnings("unchecked")
		List<Map> listMap = (List<Map>) autoCorrectSettingList.get(index).get("HeadValue");
		return listMap.size();
	}

	private int getItemIdByHeadWithIndex(int headIndex, int itemIndex) {
		@SuppressWarnings("unchecked")
		List<Map> listMap = (List<Map>) autoCorrectSettingList.get(headIndex).get("HeadValue");
		// Unboxes the Integer stored under "ItemId" by initAutoCorrectSettingData.
		return (Integer) listMap.get(itemIndex).get("ItemId");
	}

	private String getLeftTextByHeadWithIndex(int headIndex, int itemIndex) {
		@SuppressWarnings("unchecked")
		List<Map> listMap = (List<Map>) autoCorrectSettingList.get(headIndex).get("HeadValue");
		return listMap.get(itemIndex).get("LeftText").toString();
	}


	private String getRightTextByHeadWithIndex(int headIndex, int itemIndex) {
		@SuppressWarnings("unchecked")
		List<Map> listMap = (List<Map>) autoCorrectSettingList.get(headIndex).get("HeadValue");
		return listMap.get(itemIndex).get("RightText").toString();
	}

	private void setRightTextByHeadWithIndex(int headIndex, int itemIndex, String value) {
		@SuppressWarnings("unchecked")
		List<Map> listMap = (List<Map>) autoCorrectSettingList.get(headIndex).get("HeadValue");
		// Changes only the model; the caller updates the visible TextView on its own.
		listMap.get(itemIndex).put("RightText", value);
	}

	private void initScrollViewLayout() {
		autoCorrectSettingScrollLayout = (LinearLayout) findViewById(R.id.auto_correct_setting_scrollView_layout1);
		for (int i = 0; i < autoCorrectSettingList.size(); i++) {
			View headView = View.inflate(this, R.layout.settings_head_view, null);
			TextView textview = (TextView) headView.findViewById(R.id.settings_head_textview);
			
			textview.setText(getHeadTitle(i));
			autoCorrectSettingScrollLayout.addView(headView);
			int totle = getCountByHead(i);
			for (int j = 0; j < totle; j++) {
				int itemIdTemp = getItemIdByHeadWithIndex(i, j);
				View itemView = View.inflate(AutoCorrectSettingActivity.this, R.layout.settings_item_view, null);
				// Records where each known row sits so later dialog callbacks can update the
				// matching model entry; rows with other ids are drawn but not recorded.
				if(autoCorrectFrequency == itemIdTemp) {
					autoCorrectHeadIndex = i;
					autoCorrectFrequencyIndex = j;
				} else if(autoCorrectTime == itemIdTemp) {
					autoCorrectHeadIndex = i;
					autoCorrectTimeIndex = j;
				} else if(simCardInfo == itemIdTemp) {
					autoCorrectHeadIndex = i;
					simCardInfoIndex = j;
				}
				TextView leftText = (TextView) itemView.findViewById(R.id.settings_item_left_textview);
				TextView rightText = (TextView) itemView.findViewById(R.id.settings_item_right_textview);
				// The tag carries the row id that onClick switches on; a row without an Integer
				// tag would fail the cast there.
				itemView.setTag(getItemIdByHeadWithIndex(i, j));
				leftText.setText(getLeftTextByHeadWithIndex(i, j));
				rightText.setText(getRightTextByHeadWithIndex(i, j));
				itemView.setOnClickListener(this);
				autoCorrectSettingScrollLayout.addView(itemView);
			}
		}
	}


	@Override
	public void onClick(View view) {
		int itemId = (Integer) view.getTag();
		switch (itemId) {
			case autoCorrectFrequency:
				showAutoCorrectFrequencyDialog(view);
				break;
			case autoCorrectTime:
				showAutoCorrectTimeDialog(view);
				break;
			case simCardInfo:
				showSIMCardInfoSettingDialog(view);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Maps the stored frequency code to its position in autoCorrectFrequencyIds, e.g. 102 gives
	 * index 2, "隔二天". An unknown code leaves the index at its previous value, which is 0 on first
	 * use.
	 */
	private void initAutoCorrectFrequencyIndex() {
		int frequencyId = userConfig.readAutoCorrectFrequency();
		for (int i = 0; i < autoCorrectFrequencyIds.length; i++) {
			int actionItemId = autoCorrectFrequencyIds[i];
			if (frequencyId == actionItemId) {
				selectedAutoCorrectFrequencyIndex = i;
				break;
			}
		}
	}


	private void showAutoCorrectFrequencyDialog(final View view) {
		// Re-reads the saved index before showing the dialog, so a choice highlighted earlier and
		// then cancelled is not preselected.
		initAutoCorrectFrequencyIndex();
		DialogInterface.OnClickListener onListenerOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TextView rightText = (TextView) view.findViewById(R.id.settings_item_right_textview);

				// The single-choice listener has already moved selectedAutoCorrectFrequencyIndex
				// to the highlighted item, so OK applies that item; Cancel leaves the saved
				// setting unchanged.
				rightText.setText(autoCorrectFrequencyNames[selectedAutoCorrectFrequencyIndex]);
				// 修改数据
				setRightTextByHeadWithIndex(autoCorrectHeadIndex, autoCorrectFrequencyIndex,
						autoCorrectFrequencyNames[selectedAutoCorrectFrequencyIndex]);
				// 保存新设置 到 userConfig
				userConfig.saveAutoCorrectFrequency(autoCorrectFrequencyIds[selectedAutoCorrectFrequencyIndex]);

				// Along with the frequency, saves today's date using "-" as the separator.
				String dateString =	TimeUtil.getCurrentSystemDateByBreakCharacter("-");
				userConfig.saveAutoCorrectDate(dateString);
				sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
			}
		};

		DialogInterface.OnClickListener onListenerSingleChoice = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedAutoCorrectFrequencyIndex = which;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(autoCorrectFrequencyNames, selectedAutoCorrectFrequencyIndex, onListenerSingleChoice);
		builder.setTitle("请选择自动校准频率");
		builder.setPositiveButton("确定", onListenerOK);
		builder.setNegativeButton("取消", null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void initAutoCorrectTime() {
		String[] times = userConfig.readAutoCorrectTime().split(":");
		// Expects "hour:minute". A value without a colon throws ArrayIndexOutOfBoundsException,
		// and non-numeric parts throw NumberFormatException.
		mHour = Integer.valueOf(times[0]);//取到设置的小时数
		mMinute = Integer.valueOf(times[1]);//取到设置的分钟数
	}
	
	/**
	 * Left-pads values below 10 with one zero: 7 becomes "07", while 12 stays "12".
	 */
	private static String padingTime(int hourORminute) {
		return hourORminute >= 10 ? String.valueOf(hourORminute)  : "0"+String.valueOf(hourORminute);
	}
	

	private void showAutoCorrectTimeDialog(final View view ) {
		initAutoCorrectTime();//取到设置的小时数和分钟数
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {           
			@Override
			public void onTimeSet(TimePicker timePicker , int hourOfDay , int minute) {
				mHour = hourOfDay;                    
				mMinute = minute;
				String lastTimeString =  padingTime(mHour) + ":" + padingTime(mMinute);
				TextView rightText = (TextView) view.findViewById(R.id.settings_item_right_textview);
				rightText.setText(lastTimeString);
				// 修改数据
				setRightTextByHeadWithIndex(autoCorrectHeadIndex, autoCorrectTimeIndex, lastTimeString);
				// 保存新设置 到 userConfig
				userConfig.saveAutoCorrectTime(lastTimeString);
				sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
			}
		};   
		
		// The final true makes the picker use 24-hour mode, which matches the "HH:mm" format that
		// is saved.
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
		timePickerDialog.show();	
	}

	private void showSIMCardInfoSettingDialog(final View view) {
		View layout = this.getLayoutInflater().inflate(R.layout.home_dialog_sms_content_select, null);
		Spinner spinner_citys = (Spinner) layout.findViewById(R.id.dialog_spinner_sim_citys_select);
		spinner_citys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Holds the spinner position only while the dialog is open; it is copied into
				// sms_city_id when OK is pressed.
				sms_city_id_temp = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Spinner spinner_net = (Spinner) layout.findViewById(R.id.dialog_spinner_sim_net_select);
		spinner_net.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sms_net_id_temp = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Spinner positions are used directly as indexes into citys and nets, so the spinner
		// entries must line up with those arrays.
		DialogInterface.OnClickListener onListenerRight = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 0. 赋值当前对话框上选择的 省份信息
				sms_city_id = sms_city_id_temp;
				sms_net_id = sms_net_id_temp;

				// 1. 获取当前选择的省份信息
				sms_city = citys[sms_city_id];
				sms_net = nets[sms_net_id];
				// 2. 获取当前使用的SIM卡的IMSI
				int simId = userConfig.getCurrentSim();
				String imsi[] = SIMCardInfo.getInstance(getApplicationContext()).imsi;
				String imsi_current = imsi[simId];
				// 3. 使用IMSI进行本地存储
				sharedPrefrenceDataRegulate.setCurrentProvince(imsi_current, sms_city);
				sharedPrefrenceDataRegulate.setCurrentNet(sms_net);
				// 4. 设置短信内容
				SmsSet.smsSet(getApplicationContext(), sms_city, MNC_MCC, sms_net);
				// Shown text is province, operator code and selected network joined with no
				// separator. This differs from the province-only text shown when the screen is
				// first built.
				String simCardInfo = sms_city + MNC_MCC + sms_net;
				
				TextView rightText = (TextView) view.findViewById(R.id.settings_item_right_textview);
				rightText.setText(simCardInfo);
				// 修改数据
				setRightTextByHeadWithIndex(autoCorrectHeadIndex, simCardInfoIndex, simCardInfo);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("确定", onListenerRight);
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void loadData() {

	}

	@Override
	public void init() {
		// 获取省份名称
		citys = getResources().getStringArray(R.array.city_labels);
		// 运营商
		nets = getResources().getStringArray(R.array.sim_net);
		sharedPrefrenceDataRegulate = AppPreferences.getInstance(this);
		MNC_MCC = sharedPrefrenceDataRegulate.getCurrentYunyinshang();
		userConfig = UserConfig.getInstance(this);
	}

}
