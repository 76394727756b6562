/*
 * Lists data-plan products from AppController's shared business data and orders one by SMS after
 * the user confirms. The launching intent supplies the title, icon and remark passed to the
 * adapter, and the current SIM's provider name picks the SMS recipient. Tapping a row's right
 * button stores the product's command and shows a confirm dialog, whose confirm listener sends
 * that command to the recipient.
 */
package com.ui.buydata;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.ProductInfo;
import com.valvalio.data.SIMCardInfo;
import com.valvalio.data.UserConfig;
import unnamed.CarrierUtil;
import com.ui.base.BaseActivity;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

import java.util.List;

public class PackageListActivity extends BaseActivity implements
		PackageListAdapter.PackageListItemRightButtonInterface {

	private ListView packageListView;
	private PackageListAdapter packageListAdapter;

	private String mSMSMessageString;
	private String mSMSToString;

	private String mRemarkString;
	private int mIconId;
	private String mTitleString;

	/**
	 * Reads mSMSToString and mSMSMessageString at tap time, so onClickRightButton must set the
	 * message before it shows the dialog.
	 */
	public DialogInterface.OnClickListener transactListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			CarrierUtil.sendOrderSms(PackageListActivity.this, mSMSToString,
					mSMSMessageString, true, "流量订购短信");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_list_view);
		Intent intent = getIntent();
		mRemarkString = intent.getStringExtra("Remark");
		// A missing IconId falls back to a default drawable.
		mIconId = intent.getIntExtra("IconId",
				R.drawable.bao_qi_ta_icon_1);
		mTitleString = intent.getStringExtra("Title");

		initNavigationBar();
		initOpderator();// 初始化短信接收号码
		initListView();
	}

	public void init() {
	}

	public void loadData() {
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

	private void initNavigationBar() {

		setTitleString(mTitleString);
		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);
		setRightButtonIsShow(false);
	}

	private void initListView() {
		if (packageListView == null)
			packageListView = (ListView) findViewById(R.id.package_list_listView);
		List<ProductInfo> productInfoList = AppController.getInstance().businessData.productInfoList;
		// With no product list, no adapter is set and the list stays empty.
		if (productInfoList != null) {
			packageListAdapter = new PackageListAdapter(productInfoList, this);
			packageListAdapter.setRemarkString(mRemarkString);
			packageListAdapter.setLeftIconId(mIconId);
			packageListAdapter
					.setButtonInterface(this);
			packageListView.setAdapter(packageListAdapter);
		}
	}

	private void initOpderator() {
		// Only three provider names map to a recipient, and any other name leaves mSMSToString
		// null.
		int simId = UserConfig.getInstance(this).getCurrentSim();
		String operators = SIMCardInfo.getInstance(this).providerName[simId];
		if ("中国移动".equals(operators)) {
			mSMSToString = "10086";
		} else if ("中国联通".equals(operators)) {
			mSMSToString = "10010";
		} else if ("中国电信".equals(operators)) {
			mSMSToString = "10001";
		}
	}

	public void onClickRightButton(View v, ProductInfo productInfo) {
		// A null recipient, from an unrecognized provider, stops the order with a toast.
		if (mSMSToString == null)
			showToast("请插入SIM卡!");
		else {
			// Kept in a field because the dialog's confirm listener sends it later.
			mSMSMessageString = productInfo.getProductCommand();
			String nameString = productInfo.getProductName();
			String rangeString = productInfo.getProductRange();
			String priceString = productInfo.getProductPrice();
			String flowString = productInfo.getProductPackageData();
			String effectiveString = productInfo.getProductEffective();

			// Placeholders are positional (name, data amount, price, range, effective mode),
			// matching the argument order below.
			String formatString = "您将要办理的是%1$s,流量是:%2$s,价格是:%3$s,使用范围:%4$s,生效方式:%5$s\n\n确认后，请关注运营商回馈的短信!";
			String messageString = String.format(formatString, nameString,
					flowString, priceString, rangeString, effectiveString);

			showYesNoAlertDialog("确认办理?", messageString, "确认", "取消",
					transactListener, null);
		}
	}
}
