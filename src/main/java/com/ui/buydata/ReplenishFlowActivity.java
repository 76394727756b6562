/*
 * Shows how much mobile data the current SIM has left this month and offers data packages to
 * order. onCreate binds NetTrafficService and sets up the views; when the binder arrives, the
 * remaining and total figures are computed, the ring and text are refreshed, and a package request
 * starts, over the network when a connection is active and from local data otherwise. Replies come
 * back through after(), which reads the response stored in AppController.businessData and fills
 * the recommend button and the ReplenishFlowAdapter list; a failed network request falls back to
 * local data. The recommend button confirms in a dialog and sends an order SMS, and a list row
 * hands its products to PackageListActivity.
 */
package com.ui.buydata;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TabTopActivity;
import com.valvalio.data.ProductInfo;
import com.valvalio.data.ProductPackage;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.GetProductPackageRequest;
import com.valvalio.json.message.GetProductPackageResponse;
import com.valvalio.logic.TaskHandlerListener;
import com.valvalio.nettraffic.NetTrafficService;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import unnamed.AppController;
import com.ui.examination.ExaminationView;
import unnamed.AnalyticsAgent;

import java.util.Hashtable;
import java.util.List;

public class ReplenishFlowActivity extends TabTopActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, TaskHandlerListener {

	/**
	 * Kept between 0 and 100 by refreshLastFlowData.
	 */
	private int currentLastFlowPercent = 0; // 余量占总的流量的百分比
	/**
	 * Clamped to zero or more, so a month where usage is over the total shows nothing left.
	 */
	private long availableReal = 0L; // 当月可用流量，单位字节
	private long totalReal = 0L; // 本月总流量，单位字节

	/**
	 * Null until onServiceConnected and again after a disconnect; refreshLastFlowData dereferences
	 * it, so onResume checks it first.
	 */
	private NetTrafficService.TrafficBinder mService;

	private ExaminationView lastFlowView; // 显示余量的进度条
	private TextView lastFlowTextView; // 显示可用流量
	private TextView recommendPromptTextView; // 显示推荐文字
	private Button recommendFlowPackageButton; // 推荐流量包图标
	private ListView flowPackageListView;

	private ReplenishFlowAdapter flowPackageAdapter;
	

