package com.valvalio.android.sjb.nettraffic;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import com.valvalio.parse.RegexpParseTools;
import com.valvalio.parse.bean.CheckValueBean;
import unnamed.AppController;
import unnamed.AppPreferences;
import com.valvalio.json.message.BaseResponse;
import unnamed.CalibrationDataRequest;
import com.valvalio.json.message.CalibrationDataResponse;
import unnamed.CryptoUtils;
import unnamed.DataItem;
import unnamed.DataReporter;
import unnamed.CarrierUtil;
import unnamed.ProductCache;
import unnamed.LogSmsItem;
import unnamed.LogUtils;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;
import unnamed.TimeUtils;
import unnamed.PreferenceStore;

/**
 * The class used to implement automated process for checking traffic via SMS
 * related services.
 */
public class SmsTrafficChecker {

	/**
	 * The traffic checking task monitoring timeout in seconds
	 */
	public static final int MONITOR_TIMEOUT_SECONDS = 180;
	/**
	 * The check task via SMS
	 */
	public static final int MODE_SMS = 0;
	/**
	 * The check task via BOSS
	 */
	public static final int MODE_BOSS = 1;

	public static final int TYPE_TRAFFIC = 0;
	public static final int TYPE_POINT = 1;

	private static final String LOG_TAG = "com.valvalio.android.sjb";
	/**
	 * One checker per process; the context passed by the first caller is the one kept for all
	 * later calls.
	 */
	private static SmsTrafficChecker instance = null;

	private Context context;
	private TaskManager taskManager;
	private CheckJob job;
	/**
	 * Monitor used by the work thread to wait after each SMS it sends and by the monitor thread to
	 * wake it.
	 */
	private Object lock = new Object();
	/**
	 * Cleared only by the monitor thread on timeout; the work thread reads it after each wake-up
	 * to decide whether to stop.
	 */
	private boolean jobSucceeded = true;
	/**
	 * Number of commands the work thread has started for the current job; the monitor thread
	 * waits on it before polling for each command's result.
	 */
	private volatile int commandsSent = 0;

