/*
 * Holds app-wide state and runs startup: initApplication reads manifest meta-data and an asset
 * tag, matches the detected SIM IMSIs against two saved records, fills SimCardInfo and the
 * preference stores, then loads fonts. Requests go either through callMapp, which runs a
 * BusinessTask and hands the response to a TaskHandlerListener, or through the older request path
 * on SystemTask. Much of the state is static and shared: channelId, appTag and currentVersion feed
 * the update and login requests. The current SIM chosen at startup selects the IMSI that binding,
 * BOSS support, update and traffic checks read. initApplication must run before any method that
 * uses the instance's context.
 */
package unnamed;

import com.valvalio.json.message.VersionUpdateResponse;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.AppRecommendRequest;
import com.valvalio.json.message.AppSearchRequest;
import com.valvalio.json.message.BindAndUnbindRequest;
import com.valvalio.json.message.ConfigRequest;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.GetProductPackageRequest;
import com.valvalio.json.message.LoginRequest;
import com.valvalio.json.message.LoginResponse;
import com.valvalio.json.message.ReportRequest;
import com.valvalio.logic.SystemTask;
import com.valvalio.net.HttpService;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import com.valvalio.logic.TaskHandlerListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.nettraffic.SmsTrafficChecker;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.io.InputStream;
import java.util.Hashtable;

public class AppController implements ProgressListener {

	public static final boolean DEBUG_ENABLED = true;

	/**
	 * getInstance creates it lazily without locking; the constructor is private, so getInstance is
	 * the only way to get one.
	 */
	public static AppController instance;
	public static String channelId = "";
	/**
	 * loadBossSupport fills it from the BOSS_SUPPORT meta-data, and isSupportBoss searches it as a
	 * plain string.
	 */
	public static String bossSupportCode = "";
	public static String appTag = "";
	public static Boolean simPresent = false;
	/**
	 * One-shot gate: checkUpdate clears it before sending, and versionUpdate clears it when
	 * offering a version, so later checks are skipped until it is set again.
	 */
	public static Boolean needCheckUpdate = true;
	/**
	 * initPhoneInfo overwrites it from carrierInfo[3]; the value 100 holds only until then.
	 */
	public static int currentVersion = 100;
	public static final Boolean FALSE_FLAG = false;

	private static String LOG_TAG = "BusinessHandlerTag";
	public static final String EMPTY_TEXT = null;

	public static boolean configLoaded = false;
	public static boolean dataLoaded = false;
	public Context context;
	public Typeface normalFont;
	public Typeface trafficFont;

	public String statusText;
	public String statusDetail;

	public boolean networkReady = false;
	public boolean offlineMode = false;
	public boolean loggedIn = false;
	public boolean promptShown = false;
	public boolean paused = false;
	public boolean refreshing = false;
	public boolean syncing = false;
	/**
	 * versionUpdate clears it whenever a newer version is offered, whichever dialog it shows.
	 */
	public boolean updateAllowed = true;

	public static boolean initialized = false;

	/** Last answers of the server methods and the phone info. */
	public static BusinessData businessData = new BusinessData();
	/** Client of the old request path (SystemTask). */
	public HttpService http = new HttpService(this);
	/** Old path only: answers come from the bundled raw files instead of the server. */
	public static boolean isDemo = false;
	/** Set by SendSmsReceiver when it sends the query SMS. */
	public boolean isMyClietSMS = false;
	/** Set when an SMS receiver handles incoming SMS, so the SMS observer leaves them alone. */
	public static boolean isSmsBroadcastHandler = false;
	/** International roaming prompt flag, set and cleared by the roaming receivers and prompts. */
	public static boolean roamingPromptShown = false;

	private AppController() {
	}

	public static AppController getInstance() {
		if (instance == null)
			instance = new AppController();
		return instance;
	}

	/**
	 * An exception while creating or starting the task is only logged, and the listener is then
	 * never called.
	 */
	public void callMapp(BaseRequest request, TaskHandlerListener listener) {
		try {
			BusinessTask task = new BusinessTask(listener);
			task.execute(request);
		} catch (Exception ex) {
			LogUtils.printThrowable(ex);
		}
	}

