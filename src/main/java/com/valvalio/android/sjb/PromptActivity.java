/*
 * Shows a reminders settings screen with two value rows, for the daily traffic limit and the
 * monthly summary, and three on/off switches. onCreate binds NetTrafficService and sets up the
 * title bar. The option panel is built only in onServiceConnected, so the traffic binder that some
 * handlers pass to SwitchSettings is already stored. Each handler updates the row it belongs to
 * and hands the new value to SwitchSettings or PreferenceStore. The service is unbound in
 * onDestroy.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;
import unnamed.PreferenceStore;
import unnamed.SwitchSettings;

/**
 * Acts as its own service connection and as the click listener for the title bar's back button.
 */
public class PromptActivity extends Activity implements ServiceConnection,
		View.OnClickListener {
	private NetTrafficService.TrafficBinder trafficBinder;
	private LinearLayout container;
	private SettingModuleLayout optionsPanel;
	private int margin;
	private PreferenceStore prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);
		// The connection arrives later through onServiceConnected; initViews does not depend on
		// it.
		bindService(new Intent(this, NetTrafficService.class), this, BIND_AUTO_CREATE);
		initViews();
	}

	private void initViews() {
		prefs = PreferenceStore.getInstance(this);
		container = (LinearLayout) findViewById(R.id.linearlayout_main);
		margin = (int) getResources().getDimension(R.dimen.protect_setting_margin);
		DialogHelper.commondTitleBarConfiguration(this, getResources().getString(R.string.prompt_name), R.drawable.button_back_selector, 0, this, null);
	}

	/**
	 * Creates the panel on the first call; later calls clear it. In both cases all five options
	 * are then rebuilt from the current preferences.
	 */
	private void buildOptions() {
		final Resources resources = getResources();
		if (null == optionsPanel) {
			optionsPanel = new SettingModuleLayout(this);
			optionsPanel.setTitle(resources.getString(R.string.prompt_title));
		} else {
			optionsPanel.removeAllPanel();
		}
		//构建提醒选项
		//1:月汇总提醒
		final SettingModuleLayout.SettingSumOption monthSumPannel = new SettingModuleLayout.SettingSumOption();
		monthSumPannel.setName(resources.getString(R.string.prompt_month_name));
		int monthPromptCode = prefs.readUserMonth();
		final String[] monthPromptArray = getResources().getStringArray(R.array.month_prompt);
		// The stored month setting is used as an index into the month_prompt array, so it must be
		// inside that array's bounds.
		monthSumPannel.setValue(monthPromptArray[monthPromptCode]);
		monthSumPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//月汇总提醒点击事件
				DialogHelper.showAlertDialog(PromptActivity.this, getString(R.string.prompt_month_dilog_title),
						monthPromptArray, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								monthSumPannel.setValue(monthPromptArray[which]);
								// Saves the position chosen in month_prompt, which the next build
								// reads back as the index.
								prefs.saveUserMonthPer(which);
								// update reminder...
								SwitchSettings.monthPromptOnChange(PromptActivity.this, trafficBinder);
							}
						});
			}
		});
		//2:日流量提醒
		final SettingModuleLayout.SettingSumOption daySumPannel = new SettingModuleLayout.SettingSumOption();
		daySumPannel.setName(resources.getString(R.string.prompt_day_name));
		String dayValue = prefs.readUserDayFlowValue();
		// The daily limit is stored as a number string; "MB" is added only for display.
		daySumPannel.setValue(dayValue+"MB");
		daySumPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showSettingFlowDialog(PromptActivity.this, resources.getString(R.string.prompt_day_dilog_title), prefs.readUserDayFlowValue()
						, new DialogHelper.ValueCallback() {
							@Override
							public void OnClick(String value) {
								// This handler does not write the preference itself; it passes the
								// entered value on to SwitchSettings.
								daySumPannel.setValue(value + "MB");
								// 当日流量超出提醒
								SwitchSettings.dayPromptOnChange(PromptActivity.this, trafficBinder, value);
							}
				});
			}
		});
		//1:3g提醒
		SettingModuleLayout.SwitchOption net3gPromptOption = new SettingModuleLayout.SwitchOption();
		// getSwitch turns the stored string setting into the switch's starting state.
		net3gPromptOption.enabled = SwitchSettings.getSwitch(prefs.read3gChangePrompt());
		net3gPromptOption.setName(resources.getString(R.string.prompt_3gchange_name));
		net3gPromptOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(net3gPromptOption) {
			@Override
			public void onClick(View v) {
				// The base handler runs first, so enabled is read after it has run.
				super.onClick(v);
				SwitchSettings.change3gPromptSwitchOperation(PromptActivity.this, switchOption.enabled);
			}
		});
		//2:日期提醒
		SettingModuleLayout.SwitchOption datePromptOption = new SettingModuleLayout.SwitchOption();
		datePromptOption.enabled = SwitchSettings.getSwitch(prefs.readdatePrompt());
		datePromptOption.setName(resources.getString(R.string.prompt_date_name));
		datePromptOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(datePromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.endOfMonthPromptSwitchOperation(PromptActivity.this,switchOption.enabled);
			}
		});
		//3:锁屏提醒
		SettingModuleLayout.SwitchOption lockPromptOption = new SettingModuleLayout.SwitchOption();
		lockPromptOption.enabled = SwitchSettings.getSwitch(prefs.readStringLockPrompt());
		lockPromptOption.setName(resources.getString(R.string.prompt_lock_name));
		lockPromptOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(lockPromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.lockPromptSwitchOperation(PromptActivity.this,switchOption.enabled);
			}
		});
		// The order of these calls sets the display order, daily limit first, even though the
		// monthly row is built first.
		optionsPanel.addOption(daySumPannel);
		optionsPanel.addOption(monthSumPannel);
		optionsPanel.addOption(net3gPromptOption);
		optionsPanel.addOption(datePromptOption);
		optionsPanel.addOption(lockPromptOption);
		container.addView(optionsPanel.getView(), createOptionParams());
		
	}

	private LinearLayout.LayoutParams createOptionParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each option panel sits below the one before it by the protect_setting_margin dimension.
		params.topMargin = margin;
		return params;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled.
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Options are built only after the binder is stored, so the handlers never see it unset on
		// first build.
		trafficBinder = (NetTrafficService.TrafficBinder) service;
		buildOptions();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
	@Override
	protected void onDestroy() {
		// Unbinds before super.onDestroy, so the connection made in onCreate is released as the
		// activity ends.
		unbindService(this);
		super.onDestroy();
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