	/**
	 * Return a singleton instance of the SMS traffic check services.
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized SmsTrafficChecker getInstance(Context context) {
		if (null == instance) {
			instance = new SmsTrafficChecker(context);
		}
		return instance;
	}

	// get an instance of the checker
	private SmsTrafficChecker(Context context) {
		this.context = context;
		initSettings();
	}

	/**
	 * This method will be called to launch a check the traffic task via SMS.
	 * 
	 * @param operatorCode
	 *            The operator code the check task aimed to
	 * @param provinceCode
	 *            The province code the check task aimed to
	 * @param type
	 *            The traffic check type, which is: TYPE_TRAFFIC - the volume
	 *            check task, TYPE_POINT - the integral check task
	 * @param simId
	 *            The SIM slot id
	 * @param listener
	 *            The listener invoked when check task finished
	 * @return The result code indicated the a check job is created, which is:
	 *         RESULT_OK, 0 - a check job is created succesfully;
	 *         RESULT_BUSY, -2 - the check task cannot be started since there
	 *         is another one in progress; RESULT_ERROR, -1 -
	 *         cannot create a check job since some unexpected condition
	 *         encountered
	 * 
	 */
	public int checkViaSms(Context context, String operatorCode,
			String provinceCode, int type, int simId, CheckCallback listener) {
		LogUtils.debug(LOG_TAG, String.format(
				"check(operator=%s, province=%s, type=%d, simId=%d)",
				operatorCode, provinceCode, type, simId));

		// Starts as 0, which equals CheckCallback.RESULT_OK.
		int result = 0;
		// A non-null job is the only busy marker; it is cleared by the work thread's finally block
		// or by the BOSS callback.
		if (null == job) {
			// get sms templates
			SmsTemplateStore templateStore = SmsTemplateStore
					.getInstance(context.getApplicationContext());

			// populate check job
			job = new CheckJob();
			job.mode = MODE_SMS;
			job.simId = simId;
			job.listener = listener;
			job.type = type;
			// The lookup key is the operator code followed by the province code, with "0" as the
			// band; for example operator "A" and province "B" give "AB".
			job.commands = templateStore.getSmsCommand(new StringBuilder()
					.append(operatorCode).append(provinceCode).toString(), "0",
					type);
			job.targetNumbers = templateStore.getTargetNumber(
					new StringBuilder().append(operatorCode)
							.append(provinceCode).toString(), "0", type);
			job.templates = templateStore.getSmsTemplates(new StringBuilder()
					.append(operatorCode).append(provinceCode).toString(), "0",
					type);
			job.validValues = templateStore.getValidValues(new StringBuilder()
					.append(operatorCode).append(provinceCode).toString(), "0",
					type);

			LogUtils.debug(LOG_TAG, String.format("job created:"));
			LogUtils.debug(LOG_TAG,
					String.format("targetNumbers=%s[%d]", job.targetNumbers
							.toString(), job.targetNumbers.size()));
			LogUtils.debug(LOG_TAG, String.format("commands=%s[%d]",
					job.commands.toString(), job.commands.size()));
			LogUtils.debug(LOG_TAG, String.format("templates=%s[%d]",
					job.templates.toString(), job.templates.size()));
			LogUtils.debug(LOG_TAG, String.format("validValues=%s[%d]",
					job.validValues.toString(), job.validValues.size()));

			// flag indicate if the job went well
			jobSucceeded = true;
			commandsSent = 0;

			// start the thread for sending check sms periodically
			try {
				// start work thread
				LogUtils.debug(LOG_TAG, String.format("starting work thread....."));
				new Thread(new WorkTask()).start();
				LogUtils.debug(LOG_TAG, String.format("work thread started"));

				// sleep 1 second for work thread start first
				Thread.sleep(1000);

				// start monitor thread
				LogUtils.debug(LOG_TAG, String.format("starting monitor thread....."));
				// The monitor starts after a one-second pause, so the work thread has set
				// job.currentCommand before the monitor reads the valid value for it.
				new Thread(new MonitorTask()).start();
				LogUtils.debug(LOG_TAG, String.format("monitor thread started"));
			} catch (Exception e) {
				LogUtils.printThrowable(e);
				// If the monitor fails to start, the work thread may already be running.
				result = CheckCallback.RESULT_ERROR;
			}
		} else {
			result = CheckCallback.RESULT_BUSY;
		}

		LogUtils.debug(LOG_TAG, String.format("check()=%d", result));
		return result;
	}