	/**
	 * Synchronized and guarded by initialized, so repeated calls from several components do the
	 * work once.
	 */
	public synchronized void initApplication(Context context) {
		if (!initialized) {
			// Set before the loaders run, because each loader reads the package manager through
			// this field.
			this.context = context.getApplicationContext();

			loadDebugLevel();
			loadChannelId();
			loadBossSupport();
			loadPanelConfig();

			InputStream inputStream = null;
			try {
				// Reads the asset with one read into a 64-byte buffer: a longer tag is cut to what
				// that read returns, and an empty or missing asset leaves appTag unchanged.
				inputStream = this.context.getAssets().open("tag");

				final int BUFFER_SIZE = 64;
				byte[] buffer = new byte[BUFFER_SIZE];
				int n0 = inputStream.read(buffer);
				String tag = null;
				if (n0 > 0) {
					tag = new String(buffer, 0, n0);
				}

				if ((tag != null) && (tag.length() > 0)) {
					LogUtils.info(LOG_TAG, "appTag=" + tag);
					AppController.appTag = tag;
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}
			}

			initPhoneInfo();

			initialized = true;
			// 字体
			normalFont = Typeface.createFromAsset(this.context.getAssets(),
					"fonts/lowvetica.ttf");
			trafficFont = Typeface.createFromAsset(this.context.getAssets(),
					"fonts/defend_ traffic.otf");
		}
	}

