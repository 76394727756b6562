/*
 * Shows the details of one product passed in through the launching intent, and for products of
 * type 6 also manages a points balance. Each product field fills a title/value row, and rows whose
 * value is empty are hidden. For type 6 the screen shows the last stored balance and its date from
 * PreferenceStore. The query button either calls the online service through
 * AppController.callMapp, when the carrier is bound, or sends a query SMS through
 * SmsTrafficChecker. Online results are stored and redisplayed by handleQueryResult, while SMS
 * results arrive as a broadcast that redisplays the stored values. Leaving through back or the
 * title's left button returns result code 1000 with refresh set to false.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.nettraffic.SmsTrafficChecker;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.LogUtils;
import unnamed.PointsQueryRequest;
import unnamed.PointsQueryResponse;
import unnamed.PreferenceStore;
import com.valvalio.data.ProductInfo2;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;

/**
 * Acts as the click listener for the order button and for both title-bar buttons, dispatching on
 * view id in onClick.
 */
public class BoltonDetailActivity extends Activity implements OnClickListener {

	/** 商品实体数据 */
	public static final String SERIALIZABLE_DATA_KEY = "intent_serializable_data";

	/** 是否刷新的标志 */
	public static final String REFRESH_DATA_KEY = "intent_refresh_boolean_data";

	/** 积分显示信息控件 */
	private TextView integralValueView;
	/**
	 * Shows the stored query date, prefixed with a fixed label by showLastIntegral.
	 */
	private TextView integralDateView;

	/** 商品参数控件 */
	private TextView nameTitleView;
	private TextView nameValueView;
	private TextView priceTitleView;
	private TextView priceValueView;
	private TextView flowSizeTitleView;
	private TextView flowSizeValueView;
	private TextView effectiveTitleView;
	private TextView effectiveValueView;
	private TextView validTitleView;
	private TextView validValueView;
	private TextView rangeTitleView;
	private TextView rangeValueView;
	private TextView usedTimeTitleView;
	private TextView usedTimeValueView;
	private TextView chargeTypeTitleView;
	private TextView chargeTypeValueView;
	private TextView goodBrandsTitleView;
	private TextView goodBrandsValueView;
	private TextView tipsView;

	/** 商品购买按钮 */
	private Button commitButton;

	/** 商品实体数据 */
	private ProductInfo2 product;

	/** 数据缓存接口 */
	private PreferenceStore integralStorage;
	private SimCardInfo simManager;

