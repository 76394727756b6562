package com.valvalio.nettraffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.TrafficPrompts;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.PackageQuota;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import com.valvalio.floatwindow.FloatService;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import unnamed.CarrierUtil;
import unnamed.AppController;
import unnamed.PreferenceStore;
import com.ui.settings.SJBPhoneStateListener;

import java.util.List;

/**
 * Net traffic statistics service
 * @see NetTrafficManager
 */
public class NetTrafficService extends Service {

	/**update notification interval*/
	private static final long NOTIFICATION_REFRESH_TIME = 2 * 60 * 1000;
	/**
	 * service action, refresh records from database
	 */
	public static final String INTENT_SMSMESSAGE_CHANGE = "com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI";
	public static final String ACTION_SJB_USERSETTINGCHANGE = "action_sjb_usersettingchange";
	public static final String ACTION_SJB_CHANGENOTIFICATION = "action_sjb_changenotification";
	public static final String ACTION_SAVENOW = "action_savenow";
	public static final String ACTION_SENDMESSAGE = "action_sendmessage";
	public static final String ACTION_SENDMESSAGE_FIRST = "action_sendmessage_first";
	public static final String ACTION_SENDMESSAGE_SETTINGCHANGE = "action_sendmessage_settingchange";
	public static final String ACTION_FLOAT_WINDOW_CHANGE = "action_float_window_change";
	
	/**
	 * TAG for log
	 */
	private static final String TAG = "NetTrafficService";


	private SMSObserver mObserver;

	private TrafficBinder mBinder;

	/**
	 * traffic manager
	 */
	private NetTrafficManager mNetTrafficManager;
	
