/*
 * Lets the user bind a phone number and service password to the current SIM. The phone field is
 * checked on every edit against an 11-digit pattern and marked with an icon. The get-code button
 * saves both fields, shows a loading mask and calls AppController.prepareForBind with the handler.
 * Message 99 then sends a BindCarrierRequest through callMapp. Its reply either stores the number
 * and moves on to MainActivity, or shows the server's error. The current SIM index from settings
 * picks the IMSI at each step, so it must be a valid index into simInfo.imsis.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvalio.android.sjb.ui.DialogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PreferenceStore;
import unnamed.BindParams;
import unnamed.LogUtils;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.AppController;
import unnamed.BindCarrierRequest;
import com.valvalio.json.message.BaseResponse;
import unnamed.SimCardInfo;
import unnamed.AnalyticsAgent;

public class BindServicePasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Boolean extra set to true on the intents this screen sends to MainActivity and
	 * OperatorAndProvinceActivity.
	 */
	public static final String EXTRA_BIND_INTENT = "BIND_INTENT";
	private PreferenceStore settings;
	private Button btnGetCode;
	private Button btnRestoreCode;
	/**
	 * Comes from the "FROM" extra and is 0 when absent. A nonzero value sends a finished bind to
	 * MainActivity with EXTRA_BIND_INTENT; zero sends it with ACTIVITY_PARAM 1.
	 */
	private int from;
	private EditText edPhoneNum;
	private EditText edVerificationCode;
	// 进行判断手机号有效性的标志
	public static final int STATE_NONE = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_OK = 2;
	/**
	 * Icon states for the phone field: NONE clears the right-hand icon, ERROR shows bind_error and
	 * OK shows bind_ok.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_ERROR = 1;
	private static final int MODE_OK = 2;
	/**
	 * Equals the eleven characters isValidMobileNo accepts, so the field cannot hold a longer
	 * number typed by the user.
	 */
	private static final int MAX_PHONE_LENGTH = 11;
	private View loadingView; // 遮罩
	/**
	 * Created and registered at most once by receiveVerificationCodeBreadcast; onDestroy
	 * unregisters it only when it was set.
	 */
	private BroadcastReceiver smsReceiver;
	private SimCardInfo simInfo;
	/**
	 * Copied from the fields in requestBindCode and read later by the handler. The bind therefore
	 * uses what was typed when the button was pressed, not later edits.
	 */
	private String pendingPhoneNum;
	private String pendingVerificationCode;
	/**
	 * Receives the result of AppController.prepareForBind, which is given this handler. What 99 goes
	 * on to bind with the values saved in requestBindCode; what 98 only restores the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99: {
				bindPhoneNum(pendingPhoneNum, pendingVerificationCode);
				break;
			}
			case 98: {
				btnGetCode.setEnabled(true);
				DialogHelper.loadingLayoutDismiss(loadingView);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_service_password);
		initData();
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* 隐藏软键盘 */
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftKeyboard();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hides nothing unless some view has focus and a window token. Flag 2 is
	 * InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2); // 隐藏键盘
		}
	}

	/**
	 * Must run before initViews, which reads settings and simInfo at once.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getIntExtra("FROM", 0);
		}
		settings = PreferenceStore.getInstance(this);
		simInfo = SimCardInfo.getInstance(this);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		Button btnRight = (Button) findViewById(R.id.btn_bind);
		btnRight.setOnClickListener(this);
		// 绑定获取验证事件
		btnGetCode = (Button) findViewById(R.id.btn_bind_get_code);
		btnGetCode.setOnClickListener(this);
		edPhoneNum = (EditText) findViewById(R.id.ed_bind_num);
		edVerificationCode = (EditText) findViewById(R.id.ed_bind_verfication_code);
		btnRestoreCode = (Button) findViewById(R.id.btn_restore_code);
		btnRestoreCode.setOnClickListener(this);
		btnRestoreCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		int simId = settings.getCurrentSim();
		// simId must be a valid index into imsis. This also refreshes the cached operator code
		// for that SIM.
		String imsi = SimCardInfo.getInstance(this).imsis[simId];
		SimCardInfo.getInstance(this).simProvinces[simId] = settings.readSimOperatorCode(imsi);
		String readPhoneNum = settings.readBindPhoneNum(settings.getCurrentSim());
		if (!TextUtils.isEmpty(readPhoneNum)) {
			edPhoneNum.setText(readPhoneNum);
		}
		/* 设置手机号最大的输入值 */
		edPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_PHONE_LENGTH) });
		/* 根据输入进行手机号码验证 */
		edPhoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkPhoneNum(s);
			}

		});
		ImageView ivProvider = (ImageView) findViewById(R.id.iv_provider);
		// The provider icon is replaced only for this package name, compared ignoring case;
		// otherwise the layout's own image stays.
		if ("COM.AILK.ANDROID.SJBTJ".equalsIgnoreCase(getPackageName())) {
			ivProvider.setImageResource(R.drawable.icon_cmc);
		}
	}

	/** 手机号码的输入验证通过更新状态图标进行表现 */
	private void updatePhoneStatusIcon(EditText ed, int mode) {
		Drawable drawable = null;
		switch (mode) {
		case MODE_OK: {
			drawable = getResources().getDrawable(R.drawable.bind_ok);
			// setCompoundDrawables draws with whatever bounds are already set, so each drawable is
			// first given its intrinsic size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			break;
		}
		case MODE_ERROR: {
			drawable = getResources().getDrawable(R.drawable.bind_error);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			break;
		}
		default:
			break;
		}
		// Only the right-hand slot is replaced; left, top and bottom are passed back unchanged.
		// MODE_NONE passes null here, which removes the icon.
		ed.setCompoundDrawables(ed.getCompoundDrawables()[0], ed.getCompoundDrawables()[1], drawable,
				ed.getCompoundDrawables()[3]);
	}

	/**
	 * True only for exactly 11 digits starting with 1: a leading 1 plus ten digits passes, while
	 * ten digits, a leading 2 or any space fails. Empty or null input is false.
	 */
	private boolean isValidMobileNo(String mobileNo) {
		boolean result = false;
		if (TextUtils.isEmpty(mobileNo)) {
			result = false;
		} else {
			// 简单的手机号码有效样式的验证
			String regex = "^1\\d{10}$";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(mobileNo);
			result = matcher.matches();
		}
		return result;
	}

	/**
	 * 手机号输入验证
	 */
	protected void checkPhoneNum(Editable s) {
		// Empty or null text clears the icon instead of marking an error, so an emptied field
		// shows no state.
		if (s != null && s.length() > 0) {
			if (isValidMobileNo(s.toString())) {
				updatePhoneStatusIcon(edPhoneNum, MODE_OK);
			} else {
				updatePhoneStatusIcon(edPhoneNum, MODE_ERROR);
			}
		} else {
			updatePhoneStatusIcon(edPhoneNum, MODE_NONE);
		}
	}

	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Runs from the handler's message 99 after prepareForBind. Each early exit, and callMapp's
	 * reply, dismisses the loading mask and re-enables btnGetCode, undoing what requestBindCode
	 * set up.
	 */
	private void bindPhoneNum(String phonenumber, String code) {
		if (!isNetworkConnected(this)) {
			DialogHelper.showToast(getApplicationContext(), getString(R.string.net_error));
			DialogHelper.loadingLayoutDismiss(loadingView);
			btnGetCode.setEnabled(true);
		} else if (!isValidMobileNo(phonenumber)) {
			DialogHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
			DialogHelper.loadingLayoutDismiss(loadingView);
			btnGetCode.setEnabled(true);
		} else {
			final String mdn = new String(phonenumber);
			final int simId = settings.getCurrentSim();
			final String imsi = simInfo.imsis[simId];
			// Operator and province are the values stored in settings for this IMSI.
			String operator = settings.readSimOperatorCode(imsi);
			String province = settings.readSimProvinceCode(imsi);
			BindCarrierRequest request = new BindCarrierRequest();
			request.setImsi(imsi);
			request.setOperators(operator);
			request.setProvince(province);
			BindParams bindPara = new BindParams();
			bindPara.setServiceNum(mdn);
			// The typed service password is sent as the password, and the code is left empty.
			bindPara.setPassword(code);
			bindPara.setCode("");
			request.setBindPara(bindPara);
			AppController.getInstance().callMapp(request, new TaskHandlerListener() {
				@Override
				public void before() {
				}

				@Override
				public void after(BaseResponse response) {
					try {
						// The UI is restored first, so it is restored even when a later step
						// throws and the catch shows the failure toast.
						btnGetCode.setEnabled(true);
						DialogHelper.loadingLayoutDismiss(loadingView);
						// Error code 0 means success. Any other code shows the response's own
						// message and clears the password field for a retry.
						if (0 == response.getErrorCode()) {
							Toast.makeText(getApplicationContext(), getString(R.string.op_binding_ok), Toast.LENGTH_LONG).show();
							simInfo.userMdns[simId] = mdn;
							settings.setUserMDN(imsi, mdn);
							settings.saveVersionDate2("1900-01-01 00:00:00");
							// 由手机号后四位推算自动校正时间（21点起）
							String secondString = mdn.substring(mdn.length() - 4);
							// The last four digits are read as seconds past 21:00. For 5678: h =
							// 1, m = (5678 - 3600) / 60 = 34, s = 5678 - 3600 - 2040 = 38, giving
							// "22:34:38". The largest value, 9999, gives 23:46:39, so the time
							// stays between 21:00:00 and 23:46:39.
							int secondInt = Integer.valueOf(secondString);
							int h = (int) (secondInt / 3600);
							int m = (int) ((secondInt - 3600 * h) / 60);
							int s = (int) (secondInt - (3600 * h) - (60 * m));
							String timeString = String.format("%02d:%02d:%02d", h + 21, m, s);
							settings.saveAutoCorrectTime(timeString);
							AppController.getInstance().syncUserState(BindServicePasswordActivity.this);
							if (from != 0) {
								startMainActivity();
							} else {
								startMainActivityWithParam(1);
							}
						} else {
							String msg = response.getErrorMsg();
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							edVerificationCode.setText("");
						}
					} catch (Exception ex) {
						LogUtils.printThrowable(ex);
						Toast.makeText(getApplicationContext(), getString(R.string.op_binding_fail), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void startOperatorActivity() {
		Intent intent = new Intent(this, OperatorAndProvinceActivity.class);
		intent.putExtra(BindServicePasswordActivity.EXTRA_BIND_INTENT, true);
		startActivity(intent);
		finish();
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(BindServicePasswordActivity.EXTRA_BIND_INTENT, true);
		startActivity(intent);
		finish();
	}

	public void startMainActivityWithParam(int param) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ACTIVITY_PARAM", param);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The SIM index and IMSI are read before the switch, so every button, including restore,
		// needs a valid index.
		int simId = settings.getCurrentSim();
		String imsi = simInfo.imsis[simId];
		switch (v.getId()) {
		case R.id.btn_bind_get_code: {
			hideSoftKeyboard();
			requestBindCode(imsi);
			break;
		}
		case R.id.btn_bind: {
			// This button sends no bind request; it only moves on to the next screen.
			navigateAfterBind(imsi);
			break;
		}
		case R.id.btn_restore_code: {
			// Hands over to BindActivity with FROM set to 1 and closes this screen.
			Intent intent = new Intent(this, BindActivity.class);
			intent.putExtra("FROM", 1);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 进行网络状态判断
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise returns
		// that network's availability.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private void navigateAfterBind(String imsi) {
		// Only a stored "0" is changed to "1"; any other value stays. After that, a SIM already
		// initialised for this IMSI goes to MainActivity as chosen by from, and any other SIM goes
		// to operator and province selection.
		if ("0".equals(settings.readBindNotification())) {
			settings.putBindNotification("1");
		}
		boolean isSimInit = settings.isSimInit(imsi);
		if (isSimInit) {
			if (from != 0) {
				startMainActivity();
			} else {
				startMainActivityWithParam(1);
			}
		} else {
			startOperatorActivity();
		}
	}

	/**
	 * 获取校验码
	 */
	private void requestBindCode(String imsi) {
		pendingPhoneNum = edPhoneNum.getText().toString();
		pendingVerificationCode = edVerificationCode.getText().toString();
		// Both fields must be non-empty. Otherwise showInputError reports the missing phone number
		// first and the missing password second.
		if (!TextUtils.isEmpty(pendingPhoneNum) && !TextUtils.isEmpty(pendingVerificationCode)) {
			btnGetCode.setEnabled(false);
			// The mask is kept in loadingView so that the handler or bindPhoneNum can dismiss it
			// later.
			loadingView = DialogHelper.loadingLayoutShow(this, getString(R.string.bind_loading));
			AppController.getInstance().prepareForBind(this, pendingPhoneNum, handler);
		} else {
			showInputError(pendingPhoneNum, pendingVerificationCode);
		}
	}

	private void showInputError(String phoneNum, String verficationCode) {
		if (TextUtils.isEmpty(phoneNum)) {
			DialogHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
		} else if (TextUtils.isEmpty(verficationCode)) {
			DialogHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_service_code));
		}
	}

	/**
	 * 在成功获得绑定需要的验证码后，无需用户在手动输入，提升用户体验
	 */
	public final void receiveVerificationCodeBreadcast() {
		// Registers only once per activity; later calls keep the first receiver and its start
		// time.
		if (smsReceiver == null) {
			final long startTime = System.currentTimeMillis();
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("action_broadcast_incoming_sms".equals(action)) {
						String smsMessage = intent.getStringExtra("intent_data_sms");
						// A message with no time extra defaults to startTime and is accepted. One
						// stamped before registration is ignored, so older messages never fill the
						// field.
						long dateTime = intent.getLongExtra("intent_data_time", startTime);
						if (dateTime >= startTime) {
							String digit = "";
							// 此处简单用6位的校验码的规则匹配
							String regex = "\\d{6}";
							Pattern p = Pattern.compile(regex);
							Matcher m = p.matcher(smsMessage);
							// Takes the first run of six digits: text containing "123456" gives
							// that value, and a seven-digit run gives its first six. When nothing
							// matches, the field is left unchanged.
							if (m.find()) {
								digit = m.group();
							}
							if (edVerificationCode != null && !TextUtils.isEmpty(digit)) {
								edVerificationCode.setText(digit);
							}
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_broadcast_incoming_sms");
			registerReceiver(smsReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fills both fields from the "phone" and "code" extras, whatever the request and result
		// codes are.
		String phoneNum = data.getStringExtra("phone");
		edPhoneNum.setText(phoneNum);
		String servicePassword = data.getStringExtra("code");
		edVerificationCode.setText(servicePassword);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
