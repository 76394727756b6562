package com.valvalio.android.sjb;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.valvalio.android.sjb.SettingModuleLayout.SettingSumOption;
import com.valvalio.android.sjb.SettingModuleLayout.SwitchClickListener;
import com.valvalio.android.sjb.SettingModuleLayout.SwitchOption;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;
import unnamed.PreferenceStore;
import unnamed.SwitchSettings;
import unnamed.TimeUtils;

/**
 * 自动断网设置: the disconnect switches (timed, over the package, roaming) and, for the timed
 * disconnect, its start time and whether mobile data and Wi-Fi are switched off then. The time
 * rows are greyed while the timed switch is off.
 */
public class AutoDiscconnectedOptionActivity extends Activity implements View.OnClickListener {

	private PreferenceStore settings;
	private LinearLayout container;
	private int margin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autodisconnected);
		settings = PreferenceStore.getInstance(this);
		container = (LinearLayout) findViewById(R.id.linearlayout_main);
		margin = (int) getResources().getDimension(R.dimen.protect_setting_margin);
		DialogHelper.commondTitleBarConfiguration(this, getString(R.string.autodownline_setting_maintitle),
				R.drawable.button_back_selector, 0, this, null);
		buildPanels();
	}

	private void buildPanels() {
		Resources resources = getResources();

		// 断网方式
		SettingModuleLayout modePanel = new SettingModuleLayout(this);
		modePanel.setTitle(resources.getString(R.string.autodownline_setting_mode_title));

		final SwitchOption timedOption = new SwitchOption();
		timedOption.setName(resources.getString(R.string.autodownline_setting_mode_name));
		timedOption.enabled = SwitchSettings.getSwitch(settings.readAutoDisconnectStatus());

		SwitchOption excessOption = new SwitchOption();
		excessOption.setName(resources.getString(R.string.autodownline_overflow_name));
		excessOption.enabled = SwitchSettings.getSwitch(settings.getExcessDisconnectStatus());
		excessOption.setOnClickListener(new SwitchClickListener(excessOption) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.excessDisconnectSwitchOperation(AutoDiscconnectedOptionActivity.this, switchOption.enabled);
			}
		});

		SwitchOption roamingOption = new SwitchOption();
		roamingOption.setName(resources.getString(R.string.autodownline_inter_name));
		roamingOption.enabled = SwitchSettings.getSwitch(settings.readAutoDisconnectByInternationalRoamingPromptStatus());
		roamingOption.setOnClickListener(new SwitchClickListener(roamingOption) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.interDownLineSwitchOperation(AutoDiscconnectedOptionActivity.this, switchOption.enabled);
			}
		});

		// 定时断网设置
		SettingModuleLayout timePanel = new SettingModuleLayout(this);
		timePanel.setTitle(resources.getString(R.string.autodownline_setting_set_title));

		final SettingSumOption timeOption = new SettingSumOption();
		timeOption.setName(resources.getString(R.string.autodownline_setting_set_time_name));
		timeOption.setValue(settings.readAutoDisconnectStartTimeUI());
		timeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] time = settings.readAutoDisconnectStartTimeUI().split(":");
				DialogHelper.showTimePickerDialog(AutoDiscconnectedOptionActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Saved as HH:mm; the setting-change broadcast reschedules the alarm.
								SwitchSettings.autoDisconnectedTimeSting(AutoDiscconnectedOptionActivity.this,
										TimeUtils.padingTime(hourOfDay) + ":" + TimeUtils.padingTime(minute));
								timeOption.setValue(settings.readAutoDisconnectStartTimeUI());
							}
						}, Integer.parseInt(time[0]), Integer.parseInt(time[1]));
			}
		});

		final SwitchOption mobileOption = new SwitchOption();
		mobileOption.setName(resources.getString(R.string.autodownline_setting_set_3g_name));
		mobileOption.enabled = SwitchSettings.getSwitch(settings.readAutoDisconnect3GPromptStatus());
		mobileOption.setOnClickListener(new SwitchClickListener(mobileOption) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.autoDisconnected3GorWifi(AutoDiscconnectedOptionActivity.this, switchOption.enabled, false);
			}
		});

		final SwitchOption wifiOption = new SwitchOption();
		wifiOption.setName(resources.getString(R.string.autodownline_setting_set_wifi_name));
		wifiOption.enabled = SwitchSettings.getSwitch(settings.readAutoDisconnectWIFIPromptStatus());
		wifiOption.setOnClickListener(new SwitchClickListener(wifiOption) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.autoDisconnected3GorWifi(AutoDiscconnectedOptionActivity.this, switchOption.enabled, true);
			}
		});

		timedOption.setOnClickListener(new SwitchClickListener(timedOption) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.autoDisconnectionSwitchOperation(AutoDiscconnectedOptionActivity.this, switchOption.enabled);
				timeOption.setEnable(switchOption.enabled);
				mobileOption.setEnable(switchOption.enabled);
				wifiOption.setEnable(switchOption.enabled);
			}
		});
		timeOption.setEnable(timedOption.enabled);
		mobileOption.setEnable(timedOption.enabled);
		wifiOption.setEnable(timedOption.enabled);

		modePanel.addOption(timedOption);
		modePanel.addOption(excessOption);
		modePanel.addOption(roamingOption);
		timePanel.addOption(timeOption);
		timePanel.addOption(mobileOption);
		timePanel.addOption(wifiOption);
		container.addView(modePanel.getView(), createPanelParams());
		container.addView(timePanel.getView(), createPanelParams());
	}

	private LinearLayout.LayoutParams createPanelParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		return params;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commond_imagebutton_title_leftbutton) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}
}
