/*
 * Decides at startup whether the current SIM needs first-time setup, the tip pages, or can go
 * straight to MainActivity. For a SIM whose IMSI is not marked as logged in, it reads the operator
 * and phone number, sends a login request through AppController when an IMSI is known, and shows a
 * dialog of province, operator and plan spinners. The reply arrives in after and preselects
 * province and operator. Confirming a complete dialog stores the choices, stores the SMS number
 * and command, marks the SIM as logged in and shows the tips. Tips appear while the stored version
 * code differs from the installed one, and a click on the last tip records that version and starts
 * MainActivity.
 */
package com.valvalio.android.sjb;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvalio.data.OtherInfo;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.LoginRequest;
import com.valvalio.logic.TaskHandlerListener;
import android.text.TextUtils;
import unnamed.CarrierUtil;
import com.valvalio.view.myview.PagedAdapter;
import com.valvalio.view.myview.PagedView;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class LoginActivity extends Activity implements TaskHandlerListener {
	private static final String TAG = "LoginActivity";
	private AppPreferences mSharedPrefrenceDataRegulate;
	private static final String SHARE_NAME = "login";
	private List<String> mProvinceStringList;
	/**
	 * Order matters: an operator's index here picks the row of mPackageStringArray shown in the
	 * plan spinner, and refreshDialogMessage looks operator names up in this list.
	 */
	private List<String> mOperatorsStringList = Arrays.asList("中国移动", "中国联通", "中国电信");
	/**
	 * Holds one row of plan names per operator, in the same order as mOperatorsStringList;
	 * selecting operator index 1 fills the plan spinner with the two entries of row 1.
	 */
	private String[][] mPackageStringArray = { { "神州行", " 全球通", "动感地带" }, { "2G", "3G" }, { "中国电信" } };
	private Spinner mCitySpinner;
	private Spinner mOperatorsSpinner;
	private Spinner mPackageSpinner;
	private View mDialogView;
	private UserMessage mUserMessage;
	/**
	 * Holds one tip page per drawable, shown in this order; a click on the last one ends the tips.
	 */
	private static final int[] TIPS = { R.drawable.tips1, R.drawable.tips2, R.drawable.tips3, R.drawable.tips4, R.drawable.tips5, R.drawable.tips6, R.drawable.tips7 };
	/**
	 * Key under SHARE_NAME for the version code whose tips were last finished; a missing value
	 * reads as 0.
	 */
	private static final String SHARE_LOCALVERSION = "local_version";

	private class UserMessage {
		String province;
		String operators;
		String phoneNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_tips);
		initJump();
	}

	private void initArrayMessage() {
		mProvinceStringList = Arrays.asList(getResources().getStringArray(R.array.city_labels));
		// Index of the active SIM; the SIMCardInfo arrays are indexed by it here and in the other
		// methods.
		int simId = UserConfig.getInstance(this).getCurrentSim();
		mUserMessage = new UserMessage();
		String operators = SIMCardInfo.getInstance(this).providerName[simId];
		// A null provider name becomes an empty string, so refreshDialogMessage compares against a
		// non-null name.
		mUserMessage.operators = operators == null ? "" : operators;
		mUserMessage.phoneNum = SIMCardInfo.getInstance(this).mdn[simId];
		// The request is sent before showMessageDialog builds the spinners, and its reply is
		// handled in after.
		sendLoginMessage();
	}

	private void initJump() {
		mSharedPrefrenceDataRegulate = AppPreferences.getInstance(this);
		if (firstLogin()) {
			LogUtils.debug(TAG, "FIRST LOGIN");
			initArrayMessage();
			showMessageDialog();

		} else {
			if (tipsShowing()) {
				showTips();
			} else {
				startApp();
			}

		}
	}

	private boolean firstLogin() {
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(this).imsi[simId];
		// The login flag is looked up by the active SIM's IMSI, and any answer other than true
		// counts as a first login.
		return true != mSharedPrefrenceDataRegulate.isSimLogin(imsi);
	}

	private void startApp() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps this screen out of the back stack once MainActivity is open.
		finish();
	}

	private void setLoginFlag() {
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(this).imsi[simId];
		mSharedPrefrenceDataRegulate.setSimLogin(imsi, true);// 当前sim卡状态为已经登陆过
	}

	private void showMessageDialog() {
		createDialogView();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请填写您的信息");
		builder.setView(mDialogView);

		// Cancelling closes the whole activity without setting the login flag, so the dialog comes
		// back on the next launch.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});

		builder.setPositiveButton("免费发送校准短信", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// send message
				if (messageReady()) {
					setLoginFlag();
					dialog.dismiss();
					showTips();
					LogUtils.debug(TAG, "message is ready");
				} else {
					Toast.makeText(LoginActivity.this, "您的信息未填写完整", Toast.LENGTH_LONG).show();
				}
			}

		});
		builder.show();
	}

	private boolean messageReady() {
		// A spinner with no selection counts as empty, so leaving any of the three unset makes the
		// form incomplete.
		String city = mCitySpinner.getSelectedItem() == null ? "" : mCitySpinner.getSelectedItem().toString();
		String operators = mOperatorsSpinner.getSelectedItem() == null ? "" : mOperatorsSpinner.getSelectedItem().toString();
		String packages = mPackageSpinner.getSelectedItem() == null ? "" : mPackageSpinner.getSelectedItem().toString();
		LogUtils.debug(TAG, "城市  = " + city + " 运营商  = " + operators + " 套餐  = " + packages);
		boolean ready = (!(TextUtils.isEmpty(city)) && (!(TextUtils.isEmpty(operators))) && (!(TextUtils.isEmpty(packages))));
		if (ready) {
			// save message
			int simId = UserConfig.getInstance(this).getCurrentSim();
			String imsi = SIMCardInfo.getInstance(this).imsi[simId];
			// Province is stored under the IMSI, and initSms reads it back with the same key.
			mSharedPrefrenceDataRegulate.setCurrentProvince(imsi, city);
			mSharedPrefrenceDataRegulate.setCurrentNet(packages);
			mSharedPrefrenceDataRegulate.setCurrentPinpai(packages);
			initSms();
		}
		return ready;
	}

	private void initSms() {
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsi = SIMCardInfo.getInstance(this).imsi[simId];
		String cityName = mSharedPrefrenceDataRegulate.getCurrentProvince(imsi);
		// The lookup key below is the SIM's provider code followed by the province code for the
		// chosen name.
		String provinCode = CarrierUtil.getProvinceCodeByName(cityName);

		String mcc_code = SIMCardInfo.getInstance(this).providerCode[simId];
		// check and getCommand both get the same concatenated key, with "0" and 0 as their other
		// arguments.
		SmsChecker.getInstance(getApplicationContext()).check(mcc_code + provinCode, "0", 0, simId);
		String sms_command = "";
		sms_command = getCommand(mcc_code + provinCode);
		// The stored SMS number is the provider code alone, while the text comes from the
		// concatenated key.
		mSharedPrefrenceDataRegulate.setSmsNum(mcc_code);
		mSharedPrefrenceDataRegulate.setSmsText(sms_command);
		AnalyticsAgent.onEnvent(this, "event_clickCorrectionSms");
	}

	private String getCommand(String mcc_code) {
		String command = "";
		// Only the first template is used; with none, the command stays an empty string, which is
		// then stored as the SMS text.
		List<String> aList = SmsTemplateStore.getInstance().getSmsCommand(mcc_code, "0", 0);
		if (aList != null && aList.size() > 0) {
			command = aList.get(0);
			LogUtils.debug(TAG, "command===" + command);
		}
		return command;
	}

	private void createDialogView() {
		mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_usermessage, null);
		mCitySpinner = (Spinner) mDialogView.findViewById(R.id.spinner_sim_net);
		mOperatorsSpinner = (Spinner) mDialogView.findViewById(R.id.spinner_yunyingshang);
		mPackageSpinner = (Spinner) mDialogView.findViewById(R.id.spinner_pinpai);
		// Each operator choice replaces the plan spinner's adapter with that operator's row, so
		// the plan list is rebuilt and the earlier plan choice is dropped.
		mOperatorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// An out-of-range position leaves the plan spinner as it was and only logs.
				if (position >= 0 && position < mPackageStringArray.length) {
					ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, mPackageStringArray[position]);
					mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mPackageSpinner.setAdapter(mArrayAdapter);
				} else {
					LogUtils.error(TAG, "data error");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		refreshDialogMessage();
	}

	private void refreshDialogMessage() {
		int citySelection = mProvinceStringList.indexOf(mUserMessage.province);
		mCitySpinner.setSelection(citySelection, true);
		int operatorsSelection = mOperatorsStringList.indexOf(mUserMessage.operators);
		mOperatorsSpinner.setSelection(operatorsSelection, true);
	}

	private void showTips() {
		// The tips pager lives in the activity's own layout, not in the dialog.
		PagedView pagedView = (PagedView) findViewById(R.id.pagedview);
		pagedView.setAdapter(new PagedAdapter() {

			@Override
			public int getCount() {
				return TIPS.length;
			}

			@Override
			public Object getItem(int position) {
				return TIPS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = new ImageView(LoginActivity.this);
				}
				((ImageView) convertView).setBackgroundResource(TIPS[position]);
				// The listener is set or cleared on every bind because views are recycled, so a
				// view reused from the last page does not keep its click action. With 7 tips, only
				// position 6 finishes.
				if (position == getCount() - 1) {
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The version is saved first so that tipsShowing returns false on
							// later launches.
							setLocalVersion();
							startApp();
						}

					});
				} else {
					convertView.setOnClickListener(null);
				}
				return convertView;
			}

		});
	}

	private void sendLoginMessage() {
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String imsiString = SIMCardInfo.getInstance(this).imsi[simId];
		String imeiString = CarrierUtil.getPhoneInfo(this)[1];
		String mdnString = SIMCardInfo.getInstance(this).mdn[simId];
		// Without an IMSI no request is sent, and the dialog keeps only the SIM's own values.
		if (imsiString == null || "".equals(imsiString)) {
			return;
		}
		// A missing IMEI or MDN is sent as an empty string, because Hashtable rejects null values.
		imeiString = imeiString == null ? "" : imeiString;
		mdnString = mdnString == null ? "" : mdnString;
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("imsi", imsiString);
		params.put("imei", imeiString);
		params.put("mdn", mdnString);
		params.put("channel", AppController.channelId);
		params.put("apptag", AppController.appTag);
		params.put("version", AppController.businessData.phoneInfo[3]);
		// The result comes back through this activity's TaskHandlerListener methods; before does
		// nothing.
		AppController.getInstance().requestLoginMessage(null, this, params);

	}

	@Override
	public void before() {

	}

	@Override
	public void after(BaseResponse baseResponse) {
		if (baseResponse != null) {
			// Only a successful login reply updates the dialog. The data is read from the shared
			// loginRes in AppController.
			if (baseResponse.getErrorCode() == 0L) {
				// Replies from other interfaces are ignored.
				if (baseResponse.getInterfaceName().equals(LoginRequest.getMethodString())) {

					OtherInfo otherInfo = AppController.getInstance().businessData.loginRes.getOtherInfo();
					if (otherInfo != null) {
						String province = otherInfo.getPrivonce();
						String operators = otherInfo.getOperator();
						if (!TextUtils.isEmpty(province)) {
							// Codes from the reply are turned into names so that
							// refreshDialogMessage can find them in the spinner lists.
							mUserMessage.province = CarrierUtil.getProvinceNameByCode(province);
							LogUtils.debug(TAG, "network ---> 省份 = " + province);
						}
						if (!TextUtils.isEmpty(operators)) {
							mUserMessage.operators = CarrierUtil.getOperatorsNameByCode(operators);
							LogUtils.debug(TAG, "network ---> 运营商 = " + operators);
						}

						refreshDialogMessage();
					}

				}
			} else {

				LogUtils.debug(TAG, "network ---> login error");
			}
		}
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();

	}

	private boolean tipsShowing() {
		// On a fresh install the saved value is 0, so an installed version code of, say, 12 shows
		// the tips until the last page is clicked.
		int version = getVersionCode();
		SharedPreferences shared = this.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		int localVersion = shared.getInt(SHARE_LOCALVERSION, 0);
		return version != localVersion;
	}

	private int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	private void setLocalVersion() {
		int version = getVersionCode();
		SharedPreferences shared = this.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, before startApp finishes this activity.
		shared.edit().putInt(SHARE_LOCALVERSION, version).commit();
	}

}
