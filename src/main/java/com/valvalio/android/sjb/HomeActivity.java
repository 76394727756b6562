/*
 * Shows the current SIM's monthly mobile data on a RingView dial: remaining percent, remaining MB,
 * daily average, last calibration time and an unread-message badge. The figures come from
 * NetTrafficService, which is bound in onCreate. onCreate also may start the floating-window
 * service, requests server config and starts push work. onResume repaints and may send login and
 * version-check requests; their replies arrive in after(). Two dialogs call each other: one picks
 * province and brand, the other sends a calibration SMS through SmsChecker. updateUI fills the
 * percent and usered fields, and the dialogs, refreshConfig and onResume read them, so they hold 0
 * until a bound service has been read.
 */
package com.valvalio.android.sjb;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.android.quickfile.MainQuickFileActivity;
import com.valvalio.data.Action;
import com.valvalio.data.MessageP;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.SmsSet;
import com.valvalio.data.UserConfig;
import com.valvalio.db.NetDB;
import unnamed.LogUtils;
import com.valvalio.floatwindow.FloatService;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.ConfigRequest;
import com.valvalio.json.message.LoginRequest;
import com.valvalio.json.message.QueryInformationRequest;
import com.valvalio.json.message.QueryProductRequest;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.VersionUpdateResponse;
import com.valvalio.logic.TaskHandlerListener;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.tools.utils.PushUtils;
import android.text.TextUtils;
import com.valvalio.tools.utils.TimeUtil;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import com.baidu.android.pushservice.PushManager;
import com.ui.base.BaseActivity;
import unnamed.AppController;
import unnamed.UpdateDownloadTask;
import com.ui.message.MessageActivity;
import com.ui.settings.AutoDisconnectedSettingActivity;
import com.ui.settings.SettingsActivity;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 首页
 */
