/*
 * Broadcast receiver that registers a service-state listener with the telephony service on each
 * broadcast it receives. When the listener sees an operator code that starts with neither "0" nor
 * "460", it turns off mobile data and posts a notification. This happens only if the stored
 * roaming setting is "1", and only once per process, tracked by a static flag. Codes starting with
 * "460" instead refresh phone info in AppController.
 */
package com.ui.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.valvalio.android.sjb.R;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.AppController;

/**
 * 监听电话状态变化
 * 
 */
public class PhoneOperatorReceiver extends BroadcastReceiver {
	private SJBPhoneListener phoneListener = null;
	private Context mContext;
	private UserConfig mUserConfig;
	/**
	 * Static, so every receiver instance shares it; once cleared, it stays false until the process
	 * restarts.
	 */
	private static Boolean isDisconnectAndNotification = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener and UserConfig are created lazily once per receiver object and reused on
		// later broadcasts.
		if (phoneListener == null) {
			phoneListener = new SJBPhoneListener();
		}
		if (null == mUserConfig) {
			mUserConfig = UserConfig.getInstance(context);
		}
		// LISTEN_SERVICE_STATE makes the system call onServiceStateChanged on the listener, which
		// reads the mUserConfig and mContext set above.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);

		LogUtils.info("Telephone",
				"PhoneOperatorReceiver=Intent:" + intent.toString());
	}

	/**
	 * Synchronized so that, within this receiver, two callbacks cannot both pass the flag check
	 * before it is cleared.
	 */
	synchronized void disconnectNetworkAndNotification() {
		String statusString = mUserConfig
				.readAutoDisconnectByInternationalRoamingPromptStatus();
		if ("1".equals(statusString)
				&& isDisconnectAndNotification) {
			try {
				NetworkUtils.setMobileDataEnabled(mContext, false);
				showNotificationMessage(mContext, R.drawable.ic_launcher,
						"流量超人提醒您:",
						"您目前属于国际漫游状态,已经进入断网模式!", 1);
				AppController.roamingPromptShown = true;
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
			// Cleared even if disabling data threw, so the attempt is made at most once.
			isDisconnectAndNotification = false;
		}
	}

	private void showNotificationMessage(Context context, int iconId,
			String title, String message, int defaults) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = iconId;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = defaults;
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		// A fixed notification id means a newer notification replaces the earlier one instead of
		// stacking.
		nm.notify(0xc8, notification);
	}

	public class SJBPhoneListener extends PhoneStateListener {
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			String operatorNumberic = serviceState.getOperatorNumeric();
			// Null or empty operator codes skip the disconnect check.
			if (operatorNumberic != null && operatorNumberic.length() > 0) {
				if (true != operatorNumberic.startsWith("0")
						&& true != operatorNumberic.startsWith("460")) {
					disconnectNetworkAndNotification();
				}
			}
			if (null != operatorNumberic && true == operatorNumberic.startsWith("460")){
				AppController.getInstance().initPhoneInfo();
			}

			LogUtils.info("Telephone",
					"getOperatorAlphaLong:" + serviceState.getOperatorAlphaLong());
			LogUtils.info("Telephone",
					"getOperatorNumeric:" + serviceState.getOperatorNumeric());
		}
	}
}
