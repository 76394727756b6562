/*
 * Builds a fee summary screen from one MonthlyFeeResponse by filling up to three
 * SettingModuleLayout sections (customer name and brand, the month's overage and fee, and one row
 * per bill item) and placing them in the view passed to the constructor, which must be a
 * LinearLayout. The constructor reads the top margin first and then builds every section, and each
 * builder adds its section to the container as soon as it is built. getView later clears the
 * container and re-adds the stored sections in the same order. A null response yields empty text,
 * zero amounts and no detail section.
 */
package com.valvalio.android.sjb;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.android.sjb.SettingModuleLayout.SettingSumOption;

import java.util.List;

import unnamed.CarrierUtil;
import unnamed.MonthlyFeeResponse;

public class FeeSummaryView {
	public static final String TAG = "CurMonthFeeModel";

	private MonthlyFeeResponse feeResponse;
	private SettingModuleLayout basicInfoView;
	private SettingModuleLayout feeTotalView;
	private SettingModuleLayout feeDetailView;
	private LinearLayout container;
	private Context context;
	/**
	 * Top margin in pixels for every section; initViews sets it before any section is built,
	 * because createLayoutParams reads it.
	 */
	private int padding;

	public FeeSummaryView(Context context, MonthlyFeeResponse feeResponse, View view) {
		this.context = context;
		this.feeResponse = feeResponse;
		this.container = (LinearLayout) view;

		initViews(view);
	}

	private void initViews(View view) {
		padding = (int) context.getResources().getDimension(R.dimen.setting_commond_padding);

		buildSections();
	}

	/**
	 * Rebuilds the container from the sections stored by the constructor; removeAllViews comes
	 * first so a repeated call does not add the sections twice.
	 */
	public void getView() {
		container.removeAllViews();
		container.addView(basicInfoView.getView(), createLayoutParams());
		container.addView(feeTotalView.getView(), createLayoutParams());
		// the detail section only exists when there are bill items
		if (feeDetailView != null) {
			container.addView(feeDetailView.getView(), createLayoutParams());
		}
	}

	private void buildSections() {
		addBaseInfoSection();
		addFeeTotalSection();
		addFeeDetailSection();
	}

	private LinearLayout.LayoutParams createLayoutParams() {
		// Each call returns a fresh params object, so no two sections share one.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = padding;
		return layoutParams;
	}

	// 基本信息部分
	private void addBaseInfoSection() {
		Resources res = context.getResources();
		basicInfoView = new SettingModuleLayout(context);
		basicInfoView.setTitle(res.getString(R.string.key_value_base_info));

		SettingSumOption kv_custName = new SettingSumOption();
		kv_custName.setName(res.getString(R.string.key_value_name));
		kv_custName.setValue(null == feeResponse ? "" : feeResponse.getCustName());

		SettingSumOption kv_brand = new SettingSumOption();
		kv_brand.setName(res.getString(R.string.key_value_brand));
		kv_brand.setValue(null == feeResponse ? "" : feeResponse.getBrand());

		basicInfoView.addOption(kv_custName);
		basicInfoView.addOption(kv_brand);

		container.addView(basicInfoView.getView(), createLayoutParams());
	}

	// 费用汇总部分
	private void addFeeTotalSection() {
		Resources res = context.getResources();
		feeTotalView = new SettingModuleLayout(context);
		feeTotalView.setTitle(res.getString(R.string.key_value_fee_total));

		SettingSumOption kv_overage = new SettingSumOption();
		kv_overage.setName(res.getString(R.string.key_value_cur_month_overage));
		// Amounts are divided by 100 before formatting and shown with the 元 suffix, e.g. an
		// overage of 1234 is passed on as 12.34F; with no response the value is 0.0F.
		String overageStr = CarrierUtil.getFloatFormate(null == feeResponse ? 0.0F : feeResponse.getOverage() / 100.0F);
		kv_overage.setValue(overageStr + "元");

		SettingSumOption kv_fee = new SettingSumOption();
		kv_fee.setName(res.getString(R.string.key_value_cur_month_fee));
		String feeStr = CarrierUtil.getFloatFormate(null == feeResponse ? 0.0F : feeResponse.getFee() / 100.0F);
		kv_fee.setValue(feeStr + "元");

		feeTotalView.addOption(kv_overage);
		feeTotalView.addOption(kv_fee);

		container.addView(feeTotalView.getView(), createLayoutParams());
	}

	// 费用详情部分
	private void addFeeDetailSection() {
		if (null != feeResponse) {
			List<BillItem> billList = feeResponse.getBillList();
			// A null or empty bill list leaves feeDetailView null, which getView relies on to skip
			// the section.
			if (null != billList && !billList.isEmpty()) {
				Resources res = context.getResources();
				feeDetailView = new SettingModuleLayout(context);
				feeDetailView.setTitle(res.getString(R.string.key_value_fee_detail));

				int count = billList.size();
				for (int i = 0; i < count; i++) {
					BillItem billItem = billList.get(i);

					SettingSumOption kv = new SettingSumOption();
					kv.setName(billItem.itemName);
					// Each item's fee must be non-null because longValue is called on it; a fee of
					// 550 is passed on as 5.5F together with the extra argument 1.
					float feeValue = CarrierUtil.getFloatFormate(billItem.fee.longValue() / 100.0F, 1);
					kv.setValue(feeValue + "元");
					feeDetailView.addOption(kv);
				}

				container.addView(feeDetailView.getView(), createLayoutParams());
			}
		}
	}

	/**
	 * One bill line: a display name and an amount in the same hundredths unit as the totals above.
	 */
	public static class BillItem {
		public String itemName;
		public Long fee;

		public BillItem() {

		}

		public BillItem(String itemName, Long fee) {
			this.itemName = itemName;
			this.fee = fee;
		}
	}
}