public class HomeActivity extends TabTopActivity implements
		TaskHandlerListener, RingView.RingViewAction, View.OnClickListener {

	/**
	 * Message button in the navigation bar. updateUI shows it only while the message database
	 * holds at least one message, read or unread.
	 */
	private ImageButton mLeftImageButton;
	/**
	 * Badge background behind tvHomeUnread. It is shown and hidden together with the unread count.
	 */
	private ImageView mNumBgImageView;
	/** 消息未读数量 */
	private TextView tvHomeUnread;
	/** 首页表盘布局 */
	private LinearLayout ll;
	/** 自定义表盘 */
	private RingView rv;

	private static final String TAG = "HomeActivity";
	/**
	 * Adapter and spinner in the SMS dialog. The spinner holds a single combined
	 * province/operator/brand item and acts as a button that opens the selection dialog.
	 */
	private ArrayAdapter<String> adapterSimNetType;
	private Spinner spSimNet;
	/** 弹出框手动修改已用流量 */
	private EditText etUseEditText;

	/** 弹出框的发送短信的dialog */
	private AlertDialog dialogSms;
	/**
	 * Data used this month in MB, set by updateUI. dialogSend formats it to two decimals as the
	 * editable default.
	 */
	private float usered;
	/**
	 * Row whose click runs setAutoGrps to toggle automatic disconnection.
	 */
	private LinearLayout llInternet;
	/**
	 * Last SMS_UPDATEUI_MODE extra received. A value of -1 on an update broadcast triggers the
	 * calibration-failure toast.
	 */
	private int updateMode;

	/**
	 * Assigned twice in onCreate to the same singleton. Every later read happens after onCreate.
	 */
	private AppPreferences sharedPrefrence;
	/**
	 * Null until onServiceConnected and again after a disconnect. updateUI does nothing while it
	 * is null.
	 */
	private NetTrafficService.TrafficBinder mService;
	/**
	 * Province labels from R.array.city_labels. Their indexes match the positions of the province
	 * spinner in dialogSimContentSelect.
	 */
	private String[] citys;
	/**
	 * 省份编号
	 */
	private int simProvinceId;
	/**
	 * Province spinner position, kept as the user scrolls. It is copied into simProvinceId only
	 * when the selection dialog is confirmed, so cancelling leaves the stored province unchanged.
	 */
	private int simProvinceIdTemp;
	/**
	 * 省份名称
	 */
	private String simProvince;
	/**
	 * spinner
	 */
	private String[] nets;
	/**
	 * 移动网络(G3,GRPS)编号
	 */
	private int simNetTypeId;
	/**
	 * 移动网络(G3,GRPS)
	 */
	private String simNetType;

	/**
	 * Net-type spinner position, committed the same way as simProvinceIdTemp.
	 */
	private int simNetTypeIdTemp;
	/**
	 * Operator name and code for the SIM that was current in onCreate. They are not re-read when
	 * the current SIM changes later.
	 */
	private String telecomOeratorsName;
	private String telecomOeratorsId;
	/**
	 * Message database used to count unread messages and all messages for the badge and button.
	 */
	private NetDB dbNet;
	private TextView tvSetTime;
	/** 间隔天数 */
	private TextView tvSetDistanceDay;
	/** 上次矫正时间行 */
	private LinearLayout llLastAdjustdate;
	/** 剩余流量占总流量百分比 */
	private int percent;

	/**
	 * Percentage thresholds compared against the remaining percent in refreshConfig. Each fits in
	 * a byte.
	 */
	private static final byte VALUE_100 = 100;
	private static final byte VALUE_50 = 50;
	private static final byte VALUE_10 = 10;

	private static final byte VALUE_0 = 0;
	/**
	 * Compared with loginStep after login error codes 9000 and 9001.
	 */
	private static final byte LOGIN_TIMES = 3;
	private static final byte VALUE_5 = 5;

	/**
	 * Counts those login errors. Nothing in this class resets it.
	 */
	private int loginStep = 0;

	/** 首页顶部广告语 */
	private TextView tvHomeTop;
	/**
	 * Jump target and banner text chosen by refreshConfig from the server action list. description
	 * is what tvHomeTop shows.
	 */
	private String activityName;
	private String description;
	/**
	 * Unread counts above this are shown as "9+" instead of the exact number.
	 */
	private static final byte MAX_MESSAGE_DISPLAY = 9;

	/**
	 * Attached to the right navigation button in initNavigationBar. It opens SettingsActivity.
	 */
	View.OnClickListener settingsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(HomeActivity.this,
					SettingsActivity.class);
			HomeActivity.this.startActivity(intent);
		}
	};

	/**
	 * Attached to the left message button. It opens MessageActivity through goNext with no extras.
	 */
	View.OnClickListener navigationLeftButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			goNext(MessageActivity.class, null);
		}
	};

	View.OnClickListener navigationRightButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainQuickFileActivity.class);
			startActivity(intent);

		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Binding returns at once. onServiceConnected is delivered later on the main thread, after
		// onCreate has built rv and the other views that updateUI touches.
		bindService();
		dbNet = NetDB.getInstance(this);

		initNavigationBar();
		UserConfig config = UserConfig.getInstance(this);
		String statusString = config.readUserDropzoneStatus();
		// The floating window service starts only when the dropzone status is "1". A desktop
		// status of "0" asks it to show everywhere; any other value shows it only on the home
		// screen.
		if ("1".equals(statusString)) {
			Intent floatWindowService = new Intent(this, FloatService.class);

			String status = config.readUserDropzoneDesktopStatus();
			if ("0".equals(status)) {
				floatWindowService.putExtra("intent_name_floatservice",
						"floatwindow_intent_showwindoweverywhere");
			} else {
				floatWindowService.putExtra("intent_name_floatservice",
						"floatwindow_intent_showwindowonlyonhome");
			}
			startService(floatWindowService);
		}

		// 自定义表盘
		rv = new RingView(this);
		// 临听器
		rv.setRingViewDelegate(this);
		// 首页消息提示
		tvHomeTop = (TextView) findViewById(R.id.home_tv);
		// Province and net-type label arrays. nets may later be replaced by R.array.pinpai in
		// dialogSimContentSelect.
		citys = getResources().getStringArray(R.array.city_labels);
		nets = getResources().getStringArray(R.array.sim_net);
		tvHomeUnread = (TextView) findViewById(R.id.navigation_bar_left_text);

		ll = (LinearLayout) findViewById(R.id.ll_main);
		// 添加控件到线性布局中
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dial is created in code and added to ll_main with wrap-content size.
		ll.addView(rv, params);
		llInternet = (LinearLayout) findViewById(R.id.home_ll_internet);
		sharedPrefrence = AppPreferences.getInstance(this);
		llInternet.setOnClickListener(this);
		// 上次矫正时间
		tvSetTime = (TextView) findViewById(R.id.home_lastAcountdate_time);
		tvSetDistanceDay = (TextView) findViewById(R.id.home_lastAcountdate_content_tv);
		llLastAdjustdate = (LinearLayout) findViewById(R.id.home_ll_lastdate_tv);
		llLastAdjustdate.setBackgroundResource(R.drawable.settings_item1_xml);
		llLastAdjustdate.setOnClickListener(this);
		// 获取当前运营商
		int simId = config.getCurrentSim();
		telecomOeratorsName = SIMCardInfo.getInstance(this).providerName[simId];
		telecomOeratorsId = SIMCardInfo.getInstance(this).providerCode[simId];
		// 记录当前运营商
		sharedPrefrence = AppPreferences.getInstance(this);
		sharedPrefrence.setCurrentYunyinshang(telecomOeratorsName);
		// 请求配置信息
		sendConfigMessage();
		// Starts push work with the api_key meta-data value of this app.
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(this, "api_key"));
		// Registers the receiver for UI-update and connectivity broadcasts for the life of this
		// activity.
		receiveBreadcast();
	}

	private void updateAutoDisconnectedUI() {
		// 自动断网及时间设置
		UserConfig config = UserConfig.getInstance(this);
		String status = config.readAutoDisconnectStatus();
		// An auto-disconnect status of "0" shows the off label; any other stored value shows the
		// on label.
		if ("0".equals(status)) {
			tvSetDistanceDay.setText("关闭");
		} else {
			tvSetDistanceDay.setText("开启");
		}

	}

	/**
	 * onServiceConnected casts the binder to TrafficBinder, so NetTrafficService must return that
	 * binder type. It repaints at once because onResume may already have run while mService was
	 * null.
	 */
	private ServiceConnection mServiceConnected = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (NetTrafficService.TrafficBinder) service;
			updateUI();
		}
	};

	private void bindService() {
		// Binds and unbinds through the application context. onDestroy must therefore unbind with
		// the same context and the same connection object.
		Intent it = new Intent(this, NetTrafficService.class);
		getApplicationContext().bindService(it, mServiceConnected,
				BIND_AUTO_CREATE);
	}

	/**
	 * 数据更新，重新绘制表盘
	 */
	private void updateUI() {
		if (mService != null) {
			LogUtils.debug(TAG, "updateUI");
			UserConfig userConfig = UserConfig.getInstance(this);
			int simId = userConfig.getCurrentSim();

			long totalByte = this.mService.getTotalThisMonth(simId);
			long usedByte = this.mService.getTrafficUsedThisMonth(simId);

			// 未用流量=总流量-已用流量
			long residueByte = totalByte - usedByte;
			LogUtils.debug(
					TAG,
					String.format(
							"total=%d, used=%d, unused=%d",
							totalByte,
							usedByte,
							residueByte));

			// 总流量
			rv.setProgressEnd(totalByte / 1.048576E06F);
			// 已用流量
			usered = usedByte / 1.048576E06F;
			// 未使用的流量
			rv.setResidueMonth(residueByte / 1.048576E06F); // 剩余流量
			LogUtils.debug(TAG, "rv.residue_month=" + rv.getResidueMonth() + ","
					+ rv.getProgressEnd() + ",rv.progress_used=" + usered);

			// 显示上次校正时间
			String s = sharedPrefrence.getGPRS_UPDATE_TIME();
			// If the stored calibration text contains 未, it is shown as is. Otherwise it is a
			// time, and TimeUtil turns it into a distance from now.
			if (s.indexOf("未") == -1) {
				s = TimeUtil.getDistancelastTime(s);
			}
			tvSetTime.setText(s);
			// 日均流量=未使用的流量/距离下个月开始的天数
			int dayAccount = sharedPrefrence.getCURRENT_DAY_ACCOUNT();
			// The stored day value is increased by one before TimeUtil.getNextMonthDay turns it
			// into the next month's start date. day is then the gap from today to that date.
			dayAccount = dayAccount + 1;// 步加一
			String nextDay = TimeUtil.getNextMonthDay(dayAccount);
			String curretDay = TimeUtil.getCurrentTime();
			long day = TimeUtil.getDistancelastDay(nextDay, curretDay);
			// Skipping a zero gap avoids dividing by zero; the previous average is then left
			// unchanged. Example: 300 MB remaining over 10 days gives 30.0 MB per day, rounded to
			// two decimals.
			if (day != 0) {
				// 日均流量=未使用的流量/距离下个月日期
				rv.setResidueAverageDay(CarrierUtil.getFloatFormate(
						rv.getResidueMonth() / day,
						2));

				if (rv.getResidueAverageDay() < 0) {
					rv.setResidueAverageDay(0);
				}
			}

			// The float cast makes the multiply run in float. Example: 150 MB used of 500 MB gives
			// round(30.0) = 30, so percent becomes 70. A zero total gives 0 and then 100. Usage
			// over the total goes negative and is clamped to 0.
			if (0 < totalByte) {
				percent = (Math.round((float) usedByte * 100 / totalByte));
			} else {
				percent = 0;
			}
			percent = 100 - percent;
			if (percent < 0) {
				percent = 0;
			}
			// The dial is reset before the new percent is set, so it redraws from its start state.
			rv.reset();
			// 表盘百分比=剩余流量占总流量的百分比
			rv.setCurrentPercent(percent);

			// 首页顶部滚动消息
			refreshConfig();
			// 显示未读消息数量
			List<MessageP> list = dbNet.getLatestMessage();
			// Only entries from getLatestMessage with read == 0 are counted. Button visibility
			// uses the total message count instead, so the button can show with no badge.
			int unReadtotalMessage = 0;
			for (int i = 0; i < list.size(); i++) {
				MessageP msg = list.get(i);
				if (msg.read == 0) {
					// 全部未读消息的数量
					unReadtotalMessage++;
				}
			}

			if (dbNet.getSizeMessage() > 0) {
				mLeftImageButton.setVisibility(View.VISIBLE);
			} else {
				mLeftImageButton.setVisibility(View.GONE);
			}

			if (unReadtotalMessage != 0) {
				mNumBgImageView.setVisibility(View.VISIBLE);
				tvHomeUnread.setVisibility(View.VISIBLE);
				// Example: 12 unread messages display as "9+", while 7 display as "7".
				if (unReadtotalMessage <= MAX_MESSAGE_DISPLAY) {
					tvHomeUnread.setText(unReadtotalMessage + "");
				} else {
					tvHomeUnread.setText(MAX_MESSAGE_DISPLAY + "+");
				}
			} else {
				// With no unread messages, both the badge text and its background are hidden.
				tvHomeUnread.setText("0" + unReadtotalMessage);
				tvHomeUnread.setVisibility(View.GONE);
				mNumBgImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 发送短信内容的弹出框
	 */
	private void dialogSend() {
		// Inflated fresh on every call. The edit texts below belong to this instance only.
		LayoutInflater inflater = this.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.home_dialog_sms, null);
		// 已使用流量
		etUseEditText = (EditText) layout.findViewById(R.id.dialog_input_used);
		etUseEditText.setText(""
				+ CarrierUtil.getFloatFormate(usered, 2)
		);

		spSimNet = (Spinner) layout.findViewById(R.id.dialog_spinner_sim_net);
		spSimNet.setSelected(false);

		// The province is stored per IMSI, while the brand comes from a single value not tied to a
		// SIM.
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(this).imsi[simId];
		String province = sharedPrefrence.getCurrentProvince(imsi);
		String brand = sharedPrefrence.getCurrentNet();

		// A one-item list joins province, operator name and brand. The spinner only displays this
		// and cannot be used to choose another value.
		String[] list = {
				province
						+ ""
						+ SIMCardInfo.getInstance(this).providerName[simId]
						+ brand
		};

		// 适配器
		adapterSimNetType =
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		spSimNet.setAdapter(adapterSimNetType);

		final EditText etContent =
				(EditText) layout.findViewById(R.id.dialog_input_content);
		final EditText etNum = (EditText) layout.findViewById(R.id.dialog_input_num);// 发送号码

		// The area id is the provider code followed by the province code. It serves both the SMS
		// template lookup and SmsChecker.check below.
		String mcc = SIMCardInfo.getInstance(this).providerCode[simId];
		String provinceId = CarrierUtil.getProvinceCodeByName(province);
		final String areaId = mcc + provinceId;

		// Defaults come from the first stored template, or "" when none exists. The default number
		// is the provider code itself.
		String smsTextto = getCommand(areaId);
		String smsNumto = SIMCardInfo.getInstance(this).providerCode[simId];

		// When the template or the number is empty and the operator name is known, three fixed
		// operator names each get a fixed command text, with the operator code as the number.
		// Other names keep the empty values.
		if ((TextUtils.isEmpty(smsTextto) || TextUtils.isEmpty(smsNumto))
				&& !TextUtils.isEmpty(telecomOeratorsName)) {
			if (telecomOeratorsName.equals("中国联通")) {
				smsTextto = "tcyl";
				smsNumto = telecomOeratorsId;
			} else if (telecomOeratorsName.equals("中国电信")) {
				smsTextto = "108";
				smsNumto = telecomOeratorsId;
			} else if (telecomOeratorsName.equals("中国移动")) {
				smsTextto = "CXGll";
				smsNumto = telecomOeratorsId;
			}
		}

		etContent.setText(smsTextto);
		etNum.setText(smsNumto);

		spSimNet.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On finger-up the send dialog is closed and the selection dialog opened.
				// Returning false still lets the spinner handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dialogSms.dismiss();
					dialogSimContentSelect();
				}
				return false;
			}
		});

		// 手动重置GRPS的监听器
		DialogInterface.OnClickListener onListenerRight =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// areaId was captured when the dialog was built, so edits to the number or
						// content fields do not change what SmsChecker checks. SmsChecker runs
						// only when the current SIM has a non-empty IMSI. Otherwise a toast asks
						// for a SIM and names the slot if AppController.simPresent is true.
						dialogSms.dismiss();
						
						int simId = UserConfig.getInstance(getApplicationContext())
								.getCurrentSim();
						
						if (SIMCardInfo.getInstance(getApplicationContext()).imsi[simId] != null
								&& SIMCardInfo.getInstance(getApplicationContext()).imsi[simId]
										.length() > 0) {
							AnalyticsAgent.onEnvent(
									HomeActivity.this,
									"event_clickCorrectionSms");
							SmsChecker.getInstance(getApplicationContext())
									.check(areaId,
											"0",
											0,
											simId);
						} else {
							String msg = String.format("请%s插入sim卡",
									true == AppController.simPresent ? String
											.format("在卡槽%d中",
													SIMCardInfo.getInstance(getApplicationContext()).slot[simId])
											: "");
							showToast(msg);
						}

						// 获取发送短信号码
						String smsNum = etNum.getText().toString();
						// 获取发送短信内容
						String smsContent = etContent.getText().toString();
						sharedPrefrence.setSmsNum(smsNum);
						if (!TextUtils.isEmpty(smsContent)) {
							sharedPrefrence.setSmsText(smsContent.toUpperCase());
						}
						HomeActivity.this.saveCurrentGprs();
					}
				};

		// dialogSms is reassigned on each call. The listeners in both dialogs dismiss whichever
		// dialog is stored there at that moment.
		dialogSms =
				new AlertDialog.Builder(this)
						.setView(layout)
						.setPositiveButton(
								"免费发送短信",
								onListenerRight)
						.setNegativeButton(
								"取消", null).show();

	}

	private String getCommand(String telecomOperater) {
		// Looks up templates for the area id with the fixed arguments "0" and 0. A null or empty
		// result gives an empty command.
		String command = "";
		List<String> aList = SmsTemplateStore.getInstance().getSmsCommand(telecomOperater, "0",
				0);
		if (aList != null && aList.size() > 0) {
			command = aList.get(0);
		}
		return command;
	}
	public final void saveCurrentGprs() {
		// 记录免费短信发送后的当前移动网络流量
		long local = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();
		sharedPrefrence.setGPRS_LOCAL_AFTER_SMS_CURRENT(local);
	}

	/**
	 * 短信发送内容可自由选择，准确选择运营商
	 */
	public final void dialogSimContentSelect() {

		LayoutInflater inflaterSelectContent = this.getLayoutInflater();
		View layout =
				inflaterSelectContent.inflate(
						R.layout.home_dialog_sms_content_select,
						null);

		Spinner spinnerProvince =
				(Spinner) layout.findViewById(R.id.dialog_spinner_sim_citys_select);

		// onItemSelected also fires for the initial setSelection below, so the temporary index
		// starts at the saved province.
		spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i = position;
				simProvinceIdTemp = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerNetType =
				(Spinner) layout.findViewById(R.id.dialog_spinner_sim_net_select);

		// Only for this one operator name does the spinner get the R.array.pinpai adapter. nets is
		// swapped to the same array so that nets[simNetTypeId] matches the chosen row; other
		// operators keep R.array.sim_net.
		if (!TextUtils.isEmpty(telecomOeratorsName)
				&& telecomOeratorsName.equals("中国移动")) {
			ArrayAdapter<CharSequence> adapter_sim_net =
					ArrayAdapter.createFromResource(
							this,
							R.array.pinpai,
							android.R.layout.simple_spinner_item);
			adapter_sim_net
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			nets = getResources().getStringArray(
					R.array.pinpai);

			spinnerNetType.setAdapter(adapter_sim_net);

		}

		spinnerNetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i = position;
				simNetTypeIdTemp = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		DialogInterface.OnClickListener onListenerRight =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Commits the temporary positions and turns them into labels by index. The
						// province is stored under the current IMSI, and the same net label is
						// stored as both net and brand.
						simProvinceId = simProvinceIdTemp;
						simNetTypeId = simNetTypeIdTemp;

						simProvince = citys[simProvinceId];
						LogUtils.debug("城市", simProvince);
						simNetType = nets[simNetTypeId];

						dialogSms.dismiss();

						int simId = UserConfig.getInstance(getApplicationContext())
								.getCurrentSim();
						String imsi = SIMCardInfo.getInstance(getApplicationContext()).imsi[simId];
						
						sharedPrefrence.setCurrentProvince(imsi, simProvince);
						sharedPrefrence.setCurrentYunyinshang(telecomOeratorsName);
						sharedPrefrence.setCurrentNet(simNetType);

						sharedPrefrence.setCurrentPinpai(simNetType);
						SmsSet.smsSet(
								getApplicationContext(),
								simProvince,
								telecomOeratorsName,
								simNetType);

						// Reopens the send dialog, which now reads the newly stored province and
						// brand.
						dialogSend();

					}
				};

		DialogInterface.OnClickListener onListenerLeft =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reopens the send dialog without saving, keeping the earlier
						// province and brand.
						dialogSend();
					}
				};

		int simId = UserConfig.getInstance(getApplicationContext()).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(getApplicationContext()).imsi[simId];
		String currentProvince = sharedPrefrence.getCurrentProvince(imsi);
		String currentNet = sharedPrefrence.getCurrentNet();

		// A saved value that is empty or not in the array selects position 0.
		spinnerProvince.setSelection(getPositionFromProvince(currentProvince));
		spinnerNetType.setSelection(getPositionFromSimNets(currentNet));

		dialogSms =
				new AlertDialog.Builder(this)
						.setView(layout)
						.setPositiveButton(
								"确定",
								onListenerRight)
						.setNegativeButton(
								"取消",
								onListenerLeft)
						.show();

	}

	private int getPositionFromProvince(String province) {
		// Linear search for the first exact match, reloading the labels if they were never loaded.
		// An empty or unknown province gives 0.
		int position = 0;
		if (!TextUtils.isEmpty(province)) {
			if (null == citys) {
				citys = getResources().getStringArray(R.array.city_labels);
			}
			int size = citys.length;
			for (int i = 0; i < size; i++) {
				if (province.equals(citys[i])) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private int getPositionFromSimNets(String netType) {
		// Same search over nets, which may hold the pinpai labels after dialogSimContentSelect. An
		// empty or unknown type gives 0.
		int position = 0;
		if (!TextUtils.isEmpty(netType)) {
			if (null == nets) {
				nets = getResources().getStringArray(R.array.sim_net);
			}
			int size = nets.length;
			for (int i = 0; i < size; i++) {
				if (netType.equals(nets[i])) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private void initNavigationBar() {

		// The left button opens messages and the right button opens settings. The badge background
		// is looked up here for updateUI.
		this.setTitleString(this.getResources()
				.getString(R.string.text_bottom_bar_home));
		mLeftImageButton =
				(ImageButton) findViewById(R.id.navigation_bar_left_button);
		mLeftImageButton
				.setImageResource(R.drawable.navigation_bar_message_icon_xml);
		mLeftImageButton.setOnClickListener(this.navigationLeftButtonListener);

		mNumBgImageView = (ImageView) findViewById(R.id.navigation_bar_left_text_bg);

		ImageButton rightImageButton =
				(ImageButton) findViewById(R.id.navigation_bar_right_button);
		rightImageButton
				.setImageResource(R.drawable.navigation_bar_setting_icon_xml);
		rightImageButton.setOnClickListener(this.settingsButtonListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
		// 表盘数据重新加载
		updateUI();
		updateAutoDisconnectedUI();
		rv.setCurrentPercent(percent);
		rv.setAngle(0);
		AnalyticsAgent.onEnvent(this, "onHome");

		sendLoginMessage();
		if (true == AppController.needCheckUpdate) {
			sendVersionUpdateMessage();
		}
		PushManager.resumeWork(getApplicationContext());
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		// Sets the dial's running mode to 1 and queues a redraw before pausing.
		rv.setRunningMode((byte) 1);
		rv.postInvalidate();
		super.onPause();
	}

	public void receiveBreadcast() {
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The mode extra is read for both actions, defaulting to 0. Only update broadcasts
				// act on it.
				updateMode = intent.getIntExtra("SMS_UPDATEUI_MODE", 0);
				LogUtils.debug(TAG, "update_mode==" + updateMode);
				if ("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI".equals(action)) {

					updateUI();
					rv.setCurrentPercent(percent);
					rv.setAngle(0);
					if (-1 == updateMode) {
						showToast("校正失败，请手动设置您的流量套餐");
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					LogUtils.debug(TAG, "网络状态变化");
					// 网络恢复时恢复推送服务
					NetworkInfo tmpInfo = (android.net.NetworkInfo) intent
							.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
					// Push work resumes only when the broadcast's network info reports a
					// connection.
					if (tmpInfo != null && tmpInfo.isConnected()) {
						PushManager.resumeWork(getApplicationContext());
						LogUtils.debug(TAG, "PushManager is connected");
					} else {
						LogUtils.debug(TAG, "网络不可用");
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(r, intentFilter);

	}

	private void sendVersionUpdateMessage() {
		// The version code falls back to "1" if this package is not found. The reply reaches
		// after() and then versionComper.
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("正在检查版本信息,请稍候...", false, null);
		pdialog.setPosition(0, 0);
		UserConfig config = UserConfig.getInstance(this);
		String appUserId = config.readAppUserId();
		int simId = config.getCurrentSim();
		String imsiString = SIMCardInfo.getInstance(this).imsi[simId];
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		String versionCodeString = "1";
		try {
			PackageInfo pack =
					getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCodeString = String.valueOf(pack.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		AppPreferences prefrence = AppPreferences.getInstance(this);
		String provinceName = prefrence.getCurrentProvince(SIMCardInfo.getInstance(this).imsi[simId]);
		String provinceCode = CarrierUtil.getProvinceCodeByName(provinceName);
		String providerCode = SIMCardInfo.getInstance(this).providerCode[simId];
		// The carrier info is the provider code followed by the province code. A null IMSI is sent
		// as "NAV".
		String carrierInfo = String.format("%s%s", providerCode, provinceCode);
		if (null == carrierInfo) {
			carrierInfo = "NAV";
		}

		params.put("provinceCode", carrierInfo);
		params.put("appUserId", appUserId);
		if (null == imsiString) {
			imsiString = "NAV";
		}

		params.put("imsi", imsiString);
		params.put("currentVersion", versionCodeString);
		params.put("channelId", AppController.channelId);
		params.put("appTag", AppController.appTag);
		AppController.getInstance().requestVersionUpdateMessage(
				null,
				this,
				params);
	}

	private void sendLoginMessage() {
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsiString = SIMCardInfo.getInstance(this).imsi[simId];
		// Index 1 of getPhoneInfo is sent as the IMEI. A missing IMEI or MDN is sent as "".
		String imeiString = CarrierUtil.getPhoneInfo(this)[1];
		String mdnString = SIMCardInfo.getInstance(this).mdn[simId];
		// There is no login without an IMSI. After a successful login, after() marks this IMSI
		// logged in, so later resumes return here.
		if (null == imsiString || "".equals(imsiString)) {
			return;
		}
		if (null == imeiString) {
			imeiString = "";
		}
		if (null == mdnString) {
			mdnString = "";
		}
		if (true == AppPreferences.getInstance(this).isSimLogin(imsiString)) {
			return;
		}
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("正在登录中，请稍候...", false, null);
		pdialog.setPosition(0, 0);
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("imsi", imsiString);
		params.put("imei", imeiString);
		params.put("mdn", mdnString);
		params.put("channel", AppController.channelId);
		params.put("apptag", AppController.appTag);
		params.put("version", AppController.businessData.phoneInfo[3]);

		AppController.getInstance().requestLoginMessage(null, this, params);
	}

	private void sendConfigMessage() {
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("正在加载数据，请稍候...", false, null);
		pdialog.setPosition(0, 0);
		UserConfig config = UserConfig.getInstance(this);
		String appUserId = config.readAppUserId();
		// Requests config catalog 0 only. The progress dialog is passed to the request.
		List<Integer> configCatalogs = new ArrayList<Integer>();
		configCatalogs.add(0);
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("configCatalogs", configCatalogs);
		params.put("appUserId", appUserId);
		AppController.getInstance().requestGetConfigMessage(pdialog, this, params);
	}

	/**
	 * 功能描述：刷新配置
	 * 
	 */
	private void refreshConfig() {
		int type;
		final int percentResidue = percent;
		// Maps the remaining percent to a server action type: above 50 → 0, 11–50 → 1, 6–10 → 2,
		// 0–5 → 3, below 0 → 5. For example, 70 gives 0 and 8 gives 2.
		if (percentResidue > VALUE_50) {

			type = 0;
		} else if (percentResidue > VALUE_10) {

			type = 1;
		} else if (percentResidue > VALUE_5) {

			type = 2;
		} else if (percentResidue >= VALUE_0) {

			type = 3;
		} else {
			type = 5;
		}

		activityName = "";
		description = "";

		List<Action> actionList;
		actionList =
				(List<Action>) AppController.businessData.configResMap.get("ActionList");
		// The first action with a matching type supplies the jump and the description. With a list
		// but no match, both stay "". With no list, the calibration prompt is used.
		if (null != actionList) {

			for (int i = 0; i < actionList.size(); i++) {
				Action item = actionList.get(i);
				if (type == item.getActionType()) {
					activityName = item.getActionJump();// 控制点击跳转的activity
					description = item.getActionDescription();
					break;
				}
			}
		} else {
			description = "请校正套餐流量";
		}

		final String s = sharedPrefrence.getGPRS_UPDATE_TIME();
		// An uncalibrated plan overrides any server action with the calibration prompt and clears
		// activityName.
		if ("未校正过流量".equalsIgnoreCase(s)) {
			activityName = null;
			description = "请校正套餐流量";
		}
		
		// 点击跳转到指定的页面
		tvHomeTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("未校正过流量".equalsIgnoreCase(s)) {
					dialogSend();
				} else {
					if (percentResidue > VALUE_10) {
						Intent intent =
								new Intent(getApplicationContext(), MainActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent.putExtra("Main_Tab_Activity",
								R.id.id_fl4);
						intent.putExtra("intent_name_startpage", "BoltonFragment");
						startActivity(intent);
					} else {
						Intent intent =
								new Intent(getApplicationContext(), MainActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent.putExtra("Main_Tab_Activity",
								R.id.id_fl3);

						startActivity(intent);
					}
				}
			}
		});

		tvHomeTop.setText(description);
	}

	@Override
	public void init() {
	}

	@Override
	public void loadData() {
	}

	@Override
	public void before() {
	}

	@Override
	public void after(BaseResponse baseResponse) {
		// Null replies are ignored. On error code 0 the interface name picks the handler: login
		// saves the user id and marks the current IMSI logged in, config refreshes the banner, and
		// version update runs versionComper.
		if (null != baseResponse) {
			if (baseResponse.getErrorCode() == 0) {

				if (true == baseResponse.getInterfaceName().equals(
						LoginRequest.getMethodString())) {

					String appUserId =
							AppController.getInstance().businessData.loginRes
									.getAppUserId();
					UserConfig config = UserConfig.getInstance(this);
					config.saveAppUserId(appUserId);
					config.saveUserBaiduPushName("0");
					int simId = config.getCurrentSim();
					String imsi =
							SIMCardInfo.getInstance(this).imsi[simId];
					sharedPrefrence.setSimLogin(imsi, true);
				} else if (true == baseResponse.getInterfaceName().equals(
						ConfigRequest.getMethodString())) {
					this.refreshConfig();
				} else if (!baseResponse.getInterfaceName().equals(
						QueryInformationRequest.getMethodString())
						&& !baseResponse.getInterfaceName().equals(
								QueryProductRequest.getMethodString())
						&& true == baseResponse.getInterfaceName().equals(
								VersionUpdateRequest.getMethodString())) {
					this.versionComper();

				}
			} else if ((9000 == baseResponse.getErrorCode()
					|| 9001 == baseResponse.getErrorCode())
					&& true == baseResponse.getInterfaceName().equals(
							LoginRequest.getMethodString())) {
				loginStep++;
				if (loginStep < LOGIN_TIMES) {

				}
			} else {
				showToast(baseResponse.getErrorMsg());
			}
		}
	}

	/**
	 * 功能描述：版本比较
	 * 
	 */
	private void versionComper() {
		// Actions 0 and 2 become 1 and 3 when the installed code is below the minimum. A dialog
		// appears only when the installed code is below the latest, and needCheckUpdate is then
		// cleared so onResume stops checking.
		AppController.getInstance();
		VersionUpdateResponse version =
				AppController.businessData.versionUpdateResponse;
		int lastVersionCode = version.getVersionLast();
		int minVersionCode = version.getVersionMin();
		AppController.getInstance();
		int currentVersionCode =
				Integer.valueOf(AppController.businessData.phoneInfo[3]);
		int action = version.getVersionUpdateAction();
		if (0 == action
				|| 2 == action) {
			if (currentVersionCode < minVersionCode) {
				action++;
			}
		}
		final int updateAction = action;
		final String updateUrl = version.getVersionUpdateUrl();
		final String md5 = version.getAppMD5();
		// Example: action 0 with current 5, minimum 6 and latest 8 becomes 1 and shows a
		// one-button dialog. With current 7 it stays 0 and offers "later".
		if (currentVersionCode < lastVersionCode) {
			AppController.needCheckUpdate = false;
			if (0 != updateAction
					&& 2 != updateAction) {
				this.showYesNoAlertDialog("版本更新",
						version.getVersionDescription(), "立即升级", null,
						new DialogInterface.OnClickListener() {
							private BaseActivity launcherActivity = null;

							// The anonymous listener cannot see the activity as a typed field, so
							// setContext(this) stores it and returns the listener itself for
							// chaining. UpdateDownloadTask then runs against this activity.
							public DialogInterface.OnClickListener setContext(
									BaseActivity launcherActivity) {
								this.launcherActivity = launcherActivity;
								return this;
							}

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									UpdateDownloadTask task =
											new UpdateDownloadTask();
									task.setContext(this.launcherActivity);
									task.execute(updateUrl, md5, updateAction);
								} catch (Exception e) {
									LogUtils.printThrowable(e);
								}
							}
						}.setContext(this), null);
			} else {
				this.showYesNoAlertDialog("版本更新",
						version.getVersionDescription(), "立即升级", "稍后升级",
						new DialogInterface.OnClickListener() {
							private BaseActivity launcherActivity = null;

							public DialogInterface.OnClickListener setContext(
									BaseActivity launcherActivity) {
								this.launcherActivity = launcherActivity;
								return this;
							}

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Passes updateUrl, md5 and updateAction to UpdateDownloadTask,
								// run against this activity. Exceptions during setup or execute
								// are only logged.
								try {
									UpdateDownloadTask task =
											new UpdateDownloadTask();
									task.setContext(this.launcherActivity);
									task.execute(updateUrl, md5, updateAction);
								} catch (Exception e) {
									LogUtils.printThrowable(e);
								}
							}
						}.setContext(this), new DialogInterface.OnClickListener() {
							// The later button does nothing beyond closing the dialog.
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
			}
		}
	}

	/**
	 * 功能描述：时钟停止时触发
	 * 
	 */
	@Override
	public void onRingViewAction() {
		// Called when the dial signals it has stopped. It repaints from the service.
		updateUI();
	}

	@Override
	public void onClick(View v) {
		// The last-calibration row opens the SMS dialog, and the internet row toggles
		// auto-disconnect.
		switch (v.getId()) {

			case R.id.home_ll_lastdate_tv:// 上次矫正时间

				// 弹出框修改流量和休眠时间设置
				dialogSend();
				
				break;

			case R.id.home_ll_internet:

				setAutoGrps();
				break;

			default:
				break;
		}
	}

	private void setAutoGrps() {
		// 自动断网及时间设置
		UserConfig config1 = UserConfig.getInstance(this);
		// The status is read once, so the second check below uses the original value. Flag set
		// with status "1" turns it off. Flag set with status "0" turns it on. Flag unset sets the
		// flag and opens the settings page, and also turns it on if the status was "0".
		String status = config1.readAutoDisconnectStatus();
		boolean isGprsOffline = sharedPrefrence.getGprsOffline();

		if (isGprsOffline) {
			if ("1".equals(status)) {
				tvSetDistanceDay.setText("关闭");
				config1.saveAutoDisconnectStatus("0");

				Intent i = new Intent("intent.action.auto_disconnected_close");
				sendBroadcast(i);
			}
		} else {
			sharedPrefrence.setGprsOffline(true);
			// 未选中时,跳转到自动断网的设置页面，选中的情况下的开启和关闭
			Intent intent = new Intent(this, AutoDisconnectedSettingActivity.class);
			startActivity(intent);
		}

		if ("0".equals(status)) {
			tvSetDistanceDay.setText("开启");
			config1.saveAutoDisconnectStatus("1");

			Intent i = new Intent("intent.action.auto_disconnected_setting_change");
			this.sendBroadcast(i);
		}

		AnalyticsAgent.onEnvent(this, "event_clickNetworkSwitch");
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection bound in onCreate through the same application context.
		getApplicationContext().unbindService(mServiceConnected);
		super.onDestroy();
	}
}
