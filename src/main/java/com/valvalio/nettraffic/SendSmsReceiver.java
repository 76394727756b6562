/*
 * Periodically starts an SmsChecker check from an alarm that targets this receiver, then schedules
 * the following run. A settings-change action only reschedules, and the cancel action removes the
 * pending alarm. Alarm times start from the stored auto-correct base time and step by one day plus
 * the chosen interval. A partial wake lock is held while an action is handled.
 */
package com.valvalio.nettraffic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.valvalio.android.sjb.SmsChecker;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.CarrierUtil;
import unnamed.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendSmsReceiver extends BroadcastReceiver {
	
	private static final  String  TAG = "SendSmsReceiver";
	
	public static final String  ACTION_SENDMESSAGE  = "intent.action.sendmessage";
	public static final String  ACTION_SENDMESSAGE_CANCLE = "intent.action.sendmessage.cancel";
	public static final String  ACTION_USERCONFIG_CHANGE = "intent.action.userconfigchange.correct";
	//一天的毫秒
	private static final long ONE_DAY_TIME = 24*60*60*1000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  getClass().getName() );  
		// Because the lock is not reference counted, the single release at the end frees it; it is
		// held only while onReceive runs.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		String action = intent.getAction();
		if(ACTION_USERCONFIG_CHANGE.equals(action)){//设置改了
			LogUtils.debug(TAG, "setting change");
			setNextAlert(context);
		}else if(ACTION_SENDMESSAGE.equals(action)){//发送短信
			sendMessageNow(context);
			setNextAlert(context);
		}else if(ACTION_SENDMESSAGE_CANCLE.equals(action)){
			cancel(context);
		}
		wakeLock.release();
	}
	
	private void cancel(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(context));
	}
	
	/**
	 * 立即发送一条消息
	 */
	private void  sendMessageNow(Context context){
		int simId = UserConfig.getInstance(context).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(context).imsi[simId];
		AppPreferences   sharedPrefrenceDataRegulate =AppPreferences.getInstance(context);
		AppController.getInstance().isMyClietSMS = true;
		String provinceName=sharedPrefrenceDataRegulate.getCurrentProvince(imsi);
		String provinceCode =CarrierUtil.getProvinceCodeByName(provinceName);
		// The launch path's operator screen keeps the province code only in PreferenceStore.
		if (android.text.TextUtils.isEmpty(provinceCode)) provinceCode = unnamed.PreferenceStore.getInstance(context).readSimProvinceCode(imsi);
		String MNC_MCC_CODE = SIMCardInfo.getInstance(context).providerCode[simId];
		// The code sent is the SIM's provider code directly followed by the province code,
		// together with "0", 0 and the current SIM index.
		SmsChecker.getInstance(context).check(MNC_MCC_CODE+provinceCode, "0",0, simId);
	}
	
	private void setNextAlert(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Any earlier alarm is cancelled first. If the computed time is not in the future,
		// including the -1 returned on a parse failure, no new alarm is set and the cycle stops
		// until the next settings change.
		am.cancel(getPendingIntent(context));
		UserConfig userConfig = UserConfig.getInstance(context);
		long time = getAlarmTime(userConfig);
		if(time>System.currentTimeMillis()){
			LogUtils.debug(TAG, "message send");
			am.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context));
		}
	}
	
	/**
	 * 求出时间
	 * @param userConfig
	 * @return
	 */
	private long getAlarmTime(UserConfig userConfig){
		long  sumTime = -1;
		try{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date  = userConfig.readWholeAutoCorrectBaseTime();
			Date dd = sf.parse(date);
			long  startDate = dd.getTime();
			long  now = System.currentTimeMillis();
			long  interval = getDayInterval(userConfig.readAutoCorrectFrequency());
			// A base time still in the future yields the base plus the interval only. With 102 and
			// a base one day ahead, the alarm goes off three days from now.
			if(startDate>now){
				sumTime = startDate+interval;
			}else{
				// Each step is one day plus the chosen interval, and the alarm goes to the first step
				// after now. With 101 (1 day), a step is 2 days: 3.5 or 2 days after the start it
				// lands at start + 4 days.
				int times = (int)((now-startDate)/(ONE_DAY_TIME+interval));
				times+=1;
				sumTime = startDate+times*(ONE_DAY_TIME+interval);
			}
		}catch (ParseException e) {
			LogUtils.printThrowable(e);
		}
		return sumTime;
	}
	
	
	private long getDayInterval(int frquency){
		long  interval = 0l;
		// 101, 102 and 103 map to 1, 2 and 5 days; any other value gives 0, so each step in
		// getAlarmTime is just one day.
		switch (frquency) {
		case 101:
			interval = ONE_DAY_TIME;
			break;
		case 102:
			interval = 2*ONE_DAY_TIME;
			break;
		case 103:
			interval = 5*ONE_DAY_TIME;
			break;
		default:
			break;
		}
		return interval;
	}
	
	private PendingIntent getPendingIntent(Context context){
		Intent it = new Intent(context.getApplicationContext(), SendSmsReceiver.class);
		it.setAction(ACTION_SENDMESSAGE);
		// Request code 0 with the same component and action gives the same PendingIntent each
		// time, so cancel matches the alarm set earlier.
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
