/*
 * Shows one data add-on product, received as a serialized ProductInfo2 in the starting intent, and
 * lets the user order it by SMS after a confirmation dialog. onCreate runs its steps in a fixed
 * order: bind views and singletons, fill the rows from the product, set up the navigation bar
 * (which reads the product), show the stored points, then register the points broadcast receiver.
 * Only for product type 6 does a right navigation button appear; it starts a points query through
 * SmsChecker, and the answer comes back as a broadcast that refreshes the points row. Leaving by
 * back or the left button always returns result code 1000 with the refresh flag false.
 */
package com.ui.buydata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.SmsChecker;
import com.valvalio.data.ProductInfo2;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.CarrierUtil;
import com.ui.base.BaseActivity;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

public class BoltonDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Log tag for the order command and the SMS target and text written when an order is sent.
	 */
	private static final String BOLTON_Detail_ACTIVITY_TAG = "Bolt_On_Detail_Activity_tag";

	/**
	 * Result extra key; this activity only ever puts false under it.
	 */
	public static final String INTENT_REFRESH_BOOLEAN_DATA = "intent_refresh_boolean_data";
	/**
	 * The caller must put a ProductInfo2 under this key, because loadData casts it and every later
	 * step dereferences mProductInfo2.
	 */
	public static final String INTENT_SERIALIZABLE_DATA = "intent_serializable_data";
	
	/**
	 * The points row and its separator stay visible only when the product type is 6; otherwise
	 * initNavigationBar hides them.
	 */
	private RelativeLayout integralLayout;
	private LinearLayout spacelineLayout;
	
	private TextView boltonIntegralTextView;
	private TextView boltonIntegralDateTextView;
	private TextView boltonNameTextView;
	private TextView boltonNameValueTextView;
	private TextView boltonPriceTextView;
	private TextView boltonPriceValueTextView;	
    private TextView boltonFlowsizeTextView;
    private TextView boltonFlowsizeValueTextView;
    private TextView boltonEffectiveTextView;
    private TextView boltonEffectiveValueTextView;
    private TextView boltonValidTextView;
    private TextView boltonValidValueTextView;
    private TextView boltonRangeTextView;
    private TextView boltonRangeValueTextView;
    private TextView boltonUsedtimeTextView;
    private TextView boltonUsedtimeValueTextView;
    private TextView boltonChargetypeTextView;
    private TextView boltonChargetypeValueTextView;
    private TextView boltonGoodbrandsTextView;
    private TextView boltonGoodbrandsValueTextView;
 	private TextView boltonTipsTextView;	
	private Button boltonCommitButton;
	
	/**
	 * Set once in loadData and read by the navigation setup, both click handlers and both dialog
	 * listeners.
	 */
	private ProductInfo2 mProductInfo2;
	
	private UserConfig mUserConfig;
	private SIMCardInfo mSimCardInfo;
	private AppPreferences mSharedPrefrence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.bolt_on_detail_view);
        
        // init must run before loadData because loadData writes into the views that init binds.
        init();
        loadData();
       
        // This must follow loadData because it branches on the product type.
        initNavigationBar();
        
        // Shows whatever points value and date UserConfig already stored, before any new query
        // runs.
        updateIntegralAndDate();
        
        registerIntegralBroadcast();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	AnalyticsAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	AnalyticsAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		 // Paired with the registration in onCreate, so the receiver is removed exactly once.
		 unregisterIntegralBroadcast();
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity so the caller receives it.
		setActivityBackIntent();
		super.onBackPressed();
	}

	private void setActivityBackIntent() {
		Intent intent = new Intent();
		intent.putExtra(INTENT_REFRESH_BOOLEAN_DATA, false);
		// Both exit paths, back and the left button, return code 1000 with refresh false.
		setResult(1000, intent);
	}
	
	private void registerIntegralBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sjb.action.Bolton_Integral_Broadcast");
		// With no handler given, onReceive runs on the main thread, which it needs because it
		// updates views.
		registerReceiver(mIntentReceiver, filter, null, null);
	}
	
	private void unregisterIntegralBroadcast() {
		unregisterReceiver(mIntentReceiver);
	}
	
	/**
	 * Left navigation button; it behaves like back by setting the same result before finishing.
	 */
	protected View.OnClickListener backTempListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setActivityBackIntent();
			BoltonDetailActivity.this.finish();
		}
		
	};
	
	@Override
	public void init() {
		integralLayout = (RelativeLayout) findViewById(R.id.bolt_on_detail_integral_layout);
		spacelineLayout =(LinearLayout) findViewById(R.id.bolt_on_detail_spaceline_layout);
		boltonIntegralTextView = (TextView) findViewById(R.id.bolt_on_detail_integral_value_textview);
		boltonIntegralDateTextView = (TextView) findViewById(R.id.bolt_on_detail_integral_date_textview);
		boltonNameTextView = (TextView) findViewById(R.id.bolt_on_detail_name_title_textview);
		boltonNameValueTextView = (TextView) findViewById(R.id.bolt_on_detail_name_value_textview);
		boltonPriceTextView = (TextView) findViewById(R.id.bolt_on_detail_price_title_textview);
		boltonPriceValueTextView = (TextView) findViewById(R.id.bolt_on_detail_price_value_textview);
		boltonFlowsizeTextView = (TextView) findViewById(R.id.bolt_on_detail_flowsize_title_textview);		
		boltonFlowsizeValueTextView = (TextView) findViewById(R.id.bolt_on_detail_flowsize_value_textview);
		boltonEffectiveTextView = (TextView) findViewById(R.id.bolt_on_detail_effective_title_textview);
		boltonEffectiveValueTextView = (TextView) findViewById(R.id.bolt_on_detail_effective_value_textview);
		boltonValidTextView = (TextView) findViewById(R.id.bolt_on_detail_valid_title_textview);		
		boltonValidValueTextView = (TextView) findViewById(R.id.bolt_on_detail_valid_value_textview);
		boltonRangeTextView = (TextView) findViewById(R.id.bolt_on_detail_range_title_textview);
		boltonRangeValueTextView = (TextView) findViewById(R.id.bolt_on_detail_range_value_textview);
		boltonUsedtimeTextView = (TextView) findViewById(R.id.bolt_on_detail_usedtime_title_textview);		
		boltonUsedtimeValueTextView = (TextView) findViewById(R.id.bolt_on_detail_usedtime_value_textview);
		boltonChargetypeTextView = (TextView) findViewById(R.id.bolt_on_detail_chargetype_title_textview);
		boltonChargetypeValueTextView = (TextView) findViewById(R.id.bolt_on_detail_chargetype_value_textview);
		boltonGoodbrandsTextView = (TextView) findViewById(R.id.bolt_on_detail_goodbrands_title_textview);
		boltonGoodbrandsValueTextView = (TextView) findViewById(R.id.bolt_on_detail_goodbrands_value_textview);
		boltonTipsTextView = (TextView) findViewById(R.id.bolt_on_detail_tips_textview);
		
		boltonCommitButton = (Button) findViewById(R.id.bolt_on_detail_commit_button);
		// The activity itself is the listener, and onClick tells the commit button apart from the
		// right navigation button by view id.
		boltonCommitButton.setOnClickListener(this);
		
		mUserConfig = UserConfig.getInstance(BoltonDetailActivity.this);
		mSimCardInfo = SIMCardInfo.getInstance(BoltonDetailActivity.this);
		mSharedPrefrence = AppPreferences.getInstance(BoltonDetailActivity.this);
	}

	@Override
	public void loadData() {
		mProductInfo2 = (ProductInfo2) getIntent().getSerializableExtra(BoltonDetailActivity.INTENT_SERIALIZABLE_DATA);
		
        setTextViewData(mProductInfo2.getProductName(), boltonNameTextView, boltonNameValueTextView);
        setTextViewData(mProductInfo2.getProductPrice(), boltonPriceTextView, boltonPriceValueTextView);
        setTextViewData(mProductInfo2.getProductVolume(), boltonFlowsizeTextView, boltonFlowsizeValueTextView);
        setTextViewData(mProductInfo2.getImmediateEffect(), boltonEffectiveTextView, boltonEffectiveValueTextView);
        setTextViewData(mProductInfo2.getEffectivePeriod(), boltonValidTextView, boltonValidValueTextView);
        setTextViewData(mProductInfo2.getProductRange(), boltonRangeTextView, boltonRangeValueTextView);
        setTextViewData(mProductInfo2.getEffectiveHours(), boltonUsedtimeTextView, boltonUsedtimeValueTextView);
        setTextViewData(mProductInfo2.getChargeType(), boltonChargetypeTextView, boltonChargetypeValueTextView);
        setTextViewData(mProductInfo2.getBrands(), boltonGoodbrandsTextView, boltonGoodbrandsValueTextView);
        boltonTipsTextView.setText(mProductInfo2.getDisclaimer());
	}

	private void initNavigationBar() {
		setTitleString(getResources().getString(R.string.bolt_on_detail_title));
		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backTempListener);
		// Only product type 6 gets the points query button; any other type hides the button, the
		// points row and the separator.
		if (6 == mProductInfo2.getProductType()) {
			setRightButtonIsShow(true);
			setRightButtonBg(R.drawable.buy_data_button);
			this.getRightButton().setText("积分查询");
			setRightButtonListener(this);
		}else {
			setRightButtonIsShow(false);
			integralLayout.setVisibility(View.GONE);
			spacelineLayout.setVisibility(View.GONE);
		}
	}
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A true value of this extra counts as success and refreshes the points row; false or
			// a missing extra shows the failure toast.
			boolean checkOk = intent.getBooleanExtra("Bolton_Integral_Update_Error", false);
			if ("com.sjb.action.Bolton_Integral_Broadcast".equals(action)) {
				if (checkOk) {// 更新积分和时间
					updateIntegralAndDate();
				} else { // 更新失败
					showToast("积分查询失败，请稍候查询!");
				}
			}
		}					
	};
	
	private void updateIntegralAndDate() {
		// Both values come from UserConfig storage rather than the broadcast, so the broadcast
		// only signals that new values were saved.
		String integralValueString = mUserConfig.readIntegralValueInfo();
		String integralDateString = mUserConfig.readIntegralDateInfo();
		
		boltonIntegralTextView.setText(integralValueString);
		boltonIntegralDateTextView.setText("上次查询时间:"+integralDateString);
	}
	
	private boolean isEmptyString(String valueString) {
		if (null == valueString || valueString.length() == 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null or empty value hides both the title and the value view, so the row disappears; for
	 * example an empty brands string removes the brands row entirely.
	 */
	private void setTextViewData(String text, TextView titleTextView, TextView valueTextView) {
		if (isEmptyString(text)) {
			titleTextView.setVisibility(View.GONE);
			valueTextView.setVisibility(View.GONE);
		} else {
			valueTextView.setText(text);
		}
	}
	
	private void commitButtonOnClick() {
		// Only the target number is checked; the product command is sent as is.
		String numberString = mProductInfo2.getTargetNum();
		if (null == numberString || numberString.length() == 0) {
			showToast("订购服务号码为空!");
		} else {
			LogUtils.info(BOLTON_Detail_ACTIVITY_TAG, "Package Order Command:"+mProductInfo2.getProductCommand());
			String formatString = "您将要办理的是%1$s!\n确认后，请关注运营商回馈的短信!";
			String messageString = String.format(formatString, mProductInfo2.getProductName());
			// transactListener sends the order only when the user confirms; the negative button
			// has no listener.
			showYesNoAlertDialog("确认办理?", messageString, "确认", "取消", transactListener, null);
			AnalyticsAgent.onEnvent(this, "event_clickOrderFlow");
		}
	}
	
	private void integralButtonOnClick() {
		String numberString = mProductInfo2.getTargetNum();
		if (null == numberString || numberString.length() == 0) {
			showToast("积分查询服务号码为空!");
		} else {
			String messageString = "确认后会发送免费查询短信！";
			// The query SMS is started only from integralOKListener, after the user confirms.
			showYesNoAlertDialog("确认查询?", messageString, "确认", "取消", integralOKListener, null);
		}
	}
	
    public DialogInterface.OnClickListener transactListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both branches send the same number and command; only the descriptive label passed to
			// CarrierUtil differs by product type.
			if (6 == mProductInfo2.getProductType()) {
				CarrierUtil.sendOrderSms(BoltonDetailActivity.this, mProductInfo2.getTargetNum(), 
						mProductInfo2.getProductCommand(), true, "积分兑换流量订购短信");
			} else {
				CarrierUtil.sendOrderSms(BoltonDetailActivity.this, mProductInfo2.getTargetNum(), 
						mProductInfo2.getProductCommand(), true, "流量订购短信");
			}
			// Each order is appended as one record: product id, the literal 1 and the send time in
			// milliseconds, ending with a semicolon, for example "42,1,1700000000000;".
			String infosString = mProductInfo2.getProductId()+","+"1"+","+System.currentTimeMillis()+";";
			mUserConfig.appendBoltonOrderInfo(infosString);
			LogUtils.info(BOLTON_Detail_ACTIVITY_TAG, "SendNumber:"+mProductInfo2.getTargetNum()+
					",SendMessage:"+mProductInfo2.getProductCommand());
		}
    }; 
	
	public DialogInterface.OnClickListener integralOKListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
			String currentNumber =null;
			// currentSim indexes the parallel SIMCardInfo arrays imsi, providerCode and slot, so
			// all three must hold an entry for that index.
			int currentSim = mUserConfig.getCurrentSim();
			currentNumber = mSimCardInfo.imsi[currentSim];
			String currentProvince = mSharedPrefrence.getCurrentProvince(currentNumber);
			String MCC = mSimCardInfo.providerCode[currentSim];
			String provinceCode = CarrierUtil.getProvinceCodeByName(currentProvince);
			// The area code is plain string concatenation; provider code "123" with province code
			// "45" gives "12345".
			String areaCode = MCC + provinceCode;
			String imsi = mSimCardInfo.imsi[currentSim];
			// The IMSI is checked only after the province lookup; when it is empty the query
			// stops, and the toast names the slot only if AppController.simPresent is true.
			if (null == imsi || imsi.length() <= 0) {
				String simPrefix =true == AppController.simPresent ? String.format("在卡槽%d中", mSimCardInfo.slot[currentSim]) : "";
				String messageString = String.format("请%s插入sim卡", simPrefix);
				showToast(messageString);
				return;
			}
			SmsChecker.getInstance(getApplicationContext()).check(areaCode, 
					"0", 1, currentSim);
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bolt_on_detail_commit_button:  // 订购按键
			commitButtonOnClick();
			break;
		// This case is reached only for type 6 products, since only then is the activity set as
		// the right button listener.
		case R.id.navigation_bar_right_button:   // 积分查询按键
			integralButtonOnClick();
			break;
		default:
			break;
		}
	}
}
