/*
 * Switches mobile data and Wi-Fi off at a scheduled start time and keeps a one-shot alarm for that
 * time armed. onReceive handles four actions: the start alarm, which copies the UI start time into
 * the stored start time, turns networks off and re-arms the alarm; a settings change, which
 * re-arms; a close action, which cancels; and an end action, which does nothing. Alarms are
 * identified by a PendingIntent whose request code is the type id, so setting and cancelling the
 * same type always refer to the same alarm.
 */
package com.ui.settings;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvalio.android.sjb.R;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoDisconnectedReceiver extends BroadcastReceiver {

	/**定时器开启广播消息*/
	public static final String START_TIME_ACTION = "intent.action.start_time";
	/**
	 * Type ids serve both as PendingIntent request codes and in choosing the action;
	 * START_TIME_TYPE is also the notification id.
	 */
	public static final int START_TIME_TYPE = 100;
	/**定时器关闭广播消息*/
	public static final String END_TIME_ACTION = "intent.action.end_time";
	public static final int END_TIME_TYPE = 101;
	/**自动配置 改变广播消息*/
	public static final String AUTO_DISCONNECTED_SETTING_CHANGE_ACTION = "intent.action.auto_disconnected_setting_change";
	/**自动断网功能关闭广播消息*/
	public static final String AUTO_DISCONNECTED_CLOSE_ACTION = "intent.action.auto_disconnected_close";
	
	
	private static final String AutoDisconnectedReceiverTag = "auto_disconneted_receiver_tag";
	
	/**
	 * One day in milliseconds, 86,400,000, added to the end time when it has the same clock time
	 * as the start.
	 */
	private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 UserConfig config = UserConfig.getInstance(context);
			
		String action = intent.getAction();
		if(START_TIME_ACTION.equals(action)) {
			
			LogUtils.info(AutoDisconnectedReceiverTag, "type:" + START_TIME_TYPE + ",::start_time to");
			// The stored start time is updated before setAlarm reads it, so the next alarm uses
			// the value the UI last saved.
			setAutoTime(START_TIME_TYPE,config);
			setNetWorkStatus(action,context,config);
			setAlarm(context, START_TIME_TYPE,config);
			
		} else if (END_TIME_ACTION.equals(action)) {
			// 结束时间广播不做处理
		} else if (AUTO_DISCONNECTED_SETTING_CHANGE_ACTION.equals(action)) {
			LogUtils.info(AutoDisconnectedReceiverTag, "intent.action.auto_disconnected_setting_change");
			setAlarm(context, START_TIME_TYPE, config);
		} else if(AUTO_DISCONNECTED_CLOSE_ACTION.equals(action)) {
			LogUtils.info(AutoDisconnectedReceiverTag, "intent.action.auto_disconnected_close");
			cancelAlarm(context,START_TIME_TYPE);
		}
		
	}
	
	/**
	 * 设置 网络 连接状态
	 * @param action
	 * @param context
	 * @param config
	 */
	private void setNetWorkStatus(String action,Context context,UserConfig config) {
		
		String _3GStatusString = config.readAutoDisconnect3GPromptStatus();
		String _WIFIStatusString = config.readAutoDisconnectWIFIPromptStatus();
		// "1" means the user enabled turning off that network. Any failure in the network calls or
		// the notification is logged, and the receiver carries on.
		if(START_TIME_ACTION.equals(action)) {
			try {
				if("1".equals(_3GStatusString)) {
					NetworkUtils.setMobileDataEnabled(context, false);
					LogUtils.info(AutoDisconnectedReceiverTag, "3G CLOSE");
				}
				if("1".equals(_WIFIStatusString)) {
					NetworkUtils.setWifi(context, false);
					LogUtils.info(AutoDisconnectedReceiverTag, "WIFI CLOSE");
				}
				//启用通知栏，并且关闭了3G或者WIFI，则在通知栏发出通知信息
				if("1".equals(config.readUserNotifiBarStatus())) {
					if("1".equals(_3GStatusString) || "1".equals(_WIFIStatusString)) {
						showNotificationMessage(context,
								   R.drawable.ic_launcher,
								   "流量超人提醒您:",
								   "已经进入自动断网模式!",
								   Notification.DEFAULT_SOUND);
					}
				}
			} catch (Exception e) {
				LogUtils.info(AutoDisconnectedReceiverTag, "START_TIME_ACTION IS ERROR.");
				LogUtils.printThrowable(e);
			}
		} else if(END_TIME_ACTION.equals(action)) {
			try {
				if("1".equals(_3GStatusString)) {
					NetworkUtils.setMobileDataEnabled(context, true);
					LogUtils.info(AutoDisconnectedReceiverTag, "3G OPEN");
				}
				if("1".equals(_WIFIStatusString)) {
					NetworkUtils.setWifi(context, true);
					LogUtils.info(AutoDisconnectedReceiverTag, "WIFI OPEN");
				}
			} catch (Exception e) {
				LogUtils.info(AutoDisconnectedReceiverTag, "START_TIME_ACTION IS ERROR.");
				LogUtils.printThrowable(e);
			}
			
		}
	}
	
	/**
	 * 设置 每次开启和关闭 后的时间设置
	 * @param typeId
	 * @param config
	 */
	private void setAutoTime(int typeId,UserConfig config) {
		if(START_TIME_TYPE == typeId) {
			// Copies the time chosen in the UI into the value that getAlarmTime parses.
			String startTimeString = config.readAutoDisconnectStartTimeUI();
			config.saveAutoDisconnectStartTime(startTimeString);
		} else if(END_TIME_TYPE == typeId) {
			String endTimeString = config.readAutoDisconnectEndTimeUI();
			config.saveAutoDisconnectEndTime(endTimeString);
		}
	}
	
	/**
	 * 获取 根据 开启 或者 关闭 动作的时间。
	 * @param typeId
	 * @param config
	 * @return
	 */
	private long getAlarmTime(int typeId,UserConfig config) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTimingString = config.readAutoDisconnectStartTime();
			String endTimingString = config.readAutoDisconnectEndTime();
			
			if(START_TIME_TYPE == typeId) {
				return df.parse(startTimingString).getTime();
			} else if(END_TIME_TYPE == typeId) {
				long endTimingLong = df.parse(endTimingString).getTime();
				// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" string are "HH:mm". If start and
				// end share the same clock time, the end is moved a full day later, so the window
				// is 24 hours instead of empty.
				String startTime = startTimingString.substring(11, 16);
				String endTime = endTimingString.substring(11, 16);
				if(startTime.equals(endTime)) {
					return endTimingLong += ONE_DAY_TIME;
				}
				return endTimingLong;
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		
		// Reached on a parse failure, a null time string or an unknown type. setAlarm schedules
		// nothing for time 0.
		return 0;
	}
	
	/**
	 * 取消 定时器
	 * @param context
	 * @param typeId
	 */
	private void cancelAlarm(Context context,int typeId) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(context,typeId));
	}
	
	private void setAlarm(Context context, int typeId,UserConfig config) {
		// Cancelling first leaves at most one pending alarm for this type, even if time turns out
		// to be invalid and nothing new is set.
		cancelAlarm(context, typeId);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		long time = getAlarmTime(typeId,config);
		if(time <= 0) {
			LogUtils.info(AutoDisconnectedReceiverTag, "AlarmSetting Type:" + typeId + ",no valid time");
			return;
		}
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeString = df.format(new Date(time));
		LogUtils.info(AutoDisconnectedReceiverTag, "AlarmSetting Type:" + typeId + ",TimeString:" + timeString);
		
		
		//设置定时器
		am.set(AlarmManager.RTC_WAKEUP, time,getPendingIntent(context,typeId));
	}
	
	private PendingIntent getPendingIntent(Context context,int typeId) {
		// An explicit intent back to this receiver; its action tells onReceive which branch to
		// take when the alarm fires.
		Intent it = new Intent(context.getApplicationContext(),AutoDisconnectedReceiver.class);
		if(START_TIME_TYPE == typeId) {
			it.setAction(START_TIME_ACTION);
		} else if(END_TIME_TYPE == typeId) {
			it.setAction(END_TIME_ACTION);
		}
		return PendingIntent.getBroadcast(context.getApplicationContext(), typeId, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 在通知栏 显示 自动断网功能开启后的 通知。
	 * 
	 * @param context
	 * @param iconId
	 * @param title
	 * @param message
	 * @param defaults
	 */
	private void showNotificationMessage(Context context, int iconId, String title,
			String message,int defaults) {
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		//创建一个IntentToGo => 按钮将会转到的Action
		Intent intent=new Intent();
		// The PendingIntent wraps an empty Intent, and FLAG_AUTO_CANCEL removes the notification
		// when it is tapped.
		PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		//创建Notification对象，并给其赋值
		Notification notification=new Notification();
		notification.icon = iconId;//显示在状态栏中的小图标
		notification.flags=Notification.FLAG_AUTO_CANCEL;	//点击后自动清除通知
		notification.defaults = defaults; //当信息通知发出时的默认动作, 这里是想要播放默认提示音
		notification.setLatestEventInfo(context, title,  message, pendingIntent); 
		// A fixed id, so each new notification replaces the previous one instead of stacking.
		nm.notify(START_TIME_TYPE,notification);
	}
}