	/**
	 * 管理Notification
	 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * The ongoing traffic notification and startForeground share this id, so each refresh replaces
	 * the same entry instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * activity to bind service to get app infos
	 * @return the service binder
	 */
	public IBinder onBind(Intent intent) {
		// onCreate normally sets the binder first; this lazy path covers a null binder, as after
		// release.
		if (mBinder == null)
			mBinder = new TrafficBinder();
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNetTrafficManager = NetTrafficManager.getNetTrafficManager(this);
		// The manager is started before any receiver is registered, so the first broadcast already
		// finds it running.
		mNetTrafficManager.start();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// broadcasts when network state change
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);// broadcasts when ScreenOn
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);// broadcasts when ScreenOff
		intentFilter.addAction(SHUT_DOWN);// broadcasts when device is shutdown
		intentFilter.addAction(INTENT_SMSMESSAGE_CHANGE);// 短信呼叫中心信息发生变化
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		// The same receiver is registered twice because a filter that declares a data scheme
		// matches only intents carrying such data. The package broadcasts need the "package"
		// scheme, and the plain system actions have no data.
		registerReceiver(mReceiver, intentFilter);
		// 应用安装与卸载的广播带package数据
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		registerReceiver(mReceiver, packageFilter);

		mObserver = new SMSObserver(new Handler(), this);
		ContentResolver resolver = getContentResolver();
		// true also delivers changes to child URIs such as individual messages.
		resolver.registerContentObserver(Uri.parse("content://sms"), true,
				mObserver);
		
		// open configuration system
		mConfig = UserConfig.getInstance(this);

		checkNotificationConfig();
		
		mBinder = new TrafficBinder();
		
		// From here on, the manager's day, month and app threshold events flow to TrafficPrompts.
		mNetTrafficManager.setTrafficActionListener(mListener);
		
		phoneServiceStateListener();

	}

	// 检查通知栏提示的配置
	private void checkNotificationConfig() {
		// Only the exact string "1" turns the bar on; null or any other value cancels it.
		String statusString = mConfig.readOpenNotifiBarStatus();
		if ("1".equals(statusString)) { // 开启
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_REFRESH_NOTIFICATION);
		} else { // 关闭
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_CANCEL_NOTIFICATION);
		}
	}

	@Override
	public void onDestroy() {
		release();
		LogUtils.debug(TAG, "onDestroy()");
		super.onDestroy();
	}

	public TrafficBinder getBinder() {
		return mBinder;
	}

	/**
	 * Undoes each registration from onCreate and stops the refresh loop. It runs from onDestroy
	 * and also from the shutdown broadcast.
	 */
	private void release() {
		LogUtils.debug(TAG, "on release");
		mNetTrafficManager.stop();
		unregisterReceiver(mReceiver);
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(mObserver);
		mHandler.removeMessages(HANDLE_MESSAGE_REFRESH_NOTIFICATION);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				SJBPhoneStateListener.getInstance(this), PhoneStateListener.LISTEN_NONE);
		mBinder = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		actionOption(intent);
		// With START_STICKY the system may recreate the service and call this with a null intent,
		// which actionOption ignores.
		return Service.START_STICKY;
	}

	/**
	 * Start intents with any other action, or with none, do nothing here.
	 */
	private void actionOption(Intent intent){
		if(intent !=null){
			String action = intent.getAction();
			if(ACTION_SJB_CHANGENOTIFICATION.equals(action)){
				checkNotificationConfig(); // 检查通知栏显隐
			}else if(INTENT_SMSMESSAGE_CHANGE.equals(action)){
				mNetTrafficManager.refreshLocalRecord();
			}else if(ACTION_SAVENOW.equals(action)){
				mNetTrafficManager.saveNetTrafficDataRecord();
			}else if(ACTION_FLOAT_WINDOW_CHANGE.equals(action)){
				floatWindowChange(); // 悬浮窗开关改变
			}
		}
	}

	/**
	 * Starts the float window when its switch is on, only on the home screen when the desktop
	 * switch is on too, and stops it otherwise.
	 */
	private void floatWindowChange() {
		PreferenceStore prefs = PreferenceStore.getInstance(this);
		Intent intent = new Intent(this, FloatService.class);
		if ("1".equals(prefs.readUserDropzoneStatus())) {
			intent.putExtra("intent_name_floatservice", "1".equals(prefs.readUserDropzoneDesktopStatus())
					? "floatwindow_intent_showwindowonlyonhome" : "floatwindow_intent_showwindoweverywhere");
			startService(intent);
		} else {
			stopService(intent);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Saved on each delivery so that handleEvent can use the receiving context.
		private Context context = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			this.context = context;
			if (intent == null || intent.getAction() == null) {
				return;
			}

			handleEvent(intent);
		}

		private void handleEvent(Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				int slot = CarrierUtil.getDefaultDataSlot(context);
				LogUtils.debug(BroadcastReceiver.class.getName(), "Current data sim slot: " + String.valueOf(slot));
				
				// Maps the default data slot to a SIM id and stores it as the data SIM id, which
				// promptAction later uses to index per-SIM app limits and counters.
				int simid = AppPreferences.getInstance(context).getSimBySlot(slot);
				// 设置当期记录卡
				NetTrafficSharePrefereces spf = NetTrafficSharePrefereces.getPrefereces(context);
				spf.putDataSimId(simid);
				
				// print sim info...
				{
					String s0 = SIMCardInfo.getInstance(context).imsi[0];
					String s1 = SIMCardInfo.getInstance(context).imsi[1];
					int s0slot = SIMCardInfo.getInstance(context).slot[0];
					int s1slot = SIMCardInfo.getInstance(context).slot[1];
					
					String format =
						"imsi=%s\n" +
						"imsiExtra=%s\n" +
						"simSlot=%d\n" +
						"simExtraSlot=%d\n" +
						"defaultDataSimSlot=%d\n" +
						"defaultDataSimId=%d";
					String content = String.format(format,
							s0, s1,
							s0slot, s1slot,
							slot, simid);

					LogUtils.debug(BroadcastReceiver.class.getName(), content);
					
				}
				
				// connectivity...
				boolean noConnectivity =
						intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				// When EXTRA_NO_CONNECTIVITY is missing it defaults to false, so the broadcast
				// counts as connected.
				boolean isConnectivity = !noConnectivity;
				if (isConnectivity) {
					NetworkInfo info = (NetworkInfo) intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					// A connection that is not connected, or of a type other than mobile or WiFi,
					// leaves the manager's connection state unchanged.
					if (info.isConnected()) {

						if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							
							mNetTrafficManager
									.changeNetConnectionState(ConnectivityManager.TYPE_MOBILE);
							//国际漫游提示
							internationalRoamingPrompt();
							
						} else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
	
							mNetTrafficManager
									.changeNetConnectionState(ConnectivityManager.TYPE_WIFI);

						}
					}

				}else{
					// -1 tells the manager that no network is active.
					mNetTrafficManager.changeNetConnectionState(-1);
				}
				
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mNetTrafficManager
						.changePhoneState(NetTrafficManager.PhoneState.SCREEN_ON);
				
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mNetTrafficManager
						.changePhoneState(NetTrafficManager.PhoneState.SCREEN_OFF);
				
			}else if(INTENT_SMSMESSAGE_CHANGE.equals(action)){
				mNetTrafficManager.refreshLocalRecord();
				
				// 更新通知栏
				if ("1".equals(mConfig.readOpenNotifiBarStatus())) 
					notificationRefresh();
			}
			
			// An update sends both broadcasts with EXTRA_REPLACING; the app and its records stay.
			else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// The data URI has the form package:<name>, so the scheme-specific part is the
				// package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				mNetTrafficManager.addAppData(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				mNetTrafficManager.removeAppData(packageName);
			} else if (SHUT_DOWN.equals(action)) {
				// device is shutdown
				release();
				LogUtils.debug(TAG, "device is shutdown");
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {// 流量日期的检查
				// ACTION_TIME_TICK arrives once a minute, so the date rollover check and save run
				// at most a minute late.
				mNetTrafficManager.checkDateAndSaveData();
			}

		}
	};
	
	
	
	// 通知栏刷新通知
	private static final int HANDLE_MESSAGE_REFRESH_NOTIFICATION = 1;
	private static final int HANDLE_MESSAGE_CANCEL_NOTIFICATION = 2;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service, so
	 * notification work runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_REFRESH_NOTIFICATION:
				// The refresh message re-posts itself, so the bar updates every two minutes until
				// a cancel message arrives or the service is released.
				notificationRefresh();
				mHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_REFRESH_NOTIFICATION, NOTIFICATION_REFRESH_TIME);
				break;
			case HANDLE_MESSAGE_CANCEL_NOTIFICATION:
				mHandler.removeMessages(HANDLE_MESSAGE_REFRESH_NOTIFICATION);
				// mNotification is null until the first refresh, so a cancel before any refresh
				// only stops the loop.
				if (mNotification != null) {
					stopForeground(true);
					mNotificationManager.cancel(NOTIFICATION_ID);
				}
				break;
			}
		}
	};
	
	/**
	 * 刷新通知栏的流量信息
	 */
	private void notificationRefresh() {
		// The notification and its RemoteViews are built once and then reused, while the traffic
		// text and progress are recomputed on every call.
		RemoteViews mContentView;
		if (mNotification == null) {
			mNotification = new Notification();
			
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// 属性设置
			mContentView = new RemoteViews(getPackageName(), R.layout.notice);
			mNotification.icon = R.drawable.icon_notification;

			// 不能被清除
			mNotification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;
			Intent intent = new Intent(NetTrafficService.this, MainActivity.class);

			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// This extra makes MainActivity open the id_fl1 tab when the notification is tapped.
			intent.putExtra("Main_Tab_Activity", R.id.id_fl1);

			PendingIntent pIntent = PendingIntent.getActivity(NetTrafficService.this,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mContentView.setImageViewResource(R.id.image, R.drawable.icon_notification);
			mContentView.setTextViewText(R.id.textUp,getResources().getString(R.string.app_name) +"正在保护您手机流量安全");
			
			mNotification.contentIntent = pIntent;
		} else {
			mContentView = mNotification.contentView;
		}
		
		// 设置流量值
		int currentSim = mConfig.getCurrentSim();
		long totalFlow = mNetTrafficManager.getTotalThisMonth(currentSim);
		// A total of zero means no plan is set: it shows a setup hint and also avoids dividing by
		// zero below.
		if (0 == totalFlow) {
			mContentView.setTextViewText(R.id.textDown, "设置流量套餐");
		} else {
			long monthUsed = mNetTrafficManager.getTrafficUsedThisMonth(currentSim);
			long left = totalFlow - monthUsed;
			// Multiplying before dividing keeps integer precision. For example, with 300 MB used
			// of a 1000 MB plan the bar shows 30, and with 1200 MB used it shows 120.
			int progress = (int) (monthUsed * 100 / totalFlow);
			mContentView.setInt(R.id.probar_down, "setProgress", progress);
			mContentView.setInt(R.id.probar_down, "setSecondaryProgress", 0);
			// 详细信息
			long dailyUsed = mNetTrafficManager.getTrafficUsedToday(currentSim);
			// A negative remainder means the plan is exceeded. For example, a total of 1000 MB
			// with 1200 MB used gives left -200, shown as 200 over.
			if (left < 0) {
				mContentView.setTextViewText(R.id.textDown, "今日已用"
						+ NetTrafficUtils.getTrafficShowMessage(dailyUsed)
						+ ",本月超"
						+ NetTrafficUtils.getTrafficShowMessage(-left));
			} else {
				mContentView.setTextViewText(R.id.textDown, "今日已用"
						+ NetTrafficUtils.getTrafficShowMessage(dailyUsed)
						+ ",本月剩余"
						+ NetTrafficUtils.getTrafficShowMessage(left));
			}
		}
		
		// 设置指定视图
		mNotification.contentView = mContentView;
		
		// 最终显示到屏幕上
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		// Makes the service foreground under the same id as the posted notification, so
		// stopForeground(true) in the cancel branch removes it.
		startForeground(NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * 国际漫游提示
	 */
	private void internationalRoamingPrompt() {
		// The flag is consumed once, so later mobile connections skip the notice until it is set
		// to true again.
		if (AppController.roamingPromptShown) {//当 true时提示
			// flowPrompt 5000 picks the roaming texts, and promptAction 5000 posts a plain
			// notification under id 5000.
			promptAction(5000, 5000, 0, null);
			AppController.roamingPromptShown = false;
		}
	}
	
	/**
	 * 流量超限提示
	 * @param promptAction alert action:notification attention or toast
	 * @param flowPrompt
	 * @param flowValue
	 * @param app
	 */
	private void promptAction(int promptAction, int flowPrompt, float flowValue, AppTraffic app) {
		String titleString = "";
		String messageString = "";
		String toastMessageString = "";
		int icon = R.drawable.ic_launcher;
		// The notification id is the app's uid when an app is given and flowPrompt otherwise, so a
		// repeat prompt replaces the earlier one.
		int uid = flowPrompt;
		if (null != app) {
			uid = app.uid;//设置流量的应用根据uid区分提示
		}
		// flowPrompt chooses the text: 1009 month warning, 1010 day warning, 1011 app warning,
		// 5000 roaming. Any other value leaves the strings empty.
		if (1009 == flowPrompt) {//month not enough
			titleString = "月流量预警:" + flowValue + "MB";
			messageString = "您已达到月流量预警值!";
			toastMessageString = "您已达到月流量预警值:" + flowValue + "MB,\n请您到设置页面重新设置!";
		} else if (1010 == flowPrompt) {//day not enough
			titleString = "日流量预警:" + flowValue + "MB";
			messageString = "您已达到日流量预警值!";
			toastMessageString = "您已达到日流量预警值:" + flowValue + "MB,\n请您到设置页面重新设置!";
		} else if (1011 == flowPrompt) {//app not enough
			PackageManager pM = getPackageManager();
			try {
				NetTrafficSharePrefereces spf = NetTrafficSharePrefereces.getPrefereces(this);
				// The data SIM id stored by the connectivity handler selects which limit and
				// counter slot to report.
				int simid = spf.getDataSimId();
				ApplicationInfo aI = pM.getApplicationInfo(app.packageName,
						PackageManager.GET_ACTIVITIES);
				titleString = aI.loadLabel(pM) + " 流量预警:"
						+ CarrierUtil.getFloatFormate(app.limit[simid] / 1024f / 1024f, 2)
						+ "MB";
				messageString = "当前使用3G量为:"
						+ CarrierUtil
								.getFloatFormate(
										(app.mobileRecord.up_flow[simid] + app.mobileRecord.down_flow[simid])
												/ 1024f / 1024f, 2) + "MB";
				icon = R.drawable.ic_launcher;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}else if(5000 == flowPrompt){//international roaming promt
			titleString = "流量超人提醒您:";
			messageString = "您目前属于国际漫游状态,开启移动网络的数据访问功能会收取数据流量费用,或者请办理国际叠加包!";
		}
		// promptAction chooses the delivery. 2000 posts a notification, 2001 vibrates and shows a
		// toast, 2002 posts a vibrating notification, and 2003 posts a notification and turns
		// mobile data off.
		if (2000 == promptAction) {
			showNotification(uid, icon, titleString, messageString, false);
		} else if (2001 == promptAction) {
			vibRatePrompt();
			Toast.makeText(this, toastMessageString, Toast.LENGTH_LONG).show();
		} else if (2002 == promptAction) {
			showNotification(uid, icon, titleString, messageString, true);
		} else if (2003 == promptAction) {
			showNotification(uid, R.drawable.ic_launcher, titleString, messageString, false);
			try {
				// close mobile data access
				NetworkUtils.setMobileDataEnabled(this, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// international roaming prompt
		else if(5000 == promptAction){
			//notification promt
			showNotification(flowPrompt, icon, titleString, messageString, false);
		}
	}

	/**
	 * show notification
	 * @param flowPrompt type
	 * @param iconId notification's icon id
	 * @param title notification's title 
	 * @param message notification's message
	 * @param isVibrate whether vibrate
	 */
	private void showNotification(int flowPrompt, int iconId, String title, String message, boolean isVibrate) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call builds a fresh notification, and a repeat with the same id replaces the one on
		// screen.
		Notification notification = new Notification(iconId, null, System.currentTimeMillis());
		Intent intent = new Intent(NetTrafficService.this,
                MainActivity.class);
		
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("Main_Tab_Activity", R.id.id_fl5);
		// With these extras, tapping the alert opens MainActivity on the id_fl5 tab with the
		// settings page.
		intent.putExtra("intent_name_startpage", "SettingFragment"); // MainActivity opens this page (tab id_fl5)
		
		PendingIntent contentIntent = PendingIntent.getActivity(
				NetTrafficService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, message, contentIntent);
		if (isVibrate) {// vibrate
			// Pattern: wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
			notification.vibrate = new long[]{100, 250, 100, 500};
		}
		manager.notify(flowPrompt, notification);
	}

	private void vibRatePrompt() {
		Vibrator vibrator = (Vibrator) AppController.getInstance()
				.context.getSystemService(
						Context.VIBRATOR_SERVICE);
		// The same pattern as the vibrating notification; a repeat index of -1 plays it once.
		vibrator.vibrate(new long[]{100, 250, 100, 500},-1);
	}


	private OnTrafficActionListener mListener = new OnTrafficActionListener() {
		
		// 日、月与应用的超限提示由TrafficPrompts发出
		public void OnExtraDayUsed() {
			LogUtils.debug(TAG, "OnExtraDayUsed");
			TrafficPrompts.onExtraDayUsed(NetTrafficService.this);
		}
		
		public void OnExtraMonthUsed() {
			LogUtils.debug(TAG, "OnExtraMonthUsed");
			TrafficPrompts.onExtraMonthUsed(NetTrafficService.this);
		}
		
		public void OnExtraAppUsed(AppTraffic app) {
			LogUtils.debug(TAG, "OnExtraAppUsed " + app.packageName);
			TrafficPrompts.onExtraAppUsed(NetTrafficService.this, app);
		}
	};
	
	/**
	 * 监听Phone服务状态
	 */
	private void phoneServiceStateListener(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		SJBPhoneStateListener listener = SJBPhoneStateListener.getInstance(this);
		// Only service-state changes are watched, and release stops them with LISTEN_NONE.
		tm.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}
	
	
	/**
	 * 获取流量数据的达到某个阈值的回调接口
	 * @see #mListener
	 *
	 */
	public interface OnTrafficActionListener {
		/**
		 * 触发条件：每日流量达到一定量时
		 */
		void OnExtraDayUsed();
		
		/**
		 * 提示月流量不足的用户
		 * 触发条件：每月流量达到一定量时
		 */
		void OnExtraMonthUsed();
		
		/**
		 * 应用流量超过指定阈值后的监听
		 * @param app 超过阈值的应用流量信息
		 */
		void OnExtraAppUsed(AppTraffic app);
	}
	

	/**
	 * Service to get traffic info service binder
	 */
	public class TrafficBinder extends Binder {

		/**
		 * Lets a bound client in the same process reach the service object itself.
		 */
		public final NetTrafficService service = NetTrafficService.this;

		/** get traffic info list */
		public List<AppTraffic> getAppTraffics() {
			return mNetTrafficManager.getAppTraffics();
		}

		/** 今日各应用流量 */
		public List<AppTraffic> getAppTrafficsForDay() {
			return mNetTrafficManager.getAppTrafficsForDay();
		}

		/** 本结算月各卡的套餐用量 */
		public List<PackageQuota> getAllPackageUsedData() {
			// Queries package usage with the first ten characters of the current date string as
			// the time key.
			return TrafficDbUtils.getPackageUsedTrafficByTime(NetTrafficService.this,
					NetTrafficUtils.getCurrentDate().substring(0, 10));
		}

		public long getTrafficUsedToday(int simid) {
			return mNetTrafficManager.getTrafficUsedToday(simid);
		}

		public long getTrafficUsedThisMonth(int simid) {
			return mNetTrafficManager.getTrafficUsedThisMonth(simid);
		}

		public long getTotalThisMonth(int simid) {
			return mNetTrafficManager.getTotalThisMonth(simid);
		}

		public boolean setPromptForApp(int uid, long flow, int simid) {
			return mNetTrafficManager.setPromptForApp(uid, flow, simid);
		}
		
		public void refreshUserConfig() {
			mNetTrafficManager.refreshUserConfig();
		}

		private void changeMonth() {
			// The month switch runs in the manager before the app traffic data is saved.
			mNetTrafficManager.onChangeMonth();
			mNetTrafficManager.saveAppTrafficeData();
		}
		
		public void refreshNotification() {
			// Unlike the SMS-change path, this posts the notification whether or not the bar
			// setting is on.
			notificationRefresh();
		}

	}
	
	/**
	 * Assigned in onCreate, and read by checkNotificationConfig, the broadcast receiver and
	 * notificationRefresh.
	 */
	private UserConfig mConfig;
	
	/** broadcast action sent when the device shuts down */
	private static final String SHUT_DOWN = "android.intent.action.ACTION_SHUTDOWN";
}