	public int checkViaBoss(Context context, String mdn, String operatorCode,
			String provinceCode, int type, int simId, CheckCallback listener) {
		LogUtils
				.debug(
						LOG_TAG,
						String
								.format(
										"check(mdn=%s, operator=%s, province=%s, type=%d, simId=%d)",
										mdn, operatorCode, provinceCode, type,
										simId));

		int result = 0;

		try {
			if (null == job) {
				job = new CheckJob();
				job.mode = MODE_BOSS;
				job.simId = simId;
				job.listener = listener;
				job.type = type;

				// A request is issued only for TYPE_TRAFFIC; other types are rejected.
				if (type == TYPE_TRAFFIC) {
					// create request model
					CalibrationDataRequest request = new CalibrationDataRequest();
					request.setUserId(mdn);
					request.setOperators(operatorCode);
					request.setProvince(provinceCode);

					// launch request and assign callback
					AppController.getInstance().callMapp(request,
							new TaskHandlerListener() {

								@Override
								public void before() {
									// do nothing here
								}

								@Override
								public void after(BaseResponse response) {
									try {
										CalibrationDataResponse cdr = (CalibrationDataResponse) response;
										// check response validity
										if (null != cdr
												&& 0 == cdr.getErrorCode()) {
											// postVolumeResult may set resultCode to
											// RESULT_PARSE_FAILED before the listener is called in
											// the finally block.
											job.resultData = cdr.getDataList();
											postVolumeResult();
										} else {
											job.resultCode = CheckCallback.RESULT_SEND_FAILED;
										}
									} catch (Exception e) {
										LogUtils.printThrowable(e);
										job.resultCode = CheckCallback.RESULT_ERROR;
									} finally {
										try {
											if (null != job.listener) {
												job.listener
														.onCheckJobFinished(job.resultCode);
											}
										} catch (Exception e) {
											LogUtils.printThrowable(e);
										}

										// set job null to make next check
										// possible
										job = null;
									}
								}
							});
				} else {
					// no request is issued for other types, so no job is kept
					job = null;
					result = CheckCallback.RESULT_ERROR;
				}
			} else {
				result = CheckCallback.RESULT_BUSY;
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			result = CheckCallback.RESULT_ERROR;
		}

		LogUtils.debug(LOG_TAG, String.format("check()=%d", result));
		return result;
	}

	// send a sms to server to check volume/integral
	private int sendCheckSms(String smsText, String targetNumber, int type,
			int simId) {
		int result = CheckCallback.RESULT_OK;

		boolean needShow = false;
		// The prompt text changes with the type, but only TYPE_POINT asks for it to be shown.
		String showMsg = "免费短信";

		if (type == TYPE_POINT) {
			showMsg = "免费查询积分短信";
			needShow = true;
		} else if (type == TYPE_TRAFFIC) {
			showMsg = "免费查询流量短信";
		}
		CarrierUtil.sendSms(context, targetNumber, smsText, needShow, showMsg,
				simId);
		// Always returns RESULT_OK, so the send-failed branch in WorkTask is never taken.
		return result;
	}

	/**
	 * Parses the content of a received SMS with the template of the current
	 * command and stores the extracted result in the current job.
	 * 
	 * @param smsContent
	 *            The content of the new received SMS
	 */
	public synchronized void processIncomingSms(String smsContent) {
		LogUtils.debug(LOG_TAG, String.format("processIncomingSms(sms=%s)",
				smsContent));
		try {
			// Ignored when no job is running or the SMS is null or empty.
			if (null != job && null != smsContent && 0 < smsContent.length()) {
				// save it
				job.receivedSms = smsContent;

				// get the current regexp
				String tempId = job.templates.get(job.currentCommand);
				String validValue = job.validValues.get(job.currentCommand);
				LogUtils
						.debug(
								LOG_TAG,
								String
										.format(
												"processIncomingSms(): use templateId[%s] parse sms for %s",
												tempId != null ? tempId
														: "null",
												validValue != null ? validValue
														: "null"));
				SmsTemplateStore templateStore = SmsTemplateStore
						.getInstance(context);
				String regexp = templateStore.getRegex(tempId);

				LogUtils.debug(LOG_TAG, "=====================");
				LogUtils.debug(LOG_TAG, regexp != null ? regexp : "null");
				LogUtils.debug(LOG_TAG, "=====================");
				// check parsing
				if (job.type == TYPE_TRAFFIC) {
					// parse SMS data flow
					job.resultData = SmsParser.parseVolume(regexp, smsContent);
				} else if (TYPE_POINT == job.type) {
					// parse SMS point
					CheckValueBean resultBean = RegexpParseTools.parse(TYPE_POINT, regexp,
							smsContent);
					job.resultData = resultBean.getPoint();
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		LogUtils.debug(LOG_TAG, String.format("processIncomingSms()"));
	}

	/**
	 * To indicate if the checker is busy doing its job.
	 * 
	 * @return true if checker busy, false otherwise
	 */
	public boolean isCheckerBusy() {
		// Busy whenever any job exists, whatever its SIM slot or mode.
		return null != job ? true : false;
	}

	public void testChecker() {
		try {
			String smsText = buildTestSms();
			processIncomingSms(smsText);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		} finally {
			// Clears the job built by buildTestSms, even if parsing threw.
			job = null;
		}
	}

	private String buildTestSms() {
		final int simId = 0;
		final int type = TYPE_TRAFFIC;
		final String areaId = "10086020";
		final String band = "0";

		final String smsText = "尊敬的客户：您本月国内2G/3G流量共200M省内2G/3G闲时流量共1024M省内手机流量(仅限TD)共500M，截至24日11时26分，国内2G/3G流量剩余94.79M，省内2G/3G闲时流量剩余972.71M，省内手机流量(仅限TD)剩余500M，以上信息仅供参考，具体以详单为准。中国移动广东公司";
		try {
			// get sms templates
			SmsTemplateStore templateStore = SmsTemplateStore
					.getInstance(context.getApplicationContext());
			// populate check job
			job = new CheckJob();
			job.simId = simId;
			job.type = type;
			job.commands = templateStore.getSmsCommand(areaId, band, type);
			job.targetNumbers = templateStore.getTargetNumber(areaId, band,
					type);
			job.templates = templateStore.getSmsTemplates(areaId, band, type);
			job.validValues = templateStore.getValidValues(areaId, band, type);
			// Sets the first command as current so processIncomingSms can find its template
			// without a work thread.
			job.currentCommand = job.commands.get(0);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return smsText;
	}

	// Parse check result
	private synchronized void postVolumeResult() {
		LogUtils.debug(LOG_TAG, String.format("postVolumeCheck()"));

		try {
			// setup update data package array list
			ArrayList<TrafficStats2.PackageQuota> updateDatas = new ArrayList<TrafficStats2.PackageQuota>();

			// go through the check result
			// if all packages data got, we cal save
			// the result to data store
			int correctItemCount = 0;
			int errorItemCount = 0;
			DataItem defaultItem = null;

			// In both modes the result must be a List<DataItem> here; a null or different type
			// ends up in the catch block.
			final List<DataItem> resultDatas = (List<DataItem>) job.resultData;
			for (int i = 0; i < resultDatas.size(); i++) {
				final DataItem item = resultDatas.get(i);
				LogUtils
						.debug(
								LOG_TAG,
								String
										.format(
												"postVolumeCheck(): entry[%d], name=%s, type=%d, total=%.2f, used=%.2f, unused=%.2f, exceed=%.2f",
												i, item.getItemName(), item
														.getType(), item
														.getDataAmount(), item
														.getDataUsed(), item
														.getDataRemain(), item
														.getDataExceeded()));

				// 如果存在默认包类型数据
				if (item.getType() == 0) {
					defaultItem = item;
					// 若默认包总量未知，剩余量已更新
					if (Float.MAX_VALUE == item.getDataAmount()
							&& Float.MAX_VALUE != item.getDataRemain()) {
						// 重新计算已用量
						// 用户设置的总量 - 剩余量 = 已用量
						NetTrafficSharePrefereces prefereces = NetTrafficSharePrefereces
								.getPrefereces(context);
						long totalUserSet = prefereces
								.getTrafficTotalThisMonth(job.simId);
						// 计算结果 - 计算已用量
						if (totalUserSet > 0) {
							float calculateUsed = totalUserSet
									- item.getDataRemain();
							item.setDataUsed(calculateUsed);
							item.setDataAmount(totalUserSet);
						} else {
							// 总量未设置: 首页打开SmsParseResultActivity请用户输入总量(模式3, 剩余量)
							AppPreferences.getInstance(context).setGprsReceiverSetMode(3);
							AppPreferences.getInstance(context).setGprsReceiverSetValue((long) item.getDataRemain());
						}
					}
				}

				// Items whose used amount is unknown and cannot be derived from amount and remain
				// are counted as errors and are not saved.
				if (Float.MAX_VALUE == item.getDataAmount()
						&& Float.MAX_VALUE == item.getDataUsed()) {
					errorItemCount++; // UNKNOWN DATA AMOUNT AND DATA USED
				} else if (Float.MAX_VALUE != item.getDataAmount()
						&& Float.MAX_VALUE == item.getDataUsed()
						&& Float.MAX_VALUE == item.getDataRemain()) {
					errorItemCount++; // KNOWN DATA AMOUNT, BUT UNKNOWN DATA
										// USED AND REMAIN
				} else {
					// setup a package data instance
					correctItemCount++;
					// 总量 - 剩余量 = 已用量
					if (Float.MAX_VALUE == item.getDataUsed()) {
						item.setDataUsed(item.getDataAmount() - item.getDataRemain());
					}
					final TrafficStats2.PackageQuota packageData = new TrafficStats2.PackageQuota();
					packageData.type = item.getType();
					// The cast to long truncates, so 94.79 is stored as 94.
					packageData.month_amound = (long) item.getDataAmount();
					packageData.month_used = (long) item.getDataUsed();
					packageData.simId = job.simId;
					LogUtils
							.debug(
									LOG_TAG,
									String
											.format(
													"save: type=%d, simId=%d, total=%d, used=%d",
													packageData.type,
													packageData.simId,
													packageData.month_amound,
													packageData.month_used));
					updateDatas.add(packageData);
				}
			}
			// commit to the local db if valid
			if (correctItemCount > 0 && defaultItem != null) {
				PreferenceStore config = PreferenceStore.getInstance(context);
				// The package rows, the first correction value and the update time are all keyed
				// by the SIM that was checked.
				int simId = job.simId;
				TrafficDbUtils.refreshPackageUsedTrafficInMonth(context,
						updateDatas, job.simId);
				NetTrafficSharePrefereces
						.getPrefereces(context)
						.putFirstCorrectionValue(
								(long) defaultItem.getDataUsed(), simId);

				ProductCache.getInstance(context).setFlowData(resultDatas);
				// recoder the check flow time
				AppPreferences mAppSettings = AppPreferences
						.getInstance(context);
				mAppSettings.setGPRS_UPDATE_TIME(String.valueOf(simId),
						System.currentTimeMillis());

				// 通知页面刷新, 短信查询流量成功
				Intent smsIntent = new Intent();
				smsIntent.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
				// The UI refresh broadcast uses mode 1 for success and -1 for failure.
				smsIntent.putExtra("SMS_UPDATEUI_MODE", 1);
				context.sendBroadcast(smsIntent);
			} else {
				// 通知页面刷新, 短信查询流量失败!(计算失败, 可能存在异常数据)
				Intent smsIntent = new Intent();
				smsIntent.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
				smsIntent.putExtra("SMS_UPDATEUI_MODE", -1);
				context.sendBroadcast(smsIntent);
				job.resultCode = CheckCallback.RESULT_PARSE_FAILED;
			}

			// Logs are saved only for SMS-mode jobs, never for BOSS.
			if (job.mode == MODE_SMS) {
				// every failed parse is logged, a successful one only the
				// first time for each SIM card
				if (errorItemCount > 0 || defaultItem == null) {
					saveSmsLog();
				} else {
					PreferenceStore config = PreferenceStore.getInstance(context);
					// job.simId must be a valid index into imsis.
					String simImsi = SimCardInfo.getInstance(context).imsis[job.simId];
					if (true != config
							.hasReportFirstSmsParse(simImsi)) {
						saveSmsLog();
						config
								.setHasReportFirstSmsParse(simImsi,true);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		LogUtils.debug(LOG_TAG, String.format("postVolumeCheck() invoked"));
	}

	private void saveSmsLog() {
		try {
			LogSmsItem item = new LogSmsItem();
			item.setBusinessBrand("");

			// Assemble commands in a list
			StringBuffer sBuffer = new StringBuffer();
			if (job.commands != null) {
				for (int i = 0; i < job.commands.size(); i++) {
					// Every command is followed by "|"; for example, ["A","B"] gives "A|B|".
					sBuffer.append(job.commands.get(i) + "|");
				}
			}
			item.setCommand(sBuffer.toString());

			// current date
			item.setDate(TimeUtils
					.getDateTimeByMillisecond(System.currentTimeMillis() + ""));

			// get the job's simImsi
			String simImsi = SimCardInfo.getInstance(context).imsis[job.simId];

			// save operator and province info to log
			item.setOperators(PreferenceStore.getInstance(context).readSimOperatorCode(simImsi));
			item.setProvinceCode(PreferenceStore.getInstance(context).readSimProvinceCode(simImsi));
			item.setSms(job.receivedSms);

			// get the current regexp
			SmsTemplateStore templateStore = SmsTemplateStore
					.getInstance(context);
			String regexp = templateStore.getRegex(job.templates
					.get(job.currentCommand));
			item.setTemplate(regexp);

			// resultData is whatever the parser or BOSS produced; for a failed parse it may be
			// null.
			item.setResultData(CryptoUtils.requestMessage(job.resultData));
			item.setResult(job.resultCode);

			// saving...
			TrafficDbUtils.insertLogSmsItem(context, item);

			// 完成数据的保存, 调用上报服务
			DataReporter.getInstance(context).sendPickData2Server(
					CheckCallback.REPORT_PICK_TYPE);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	// Parse integral result
	private void postIntegralResult() {
		PreferenceStore config = PreferenceStore.getInstance(context);
		int simId = config.getCurrentSim();
		// The result is kept only when the job's SIM is the currently selected one; otherwise no
		// broadcast is sent.
		if (job.simId == simId) {
			Integer point = (Integer) job.resultData;
			// Null or negative points send the broadcast with false instead of saving.
			if (null != point && 0 <= point) {
				long currTime = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = formatter.format(new Date(currTime));
				// save
				config.saveIntegralValueInfo(String.valueOf(point));
				config.saveIntegralDateInfo(dateStr);

				// notify the integral update
				Intent interalIntent = new Intent();
				interalIntent
						.setAction("com.sjb.action.Bolton_Integral_Broadcast");
				// True here means the points and the date were saved.
				interalIntent.putExtra(
						"Bolton_Integral_Update_Error", true);
				context.sendBroadcast(interalIntent);
			} else {
				Intent interalIntent = new Intent();
				interalIntent
						.setAction("com.sjb.action.Bolton_Integral_Broadcast");
				interalIntent.putExtra(
						"Bolton_Integral_Update_Error", false);
				context.sendBroadcast(interalIntent);
			}
		}
	}

	private void initSettings() {
		taskManager = TaskManager.getInstance(context);
	}

	/**
	 * Call this method to know the current check task status
	 * 
	 * @param areaId
	 *            The area id the check task aimed to
	 * @param band
	 *            The baseband type the check task aimed to
	 * @param type
	 *            The traffic check type, which is:
	 *            SmsTrafficChecker.TYPE_TRAFFIC - the volume check task
	 *            SmsTrafficChecker.TYPE_POINT - the integral check task
	 * @param simId
	 *            The SIM slot id
	 * @return the current check task status
	 */
	public boolean isChecking(String areaId, String band, int type, int simId) {
		boolean result = false;

		// Only simId is compared with the running job.
		if (null != job && simId == job.simId) {
			result = true;
		}

		return result;
	}

	/**
	 * All callback classes should inherits this class available check the job
	 * result
	 * 
	 */
	public static interface CheckCallback {
		/**
		 * The pick data type reported after an SMS log is saved
		 */
		public static final int REPORT_PICK_TYPE = 9;
		public static final int RESULT_OK = 0;
		public static final int RESULT_ERROR = -1;
		public static final int RESULT_BUSY = -2;
		public static final int RESULT_ABNORMAL_STOP = -3;
		public static final int RESULT_SEND_FAILED = -4;
		public static final int RESULT_PARSE_FAILED = -5;

		/**
		 * Implement this method to handle job finished event.
		 * 
		 * @param result
		 *            One of the RESULT_* codes
		 */
		public void onCheckJobFinished(int result);
	}

	/**
	 * The state of the check task in progress.
	 */
	private class CheckJob {
		public int simId;
		public int mode;
		public int type;
		public CheckCallback listener;
		public String currentCommand;
		public String receivedSms;
		public List<String> commands;
		public List<String> targetNumbers;
		public Map<String, String> templates;
		public Map<String, String> validValues;
		public Object resultData;
		public int resultCode = CheckCallback.RESULT_OK;
	}

	/**
	 * Sends each command in turn, then blocks on lock until the monitor thread reports a result or
	 * a timeout.
	 */
	private class WorkTask implements Runnable {
		@Override
		public void run() {
			try {
				// send check sms
				String command, targetNumber;
				for (int i = 0; i < job.commands.size(); i++) {
					command = job.commands.get(i);
					// Must be set before sending, so the reply is parsed with this command's
					// template.
					job.currentCommand = command;
					// Each command waits for its own answer.
					job.resultData = null;
					commandsSent = i + 1;
					// targetNumbers must be at least as long as commands, matched by index.
					targetNumber = job.targetNumbers.get(i);

					LogUtils
							.debug(
									LOG_TAG,
									String
											.format(
													"work thread >> check use command=%s, targetNumber=%s",
													command, targetNumber));

					// send sms
					if (CheckCallback.RESULT_OK == sendCheckSms(command, targetNumber,
							job.type, job.simId)) {
						LogUtils.debug(LOG_TAG,
								String.format(
										"work thread >> command %s sent",
										command));

						// wait for process incoming sms
						if (i < job.commands.size()) {
							LogUtils.debug(LOG_TAG, String
									.format("work thread >> wait"));
							synchronized (lock) {
								try {
									// Woken by MonitorTask, either after a result arrives or after
									// it gives up. The time limit ends the wait should that wake-up
									// come before this wait starts.
									lock.wait(MONITOR_TIMEOUT_SECONDS * 1000L);
								} catch (Exception e) {
									LogUtils.printThrowable(e);
									break;
								}
							}
							LogUtils.debug(LOG_TAG, String
									.format("work thread >> wakeup"));

							// check job status
							if (true != jobSucceeded) {
								LogUtils.debug(LOG_TAG, String
										.format("work thread >> stop abnormally"));
								break;
							}

							LogUtils
									.debug(
											LOG_TAG,
											String
													.format(
															"work thread >> all value ready, result=%s",
															job.resultData));

							// Results are posted after every command, not only after the last one.
							if (job.type == TYPE_TRAFFIC) {
								postVolumeResult();
							} else if (TYPE_POINT == job.type) {
								postIntegralResult();
							}

							LogUtils
									.debug(LOG_TAG,
											String
													.format("work thread >> all check finished"));
						}
					} else {
						job.resultCode = CheckCallback.RESULT_SEND_FAILED;
						break;
					}
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
				job.resultCode = CheckCallback.RESULT_ERROR;
			} finally {
				try {
					if (null != job.listener) {
						job.listener.onCheckJobFinished(job.resultCode);
					}
				} catch (Exception e) {
					LogUtils.printThrowable(e);
				}

				// job finished
				job = null;
			}

			LogUtils.debug(LOG_TAG, String.format("work thread >> end"));
		}
	}

	private class MonitorTask implements Runnable {

		@Override
		public void run() {
			try {

				String value;
				boolean done;
				for (int i = 0; i < job.commands.size(); i++) {
					// 180 one-second polls give each command about three minutes to receive a
					// reply.
					int tries = MONITOR_TIMEOUT_SECONDS;
					// Waits until the work thread has started this command.
					while (null != job && commandsSent <= i) {
						Thread.sleep(1000);
					}
					// Reads the command the work thread set before sending.
					value = job.validValues.get(job.currentCommand);

					LogUtils
							.debug(
									LOG_TAG,
									String
											.format(
													"monitor thread >> check %s for %s",
													job.currentCommand, value));

					done = false;
					while (0 < tries) {
						LogUtils.debug(LOG_TAG, String
								.format("monitor thread >> sleep"));
						Thread.sleep(1000);
						LogUtils.debug(LOG_TAG, String
								.format("monitor thread >> wakeup"));

						// see if any job result get
						if (null == job.resultData) {
							// not get yet, continue to sleep
							tries--;
						} else {
							done = true;
							break;
						}
					}

					LogUtils
							.debug(
									LOG_TAG,
									String
											.format(
													"monitor thread >> %s[%s] checking finished [%s]",
													value != null ? value
															: "null",
													job.currentCommand, done));

					// set result code
					if (true != done) {
						// On timeout the job ends with RESULT_ABNORMAL_STOP, and the worker stops
						// after it wakes.
						job.resultCode = CheckCallback.RESULT_ABNORMAL_STOP;
						jobSucceeded = false;
					}

					// notify the worker thread
					LogUtils
							.debug(LOG_TAG,
									String
											.format("monitor thread >> notifying work thread"));
					synchronized (lock) {
						try {
							lock.notify();
						} catch (Exception e) {
							LogUtils.printThrowable(e);
						}
					}
					LogUtils.debug(LOG_TAG, String
							.format("monitor thread >> work thread notified"));

					// stop if flag indicated
					if (true != jobSucceeded) {
						break;
					}
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			} finally {
				// work thread will be still during wait, so have to notify
				// here if the job failed(in sleep)
				synchronized (lock) {
					try {
						lock.notify();
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}
			}

			LogUtils.debug(LOG_TAG, String.format("monitor thread >> end"));
		}
	}

	private void runNextTask() {
		taskManager.popTaskItemAndDoTask();
	}
}
