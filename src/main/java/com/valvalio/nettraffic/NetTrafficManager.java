/*
 * Counts mobile-data use per SIM for today, the month and each installed networking app, by
 * sampling the device's mobile and per-uid byte counters and adding the growth since the last
 * sample. mBaseDataRecord holds the last raw counter readings, and mRecord holds the totals built
 * from them. Setup runs on a background thread. After start(), a loop thread refreshes the totals
 * every pass while on mobile, saves them to preferences and the database, and fires listener
 * callbacks when day, month or app limits are reached. Connection changes pause the loop or rebase
 * it and resume it, and a date change closes the day (and month) before totals restart.
 */
package com.valvalio.nettraffic;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.TrafficPrompts;
import com.valvalio.android.sjb.nettraffic.TrafficStats2;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.data.UserConfig;
import com.valvalio.db.DBUtils;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import unnamed.SimCardInfo;
import com.valvalio.nettraffic.NetTrafficService.OnTrafficActionListener;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.util.ArrayList;
import java.util.List;

/**
 * Single instance per process, made by getNetTrafficManager. Several threads touch the same two
 * records: the setup thread, the loop thread and short-lived state-change threads.
 */
class NetTrafficManager {

	private static final String TAG = "NetTrafficManager";

	public static final int NETSTATE_NOCONNECTION = -1;

	private static final int NETLOOP_TIME_DEFAULT = 30 * 1000;// 刷新时间

	private static final int NETLOOP_TIME_BACKGROUD = 60 * 1000;

	private static NetTrafficManager mManager;

	private NetTrafficService mService;

	private OnTrafficActionListener mListener;

	/**
	 * Starts at 1, which is ConnectivityManager.TYPE_WIFI. A first change to WIFI is therefore a
	 * no-op, and the loop stays paused until mobile is reported.
	 */
	public int mNetState = 1;

	/**
	 * Accumulated totals. The arrays of its flow records are indexed by SIM (0 or 1), and it also
	 * holds the month totals and the per-app lists.
	 */
	private TrafficStats2 mRecord = new TrafficStats2();

	/**
	 * Last raw counter readings, kept in index 0 only because the system counters are device-wide.
	 * It also holds the date the baseline belongs to.
	 */
	private TrafficStats2 mBaseDataRecord = new TrafficStats2();

	private Thread mMainThread;

	private int mNetLoopTime = NETLOOP_TIME_DEFAULT;

	private NetTrafficRunnable mRunnable = new NetTrafficRunnable();

	private ContentResolver mResolver;
	private NetTrafficSharePrefereces mSharePrefereces;

	private PhoneState mState = PhoneState.SCREEN_ON;

	private UserConfig mConfig;
	private long mExtraOnday;
	private long mExtraOnMonth;

	private boolean mExtraDayState = false;
	private boolean mExtraMonthState = false;

	private String mTrafficPromptState;

	private NetTrafficManager(NetTrafficService service) {
		this.mService = service;
		initNetData();
	}

	/**
	 * The service argument is used only by the first call; later calls return the existing
	 * instance unchanged.
	 */
	static synchronized NetTrafficManager getNetTrafficManager(
			NetTrafficService service) {
		if (mManager == null) {
			mManager = new NetTrafficManager(service);
		}

		return mManager;
	}

	public void setTrafficActionListener(OnTrafficActionListener listener) {
		this.mListener = listener;
	}

	/**
	 * User limits are stored in MB and converted to bytes; for example "50" becomes 50 × 1024 ×
	 * 1024 = 52,428,800. A limit of 0 disables its check in checkExtraTraffic.
	 */
	public void refreshUserConfig() {
		mExtraOnday = (long) (Float.valueOf(mConfig.readUserDayFlowValue())
				* 1024f * 1024f);
		mExtraOnMonth = (long) (Float.valueOf(mConfig.readUserMonthFlowValue())
				* 1024f * 1024f);

		// The main version's store, whose prompts are on until switched off.
		mTrafficPromptState = PreferenceStore.getInstance(mService).readUserFlowPromptStatus();

		mExtraDayState = mConfig.getISPROMPTDAY();
		mExtraMonthState = mConfig.getISPROMPTMONTH();
	}