	/**
	 * The points section; it is hidden in setupTitleBar for any product type other than 6,
	 * together with the separator below.
	 */
	private RelativeLayout integralLayout;
	private LinearLayout spaceLineLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init finds the views and the storage that loadData and
		// showLastIntegral use, and loadData sets product, which setupTitleBar reads for the
		// product type.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bolt_on_detail_view);
		init();
		loadData();
		setupTitleBar();
		showLastIntegral();
		// The receiver is registered last and is paired with the unregister call in onDestroy.
		registerIntegralReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only type 6 products with a bound carrier refresh the balance online on every resume, so
		// the online query also runs on first display and when returning from other screens.
		if (6 == product.getProductType()
				&& AppController.isBindCarrier(this)) {
			queryIntegral(false);
		}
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
		// Without this call the receiver registered in onCreate would stay attached to a destroyed
		// activity.
		unregisterIntegralReceiver();
	}

	/**
	 * 重写返回按键，不刷数据
	 */
	@Override
	public void onBackPressed() {
		setResultWithoutRefresh();
		super.onBackPressed();
	}

	/**
	 * Result code 1000 with REFRESH_DATA_KEY false tells the caller not to reload its data; the
	 * back key, the left title button and closeClickListener all use it.
	 */
	private void setResultWithoutRefresh() {
		Intent intent = new Intent();
		intent.putExtra(REFRESH_DATA_KEY, false);
		// 设置结果，并进行传送
		setResult(1000, intent);
	}

	private void registerIntegralReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sjb.action.Bolton_Integral_Broadcast");
		// A null permission lets any sender deliver this action, and a null handler means
		// onReceive runs on the main thread.
		registerReceiver(integralReceiver, filter, null, null);
	}

	private void unregisterIntegralReceiver() {
		unregisterReceiver(integralReceiver);
	}

	/**
	 * Must run before any method that touches the views or integralStorage.
	 */
	public void init() {
		integralLayout = (RelativeLayout) findViewById(R.id.bolt_on_detail_integral_layout);
		spaceLineLayout = (LinearLayout) findViewById(R.id.bolt_on_detail_spaceline_layout);

		integralValueView = (TextView) findViewById(R.id.bolt_on_detail_integral_value_textview);
		integralDateView = (TextView) findViewById(R.id.bolt_on_detail_integral_date_textview);

		nameTitleView = (TextView) findViewById(R.id.bolt_on_detail_name_title_textview);
		nameValueView = (TextView) findViewById(R.id.bolt_on_detail_name_value_textview);
		priceTitleView = (TextView) findViewById(R.id.bolt_on_detail_price_title_textview);
		priceValueView = (TextView) findViewById(R.id.bolt_on_detail_price_value_textview);
		flowSizeTitleView = (TextView) findViewById(R.id.bolt_on_detail_flowsize_title_textview);
		flowSizeValueView = (TextView) findViewById(R.id.bolt_on_detail_flowsize_value_textview);
		effectiveTitleView = (TextView) findViewById(R.id.bolt_on_detail_effective_title_textview);
		effectiveValueView = (TextView) findViewById(R.id.bolt_on_detail_effective_value_textview);
		validTitleView = (TextView) findViewById(R.id.bolt_on_detail_valid_title_textview);
		validValueView = (TextView) findViewById(R.id.bolt_on_detail_valid_value_textview);
		rangeTitleView = (TextView) findViewById(R.id.bolt_on_detail_range_title_textview);
		rangeValueView = (TextView) findViewById(R.id.bolt_on_detail_range_value_textview);
		usedTimeTitleView = (TextView) findViewById(R.id.bolt_on_detail_usedtime_title_textview);
		usedTimeValueView = (TextView) findViewById(R.id.bolt_on_detail_usedtime_value_textview);
		chargeTypeTitleView = (TextView) findViewById(R.id.bolt_on_detail_chargetype_title_textview);
		chargeTypeValueView = (TextView) findViewById(R.id.bolt_on_detail_chargetype_value_textview);
		goodBrandsTitleView = (TextView) findViewById(R.id.bolt_on_detail_goodbrands_title_textview);
		goodBrandsValueView = (TextView) findViewById(R.id.bolt_on_detail_goodbrands_value_textview);

		tipsView = (TextView) findViewById(R.id.bolt_on_detail_tips_textview);
		commitButton = (Button) findViewById(R.id.bolt_on_detail_commit_button);
		commitButton.setOnClickListener(this);

		integralStorage = PreferenceStore.getInstance(this);
		simManager = SimCardInfo.getInstance(this);
	}

	public void loadData() {
		/**
		 * 获得跳转带过来的商品数据
		 */
		Intent intent = getIntent();
		// Precondition: the intent must carry a ProductInfo2 under SERIALIZABLE_DATA_KEY, because
		// every line below dereferences product.
		product = (ProductInfo2) intent
				.getSerializableExtra(SERIALIZABLE_DATA_KEY);

		bindValue(product.getProductName(), nameTitleView, nameValueView);
		bindValue(product.getProductPrice(), priceTitleView, priceValueView);
		bindValue(product.getProductVolume(), flowSizeTitleView, flowSizeValueView);
		bindValue(product.getImmediateEffect(), effectiveTitleView, effectiveValueView);
		bindValue(product.getEffectivePeriod(), validTitleView, validValueView);
		bindValue(product.getProductRange(), rangeTitleView, rangeValueView);
		bindValue(product.getEffectiveHours(), usedTimeTitleView, usedTimeValueView);
		bindValue(product.getChargeType(), chargeTypeTitleView, chargeTypeValueView);
		bindValue(product.getBrands(), goodBrandsTitleView, goodBrandsValueView);
		// The disclaimer is set directly, so unlike the rows above it is never hidden when it is
		// empty.
		tipsView.setText(product.getDisclaimer());
	}

	/**
	 * 设置标题栏按钮参数
	 */
	private void setupTitleBar() {
		// 设置商品名称-默认
		String titleString = getString(R.string.bolt_on_detail_title);
		TextView nameTextView = (TextView) findViewById(R.id.commond_textview_title_name);
		nameTextView.setText(titleString);

		// 设置查询按钮
		ImageButton leftButton = (ImageButton) findViewById(R.id.commond_imagebutton_title_leftbutton);
		leftButton.setImageResource(R.drawable.button_back_selector);
		Button rightButton = (Button) findViewById(R.id.commond_imagebutton_title_Rightbutton);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		// Type 6 gets the query button; other types hide it with INVISIBLE, which keeps its layout
		// space, and remove the points section entirely.
		if (6 == product.getProductType()) {
			rightButton.setText(getString(R.string.bolt_on_query_title));
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			integralLayout.setVisibility(View.GONE);
			// 8 is the value of View.GONE, so the separator is removed from the layout like the
			// points section.
			spaceLineLayout.setVisibility(8);
		}

	}

	/**
	 * A negative balance is not stored, so the earlier value and date stay on screen; a balance of
	 * 120 is stored as the text "120" along with today's date in yyyy-MM-dd form.
	 */
	private void handleQueryResult(PointsQueryResponse resp) {
		long integral = resp.getPoints();
		if (integral >= 0) {
			long currentTimeMills = System.currentTimeMillis();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = df.format(new Date(currentTimeMills));
			integralStorage.saveIntegralValueInfo(String.valueOf(integral));
			integralStorage.saveIntegralDateInfo(currentDate);
		}
		// The display is refreshed from storage on both paths, so it always shows what was last
		// saved.
		showLastIntegral();
	}

	private void showLastIntegral() {
		String integralValueString = integralStorage.readIntegralValueInfo();
		String integralDateString = integralStorage.readIntegralDateInfo();
		integralValueView.setText(integralValueString);
		integralDateView.setText("上次查询时间:" + integralDateString);
	}

	/**
	 * Only null or zero length counts as empty; a string of spaces is still shown.
	 */
	private boolean isEmpty(String valueString) {
		return (valueString == null || valueString.length() == 0);
	}

	/**
	 * An empty value hides both the title and the value view; otherwise only the value text is set
	 * and the title keeps its layout text.
	 */
	private void bindValue(String text, TextView titleTextView,
			TextView valueTextView) {
		if (isEmpty(text)) {
			titleTextView.setVisibility(View.GONE);
			valueTextView.setVisibility(View.GONE);
		} else {
			valueTextView.setText(text);
		}
	}

	/**
	 * Shows a loading view, builds a points request for the current SIM and the current calendar
	 * year, and reports the outcome in the callback.
	 */
	private void queryIntegral(final boolean isDialog) {
		String loadingInfo = getResources().getString(
				R.string.bolt_loading_querying);
		final View viewLoading = DialogHelper.loadingLayoutShow(
				BoltonDetailActivity.this, loadingInfo);

		int simId = integralStorage.getCurrentSim();
		// The SIM index from storage is used as an array index, so it must be within the bounds of
		// imsis.
		String imsiString = SimCardInfo.getInstance(this).imsis[simId];
		// The user number, operator code and province code are all looked up by the IMSI of the
		// selected SIM.
		String mdnString = integralStorage.getUserMDN(imsiString);

		SimpleDateFormat formatterDateFormat = new SimpleDateFormat("yyyy");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentYearString = formatterDateFormat.format(currentDate);
		// Falls back to "1900" if the year text comes out empty; the same year is used as both
		// begin and end, so the query covers a single year.
		if (currentYearString == null || currentYearString.length() == 0) {
			currentYearString = "1900";
		}

		PointsQueryRequest request = new PointsQueryRequest();
		request.setUserId(mdnString);
		request.setOperators(integralStorage.readSimOperatorCode(imsiString));
		request.setProvince(integralStorage.readSimProvinceCode(imsiString));
		request.setBeginYear(currentYearString);
		request.setEndYear(currentYearString);

		AppController.getInstance().callMapp(request, new TaskHandlerListener() {

			@Override
			public void before() {

			}

			@Override
			public void after(BaseResponse response) {
				// The loading view is dismissed before any outcome is handled, so it never stays
				// up after a response.
				DialogHelper.loadingLayoutDismiss(viewLoading);
				if (response == null) {
					DialogHelper.showToast(BoltonDetailActivity.this,
							getString(R.string.net_error));
				} else if (response.getErrorCode() == 0) {
					// Error code 0 means success, and only then is the response cast to
					// PointsQueryResponse.
					handleQueryResult((PointsQueryResponse) response);
				} else {
					// Any other code shows the server's message in an alert that has a single
					// confirm button and no listeners.
					String messageString = response.getErrorMsg();
					DialogHelper.showYesNoAlertDialog(
							BoltonDetailActivity.this, "查询积分信息:",
							messageString, "确认", null, null, null);
				}
			}
		});
	}

	private void showOrderDialog() {
		// Opens the purchase dialog for this product; the final argument 1 is passed through
		// unchanged.
		OrderDialogHelper orderBoltonPackage = new OrderDialogHelper(this,
				product, 1);
		orderBoltonPackage.showDialogOrderBoltonPackage();
	}

	private void confirmQuery() {
		// A bound carrier leads to the online query. Otherwise an SMS query is offered, but only
		// when the product has a target number; with none, only a toast is shown.
		if (AppController.isBindCarrier(this)) {
			String messageString = "确认后会向运营商获取积分信息,请确保网络可用！";
			DialogHelper.showYesNoAlertDialog(BoltonDetailActivity.this,
					"确认查询?", messageString, "确认", "取消", onlineQueryListener, null);
		} else if (product.getTargetNum() == null
				|| product.getTargetNum().length() == 0) {
			DialogHelper.showToast(BoltonDetailActivity.this, "积分查询服务号码为空!");
		} else {
			String messageString = "确认后会发送免费查询短信！";
			DialogHelper.showYesNoAlertDialog(BoltonDetailActivity.this,
					"确认查询?", messageString, "确认", "取消", smsQueryListener, null);
		}
	}

	// button监控事件
	@Override
	public void onClick(View v) {
		// Both buttons set up in setupTitleBar and the commit button set up in init arrive here.
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			setResultWithoutRefresh();
			finish();
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			confirmQuery();
			break;
		case R.id.bolt_on_detail_commit_button:
			showOrderDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭界面按钮时间监听
	 */
	protected OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same result as the back key: no refresh, then close.
			setResultWithoutRefresh();
			finish();
		}
	};

	public DialogInterface.OnClickListener smsQueryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any exception while reading SIM data or starting the SMS check is only logged, so a
			// failure leaves the dialog closed with no message.
			try {
				int simId = integralStorage.getCurrentSim();
				String imsi = simManager.imsis[simId];
				String mcc = integralStorage.readSimOperatorCode(imsi);
				String provinceId = integralStorage.readSimProvinceCode(imsi);
				// The SMS check runs only when the selected SIM has an IMSI.
				if (imsi != null && imsi.length() > 0) {
					SmsTrafficChecker.getInstance(getApplicationContext())
							.checkViaSms(BoltonDetailActivity.this,
									mcc,
									provinceId,
									1,
									simId,
									null);
				} else {
					// When AppController.simPresent is true, the message names the slot using
					// simCodes for this SIM; otherwise the slot phrase is left out.
					String msg = String.format("请%s插入sim卡", true != AppController.simPresent ? "" : String.format("在卡槽%d中", simManager.simCodes[simId]));
					DialogHelper.showToast(BoltonDetailActivity.this, msg);
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
		}
	};

	public DialogInterface.OnClickListener onlineQueryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Called from the confirm button of the dialog opened by confirmQuery.
			queryIntegral(true);
		}
	};

	private BroadcastReceiver integralReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The code treats true in this extra as success and redisplays the stored points;
			// false or a missing extra shows the failure toast.
			boolean checkOk = intent.getBooleanExtra("Bolton_Integral_Update_Error", false);
			if ("com.sjb.action.Bolton_Integral_Broadcast".equals(action)) {
				if (checkOk) {
					showLastIntegral();
				} else {
					DialogHelper.showToast(BoltonDetailActivity.this,
							"积分查询失败，请稍候查询!");
				}
			}
		}
	};
}
