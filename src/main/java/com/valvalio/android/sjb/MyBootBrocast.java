/*
 * Restarts the app's background services when the device finishes booting or the user unlocks the
 * screen. Both events start NetTrafficService and, when the stored drop-zone status is "1", also
 * start FloatService with an extra that chooses between showing the window everywhere or only on
 * the home screen. Boot also rebroadcasts the auto-correct and auto-disconnect settings, each only
 * when it is stored as "1".
 */
package com.valvalio.android.sjb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PreferenceStore;
import unnamed.LogUtils;
import com.valvalio.floatwindow.FloatService;
import com.valvalio.nettraffic.NetTrafficService;

/**
 * 启动应用的广播接收器
 * 
 */
public class MyBootBrocast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {// 开机启动完成后，要做的事情
			restartMainService(context);
			// Read through the settings screen's store, so the float window is off until it is switched on.
			PreferenceStore userConfig = PreferenceStore.getInstance(context);
			// Each setting is announced again as its change broadcast only when it is stored as
			// "1".
			if ("1".equals(userConfig.readUserFlowAutoCorrectStatus())) {
				Intent intentReceiver = new Intent("intent.action.userconfigchange.correct");
				context.sendBroadcast(intentReceiver);
			}
			if ("1".equals(userConfig.readAutoDisconnectStatus())) {
				Intent intentReceiver = new Intent("intent.action.auto_disconnected_setting_change");
				context.sendBroadcast(intentReceiver);
			}
			String statusString = userConfig.readUserDropzoneStatus();
			if ("1".equals(statusString)) {
				Intent intent2 = new Intent(context, FloatService.class);

				String status = userConfig.readUserDropzoneDesktopStatus();
				// Only "0" means everywhere; any other value, including null, means home only.
				if ("0".equals(status)) {
					intent2.putExtra("intent_name_floatservice", "floatwindow_intent_showwindoweverywhere");
				} else {
					intent2.putExtra("intent_name_floatservice", "floatwindow_intent_showwindowonlyonhome");
				}
				context.startService(intent2);
			}
			LogUtils.debug("MyBootBrocast", "MyBootBrocastMyBootBrocastMyBootBrocast");
		} else if ("android.intent.action.USER_PRESENT".equals(action)) {
			// Unlocking only restarts the services; the setting broadcasts are sent at boot alone.
			restartMainService(context);
		}
	}

	private void restartMainService(Context context) {

		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		Intent i = new Intent(context, NetTrafficService.class);
		context.startService(i);
		String statusString = userConfig.readUserDropzoneStatus();
		if ("1".equals(statusString)) {
			Intent intent2 = new Intent(context, FloatService.class);

			String status = userConfig.readUserDropzoneDesktopStatus();
			if ("0".equals(status)) {
				intent2.putExtra("intent_name_floatservice", "floatwindow_intent_showwindoweverywhere");
			} else {
				intent2.putExtra("intent_name_floatservice", "floatwindow_intent_showwindowonlyonhome");
			}
			context.startService(intent2);
		}
	}

}
