/*
 * Builds and runs a settings screen for automatic network disconnection. It reads the disconnect
 * start time and the 3G and WiFi switch states from UserConfig, stores them in a nested list of
 * section maps, and inflates one header plus one row view per entry into a LinearLayout. Each row
 * carries its item id as its view tag, and onClick uses that tag either to open a 24-hour time
 * picker or to flip a switch. Every change is written straight back to UserConfig, and a new start
 * time also sends a broadcast. onCreate must fetch UserConfig before the data is read, and the
 * data must exist before the layout is built.
 */
package com.ui.settings;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valvalio.android.sjb.R;
import com.valvalio.data.UserConfig;
import com.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动断网设置
 */
public class AutoDisconnectedSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds one map per section, each with "HeadTitle" (a String) and "HeadValue" (a list of row
	 * maps keyed "LeftText", "RightText" and "ItemId"); every getter below reads through this
	 * shape.
	 */
	private List<Map<String, Object>> autoDisconnectedSettingList = null;
	private LinearLayout autoDisconnectedSettingScrollLayout = null;
	private UserConfig userConfig = null;
	/**
	 * Hour and minute shown when the picker opens, overwritten by the chosen time; mItemId
	 * remembers which row the open picker belongs to.
	 */
	private int mHour = 0;
	private int mMinute = 0;
	private int mItemId = 0;

	/**
	 * Row identifiers, stored as each row's "ItemId" and set as the row view's tag; onClick
	 * switches on them, so they must stay distinct.
	 */
	public static final int autoDisconnectedStartTime = 30000;
	public static final int autoDisconnectedEndTime = 30001;
	public static final int autoDisconnected3GPrompt = 30002;
	public static final int autoDisconnectedWIFIPrompt = 30003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_disconnected_settings_view);
		// Order matters: init fetches userConfig, which initAutoCorrectSettingData reads, and
		// initScrollViewLayout renders the list that step fills.
		init();
		initNavigationBar();
		initAutoCorrectSettingData();
		initScrollViewLayout();
	}

	@Override
	public void init() {
		userConfig = UserConfig.getInstance(this);
	}

	@Override
	public void loadData() {
	}

	private void initNavigationBar() {
		setTitleString(getResources().getString(
				R.string.auto_disconnected_setting_title));
		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);
		setRightButtonIsShow(false);
	}

	/**
	 * @Description 初始化数据
	 * @return void
	 */
	private void initAutoCorrectSettingData() {
		// A reused list is cleared so a repeat call rebuilds one section instead of appending a
		// second copy.
		if (autoDisconnectedSettingList == null) {
			autoDisconnectedSettingList = new ArrayList<Map<String, Object>>();
		} else {
			autoDisconnectedSettingList.clear();
		}

		List<Map<String, Object>> autoDisconnectedListMap = new ArrayList<Map<String, Object>>();
		// Right text is the start time as an "HH:mm" string for the time row, and the stored
		// switch status for the two switch rows.
		String startTimeString = userConfig.readAutoDisconnectStartTimeUI();
		Map<String, Object> autoDisconnectedMap = new HashMap<String, Object>();
		autoDisconnectedMap.put("LeftText", "断网时间");
		autoDisconnectedMap.put("RightText", startTimeString);
		autoDisconnectedMap.put("ItemId", autoDisconnectedStartTime);
		autoDisconnectedListMap.add(autoDisconnectedMap);

		String _3gStatusString = userConfig.readAutoDisconnect3GPromptStatus();
		Map<String, Object> autoDisconnectedMap1 = new HashMap<String, Object>();
		autoDisconnectedMap1.put("LeftText", "3G断网");
		autoDisconnectedMap1.put("RightText", _3gStatusString);
		autoDisconnectedMap1.put("ItemId", autoDisconnected3GPrompt);
		autoDisconnectedListMap.add(autoDisconnectedMap1);

		String _wifiStatusString = userConfig
				.readAutoDisconnectWIFIPromptStatus();
		Map<String, Object> autoDisconnectedMap2 = new HashMap<String, Object>();
		autoDisconnectedMap2.put("LeftText", "WiFi断网");
		autoDisconnectedMap2.put("RightText", _wifiStatusString);
		autoDisconnectedMap2.put("ItemId", autoDisconnectedWIFIPrompt);
		autoDisconnectedListMap.add(autoDisconnectedMap2);

		// All three rows go under a single section, so the layout builds one header followed by
		// three rows.
		Map<String, Object> autoDisconnectedSectionMap = new HashMap<String, Object>();
		autoDisconnectedSectionMap.put("HeadTitle", "自动断网设置");
		autoDisconnectedSectionMap.put("HeadValue", autoDisconnectedListMap);
		autoDisconnectedSettingList.add(autoDisconnectedSectionMap);
	}

	/**
	 * @Description 根据指定段号得到对应的段头
	 * @param section
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	private String getHeadTitle(int section) {
		return autoDisconnectedSettingList.get(section).get("HeadTitle")
				.toString();
	}

	/**
	 * @Description 根据指定段头，得到该段头下面对应的行数
	 * @param section
	 * @return int
	 */
	@SuppressWarnings("unchecked")
	private int getCountByHead(int section) {
		// Casts the section's "HeadValue" to a raw List<Map>; a section without that key would
		// fail here.
		List<Map> listMap = (List<Map>) autoDisconnectedSettingList.get(section)
				.get("HeadValue");
		return listMap.size();
	}

	@SuppressWarnings("unchecked")
	private int getItemIdByHeadWithIndex(int section, int index) {
		List<Map> listMap = (List<Map>) autoDisconnectedSettingList.get(section)
				.get("HeadValue");
		// Unboxes the Integer stored under "ItemId", such as 30002 for the 3G row.
		return (Integer) listMap.get(index).get("ItemId");
	}

	/**
	 * @Description 根据指定段头以及指定段头下面对应的指定行数，获得改行左边的文字
	 * @param section
	 * @param index
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	private String getLeftTextByHeadWithIndex(int section, int index) {
		List<Map> listMap = (List<Map>) autoDisconnectedSettingList.get(section)
				.get("HeadValue");
		return listMap.get(index).get("LeftText").toString();
	}

	/**
	 * @Description 根据指定段头以及指定段头下面对应的指定行数，获得改行右边的文字
	 * @param section
	 * @param index
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	private String getRightTextByHeadWithIndex(int section, int index) {
		List<Map> listMap = (List<Map>) autoDisconnectedSettingList.get(section)
				.get("HeadValue");
		return listMap.get(index).get("RightText").toString();
	}

	/**
	 * @Description 根据指定段头以及指定行数设置置其右边的文本内容
	 * @param section
	 * @param index
	 * @param newText
	 * @return void
	 */
	@SuppressWarnings("unchecked")
	private void setRightTextByHeadWithIndex(int section, int index,
			String newText) {
		// Changes only the in-memory row map; neither the inflated views nor UserConfig are
		// updated by this.
		List<Map> listMap = (List<Map>) autoDisconnectedSettingList.get(section)
				.get("HeadValue");
		listMap.get(index).put("RightText", newText);
	}

	/**
	 * @Description 初始化LinearLayout布局及动态载入布局
	 * @return void
	 */
	@SuppressWarnings("unchecked")
	private void initScrollViewLayout() {
		autoDisconnectedSettingScrollLayout = (LinearLayout) findViewById(R.id.auto_disconnected_setting_scrollView_layout1);

		// For each section, inflates a header view with its title, then one view per row in list
		// order.
		for (int i = 0; i < autoDisconnectedSettingList.size(); i++) {
			View headView = View.inflate(this, R.layout.settings_head_view,
					null);
			TextView textview = (TextView) headView
					.findViewById(R.id.settings_head_textview);
			textview.setText(getHeadTitle(i));
			autoDisconnectedSettingScrollLayout.addView(headView);

			int totle = getCountByHead(i);
			for (int j = 0; j < totle; j++) {
				View itemView = null;
				int itemIdTemp = getItemIdByHeadWithIndex(i, j);
				// Switch rows use the image layout; every other id, including the start time row,
				// uses the two-text layout whose right text onTimeSet later rewrites.
				if ((autoDisconnected3GPrompt == itemIdTemp)
						|| (autoDisconnectedWIFIPrompt == itemIdTemp)) {
					itemView = View.inflate(this,
							R.layout.settings_item1_view, null);
					TextView leftText = (TextView) itemView
							.findViewById(R.id.settings_item1_left_textview);
					ImageView imageView = (ImageView) itemView
							.findViewById(R.id.settings_item1_right_imageview);
					leftText.setText(getLeftTextByHeadWithIndex(i, j));

					String onString = getRightTextByHeadWithIndex(i, j);
					// Only the exact string "0" shows the closed switch; any other status shows it
					// open.
					if ("0".equals(onString)) {
						imageView.setImageResource(R.drawable.switch_close);
					} else {
						imageView.setImageResource(R.drawable.switch_open);
					}
					itemView.setTag(getItemIdByHeadWithIndex(i, j));
				} else {
					itemView = View.inflate(this, R.layout.settings_item_view,
							null);
					TextView leftText = (TextView) itemView
							.findViewById(R.id.settings_item_left_textview);
					TextView rightText = (TextView) itemView
							.findViewById(R.id.settings_item_right_textview);
					itemView.setTag(getItemIdByHeadWithIndex(i, j));

					leftText.setText(getLeftTextByHeadWithIndex(i, j));
					rightText.setText(getRightTextByHeadWithIndex(i, j));
				}
				// The activity itself handles every row click and tells rows apart by the tag set
				// just above.
				itemView.setOnClickListener(this);

				autoDisconnectedSettingScrollLayout.addView(itemView);
			}
		}
	}

	/**
	 * Writes the value to the UserConfig entry matching the item id; ids other than these three
	 * are ignored.
	 */
	private void saveUserConfig(int itemId, String valueString) {
		if (autoDisconnected3GPrompt == itemId) {
			userConfig.saveAutoDisconnect3GPromptStatus(valueString);
		} else if (autoDisconnectedWIFIPrompt == itemId) {
			userConfig.saveAutoDisconnectWIFIPromptStatus(valueString);
		} else if (autoDisconnectedStartTime == itemId) {
			userConfig.saveAutoDisconnectStartTime(valueString);
			// Only a start time change is broadcast, so listeners learn of a new time; switch
			// changes are saved without a broadcast.
			sendBroadcast(new Intent("intent.action.auto_disconnected_setting_change"));
		}
	}

	/**
	 * Flips a switch from the stored status rather than from the image: a stored "0" becomes "1"
	 * with the open image, and anything else becomes "0" with the closed image.
	 */
	private void promptAction(int itemId, View view) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.settings_item1_right_imageview);

		// Starts at "0", so an id other than the two switches would be treated as off and turned
		// on.
		String promptStatusString = "0";
		if (autoDisconnected3GPrompt == itemId) {
			promptStatusString = userConfig.readAutoDisconnect3GPromptStatus();
		} else if (autoDisconnectedWIFIPrompt == itemId) {
			promptStatusString = userConfig
					.readAutoDisconnectWIFIPromptStatus();
		}

		if ("0".equals(promptStatusString)) {
			imageView.setImageResource(R.drawable.switch_open);
			saveUserConfig(itemId, "1");
		} else {
			imageView.setImageResource(R.drawable.switch_close);
			saveUserConfig(itemId, "0");
		}
	}

	/**
	 * Left-pads a single digit with a zero: 7 gives "07", and 12 gives "12".
	 */
	private static String padingTime(int hourORminute) {
		return (hourORminute >= 10) ? String.valueOf(hourORminute)
				: "0" + String.valueOf(hourORminute);
	}

	private void showTimeDialog(final int itemId, final View view) {
		// Only the start time row has a stored value; other ids open the picker at 00:00.
		String timeString = "00:00";
		if (autoDisconnectedStartTime == itemId) {
			timeString = userConfig.readAutoDisconnectStartTimeUI();
		}
		// Expects "HH:mm"; for "07:30" this yields mHour 7 and mMinute 30. A value without a colon
		// or with non-numeric parts throws here.
		String[] times = timeString.split(":");

		mHour = Integer.valueOf(times[0]);
		mMinute = Integer.valueOf(times[1]);
		mItemId = itemId;

		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay,
					int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				// A pick of 9:05 builds "09:05", which is both displayed and saved.
				String lastTimeString = padingTime(mHour) + ":"
						+ padingTime(mMinute);

				// Looks up the right text inside the clicked row, so the view must be a row
				// inflated from the two-text layout.
				TextView rightText = (TextView) view
						.findViewById(R.id.settings_item_right_textview);
				rightText.setText(lastTimeString);

				saveUserConfig(mItemId, lastTimeString);
			}
		};
		// The final true selects 24-hour mode, matching the two-digit hour that is saved.
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				mTimeSetListener, mHour, mMinute, true);
		timePickerDialog.show();
	}

	@Override
	public void onClick(View view) {
		// initScrollViewLayout sets every tag to an Integer, and this unboxing relies on that.
		int itemId = (Integer) view.getTag();
		switch (itemId) {
		case autoDisconnectedStartTime:
		case autoDisconnectedEndTime:
			showTimeDialog(itemId, view);
			break;
		case autoDisconnected3GPrompt:
		case autoDisconnectedWIFIPrompt:
			promptAction(itemId, view);
			break;
		default:
			break;
		}
	}
}
