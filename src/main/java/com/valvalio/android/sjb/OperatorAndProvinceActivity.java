/*
 * Lets the user choose a province and a mobile operator for the current SIM, saves the choice, and
 * then opens either a binding screen or the main screen. onCreate loads the two label arrays and
 * the preference and SIM singletons. It then sends a login request whose successful response can
 * overwrite the province and operator fields, and only after that builds the views. Those two
 * fields are shared state: the two choice dialogs and the login callback write them, and
 * refreshView reads them to fill the labels, pick the icon and decide whether binding is offered.
 * saveSimCodes stores the current choice against the SIM's IMSI before either bottom button leaves
 * the screen.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.json.message.LoginResponse;
import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import com.valvalio.json.message.LoginRequest;
import unnamed.PreferenceStore;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;

public class OperatorAndProvinceActivity extends Activity{
	private String[] provinceLabels;
	private String[] operatorLabels;
	private String province;
	private String operator;
	private PreferenceStore prefs;
	private View provinceItem ;
	private View operatorItem ;
	private TextView provinceText;
	private TextView operatorText;
	private ImageView operatorIcon;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout mainLayout;
	private TextView hintText;
	private TextView bindLayout;
	private SimCardInfo simInfo;
	private String logTag = "OperatorAndProvinceActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are not built until initData has loaded the data and sent the login request.
		initData();
	}
	
	/**
	 * prefs and simInfo must be assigned before requestLogin, because it reads both; the login
	 * callback later calls refreshView, which needs the views that initViews creates.
	 */
	private void initData(){
		provinceLabels = getResources().getStringArray(R.array.city_labels);
		operatorLabels = getResources().getStringArray(R.array.operator_labels);
		prefs = PreferenceStore.getInstance(this);
		simInfo = SimCardInfo.getInstance(this);
		//获取网络数据
		requestLogin();
		initViews();

	}
	
	private void updateOperatorIcon(){
		// Compares the operator against three fixed labels and picks one of three drawables; any
		// other value, including null, leaves the previous image unchanged.
		if("\u4e2d\u56fd\u79fb\u52a8".equals(operator))
			operatorIcon.setImageResource(R.drawable.cmc);
		else if("\u4e2d\u56fd\u8054\u901a".equals(operator))
			operatorIcon.setImageResource(R.drawable.cuc);
		else if("\u4e2d\u56fd\u7535\u4fe1".equals(operator))
			operatorIcon.setImageResource(R.drawable.ctc);
	}
	private void initViews(){
		setContentView(R.layout.activity_operator_provice);
		// Both rows come from the same layout, so each row's textview_name must be found through
		// its own row view, not through the activity.
		LayoutInflater inflater = LayoutInflater.from(this);
		provinceItem = inflater.inflate(R.layout.item_view_tv_iv, null);
		operatorItem = inflater.inflate(R.layout.item_view_tv_iv, null);
		okButton = (Button)findViewById(R.id.btn_ok);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		mainLayout = (LinearLayout)findViewById(R.id.ll_main);
		// Clears any children the layout file put in ll_main, so only the two rows and the divider
		// between them remain.
		mainLayout.removeAllViews();
		hintText = (TextView)findViewById(R.id.tv_des);
		operatorIcon = (ImageView)findViewById(R.id.iv_provider);
		
		provinceItem.setId(0);
		provinceItem.setPadding(0,20,0,20);
		mainLayout.addView(provinceItem);
		mainLayout.addView(createDivider());
		
		operatorItem.setId(1);
		operatorItem.setPadding(0,20,0,20);
		// This view is shown only when the chosen operator and province support binding.
		bindLayout = (TextView)findViewById(R.id.pading_layout_btn);
		mainLayout.addView(operatorItem);
		
		provinceText = (TextView)provinceItem.findViewById(R.id.textview_name);
		operatorText = (TextView)operatorItem.findViewById(R.id.textview_name);
		
		
		// refreshView runs first and replaces an empty province or operator with the first label
		// of its array, so saveSimCodes already persists those defaults before the user picks
		// anything.
		refreshView();
		saveSimCodes();
		provinceItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showProvinceDialog();
			}
			
		});
		operatorItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showOperatorDialog();
			}
			
		});
		
	}
	
	/**
	 * Preselects the row whose label equals the current province, or row 0 when the province is
	 * empty or matches nothing. Tapping a row applies it at once and closes the dialog; the OK and
	 * Cancel buttons have null listeners and only close it. The new choice is not persisted here
	 * but when a bottom button calls saveSimCodes.
	 */
	private void showProvinceDialog(){
		int selectedIndex = 0;
		for(int i=0;i<provinceLabels.length;i++){
			if(!TextUtils.isEmpty(province)&&province.equals(provinceLabels[i])){
				selectedIndex = i;
				break;
			}
		}
		AlertDialog.Builder dialog= new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.op_dialog_title_select_province));
		dialog.setIcon(android.R.drawable.ic_dialog_info);


		DialogInterface.OnClickListener choiceSelectedListener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				province = provinceLabels[which];
				provinceText.setText(province);
				refreshView();
			}
		};
		dialog.setSingleChoiceItems(provinceLabels, selectedIndex, choiceSelectedListener);
		dialog.setPositiveButton(getString(R.string.button_ok), null);
		dialog.setNegativeButton(getString(R.string.button_cancel), null).show();
	}
	
	/**
	 * Works like the province dialog, and also swaps the operator icon.
	 */
	private void showOperatorDialog(){
		int selectedIndex = 0;
		for(int i=0;i<operatorLabels.length;i++){
			if(!TextUtils.isEmpty(operator)&&operator.equals(operatorLabels[i])){
				selectedIndex = i;
				break;
			}
		}
		AlertDialog.Builder dialog= new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.op_dialog_title_select_operator));
		dialog.setIcon(android.R.drawable.ic_dialog_info);


		DialogInterface.OnClickListener choiceSelectedListener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				operator = operatorLabels[which];
				operatorText.setText(operator);
				updateOperatorIcon();
				refreshView();
			}
		};
		dialog.setSingleChoiceItems(operatorLabels, selectedIndex, choiceSelectedListener);
		dialog.setPositiveButton(getString(R.string.button_ok), null);
		dialog.setNegativeButton(getString(R.string.button_cancel), null).show();
	}
	/**
	 * Builds a full-width line whose height comes from a dimension resource; getDimension returns
	 * pixels as a float, which is truncated to int.
	 */
	private ImageView createDivider() {
		Resources res = getResources();
		ImageView splitLine = new ImageView(this);
		splitLine.setBackgroundColor(res.getColor(R.color.conmmd_stroke));
		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.commond_line_height));
		splitLine.setLayoutParams(lineParams);
		return splitLine;
	}
	
	private void saveSimCodes(){
		// The current SIM index selects the IMSI that keys both saved codes, so it must be inside
		// the imsis array.
		int simNum = prefs.getCurrentSim();
		String imsi = SimCardInfo.getInstance(this).imsis[simNum];
		// Each part is skipped when its name is empty; otherwise the name is converted to its code
		// through CarrierUtil before saving.
		if(!TextUtils.isEmpty(operator)){
			String operatorCode = CarrierUtil.getCodeByOperatorsName(operator);

			prefs.saveSimOperatorCode(imsi, operatorCode);
			SimCardInfo.getInstance(this).simProvinces[simNum] = operatorCode;
			
		}
		if(!TextUtils.isEmpty(province)){
			String provinceCode = CarrierUtil.getProvinceCodeByName(province);
			prefs.saveSimProvinceCode(imsi, provinceCode);
		}
	}
	/**
	 * The support check uses the operator code followed directly by the province code as one key.
	 * The button listeners are attached again on every call, so each call replaces the earlier
	 * listeners and the OK handler captures the latest supportBoss value.
	 */
	private void refreshView(){
		if(TextUtils.isEmpty(province))
			province = provinceLabels[0];
		if(TextUtils.isEmpty(operator))
			operator = operatorLabels[0];
		
		updateOperatorIcon();
		provinceText.setText(province);
		operatorText.setText(operator);
		String provinceOperatorCode = CarrierUtil.getCodeByOperatorsName(operator)+CarrierUtil.getProvinceCodeByName(province);
		final boolean supportBoss = AppController.isSupportBoss(provinceOperatorCode);
		
		// Binding mode shows the bind hint and the Cancel button, and the OK button is relabelled
		// as bind. The other branch hides both and shows the SMS hint.
		if(supportBoss){
			bindLayout.setVisibility(View.VISIBLE);
			okButton.setText(getString(R.string.button_bind));
			cancelButton.setVisibility(View.VISIBLE);
			hintText.setText(getString(R.string.op_hint_binding));
		}
		else{
			cancelButton.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
			okButton.setText(getString(R.string.button_ok));
			hintText.setText(getString(R.string.op_hint_sms));
		}
		
		// Cancel can only be clicked in binding mode. It skips binding, marks this SIM as set up,
		// changes the bind notification flag from "0" to "1" (any other value is left alone) and
		// opens the main screen with 1.
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				saveSimCodes();
				int simNum = prefs.getCurrentSim();
				String imsi = simInfo.imsis[simNum];
				//标记该SIM卡当前已处理完毕
				prefs.setSimInit(imsi, true);
				if("0".equals(prefs.readBindNotification())){
					prefs.putBindNotification("1");
				}
				goToMainWithParam(1);
			}
			
		});
		
		// In binding mode OK opens BindActivity without marking the SIM as set up. Otherwise it
		// marks the SIM as set up and opens the main screen with 1.
		okButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				saveSimCodes();
				if(supportBoss)
					startBindActivity();
				else{
					int simNum = prefs.getCurrentSim();
					String imsi = simInfo.imsis[simNum];
					//标记该SIM卡当前已处理完毕
					prefs.setSimInit(imsi, true);
					goToMainWithParam(1);
				}
			}
			
		});
		
		
	}
	
	/**
	 * Finishing here means Back from the binding screen does not return to this one.
	 */
	protected void startBindActivity(){
		Intent intent = new Intent(OperatorAndProvinceActivity.this,BindActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goToMain(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Passes fragmentTag to MainActivity under the "ACTIVITY_PARAM" extra and closes this screen.
	 */
	private void goToMainWithParam(int fragmentTag)
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ACTIVITY_PARAM", fragmentTag);
		startActivity(intent);
		finish();
	}
	/**
	 * Collects the IMSI and MDN for the current SIM, plus imsiOverride, which is sent as the IMEI.
	 * A null IMEI or MDN becomes an empty string, but an empty IMSI stops the request. A failure
	 * while building the request, such as from getPackageInfo, is caught and logged by the outer
	 * catch.
	 */
	private void requestLogin() {
		try {
			int simNum = prefs.getCurrentSim();
			String imsi = simInfo.imsis[simNum];
			String imei = simInfo.imsiOverride;
			if(imei==null||imei.length()==0)
				imei ="";

			String mdn = simInfo.userMdns[simNum];
			if(mdn==null)
				mdn="";

			if(imsi==null||imsi.length()<=0) return;

			LoginRequest adRequest = new LoginRequest();
			adRequest.setImsi(imsi);
			adRequest.setImei(imei);
			adRequest.setMdn(mdn);
			adRequest.setChannelid(AppController.channelId);
			adRequest.setTag(AppController.appTag);
			adRequest.setVersion(Integer.toString(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode));
			// A null response is ignored. A non-zero error code is logged and changes nothing.
			AppController.getInstance().callMapp(adRequest,new TaskHandlerListener(){

				@Override
				public void before() {
				}
				@Override
				public void after(BaseResponse response) {
					if(response==null)return;

					try{
						LoginResponse adInfo = (LoginResponse)response;
						if(0L == adInfo.getErrorCode())
						{
							// Success marks this IMSI as logged in before the user id and the
							// server's province and operator are read.
							prefs.setSimLogin(imsi, true);
						}
						else
						{
							LogUtils.debug(logTag, "network ---> login error");
							return;
						}
						String appUserId = adInfo.getAppUserId();
						LogUtils.debug(logTag, "network ---> appUserId= "+appUserId);
						prefs.saveAppUserId(appUserId);
						// Exceptions such as a failed cast or missing otherInfo are caught below
						// and only logged.
						String provinceCode = adInfo.getOtherInfo().getPrivonce();
						String province = CarrierUtil.getProvinceNameByCode(provinceCode);
						LogUtils.debug(logTag, "network ---> 省份 = "+province);
					
						String operatorCode = adInfo.getOtherInfo().getOperator();
						String operator = CarrierUtil.getOperatorsNameByCode(operatorCode);
				
						LogUtils.debug(logTag, "network ---> 运营商 = "+operator);

						// The server's values replace any choice already on screen. If a code maps
						// to an empty name, refreshView falls back to the first label.
						OperatorAndProvinceActivity.this.operator = operator;
						OperatorAndProvinceActivity.this.province = province;
						refreshView();

					}catch(Exception e){LogUtils.printThrowable(e);}
				}

			});
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen without saving the codes or marking the SIM as set up.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyUp(keyCode, event);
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

}
