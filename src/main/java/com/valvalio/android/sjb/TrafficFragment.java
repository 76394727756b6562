package com.valvalio.android.sjb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.buydata.BoltonHorizontalScrollView;
import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.data.ProductInfo2;
import com.valvalio.data.ProductPackage2;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import unnamed.ProductCache;
import unnamed.SimCardInfo;

/**
 * Data package ("bolt-on") page: one pager page per package offered for the SIM's operator and
 * province, each with its products in a row; a product opens BoltonDetailActivity. The list comes
 * from ProductCache (the cached list, else the server). Type 0 is the menu page in MainActivity,
 * type 1 the page inside BoltonActivity (back button instead of the menu button).
 */
public class TrafficFragment extends Fragment implements BinderChangeListener, View.OnClickListener {
	public static final String TAG = "BoltonFragment";
	public static final int TYPE_MENU = 0;
	public static final int TYPE_ACTIVITY = 1;
	private static final int BOLTON_REQUEST_CODE = 1000;

	private int type = TYPE_MENU;
	private NetTrafficService.TrafficBinder trafficBinder;
	private View rootView;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private ImageView noneImage;
	private TextView noneText;
	private View loadingView;
	private int selectedPage = 0;
	/** BoltonDetailActivity's result can turn off the reload of the next onResume. */
	private boolean refreshOnResume = true;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bolton, container, false);
		DialogHelper.commondTitleBarConfiguration(rootView, getString(R.string.bolton_name),
				type == TYPE_ACTIVITY ? R.drawable.button_back_selector : R.drawable.button_menu_selector,
				0, this, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.bolt_on_home_viewpager);
		dotLayout = (LinearLayout) rootView.findViewById(R.id.bolt_on_home_bottom_layout);
		noneImage = (ImageView) rootView.findViewById(R.id.iv_bolton_none);
		noneText = (TextView) rootView.findViewById(R.id.tv_bolton_none);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// In the menu the binder comes from MainActivity; BoltonActivity hands it over itself.
		if (getActivity() instanceof MainActivity) {
			onBinderChange(((MainActivity) getActivity()).trafficBinder);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(getActivity());
		AnalyticsAgent.onPageStart(TAG);
		if (refreshOnResume) {
			refresh();
		}
		refreshOnResume = true;
	}

	@Override
	public void onPause() {
		AnalyticsAgent.onPause(getActivity());
		AnalyticsAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (BOLTON_REQUEST_CODE == requestCode && data != null) {
			refreshOnResume = data.getBooleanExtra(BoltonDetailActivity.REFRESH_DATA_KEY, false);
		}
	}

	@Override
	public void onBinderChange(NetTrafficService.TrafficBinder binder) {
		trafficBinder = binder;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commond_imagebutton_title_leftbutton) {
			if (type == TYPE_ACTIVITY) {
				getActivity().finish();
			} else {
				((MainActivity) getActivity()).toggleMenu();
			}
		}
	}

	/**
	 * Asks for the package list of the current SIM. Nothing happens before the view exists or
	 * while no binder is known, since the request carries this month's totals.
	 */
	public void refresh() {
		if (trafficBinder == null || rootView == null || getActivity() == null) {
			return;
		}
		PreferenceStore userConfig = PreferenceStore.getInstance(getActivity());
		int simId = userConfig.getCurrentSim();
		String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];
		boolean bound = AppController.isBindCarrier(getActivity());
		String mdn = bound ? userConfig.getUserMDN(imsi) : SimCardInfo.getInstance(getActivity()).userMdns[simId];

		GetProductPackage2Request request = new GetProductPackage2Request();
		request.setVersionDate(emptyIfNull(userConfig.readVersionDate2()));
		request.setSimImsi(emptyIfNull(imsi));
		request.setSimMdn(emptyIfNull(mdn));
		request.setOperators(emptyIfNull(userConfig.readSimOperatorCode(imsi)));
		request.setProvince(emptyIfNull(userConfig.readSimProvinceCode(imsi)));
		request.setTotalAmount(trafficBinder.getTotalThisMonth(simId));
		request.setUseAmount(trafficBinder.getTrafficUsedThisMonth(simId));
		request.setAppVersion(AppController.currentVersion);
		request.setOs(0);
		request.setCarrierAuth(bound ? 1 : 0);

		DialogHelper.loadingLayoutDismiss(loadingView);
		loadingView = DialogHelper.loadingLayoutShow((View) viewPager.getParent(),
				getString(R.string.bolt_loading_data));
		ProductCache.getInstance(getActivity()).getProductInfo(request, new ProductCache.CacheCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void OnCacheObject(Object result) {
				if (getActivity() == null) {
					return;
				}
				DialogHelper.loadingLayoutDismiss(loadingView);
				try {
					showPackages((List<ProductPackage2>) result);
				} catch (Exception e) {
					LogUtils.printThrowable(e);
				}
			}
		});
	}

	private static String emptyIfNull(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}

	/** A null list (no answer) shows the network error, an empty one "no package". */
	private void showPackages(List<ProductPackage2> packages) {
		List<View> pages = new ArrayList<View>();
		if (packages != null) {
			for (ProductPackage2 item : packages) {
				if (item != null) {
					pages.add(buildPage(item));
				}
			}
		}
		viewPager.setAdapter(new PackagePagerAdapter(pages));
		dotLayout.removeAllViews();
		boolean none = pages.isEmpty();
		noneImage.setVisibility(none ? View.VISIBLE : View.GONE);
		noneText.setVisibility(none ? View.VISIBLE : View.GONE);
		noneText.setText(packages == null ? R.string.bolt_error_net : R.string.bolt_error_no_order_package);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			dot.setLayoutParams(params);
			dot.setBackgroundResource(R.drawable.bg_selector);
			dotLayout.addView(dot);
		}
		selectedPage = 0;
		viewPager.setCurrentItem(0);
		selectDot(0);
	}

	private void selectDot(int position) {
		if (selectedPage < dotLayout.getChildCount()) {
			dotLayout.getChildAt(selectedPage).setBackgroundResource(R.drawable.bg_selector);
		}
		if (position < dotLayout.getChildCount()) {
			dotLayout.getChildAt(position).setBackgroundResource(R.drawable.bg_selector_h);
		}
		selectedPage = position;
	}

	private View buildPage(ProductPackage2 item) {
		View page = View.inflate(getActivity(), R.layout.bolt_on_pager_item_view, null);
		((TextView) page.findViewById(R.id.bolt_on_pager_item_top_textview)).setText(item.getTopTitle());
		((TextView) page.findViewById(R.id.bolt_on_pager_item_bottom_textview)).setText(item.getBottomTitle());
		((TextView) page.findViewById(R.id.bolt_on_pager_item_top_packagename_textview)).setText(item.getPackageName());
		TextView descView = (TextView) page.findViewById(R.id.bolt_on_pager_item_top_packagedesc_textview);
		descView.setText(item.getPackageDesc());

		int imageResId = R.drawable.bolt_on_package_type0_icon;
		int tagResId = R.drawable.bolt_on_right_top_tag_bg;
		switch (item.getPackageType()) {
			case 0:
				// The basic package shows what is left of this month's data instead of a text.
				int simId = PreferenceStore.getInstance(getActivity()).getCurrentSim();
				long left = trafficBinder.getTotalThisMonth(simId) - trafficBinder.getTrafficUsedThisMonth(simId);
				descView.setText("您当前剩余" + NetTrafficUtils.getTrafficShowMessage(Math.max(0, left)));
				break;
			case 1:
				imageResId = R.drawable.bolt_on_package_type1_icon;
				break;
			case 2:
				imageResId = R.drawable.bolt_on_package_type2_icon;
				break;
			case 3:
				imageResId = R.drawable.bolt_on_package_type3_icon;
				break;
			case 4:
				imageResId = R.drawable.bolt_on_package_type4_icon;
				break;
			case 5:
				imageResId = R.drawable.bolt_on_package_type5_icon;
				break;
			case 6:
				// Points exchange.
				imageResId = R.drawable.bolt_on_package_type6_icon;
				tagResId = R.drawable.bolt_on_right_top_integral_bg;
				break;
			default:
				break;
		}
		((ImageView) page.findViewById(R.id.bolt_on_pager_item_top_imageview)).setImageResource(imageResId);
		((ImageView) page.findViewById(R.id.bolt_on_pager_item_top_tag_imageview)).setImageResource(tagResId);

		final List<ProductInfo2> products = item.getProductList();
		if (products != null) {
			((BoltonHorizontalScrollView) page.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView))
					.setViewPager(viewPager);
			LinearLayout row = (LinearLayout) page.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
			for (int i = 0; i < products.size(); i++) {
				final ProductInfo2 product = products.get(i);
				View cell = View.inflate(getActivity(), R.layout.bolt_on_grid_item_view, null);
				TextView sizeView = (TextView) cell.findViewById(R.id.bolt_on_grid_item_size_textview);
				TextView priceView = (TextView) cell.findViewById(R.id.bolt_on_grid_item_price_textview);
				sizeView.setText(product == null ? "未知" : product.getProductVolume());
				priceView.setText(product == null ? "未知" : product.getProductPrice());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, i == products.size() - 1 ? 20 : 0, 0);
				row.addView(cell, params);
				if (product != null) {
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDetail(product);
						}
					});
				}
			}
		}
		return page;
	}

	private void openDetail(ProductInfo2 product) {
		Intent intent = new Intent(getActivity(), BoltonDetailActivity.class);
		intent.putExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY, product);
		startActivityForResult(intent, BOLTON_REQUEST_CODE);
		AnalyticsAgent.onEnvent(getActivity(), "event_clickflowPackage");
	}

	private static class PackagePagerAdapter extends PagerAdapter {
		private final List<View> pages;

		PackagePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
