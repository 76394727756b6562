/*
 * Singleton PhoneStateListener that reacts to service state reports only while the phone is in
 * service. If the operator code starts with none of "0", "460" or "461", it turns off mobile data
 * and posts a notification once per process, provided the stored roaming setting is "1". The first
 * in-service report also refreshes phone info in AppController. lastState is written only inside
 * the in-service branch, so later reports do not repeat that refresh.
 */
package com.ui.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.valvalio.android.sjb.R;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.AppController;

/**
 * 国内外运营商变化处理
 * 
 */
public class SJBPhoneStateListener extends PhoneStateListener {
	private Context mContext = null;
	private UserConfig mUserConfig = null;
	/**
	 * Static, so once cleared it stays false for the rest of the process.
	 */
	private static Boolean isDisconnectAndNotification = true;
	private static int lastState = -1;//上次状态

	/**
	 * Single shared instance; the Context passed on the first getInstance call is the one kept,
	 * and later contexts are ignored.
	 */
	private static SJBPhoneStateListener mPhoneStateListener = null;
	
	private SJBPhoneStateListener(Context context) {
		mContext = context;
		mUserConfig = UserConfig.getInstance(mContext);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized SJBPhoneStateListener getInstance(Context context) {
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new SJBPhoneStateListener(context);
		}
		return mPhoneStateListener;
	}

	/**
	 * 通知栏显示提醒
	 * @param context
	 * @param iconId
	 * @param title
	 * @param message
	 * @param defaults
	 */
	private void showNotificationMessage(Context context, int iconId,
			String title, String message, int defaults) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = iconId;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = defaults;
		notification.setLatestEventInfo(context, title, message, contentIntent);
		// A fixed notification id means a repeat replaces the earlier notification.
		nm.notify(0xc8, notification);
	}
	
	synchronized void disconnectNetworkAndNotification() {
		String statusString = mUserConfig
				.readAutoDisconnectByInternationalRoamingPromptStatus();
		if ("1".equals(statusString)
				&& isDisconnectAndNotification) {
			try {
				NetworkUtils.setMobileDataEnabled(mContext, false);//强制断网
				showNotificationMessage(mContext, R.drawable.ic_launcher,
						"流量超人提醒您:",
						"您目前属于国际漫游状态,已经进入断网模式!", 1);
				AppController.roamingPromptShown = true;
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
			// Cleared even when disabling data throws, so the attempt happens at most once.
			isDisconnectAndNotification = false;
		}
	}

	/*
	 * functions to handle ServiceState.
	 * 
	 * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
	 */
	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		int state  = serviceState.getState();
		// Reports in any other state, such as out of service, are ignored entirely, including for
		// the phone info refresh.
		if(state == ServiceState.STATE_IN_SERVICE) {
			String operatorNumberic = serviceState.getOperatorNumeric();
			// A null or empty operator code skips the disconnect check.
			if (operatorNumberic != null && operatorNumberic.length() > 0) {
				if (true != operatorNumberic.startsWith("0")
						&& true != operatorNumberic.startsWith("460")
						&& true != operatorNumberic.startsWith("461") ){
					disconnectNetworkAndNotification();
				}
			}
			
			if (lastState != state) {
				lastState = state;
				AppController.getInstance().initPhoneInfo();
			}
		}
	}
}