	public enum PhoneState {
		SCREEN_ON, SCREEN_OFF
	}

	/**
	 * Synchronized on the manager, so it never interleaves with a loop pass, which locks the same
	 * object.
	 */
	public synchronized void changeNetConnectionState(int state) {
		if (mNetState != state) {
			// Before leaving mobile, book the last interval into today's, this month's and the
			// apps' totals so traffic since the previous loop pass is kept.
			if (mNetState == ConnectivityManager.TYPE_MOBILE) {
				refreshNetTrafficData();
				refreshAppNetTrafficData();
			}

			mNetState = state;

			switch (mNetState) {
			case ConnectivityManager.TYPE_MOBILE:
				LogUtils.debug(TAG, "网络改变为 3G");
				// Entering mobile rebases the device and per-app baselines to the current
				// counters, so the next pass counts only traffic from now on. It then wakes the
				// paused loop.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						mBaseDataRecord.mCurrentRecord = new FlowRecord(
								getUpData(), getDownData());
						int size = mBaseDataRecord.mAppTraffics.size();
						for (int i = 0; i < size; i++) {
							AppTraffic traffic = mBaseDataRecord.mAppTraffics
									.elementAt(i);
							FlowRecord record = new FlowRecord(
									getAppUpDataByUid(traffic.uid),
									getAppDownDataByUid(traffic.uid));

							// Each field gets its own object, so rebasing one leaves the other.
							traffic.mobileRecord = record;
							traffic.hide_mobileRecord = new FlowRecord(record.up_flow[0], record.down_flow[0]);
						}
						if (mRunnable != null) {
							mRunnable.resume();
						}
					}
				});
				thread.start();
				break;
			case ConnectivityManager.TYPE_WIFI:
				LogUtils.debug(TAG, "网络改变为 WIFI");
				break;
			default:
				LogUtils.debug(TAG, "网络改变为 " + state);
				break;
			}
		}
	}

	public boolean setPromptForApp(int appId, long limit, int simId) {
		return DBUtils.settingPromptForApp(mResolver, appId, limit, simId);

	}

	/**
	 * The new state is set before the refresh thread runs, so refreshAppNetTrafficData(true) sees
	 * the state being entered. See its SCREEN_ON/SCREEN_OFF cases.
	 */
	public synchronized void changePhoneState(PhoneState state) {
		LogUtils.debug(TAG, "PhoneState is changed");
		mState = state;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshAppNetTrafficData(true);
			}
		});
		thread.start();
	}

	/**
	 * Reloads only the current data SIM's month total from preferences, replacing the in-memory
	 * value.
	 */
	public void refreshLocalRecord() {
		int sim = mSharePrefereces.getDataSimId();
		mRecord.mMonthFlow[sim] = mSharePrefereces
				.getTrafficSumTotalThisMonth(sim);
	}

	public long getTotalThisMonth(int sim) {
		return mSharePrefereces.getTrafficTotalThisMonth(sim);
	}

	public void start() {

		mMainThread = new Thread(mRunnable);

		mMainThread.start();
	}

	/**
	 * The loop checks running only at the top of each pass, so a thread that is sleeping or paused
	 * finishes that before exiting. The current totals are saved immediately.
	 */
	public void stop() {
		LogUtils.debug(TAG, "=====================> onsave");

		mRunnable.running = false;

		saveNetTrafficDataRecord();
	}

	/**
	 * The order on the thread matters. Limits load first for checkExtraTraffic. Totals and the
	 * baseline date come before the app list, which reads the day's app data by that date. The app
	 * lists must exist before changeNetConnectionState rebases them, and the date check compares
	 * against the loaded baseline date.
	 */
	private void initNetData() {
		mConfig = UserConfig.getInstance(mService);
		mResolver = mService.getContentResolver();
		mSharePrefereces = NetTrafficSharePrefereces
				.getPrefereces(mService);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshUserConfig();
				initNetTrafficData();

				initAppList();
				int currentType = NetTrafficUtils
						.getCurrentConnectionType(mService);
				changeNetConnectionState(currentType);
				checkDateAndSaveData();
			}
		});
		thread.start();
	}

	/**
	 * Restores today's totals for both SIMs and the single saved baseline, then runs one refresh.
	 * Traffic counted by the system since the last saved baseline is therefore added to today's
	 * total.
	 */
	private void initNetTrafficData() {
		// 初始化本地流量日期
		mRecord.mDate = NetTrafficUtils.getCurrentDate();

		// 初始化 本地今日流量记录
		mRecord.mCurrentRecord.up_flow[0] = mSharePrefereces
				.getTodayDataUp(0);
		mRecord.mCurrentRecord.up_flow[1] = mSharePrefereces
				.getTodayDataUp(1);
		mRecord.mCurrentRecord.down_flow[0] = mSharePrefereces
				.getTodayDataDown(0);
		mRecord.mCurrentRecord.down_flow[1] = mSharePrefereces
				.getTodayDataDown(1);

		// 初始化基础流量
		mBaseDataRecord.mDate = mSharePrefereces.getRecordDate();
		mBaseDataRecord.mCurrentRecord.up_flow[0] = mSharePrefereces
				.getTodayBaseDataUp();
		mBaseDataRecord.mCurrentRecord.down_flow[0] = mSharePrefereces
				.getTodayBaseDataDown();

		// 顺便把他的月流量也一起初始化
		mRecord.mMonthFlow[0] = mSharePrefereces.getTrafficSumTotalThisMonth(0);
		mRecord.mMonthFlow[1] = mSharePrefereces.getTrafficSumTotalThisMonth(1);

		LogUtils.debug(
				TAG,
				"当前日期为 ：" + mRecord.mDate + " 最后一次记录日期为："
						+ mBaseDataRecord.mDate);
		LogUtils.debug(
				TAG,
				"本地记录基准值上行为 ：" + mBaseDataRecord.mCurrentRecord.up_flow[0]
						+ " 下行为：" + mBaseDataRecord.mCurrentRecord.down_flow[0]);

		// 初始化数据
		refreshNetTrafficData();
	}

	/**
	 * Builds three lists in the same order, one entry per app, excluding this app's own package.
	 * The running totals, baselines and today's per-app data are then filled from the database.
	 * The first ten characters of the baseline date are the day part that checkDateAndSaveData
	 * compares.
	 */
	private void initAppList() {
		List<PackageInfo> list = mService.getPackageManager()
				.getInstalledPackages(
						PackageManager.GET_UNINSTALLED_PACKAGES
								| PackageManager.GET_PERMISSIONS);
		List<AppTraffic> mRecords = new ArrayList<AppTraffic>();
		List<AppTraffic> mBaseDataRecords = new ArrayList<AppTraffic>();
		List<AppTraffic> mDayRecords = new ArrayList<AppTraffic>();

		for (PackageInfo info : list) {
			if (isNetApp(info)
					&& !info.packageName.equals(mService.getPackageName())) {

				mRecords.add(new AppTraffic(info.packageName,
						info.applicationInfo.uid));
				mBaseDataRecords.add(new AppTraffic(info.packageName,
						info.applicationInfo.uid));
				mDayRecords.add(new AppTraffic(info.packageName,
						info.applicationInfo.uid));
			}
		}

		DBUtils.assignmentAppTrafficData(mResolver, mRecords,
				mBaseDataRecords);
		// 今日应用流量, 与mRecords同序
		TrafficDbUtils.assignmentAppTrafficDayData(mService, mDayRecords,
				mBaseDataRecord.mDate.substring(0, 10));

		mRecord.mAppTrafficsForDay.addAll(mDayRecords);
		mRecord.mAppTraffics.addAll(mRecords);
		mBaseDataRecord.mAppTraffics.addAll(mBaseDataRecords);
	}

	/**
	 * An app counts as networking when it requests android.permission.INTERNET; the phone app is
	 * always excluded.
	 */
	private boolean isNetApp(PackageInfo info) {
		if ("com.android.phone".equals(info.applicationInfo.packageName)) {
			return false;
		}

		String[] permissions = info.requestedPermissions;
		boolean isNetApp = false;

		if (permissions != null && permissions.length > 0) {
			for (String permission : permissions) {
				if ("android.permission.INTERNET".equals(permission)) {
					isNetApp = true;
				}
			}
		}

		return isNetApp;
	}

	/**
	 * 以系统当前数据为基准，更新流量数据
	 */
	private void refreshNetTrafficData() {
		// Example: the baseline is 5,000,000 bytes up and the counter now reads 5,300,000. Then
		// 300,000 is added to today's upload for the data SIM and to its month total, and the
		// baseline becomes 5,300,000.
		long upData = getUpData();
		long downData = getDownData();

		int sim = mSharePrefereces.getDataSimId();

		FlowRecord increment = trifficIncrementCalculate(
				mBaseDataRecord.mCurrentRecord, mRecord.mCurrentRecord,
				new FlowRecord(upData, downData), sim);

		// 数据变化
		LogUtils.debug(TAG, "当前数据流量发生在SIM{" + String.valueOf(sim) + "}");

		LogUtils.debug(
				TAG,
				String.format("本地今日上行 ：%.2fM 增量为：%.2fM",
						mRecord.mCurrentRecord.up_flow[sim] * 1.0 / 1024 / 1024,
						increment.up_flow[0] * 1.0 / 1024 / 1024));

		LogUtils.debug(
				TAG,
				String.format("本地记录基准值上行更新为 ：%.2fM",
						mBaseDataRecord.mCurrentRecord.up_flow[0] * 1.0
								/ 1024 / 1024));

		LogUtils.debug(
				TAG,
				String.format("本地今日下行 ：%.2fM 增量为：%.2fM",
						mRecord.mCurrentRecord.down_flow[sim] * 1.0 / 1024
								/ 1024, increment.down_flow[0] * 1.0 / 1024
								/ 1024));

		LogUtils.debug(
				TAG,
				String.format("本地记录基准值下行更新为 ：%.2fM",
						mBaseDataRecord.mCurrentRecord.down_flow[0] * 1.0
								/ 1024 / 1024));

		// 更新月总流量
		mRecord.mMonthFlow[sim] += increment.up_flow[0] + increment.down_flow[0];
		// The floating window's speed: this pass's mobile download in bytes per second.
		com.valvalio.floatwindow.NetworkStateController.getController(mService).setNetworkSpeed_rx(increment.down_flow[0] * 1000 / mNetLoopTime);
		mRecord.mDate = NetTrafficUtils.getCurrentDate();
	}

	/**
	 * Characters 0–10 of the date strings form the day and characters 5–7 the month. The month is
	 * closed first, so the month total is already zero when onChangeDate saves the record.
	 */
	public void checkDateAndSaveData() {
		String newDate = NetTrafficUtils.getCurrentDate();
		String oldDate = mBaseDataRecord.mDate;
		if (!newDate.substring(0, 10).equals(oldDate.substring(0, 10))) {
			if (!newDate.substring(5, 7).equals(oldDate.substring(5, 7))) {
				onChangeMonth();
			}

			onChangeDate();
		}

	}

	public void refreshAppNetTrafficData() {
		refreshAppNetTrafficData(false);
	}

	/**
	 * Entries at index i in the three lists must match. Reading each uid's counters once per pass
	 * keeps both the hidden and the visible calculations on the same sample.
	 */
	private synchronized void refreshAppNetTrafficData(boolean isPhoneStateChanged) {
		int sim = mSharePrefereces.getDataSimId();

		int size = mRecord.mAppTraffics.size();
		// Relies on mRecord, its day list and mBaseDataRecord holding the same apps at the same
		// index. initAppList, addAppData and removeAppData change the lists together.
		for (int i = 0; i < size; i++) {
			AppTraffic Appflow = mRecord.mAppTraffics.elementAt(i);
			AppTraffic baseDataFlow = mBaseDataRecord.mAppTraffics
					.elementAt(i);

			FlowRecord subMobileRecord = new FlowRecord(
					getAppUpDataByUid(Appflow.uid),
					getAppDownDataByUid(Appflow.uid));

			// hide_mobileRecord counts traffic while the screen is off. Turning the screen off
			// rebases it, each pass while off adds growth, and turning the screen on adds the
			// final interval once. Passes with the screen on leave it alone.
			switch (mState) {
			case SCREEN_ON:
				if (isPhoneStateChanged) {
					trifficIncrementCalculate(baseDataFlow.hide_mobileRecord,
							Appflow.hide_mobileRecord,
							subMobileRecord, sim);
				}
				break;
			case SCREEN_OFF:
				if (isPhoneStateChanged) {
					baseDataFlow.hide_mobileRecord = subMobileRecord;
				} else {
					trifficIncrementCalculate(baseDataFlow.hide_mobileRecord,
							Appflow.hide_mobileRecord, subMobileRecord, sim);
				}
				break;
			default:
				break;
			}

			// The app's visible total grows by the same increment that is added to today's entry
			// for that app.
			FlowRecord increment = trifficIncrementCalculate(baseDataFlow.mobileRecord,
					Appflow.mobileRecord, subMobileRecord, sim);
			FlowRecord dayFlow = mRecord.mAppTrafficsForDay.elementAt(i).mobileRecord;
			dayFlow.up_flow[sim] += increment.up_flow[0];
			dayFlow.down_flow[sim] += increment.down_flow[0];
		}
	}

	/**
	 * Adds the counter growth to comapre at the SIM index and always moves the base to the new
	 * reading. Example: base up 1,000, now 1,500, sim 1 → comapre.up_flow[1] += 500, base becomes
	 * 1,500, and an increment of 500 up is returned. A zero base, or a reading below the base
	 * (counter reset), adds nothing and only rebases.
	 */
	private FlowRecord trifficIncrementCalculate(FlowRecord base,
			FlowRecord comapre, FlowRecord nowDate, int sim) {

		long up_increment = 0l;
		if (nowDate.up_flow[0] > base.up_flow[0] && base.up_flow[0] != 0) {
			up_increment = nowDate.up_flow[0] - base.up_flow[0];
			comapre.up_flow[sim] += up_increment;
		}
		base.up_flow[0] = nowDate.up_flow[0];

		long down_increment = 0l;
		if (nowDate.down_flow[0] > base.down_flow[0] && base.down_flow[0] != 0) {
			down_increment = nowDate.down_flow[0] - base.down_flow[0];
			comapre.down_flow[sim] += down_increment;
		}

		base.down_flow[0] = nowDate.down_flow[0];

		return new FlowRecord(up_increment, down_increment);
	}

	/**
	 * Locks mRecord. The ended day's totals for both SIMs go to the database under the old
	 * baseline date. saveNetTrafficDataRecord runs before that date is replaced, so today's app
	 * data is also written under the day that ended; only then are the date updated and the app
	 * day entries cleared.
	 */
	public void onChangeDate() {
		LogUtils.debug(TAG, "onChangeDate(), last date: " + mRecord.mDate);

		synchronized (mRecord) {
			mExtraDayState = false;
			mConfig.setISPROMPTDAY(mExtraDayState);
			// 保存日志;
			NetTrafficUtils.setLogTraffics(mService, mRecord);

			// 每天更新时需要写TRAFFICS,我们将每天的流量都保存起来
			DBUtils.saveNetTrafficData(mService,
					mRecord.mCurrentRecord.up_flow[0],
					mRecord.mCurrentRecord.down_flow[0],
					mBaseDataRecord.mDate, 0);
			DBUtils.saveNetTrafficData(mService,
					mRecord.mCurrentRecord.up_flow[1],
					mRecord.mCurrentRecord.down_flow[1],
					mBaseDataRecord.mDate, 1);

			// 今天的流量数据清零
			mRecord.mCurrentRecord.clearData();
			// The first argument is the value and the second the SIM, as in
			// saveNetTrafficDataRecord.
			mSharePrefereces.putTodayDataUp(0, 0);
			mSharePrefereces.putTodayDataDown(0, 0);
			mSharePrefereces.putTodayDataUp(0, 1);
			mSharePrefereces.putTodayDataDown(0, 1);

			// 更新基准流量
			saveNetTrafficDataRecord();

			// 记录此时基准流量的日期
			mBaseDataRecord.mDate = NetTrafficUtils.getCurrentDate();
			mSharePrefereces.refreshRecordDate();
			// 新的一天, 今日应用流量清零
			for (AppTraffic app : mRecord.mAppTrafficsForDay) {
				app.clearData();
			}
		}
	}

	/**
	 * Resets the month prompt flag, both SIMs' month totals, the first-correction times and the
	 * automatic-order prompt of every known IMSI, so each can fire again in the new month.
	 */
	public void onChangeMonth() {
		LogUtils.debug(TAG, "onChangeMonth(), last date: " + mRecord.mDate);
		synchronized (mRecord) {
			mExtraMonthState = false;
			mConfig.setISPROMPTMONTH(mExtraMonthState);
			mRecord.mMonthFlow[0] = 0;
			mRecord.mMonthFlow[1] = 0;
			mSharePrefereces.putTrafficSumTotalThisMonth(0, 0);
			mSharePrefereces.putTrafficSumTotalThisMonth(0, 1);
			// The first correction of the new month sets its time again (AppPreferences).
			mSharePrefereces.putFirstCorrectionTime("", 0);
			mSharePrefereces.putFirstCorrectionTime("", 1);
			for (String imsi : SimCardInfo.getInstance(mService).imsis) {
				PreferenceStore.getInstance(mService).setHasPromptAutoOrder(imsi, false);
			}
			// 将应用流量数据清零
			clearAppTraffic();
		}
	}

	/**
	 * 应用流量数据清零
	 */
	private void clearAppTraffic() {
		int size = mRecord.mAppTraffics.size();
		for (int i = 0; i < size; i++) {
			AppTraffic flow = mRecord.mAppTraffics.elementAt(i);
			flow.clearData();
		}
	}

	/**
	 * All three lists get their new entry at the end, which keeps indices aligned. If the package
	 * is not found, nothing is added.
	 */
	public synchronized void addAppData(String packageName) {
		try {
			ApplicationInfo info = mService.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_ACTIVITIES);

			AppTraffic flow = new AppTraffic(packageName, info.uid);
			mRecord.mAppTraffics.addElement(flow);

			AppTraffic baseDataFlow = new AppTraffic(packageName, info.uid);
			mBaseDataRecord.mAppTraffics.addElement(baseDataFlow);
			mRecord.mAppTrafficsForDay.addElement(new AppTraffic(packageName, info.uid));

			DBUtils.insertAppTrafficByName(mResolver, flow,
					baseDataFlow);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printThrowable(e);
		}
	}

	/**
	 * removeElement matches by equals against a key built from the package name alone, applied to
	 * each of the three lists.
	 */
	public synchronized void removeAppData(String packageName) {
		AppTraffic flow = new AppTraffic(packageName);
		mRecord.mAppTraffics.removeElement(flow);
		mBaseDataRecord.mAppTraffics.removeElement(flow);
		mRecord.mAppTrafficsForDay.removeElement(flow);

		DBUtils.deleteAppTrafficByName(mResolver, packageName);
	}

	/**
	 * Returns the live list that the loop updates, not a snapshot.
	 */
	public List<AppTraffic> getAppTraffics() {
		return mRecord.mAppTraffics;
	}

	public List<AppTraffic> getAppTrafficsForDay() {
		return mRecord.mAppTrafficsForDay;
	}

	public long getTrafficUsedToday(int sim) {
		return mRecord.mCurrentRecord.up_flow[sim]
				+ mRecord.mCurrentRecord.down_flow[sim];
	}

	public long getTrafficUsedThisMonth(int sim) {
		return mRecord.mMonthFlow[sim];
	}

	/**
	 * Only the data SIM's today and month totals are written. The other SIM's saved values stay as
	 * they were, since passes add traffic only to the data SIM.
	 */
	void saveNetTrafficDataRecord() {
		int sim = mSharePrefereces.getDataSimId();
		mSharePrefereces
				.putTodayBaseDataUp(mBaseDataRecord.mCurrentRecord.up_flow[0]);
		mSharePrefereces
				.putTodayBaseDataDown(mBaseDataRecord.mCurrentRecord.down_flow[0]);
		mSharePrefereces.putTrafficSumTotalThisMonth(
				mRecord.mMonthFlow[sim], sim);

		mSharePrefereces.putTodayDataUp(
				mRecord.mCurrentRecord.up_flow[sim], sim);
		mSharePrefereces.putTodayDataDown(
				mRecord.mCurrentRecord.down_flow[sim], sim);

		// 保存最新应用流量数据
		saveAppTrafficeData();
	}

	void saveAppTrafficeData() {
		DBUtils.updateAppTrafficData(mResolver, mRecord.mAppTraffics,
				mBaseDataRecord.mAppTraffics);
		TrafficDbUtils.updateOrInsertAppTrafficDayData(mService, mRecord.mAppTrafficsForDay,
				mBaseDataRecord.mDate.substring(0, 10));
	}

	/**
	 * The loop thread: each pass refreshes, saves and checks limits, then sleeps mNetLoopTime.
	 */
	private class NetTrafficRunnable implements Runnable {

		volatile boolean running = true;

		@Override
		public void run() {
			try {

				while (running && !Thread.interrupted()) {

					// 非移动网络时暂停，直到切换回移动网络
					if (mNetState != ConnectivityManager.TYPE_MOBILE) {
						pause();
					}

					// Refresh, per-app update and save happen as one unit under the manager lock,
					// so a connection change or app add/remove cannot split them.
					synchronized (NetTrafficManager.this) {
						refreshNetTrafficData();
						refreshAppNetTrafficData();
						saveNetTrafficDataRecord();
					}
					checkExtraTraffic();

					Thread.sleep(mNetLoopTime);
				}
			} catch (InterruptedException e) {
				LogUtils.printThrowable(e);
			}
		}

		/**
		 * Waits on the runnable's own monitor. resume() notifies it, and the while re-check keeps
		 * it waiting if the state is still not mobile.
		 */
		private void pause() throws InterruptedException {
			synchronized (this) {
				while (mNetState != ConnectivityManager.TYPE_MOBILE) {
					wait();
				}
			}
		}

		public void resume() {
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * Nothing here runs without a listener. Day and month alerts need the prompt status "1", a
	 * non-zero limit, and no earlier alert in that period; their flags are saved so they fire once
	 * until the date or month rollover clears them.
	 */
	private void checkExtraTraffic() {
		int sim = mSharePrefereces.getDataSimId();

		if (mListener != null) {

			if ("1".equals(mTrafficPromptState)) {

				if (!mExtraMonthState && mExtraOnMonth <= mRecord.mMonthFlow[sim] && mExtraOnMonth != 0) {
					mListener.OnExtraMonthUsed();
					mExtraMonthState = true;
					mConfig.setISPROMPTMONTH(mExtraMonthState);
				}

				if (!mExtraDayState && mExtraOnday <= (mRecord.mCurrentRecord.up_flow[sim] + mRecord.mCurrentRecord.down_flow[sim]) && mExtraOnday != 0) {
					mListener.OnExtraDayUsed();
					mExtraDayState = true;
					mConfig.setISPROMPTDAY(mExtraDayState);
				}

			}

			// The automatic order: once a month, when the month's use reaches the alert point that
			// the settings saved (SwitchSettings.saveAutoOrderBoltonOnChange, in MB).
			PreferenceStore store = PreferenceStore.getInstance(mService);
			String imsi = SimCardInfo.getInstance(mService).imsis[sim];
			// The alert point is in MB; for example "80" triggers once the month total reaches 80
			// × 1024 × 1024 = 83,886,080 bytes.
			float autoOrderPoint = Float.parseFloat(store.readAutoPercentAlertFlowValue(sim));
			if ("1".equals(store.readOpenAutoOrder(imsi)) && !store.hasPromptAutoOrder(imsi)
					&& autoOrderPoint > 0 && mRecord.mMonthFlow[sim] >= autoOrderPoint * 1024 * 1024) {
				store.setHasPromptAutoOrder(imsi, true);
				TrafficPrompts.onReachAutoOrder(mService);
			}

			int size = mRecord.mAppTraffics.size();

			for (int i = 0; i < size; i++) {
				AppTraffic appflow = mRecord.mAppTraffics.elementAt(i);
				LogUtils.debug(TAG, String.format("pn=%s,limit=%d,up=%d,dn=%d,prompt=%d",appflow.packageName, appflow.limit[sim], appflow.mobileRecord.up_flow[sim], appflow.mobileRecord.down_flow[sim],appflow.promptOver[sim]));

				// Each app is prompted once per SIM; promptOver marks it as done, and nothing in
				// this class resets it.
				if (appflow.limit[sim] > 0 && appflow.promptOver[sim] == 0) {
					LogUtils.debug(TAG, "check!!! pn=" + appflow.packageName);
					if (appflow.limit[sim] <= (appflow.mobileRecord.up_flow[sim] + appflow.mobileRecord.down_flow[sim])) {
						LogUtils.debug(TAG, "notify!!! pn=" + appflow.packageName);
						mListener.OnExtraAppUsed(appflow);
						appflow.promptOver[sim] = 1;
					}
				}
			}
		}
	}
	
	/**
	 * 3G 下载流量
	 */
	private long getDownData() {
		// TrafficStats returns -1 when the counter is unavailable. Mapping that to 0 means
		// trifficIncrementCalculate treats the reading as a zero baseline and counts nothing.
		long val = TrafficStats.getMobileRxBytes();
		if (val == -1) {
			val = 0;
		}
		return val;
	}

	/**
	 * 3G 上传流量
	 */
	private long getUpData() {
		long val = TrafficStats.getMobileTxBytes();
		if (val == -1) {
			val = 0;
		}
		return val;
	}

	/**
	 * 得到应用上传流量
	 * 
	 * @param uid
	 *            应用的 uid
	 * @return 字节为单位 流量
	 */
	private long getAppUpDataByUid(int uid) {
		long val = TrafficStats.getUidTxBytes(uid);

		if (val == -1) {
			val = 0;
		}

		return val;
	}

	/**
	 * 得到应用下载流量
	 * 
	 * @param uid
	 *            应用的 uid
	 * @return 字节为单位 流量
	 */
	private long getAppDownDataByUid(int uid) {
		long value = TrafficStats.getUidRxBytes(uid);
		if (value == -1) {
			value = 0;
		}
		return value;
	}
}