	private AppPreferences sharedPrefrenceDataRegulate;
	private ProductInfo recommendProductInfo;
	/**
	 * Stays null when the SIM's provider name matches none of the three known names;
	 * recommendButtonOnClick treats null as no SIM.
	 */
	private String mSMSToString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replenish_flow_view);

		// Binding is asynchronous and its callback runs on the main thread after onCreate returns,
		// so the views set up below exist before the refresh methods use them.
		bindService();
		sharedPrefrenceDataRegulate = AppPreferences
				.getInstance(this);

		initNavigationBar(); // 初始化导航
		initOpderator();
		initLastFlowView(); // 初始化流量进度条
		initListView(); // 初始化流量版本推荐
		


	}

	@Override
	public void init() {

	}

	@Override
	public void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);

		// On the first resume the binder is usually not connected yet; onServiceConnected then
		// does the same refresh.
		if (mService != null) {
			refreshLastFlowData(); // 获取余量
			refreshLastFlowView(); // 将余量刷新到页面上
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);

	}

	/**
	 * 
	 * <p>
	 * Title: initNavigationBar
	 * </p>
	 * <p>
	 * Description:初始化导航
	 * </p>
	 */
	private void initNavigationBar() {
		this.setTitleString(getResources().getString(
				R.string.text_bottom_bar_jfdh));
		this.setLeftButtonIsShow(false);
		this.setRightButtonIsShow(false);
	}

	/**
	 * 
	 * <p>
	 * Title: initLastFlowView
	 * </p>
	 * <p>
	 * Description:初始化当前剩余流量百分比
	 * </p>
	 */
	private void initLastFlowView() {
		if (null == lastFlowView) {
			lastFlowView = new ExaminationView(this);
		}
		LinearLayout replenishFlowCircleLayout = (LinearLayout) this
				.findViewById(R.id.replenish_flow_circle_layout);
		// The ring view fills its container, with a 5 pixel margin on the left and top.
		android.widget.LinearLayout.LayoutParams flowPercentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		flowPercentLayoutParams.setMargins(5, 5, 0, 0);
		replenishFlowCircleLayout.addView(lastFlowView, flowPercentLayoutParams);

		lastFlowTextView = (TextView) this
				.findViewById(R.id.replenish_flow_available_textview);
		recommendPromptTextView = (TextView) this
				.findViewById(R.id.replenish_flow_subtitle_textview);
		recommendFlowPackageButton = (Button) this
				.findViewById(R.id.replenish_flow_package_like_button);
		recommendFlowPackageButton.setOnClickListener(this);

	}

	private void initListView() {
		// The ListView is looked up only once, so calling this again does not repeat the lookup.
		if (flowPackageListView == null) {
			flowPackageListView = (ListView) this
					.findViewById(R.id.replenish_flow_package_listView);
		}
		flowPackageListView.setOnItemClickListener(this);

	}

	// 获取运营商名称
	private void initOpderator() {
		// Index of the current SIM, used on the per-SIM arrays of SIMCardInfo.
		int currentSim = UserConfig.getInstance(this).getCurrentSim();
		SIMCardInfo simCardInfo = SIMCardInfo.getInstance(this);

		// The provider name of the current SIM picks the short number that order SMS messages go
		// to; an unmatched name leaves mSMSToString null.
		String OperString = simCardInfo.providerName[currentSim];
		if ("中国移动".equals(OperString)) {
			mSMSToString = "10086";

		} else if ("中国联通".equals(OperString)) {
			mSMSToString = "10010";

		} else if ("中国电信".equals(OperString)) {
			mSMSToString = "10001";

		}
	}

	/**
	 * 
	 * <p>
	 * Title: refreshLastFlowData
	 * </p>
	 * <p>
	 * Description: 获取剩余流量
	 * </p>
	 */
	private void refreshLastFlowData() {
		int currentSim = UserConfig.getInstance(this).getCurrentSim();
		// Remaining equals total minus used; for example a 100 MB total with 120 MB used gives
		// minus 20 MB, which the check below clamps to 0.
		long available = mService.getTotalThisMonth(currentSim)
				- mService.getTrafficUsedThisMonth(currentSim);
		long total = mService.getTotalThisMonth(currentSim);

		if (available < 0) {
			availableReal = 0;
		} else {
			availableReal = available;
		}

		if (total < 0) {
			totalReal = 0;
		} else {
			totalReal = total;
		}

		// A zero total gives 0 percent, which also avoids dividing by zero.
		if (0 == totalReal) {
			currentLastFlowPercent = 0;
		} else {
			// Rounded share of the total; 30 MB left of 120 MB gives 0.25 × 100 = 25, and the
			// result is then clamped to 0 to 100.
			currentLastFlowPercent = (int) Math.round(availableReal * 1.0
					/ totalReal * 100.0);
			if (currentLastFlowPercent > 100) {
				currentLastFlowPercent = 100;
			} else if (currentLastFlowPercent < 0) {
				currentLastFlowPercent = 0;
			}
		}

	}

	/**
	 * 
	 * <p>
	 * Title: refreshLastFlowView
	 * </p>
	 * <p>
	 * Description:将余量刷新到主界面
	 * </p>
	 */
	private void refreshLastFlowView() {
		// The ring gets the latest percentage and then start is called on it.
		if (null != lastFlowView) {
			lastFlowView.setPercentage(currentLastFlowPercent);
			lastFlowView.start();
		}

		// Picks a binary unit by size and prints two decimals: 0 shows 0.00MB, 512 shows 512.00B,
		// 1536 shows 1.50KB, 3,145,728 shows 3.00MB and 1.5 × 2^30 shows 1.50GB.
		String availabelRealUnit = "MB";
		double availableTemp = 1.0 * availableReal;

		if (0 == availableReal) {
			availabelRealUnit = "MB";
			availableTemp = 1.0 * availableReal;
		} else if (1 <= availableReal && 1024 > availableReal) {
			availabelRealUnit = "B";
			availableTemp = availableReal * 1.0 / 1.0;
		} else if (1024 <= availableReal && 1024 * 1024 > availableReal) {
			availabelRealUnit = "KB";
			availableTemp = availableReal * 1.0 / 1024.0;
		} else if (1024 * 1024 <= availableReal
				&& 1024 * 1024 * 1024 > availableReal) {
			availabelRealUnit = "MB";
			availableTemp = availableReal * 1.0 / (1024 * 1024);
		} else if (1024 * 1024 * 1024 <= availableReal) {
			availabelRealUnit = "GB";
			availableTemp = availableReal * 1.0 / (1024 * 1024 * 1024);
		}

		// String.format uses the default locale, so the decimal separator follows the device
		// language.
		String availabelValueString = String.format("%.2f", availableTemp)
				+ availabelRealUnit + "可用";
		lastFlowTextView.setText(availabelValueString);

	}

	private void refreshProductPackageListData() {
		AppController.getInstance();
		// Reads the response that AppController stored. If it is null, the screen is left as is.
		GetProductPackageResponse productPackageResponse = AppController.businessData.productPackageResponse;
		if (null != productPackageResponse) {

			// With no recommended product the button is disabled and shows placeholder text, so
			// recommendButtonOnClick cannot be reached without a product from this response.
			recommendProductInfo = productPackageResponse
					.getProductRecommend();
			if (null == recommendProductInfo) {
				recommendFlowPackageButton.setText("敬请期待");
				recommendFlowPackageButton.setEnabled(false);

			} else {
				recommendFlowPackageButton.setEnabled(true);
				recommendFlowPackageButton.setText(recommendProductInfo
						.getProductName());
			}

			List<ProductPackage> flowPackageList = productPackageResponse
					.getProductPackageList();
			// A null or empty package list leaves the current adapter contents as they are.
			if (null != flowPackageList && flowPackageList.size() > 0) {
				// The adapter is created on the first reply and updated in place on later ones.
				if (null == flowPackageAdapter) {
					flowPackageAdapter = new ReplenishFlowAdapter(
							flowPackageList, this);
					flowPackageListView.setAdapter(flowPackageAdapter);
				} else {
					flowPackageAdapter.setFlowPackageList(flowPackageList);
					flowPackageAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Runs when the local request also fails; only the recommend button changes, and the list
	 * keeps whatever it already shows.
	 */
	private void refreshProductPackageListDataWithError() {
		recommendFlowPackageButton.setText("敬请期待");
		recommendFlowPackageButton.setEnabled(false);
	}
	
	//确认办理对话框
	private  DialogInterface.OnClickListener transactListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the recommended product's command text as the SMS body to the number chosen in
			// initOpderator; the product is read when the user confirms.
			CarrierUtil.sendOrderSms(ReplenishFlowActivity.this, mSMSToString, recommendProductInfo.getProductCommand(),
					true, "流量订购短信");
		}
	};

	private void recommendButtonOnClick() {

		// A null number means the provider name matched none of the known names in initOpderator.
		if (mSMSToString == null) {
			showToast("请插入SIM卡!");

		} else {
			if (recommendProductInfo != null) {

				String nameString = recommendProductInfo.getProductName();
				String rangeString = recommendProductInfo.getProductRange();
				String priceString = recommendProductInfo.getProductPrice();
				String flowString = recommendProductInfo.getProductPackageData();
				String effectiveString = recommendProductInfo.getProductEffective();

				// The placeholders are numbered, so their arguments are name, flow, price, range
				// and effective, in that order.
				String formatString = "您将要办理的是%1$s,流量是:%2$s,价格是:%3$s,使用范围:%4$s,生效方式:%5$s\n\n确认后，请关注运营商回馈的短信!";
				String messageString = String.format(formatString, nameString,
						flowString, priceString, rangeString, effectiveString);

				// Only the confirm button has a listener; cancel passes null.
				this.showYesNoAlertDialog("确认办理?", messageString, "确认", "取消",
						transactListener, null);			
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the recommend button is registered with this listener.
		switch (v.getId()) {
		case R.id.replenish_flow_package_like_button:
			recommendButtonOnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The product list goes through AppController.businessData for PackageListActivity, not
		// through the intent.
		List<ProductInfo> productInfos = flowPackageAdapter
				.getProductInfoList(position);
		// A row without products shows a toast and does not open the next screen.
		if (null != productInfos && productInfos.size() != 0) {
			String remarkString = flowPackageAdapter.getRemarkString(position);
			
			int iconId = flowPackageAdapter.getIconDrawableId(position);
			
			String nameString = flowPackageAdapter.getPackageName(position);
			AppController.getInstance();
			// This shared field is overwritten on each tap, so PackageListActivity sees the
			// products of the row tapped last.
			AppController.businessData.productInfoList = productInfos;

			Intent intent = new Intent(ReplenishFlowActivity.this,
					PackageListActivity.class);
			intent.putExtra("Remark", remarkString);
			intent.putExtra("IconId", iconId);
			intent.putExtra("Title", nameString);
			startActivity(intent);
		} else {
			showToast("暂时没有可用包,敬请期待!");
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds through the application context, the same context bindService used.
		getApplicationContext().unbindService(mServiceConnected);
		super.onDestroy();
	}

	private int getCurrentNetType(Context context) {
		// Returns -1 with no active network, 1 for connected Wi-Fi and 0 for connected mobile
		// data; any other type or state also stays -1.
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
			type = -1;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.getState() == NetworkInfo.State.CONNECTED) {
			type = 1;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getState() == NetworkInfo.State.CONNECTED) {
			type = 0;
		}

		return type;
	}

	private void getProductPackage() {
		// 如果网络没有打开
		if (-1 == getCurrentNetType(this)) {
			// With no active network the package list comes from local data only.
			sendGetProductPackageMessageByLocal();
		} else {
			sendGetProductPackageMessage();
		}
	}

	private void sendGetProductPackageMessage() {
		// The spinner and this activity go to AppController together, and the reply comes back
		// through after().
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner(
				"正在获取数据，请稍候...", false, null);
		pdialog.setPosition(0, 0);

		UserConfig userConfig = UserConfig.getInstance(this);
		String versionDateString = userConfig.readVersionDate();

		int currentSim = userConfig.getCurrentSim();
		SIMCardInfo simCardInfo = SIMCardInfo.getInstance(this);
		// Null IMSI and MDN become empty strings because Hashtable does not accept null values.
		String simImsi = simCardInfo.imsi[currentSim];
		// 未知imsi，或者未插入sim卡
		if (simImsi == null) {
			simImsi = "";
		}
		String simMdn = simCardInfo.mdn[currentSim];
		if (simMdn == null) {
			simMdn = "";
		}
		long totalAmount = 0;
		long useAmount = 0;
		// If the binder is not connected, both amounts are sent as 0; negative readings are also
		// sent as 0.
		if (mService != null) {
			totalAmount = mService.getTotalThisMonth(currentSim);
			useAmount = mService.getTrafficUsedThisMonth(currentSim);
			if (totalAmount <= 0) {
				totalAmount = 0;
			}
			if (useAmount <= 0) {
				useAmount = 0;
			}
		}

		String currentProvince = sharedPrefrenceDataRegulate
				.getCurrentProvince(simImsi);
		// Null province and operator become empty strings, for the same Hashtable reason.
		if (currentProvince == null)
			currentProvince = "";
		String operators = sharedPrefrenceDataRegulate
				.getCurrentYunyinshang();
		if (operators == null)
			operators = "";

		Hashtable<String, Object> argument = new Hashtable<String, Object>();
		argument.put("versionDate", versionDateString);
		argument.put("simImsi", simImsi);
		argument.put("simMdn", simMdn);
		argument.put("operators", operators); // 运营商
		argument.put("province", currentProvince);
		argument.put("totalAmount", totalAmount);
		argument.put("useAmount", useAmount);

		AppController.getInstance().requestGetProductPackageMessage(pdialog,
				this, argument);
	}

	private void sendGetProductPackageMessageByLocal() {
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner(
				"正在获取数据，请稍候...", false, null);
		pdialog.setPosition(0, 0);
		AppController.getInstance().requestGetProductPackageMessageByLocal(
				pdialog, this);
	}

	/**
	 * 声明获取余额信息服务变量
	 */
	private ServiceConnection mServiceConnected = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own type, which gives the per-SIM traffic
			// totals.
			mService = (NetTrafficService.TrafficBinder) service;
			refreshLastFlowData(); // 获取余量
			refreshLastFlowView(); // 将余量刷新到页面上
			// Each new connection, reconnections included, starts another package request.
			getProductPackage();
		}
	};

	@Override
	public void before() {

	}

	@Override
	public void after(BaseResponse response) {
		// A null response is ignored.
		if (null != response) {
			// Both the network and the local reply are read back from AppController.businessData
			// by refreshProductPackageListData.
			if (0 == response.getErrorCode()) {
				if (response.getInterfaceName().equals(
						GetProductPackageRequest.getMethodString())) {
					refreshProductPackageListData();
				} else if (response.getInterfaceName().equals(
						"ProductPackage_Local_Method")) {
					refreshProductPackageListData();
				}
			} else {
				// 网络请求失败时改用本地数据
				if (response.getInterfaceName().equals(
						GetProductPackageRequest.getMethodString())) {
					// A failed network request falls back to local data, while a failed local
					// request only shows its message, so failures cannot loop.
					sendGetProductPackageMessageByLocal();
				} else if (response.getInterfaceName().equals(
						"ProductPackage_Local_Method")) {
					showToast(response.getErrorMsg());
					refreshProductPackageListDataWithError();
				} else {
					showToast(response.getErrorMsg());
				}
			}
		}
	}

	private void bindService() {
		Intent it = new Intent(ReplenishFlowActivity.this,
				NetTrafficService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		getApplicationContext().bindService(it, mServiceConnected,
				Context.BIND_AUTO_CREATE);
	}
}