	private void loadDebugLevel() {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// The unboxing cast throws if the key is missing or not an integer; the exception is
			// logged and both log flags keep their current values. Levels other than 0, 1 and 2
			// also leave them unchanged.
			int debugLevel = (Integer) appInfo.metaData.get("debug");
            /*
             * debugLevel=0: no verbose, no debug; debugLevel=1: no verbose,
             * yes debug; debugLevel=2: yes verbose, yes debug
             */
			if (0 == debugLevel) {
				LogUtils.verboseEnabled = false;
				LogUtils.debugEnabled = false;
			} else if (1 == debugLevel) {
				LogUtils.verboseEnabled = false;
				LogUtils.debugEnabled = true;
			} else if (2 == debugLevel) {
				LogUtils.verboseEnabled = true;
				LogUtils.debugEnabled = true;
			}

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	private void loadChannelId() {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// A missing key leaves channelId null; a missing meta-data bundle throws, is logged
			// and leaves channelId as it was.
			AppController.channelId = (String) appInfo.metaData
					.get("UMENG_CHANNEL");
			LogUtils.info(LOG_TAG, "CHANNEL_ID=" + AppController.channelId);

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	private void loadBossSupport() {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			AppController.bossSupportCode = (String) appInfo.metaData
					.get("BOSS_SUPPORT");
			LogUtils.info(LOG_TAG, "BOSS_SUPPORT="
					+ AppController.bossSupportCode);

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	private void loadPanelConfig() {
		try {

			PreferenceStore config = PreferenceStore.getInstance(context);
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// Both values are read before either is saved, so if one key is missing, neither
			// setting is stored.
			int connectPanel = (Integer) appInfo.metaData
					.get("PROJECT_CONNECT_PANEL");
			int alertPanel = (Integer) appInfo.metaData
					.get("PROJECT_ALERT_PANEL");

			config.saveProjectAlertPanel(alertPanel);
			config.saveProjectConnectPanel(connectPanel);

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	/**
	 * The carrierInfo positions follow the debug log below: 0 and 5 are the IMSIs of slots 0 and
	 * 1, 1 the IMEI, 4 and 6 the MDNs, 7 the dual-SIM type, and 3 the version number.
	 */
	public void initPhoneInfo() {
		LogUtils.debug("Telephone", "begin initPhoneInfo()");

		// 获取手机的SIM信息
		String carrierInfo[] = CarrierUtil.getPhoneInfo(context);

		// 版本号
		currentVersion = Integer.valueOf(carrierInfo[3]);
		businessData.phoneInfo = carrierInfo;

		LogUtils.debug("Telephone", String.format("IMEI=%s\nIMSI[0]=%s\n"
				+ "IMSI[1]=%s\nMDN[0]=%s\nMDN[1]=%s\nDual-Sim-Type=%s",
				carrierInfo[1], carrierInfo[0], carrierInfo[5], carrierInfo[4],
				carrierInfo[6], carrierInfo[7]));
		PreferenceStore userConfig = PreferenceStore.getInstance(context);

		// Each of the two saved records, 0 and 1, pairs an IMSI with the slot it was last seen in;
		// the code below matches the detected IMSIs against them.
		String savedImsi = userConfig.readUserImsi(0);
		String savedImsiExtra = userConfig.readUserImsi(1);
		int savedSimSlot = userConfig.readSimSlot(0);
		int savedSimExtraSlot = userConfig.readSimSlot(1);

		LogUtils.debug("Telephone", String.format("savedImsi=%s\n"
				+ "savedImsiExtra=%s\n" + "savedSimSlot=%d\n"
				+ "savedSimExtraSlot=%d", savedImsi, savedImsiExtra,
				savedSimSlot, savedSimExtraSlot));

		boolean isNewSIM0 = false;
		boolean isNewSIM1 = false;

		boolean exist0 = false;
		boolean exist1 = false;

		// Each present IMSI either refreshes the slot of the record it matches or is marked new;
		// an absent (null) IMSI is neither.
		if (carrierInfo[0] != null) {
			if ((savedImsi != null) && (true == savedImsi.equals(carrierInfo[0]))) {
				userConfig.saveSimSlot(0, 0);
				exist0 = true;
			} else if ((savedImsiExtra != null) && (true == savedImsiExtra.equals(carrierInfo[0]))) {
				userConfig.saveSimSlot(1, 0);
				exist1 = true;
			} else {
				isNewSIM0 = true;
			}
		}

		if (carrierInfo[5] != null) {
			if ((savedImsi != null) && (true == savedImsi.equals(carrierInfo[5]))) {
				userConfig.saveSimSlot(0, 1);
				exist0 = true;
			} else if ((savedImsiExtra != null) && (true == savedImsiExtra.equals(carrierInfo[5]))) {
				userConfig.saveSimSlot(1, 1);
				exist1 = true;
			} else {
				isNewSIM1 = true;
			}
		}

		// Example: the records hold A and B; slot 0 now has B and slot 1 has C. B matches record
		// 1, which gets slot 0. C is new and record 0 was not matched, so record 0 becomes C in
		// slot 1, replacing A. A single new SIM fills only a record that no present SIM matched.
		if ((true == isNewSIM0) && (true != isNewSIM1)) {
			if (true != exist0) {
				userConfig.saveUserImsi(0, carrierInfo[0]);
				userConfig.saveSimSlot(0, 0);
			} else if (true != exist1) {
				userConfig.saveUserImsi(1, carrierInfo[0]);
				userConfig.saveSimSlot(1, 0);
			}
		} else if ((true != isNewSIM0) && (true == isNewSIM1)) {
			if (true != exist0) {
				userConfig.saveUserImsi(0, carrierInfo[5]);
				userConfig.saveSimSlot(0, 1);
			} else if (true != exist1) {
				userConfig.saveUserImsi(1, carrierInfo[5]);
				userConfig.saveSimSlot(1, 1);
			}

		} else if ((true == isNewSIM0) && (true == isNewSIM1)) {
			userConfig.saveUserImsi(0, carrierInfo[0]);
			userConfig.saveSimSlot(0, 0);
			userConfig.saveUserImsi(1, carrierInfo[5]);
			userConfig.saveSimSlot(1, 1);

		}

		String updatedImsi = userConfig.readUserImsi(0);
		String updatedImsiExtra = userConfig.readUserImsi(1);
		int updatedSimSlot = userConfig.readSimSlot(0);
		int updatedSimExtraSlot = userConfig.readSimSlot(1);
		LogUtils.debug("Telephone", String.format("updatedImsi=%s\n"
				+ "updatedImsiExtra=%s\n" + "updatedSimSlot=%d\n"
				+ "updatedSimExtraSlot=%d", updatedImsi, updatedImsiExtra,
				updatedSimSlot, updatedSimExtraSlot));

		LogUtils.debug("Telephone", "begin refresh SIMCardInfo");
		SimCardInfo cardInfo = SimCardInfo.getInstance(context);
		cardInfo.imsiOverride = carrierInfo[1];
		cardInfo.unknownState = carrierInfo[7];

		// Record 0 becomes SIM entry 0; its MDN comes from whichever slot that record was last
		// seen in.
		cardInfo.imsis[0] = userConfig.readUserImsi(0);
		cardInfo.simCodes[0] = userConfig.readSimSlot(0);
		cardInfo.userMdns[0] = (cardInfo.simCodes[0] == 0) ? carrierInfo[4]
				: carrierInfo[6];

		// The IMSI prefix picks the brand name and service number stored for the entry; other
		// prefixes leave both fields as they were.
		if ((cardInfo.imsis[0].startsWith("46000"))
				|| (cardInfo.imsis[0].startsWith("46002"))) {
			cardInfo.simBrands[0] = "中国移动";
			cardInfo.simProvinces[0] = "10086";
		} else if (cardInfo.imsis[0].startsWith("46001")) {
			cardInfo.simBrands[0] = "中国联通";
			cardInfo.simProvinces[0] = "10010";
		} else if (cardInfo.imsis[0].startsWith("46003")) {
			cardInfo.simBrands[0] = "中国电信";
			cardInfo.simProvinces[0] = "10001";
		}

		// Entry 1 is filled only when the dual-SIM type is not "W/O", compared without regard to
		// case.
		if (true != "W/O".equalsIgnoreCase(cardInfo.unknownState)) {
			cardInfo.imsis[1] = userConfig.readUserImsi(1);
			cardInfo.simCodes[1] = userConfig.readSimSlot(1);
			cardInfo.userMdns[1] = (cardInfo.simCodes[1] == 0) ? carrierInfo[4] : carrierInfo[6];
			if ((cardInfo.imsis[1].startsWith("46000")) || (cardInfo.imsis[1].startsWith("46002"))) {
				cardInfo.simBrands[1] = "中国移动";
				cardInfo.simProvinces[1] = "10086";
			} else if (cardInfo.imsis[1].startsWith("46001")) {
				cardInfo.simBrands[1] = "中国联通";
				cardInfo.simProvinces[1] = "10010";
			} else if (cardInfo.imsis[1].startsWith("46003")) {
				cardInfo.simBrands[1] = "中国电信";
				cardInfo.simProvinces[1] = "10001";
			}
		}

		LogUtils.debug("Telephone", String
				.format("mdn{0}=%s\n" + "mdn{1}=%s\n" + "imsi{0}=%s\n"
						+ "imsi{1}=%s\n" + "slot{0}=%d\n" + "slot{1}=%d\n"
						+ "providerName{0}=%s\n" + "providerName{1}=%s\n"
						+ "providerCode{0}=%s\n" + "providerCode{1}=%s",
						SimCardInfo.getInstance(context).userMdns[0],
						SimCardInfo.getInstance(context).userMdns[1],
						SimCardInfo.getInstance(context).imsis[0],
						SimCardInfo.getInstance(context).imsis[1],
						SimCardInfo.getInstance(context).simCodes[0],
						SimCardInfo.getInstance(context).simCodes[1],
						SimCardInfo.getInstance(context).simBrands[0],
						SimCardInfo.getInstance(context).simBrands[1],
						SimCardInfo.getInstance(context).simProvinces[0],
						SimCardInfo.getInstance(context).simProvinces[1]));
		LogUtils.debug("Telephone", "end refresh SIMCardInfo");
		LogUtils.debug("Telephone", "begin set global data");

		// Maps the platform's default data slot to the record id saved for that slot. That id
		// becomes both the current SIM for the rest of the app and the data SIM for traffic
		// counting.
		int defaultDataSimSlot = CarrierUtil
				.getDefaultDataSlot(this.context);
		int defaultDataSimId = userConfig
				.readSimBySlot(defaultDataSimSlot);

		LogUtils.debug("Telephone", String.format("defaultDataSimSlot=%d\n"
				+ "defaultDataSimId=%d", defaultDataSimSlot, defaultDataSimId));

		userConfig.setCurrentSim(defaultDataSimId);
		NetTrafficSharePrefereces.getPrefereces(this.context).putDataSimId(
				defaultDataSimId);

		// simPresent is false exactly when entry 1 was skipped above.
		simPresent = !("W/O".equalsIgnoreCase(cardInfo.unknownState));

		// The older screens read the same records through AppPreferences and SIMCardInfo.
		AppPreferences olderPrefs = AppPreferences.getInstance(context);
		// Both records are copied even when entry 1 was skipped, so the older store mirrors
		// PreferenceStore.
		for (int sim = 0; sim < 2; sim++) {
			olderPrefs.setImsi(sim, userConfig.readUserImsi(sim));
			olderPrefs.setSlot(sim, userConfig.readSimSlot(sim));
		}
		com.valvalio.data.SIMCardInfo.getInstance(context).init(context);

		LogUtils.debug("Telephone", "end set global data");
		LogUtils.debug("Telephone", "end initPhoneInfo()");
	}

	// 检索运营商是否进行过绑定
	public static boolean isBindCarrier(Context context) {
		// 首先获取当前网络下，运营商
		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		// Bound means a phone number was saved for the IMSI of the current SIM; the test is on
		// length, so an empty saved number counts as not bound.
		int simCode = userConfig.getCurrentSim();
		String imsi = SimCardInfo.getInstance(context).imsis[simCode];
		// 取已保存的手机号
		String carrierMDN = userConfig.getUserMDN(imsi);
		if (0 < carrierMDN.length()) {
			return true;
		}

		return false;
	}

	public static boolean isSupportBoss(Context context) {
		PreferenceStore config = PreferenceStore.getInstance(context);
		int simCode = config.getCurrentSim();
		String imsi = SimCardInfo.getInstance(context).imsis[simCode];

		String province = config.readSimProvinceCode(imsi);
		String operator = config.readSimOperatorCode(imsi);

		// The current SIM's operator and province codes are joined in that order and looked up as
		// one string.
		String code = operator + province;

		return isSupportBoss(code);
	}

	public static boolean isSupportBoss(String code) {
		boolean result;

		if (TextUtils.isEmpty(code) == false) {
			// Substring search: the code matches wherever it appears in bossSupportCode, not only
			// as a whole entry.
			if (-1 != bossSupportCode.indexOf(code)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	public void checkUpdate(final Context context) {
		try {
			// Cleared before sending, so a failed or unanswered request is not retried until
			// needCheckUpdate is set again.
			if (true == AppController.needCheckUpdate) {
				AppController.needCheckUpdate = false;

				// 获取软件更新升级地址
				PreferenceStore userConfig = PreferenceStore
						.getInstance(context);
				SimCardInfo simCardInfo = SimCardInfo.getInstance(context);
				String appUserId = userConfig.readAppUserId();
				// The IMSI and province code come from the current SIM chosen during
				// initPhoneInfo.
				String imsi = simCardInfo.imsis[userConfig.getCurrentSim()];
				String provinceCode = userConfig.readSimProvinceCode(imsi);

				VersionUpdateRequest request = new VersionUpdateRequest();
				request.setAppUserId(appUserId);
				request.setImsi(imsi);
				request.setCurrentVersion(AppController.currentVersion);
				request.setChannelId(AppController.channelId);
				request.setTag(AppController.appTag);
				request.setOs(0);
				request.setProvinceCode(provinceCode);

				AppController.getInstance().callMapp(request,
						new TaskHandlerListener() {
							@Override
							public void before() {

							}
							@Override
							public void after(BaseResponse response) {
								if (null != response) {
									try {
										// A response of another type throws here and is only
										// logged; a non-zero error code ends the check silently.
										VersionUpdateResponse versionUpdateResponse = (VersionUpdateResponse) response;
										if (0 == versionUpdateResponse.getErrorCode()) {
											int versionLast = versionUpdateResponse
													.getVersionLast();
											int versionMin = versionUpdateResponse
													.getVersionMin();
											int currentVersion = AppController.currentVersion;
											int updateAction = versionUpdateResponse
													.getVersionUpdateAction();
											String versionDescription = versionUpdateResponse
													.getVersionDescription();
											String updateUrl = versionUpdateResponse
													.getVersionUpdateUrl();
											String md5 = versionUpdateResponse
													.getAppMD5();
											
											versionUpdate(context,
													versionLast,
													versionMin,
													currentVersion,
													updateAction,
													versionDescription,
													updateUrl,
													md5);
										}
									} catch (Exception ex) {
										LogUtils.printThrowable(ex);
									}
								}
							}
						});

			}
		} catch (Exception ex) {
			LogUtils.printThrowable(ex);
		}
	}

	/**
	 * Returns 0 in every case; the method acts only through the dialog it shows.
	 */
	public int versionUpdate(final Context context, int versionLast,
			int versionMin, int currentVersion, int updateAction,
			String versionDescription, final String updateUrl,
			final String md5) {
		// Actions 0 and 2 are optional updates. When the running version is below the minimum,
		// they are raised to 1 or 3, which the branch below treats as forced. Example: current
		// 100, minimum 105, latest 110: action 0 becomes 1 and only the update button is shown.
		// With minimum 90, the action stays 0 and a later button is offered too.
		if ((0 == updateAction) || (2 == updateAction)) {

			if (currentVersion < versionMin) {
				updateAction++;
			}
		}

		// Final copy for the click listeners, which pass it to UpdateDownloadTask together with
		// the URL and MD5.
		final int carrierUpdateAction = updateAction;
		try {
			// No dialog is shown unless a newer version exists, even when the action is forced.
			if (currentVersion < versionLast) {
				AppController.needCheckUpdate = false;

				updateAllowed = false;
				// 强制升级时只提供"立即升级"
				if ((0 != updateAction) && (2 != updateAction)) {

					// setContext stores the caller's context in the listener and returns the
					// listener, so onClick starts the download with that context.
					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						private Context dialogContext;

						public DialogInterface.OnClickListener setContext(
								Context context) {
							this.dialogContext = context;
							return this;
						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								UpdateDownloadTask updateDownloadTask = new UpdateDownloadTask();
								updateDownloadTask.setContext(dialogContext);
								updateDownloadTask
										.execute(updateUrl, md5, carrierUpdateAction);
							} catch (Exception ex) {
								LogUtils.printThrowable(ex);
							}
						}

					}.setContext(context);
					// Forced case: a single button and no negative listener.
					DialogHelper.showYesNoAlertDialog(context, "版本更新", versionDescription,
							"立即升级", null, positive, null);
				} else {
					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						private Context dialogContext;

						public DialogInterface.OnClickListener setContext(
								Context context) {
							this.dialogContext = context;
							return this;
						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								UpdateDownloadTask updateDownloadTask = new UpdateDownloadTask();
								updateDownloadTask.setContext(dialogContext);
								updateDownloadTask
										.execute(updateUrl, md5, carrierUpdateAction);
							} catch (Exception ex) {
								LogUtils.printThrowable(ex);
							}
						}

					}.setContext(context);

					// Only closes the dialog; the update is offered again only after
					// needCheckUpdate is set back to true.
					DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					};

					DialogHelper.showYesNoAlertDialog(context, "版本更新", versionDescription,
							"立即升级", "稍后升级", positive, negative);
				}

			}
		} catch (Exception ex) {
			LogUtils.printThrowable(ex);
		}
		return 0;
	}

	/**
	 * 获取上次流量校准时间的描述
	 */
	public String getCorrectionTimeString(Context context) {
		// The current SIM index, as text, is the key into the older store's update times.
		int specialTrafficSimCode = PreferenceStore.getInstance(context).getCurrentSim(); 
		long timeTemp = AppPreferences.getInstance(context).getGPRS_UPDATE_TIME(String.valueOf(specialTrafficSimCode));
		
		String lastUpdateTimeString = context.getResources().getString(R.string.homepage_lastcheck_distance);
		// A stored time of zero or less means no calibration yet, so the no-data text is appended
		// instead of a time distance.
		if (0 < timeTemp) {
			lastUpdateTimeString += TimeUtils.getDistancelastTime(TimeUtils.getCurrentTimeByMillisecond(String.valueOf(timeTemp)));
		} else {
			lastUpdateTimeString += context.getResources().getString(R.string.homepage_water_no);
		}
		return lastUpdateTimeString;
	}
	
	/**
	 * Returns whatever the checker returns, or 0 if anything throws before or during the call.
	 */
	public int checkData(Context context, SmsTrafficChecker.CheckCallback callback) {
		int result = 0;
		try {
			PreferenceStore userConfig = PreferenceStore.getInstance(context);
			int simCode = userConfig.getCurrentSim();
			String imsi = SimCardInfo.getInstance(context).imsis[simCode];
			String operatorCode = userConfig.readSimOperatorCode(imsi);
			String provinceCode = userConfig.readSimProvinceCode(imsi);

			// A bound SIM is checked through BOSS with its saved number; otherwise the check goes
			// by SMS.
			if (AppController.isBindCarrier(context)) {
				String mdn = userConfig.getUserMDN(imsi);
				
				result = SmsTrafficChecker.getInstance(context).checkViaBoss(
						context, 
						mdn, 
						operatorCode, 
						provinceCode,
						0, 
						simCode, 
						callback);
			} else {
				result = SmsTrafficChecker.getInstance(context).checkViaSms(
						context, 
						operatorCode, 
						provinceCode,
						0, 
						simCode, 
						callback);
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return result;
	}

	/**
	 * Old request path: runs the method on a SystemTask, which posts through http and keeps the
	 * answer in businessData. jsonHead is the signed header of BusinessTask in the key layout of
	 * JsonConstant.jsonHeaderMessage ("ver="), jsonBody the JSON of params (sent unencrypted).
	 */
	private void request(String method, MyProgressDialogSpinner dialog, TaskHandlerListener listener,
			Hashtable<String, Object> params) {
		// Each call builds its header from a fresh UUID and the current timestamp.
		String head = CryptoUtils.genHeader(CryptoUtils.getUUID(), BusinessTask.timestamp(), method)
				.replace("&version=", "&ver=");
		Hashtable<String, Object> message = new Hashtable<String, Object>();
		message.put("jsonHead", head);
		message.put("jsonBody", CryptoUtils.requestMessage(params));
		// SystemTask receives the method name and the two-part message; the listener gets the
		// answer.
		new SystemTask(dialog, this, listener).execute(method, message);
	}

	/**
	 * Each of these wrappers only supplies its request class's method string to request(); the
	 * params table becomes the JSON body.
	 */
	public void requestLoginMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(LoginRequest.getMethodString(), dialog, listener, params);
	}

	public void requestVersionUpdateMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(VersionUpdateRequest.getMethodString(), dialog, listener, params);
	}

	public void requestReportMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(ReportRequest.getMethodString(), dialog, listener, params);
	}

	public void requestGetConfigMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(ConfigRequest.getMethodString(), dialog, listener, params);
	}

	public void requestAppSearchMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(AppSearchRequest.getMethodString(), dialog, listener, params);
	}

	public void requestAppRecommendMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(AppRecommendRequest.getMethodString(), dialog, listener, params);
	}

	public void requestBindMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(BindAndUnbindRequest.getMethodString(), dialog, listener, params);
	}

	public void requestGetProductPackageMessage(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(GetProductPackageRequest.getMethodString(), dialog, listener, params);
	}

	public void requestGetProductPackage2Message(MyProgressDialogSpinner dialog, TaskHandlerListener listener, Hashtable<String, Object> params) {
		request(GetProductPackage2Request.getMethodString(), dialog, listener, params);
	}

	/**
	 * Packages saved by the last answer; without them, the bundled ones of the current SIM's
	 * operator.
	 */
	public void requestGetProductPackageMessageByLocal(MyProgressDialogSpinner dialog, TaskHandlerListener listener) {
		// With no current SIM (a negative index), an empty operator is sent; a null brand becomes
		// the text "null" through String.valueOf.
		int simId = PreferenceStore.getInstance(context).getCurrentSim();
		String operator = (simId < 0) ? "" : SimCardInfo.getInstance(context).simBrands[simId];
		new SystemTask(dialog, this, listener).execute(AppConstants.PRODUCT_PACKAGE_LOCAL_METHOD, String.valueOf(operator));
	}

	/**
	 * Unlike the method above, no operator is passed.
	 */
	public void requestGetProductPackage2MessageByLocal(MyProgressDialogSpinner dialog, TaskHandlerListener listener) {
		new SystemTask(dialog, this, listener).execute(AppConstants.PRODUCT_PACKAGE2_LOCAL_METHOD);
	}

	/**
	 * Copies the bundled voice search apk to AppConstants.TEMP_DIR; errorCode 0 when it is there.
	 */
	public void installGoogleVoicePackage(MyProgressDialogSpinner dialog, TaskHandlerListener listener) {
		new SystemTask(dialog, this, listener).execute(AppConstants.GOOGLE_VOICE_INSTALL_TAG);
	}

	/**
	 * A bind runs under a login session: the current SIM logs in again with the number to bind.
	 * The handler gets 99 when the login succeeds (the caller goes on to bind) and 98 otherwise.
	 */
	public void prepareForBind(final Context context, String phone, final Handler handler) {
		final PreferenceStore settings = PreferenceStore.getInstance(context);
		SimCardInfo simInfo = SimCardInfo.getInstance(context);
		final String imsi = simInfo.imsis[settings.getCurrentSim()];
		LoginRequest request = new LoginRequest();
		request.setImsi(imsi);
		// The IMEI field is filled from imsiOverride, which initPhoneInfo sets from the IMEI
		// position of carrierInfo.
		request.setImei(simInfo.imsiOverride);
		request.setMdn(phone);
		request.setChannelid(channelId);
		request.setTag(appTag);
		request.setVersion(String.valueOf(currentVersion));
		callMapp(request, new TaskHandlerListener() {
			@Override
			public void before() {
			}

			@Override
			public void after(BaseResponse response) {
				if (response != null && 0 == response.getErrorCode()) {
					// The login flag and the app user id are saved before the handler is
					// signalled, so code reacting to 99 already reads the new id.
					settings.setSimLogin(imsi, true);
					settings.saveAppUserId(((LoginResponse) response).getAppUserId());
					handler.sendEmptyMessage(99);
				} else {
					handler.sendEmptyMessage(98);
				}
			}
		});
	}

	/**
	 * After a bind the user's figures come from the carrier: the traffic is checked again, now
	 * through BOSS.
	 */
	public void syncUserState(Context context) {
		// No callback is passed, so the caller is not told when the check ends.
		checkData(context, null);
	}

	/**
	 * All three ProgressListener methods only log the http progress.
	 */
	@Override
	public void start() {
		LogUtils.debug(LOG_TAG, "http start");
	}

	@Override
	public void onProgres(int current, int total) {
		LogUtils.debug(LOG_TAG, "http " + current + "/" + total);
	}

	@Override
	public void stop(int state, Exception exception) {
		LogUtils.debug(LOG_TAG, "http stop " + state);
	}

}
