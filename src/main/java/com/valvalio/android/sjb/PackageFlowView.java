/*
 * Builds a flow-detail panel inside a parent LinearLayout. It shows the last correction time for
 * the current SIM and lists data packages from the product cache with used, remaining and total
 * amounts. It also exposes the TrafficDrawView for callers to draw on. The constructor attaches
 * and fills the panel once, and getView puts the same panel back after the parent was cleared.
 * Byte counts are turned into short strings with the unit B, K, M or G.
 */
package com.valvalio.android.sjb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppController;
import unnamed.AppPreferences;
import unnamed.CarrierUtil;
import unnamed.DataItem;
import unnamed.ProductCache;
import unnamed.LogUtils;
import unnamed.PackageItem;
import unnamed.PreferenceStore;

public class PackageFlowView {
	private Context context;
	private View parentView;
	private LinearLayout rootLayout;
	private ListView packageList;
	private TrafficDrawView drawView;
	private TextView timeView;

	/**
	 * parentView must be a LinearLayout, since attachLayout and getView cast it.
	 */
	public PackageFlowView(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		attachLayout(parentView);
	}

	private void attachLayout(View parentView){
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rsg_model_flow_detail_analyze, null);
		((LinearLayout) this.parentView).addView(rootLayout);
		init();
	}

	/**
	 * Clears the parent and re-adds this panel, reusing the views filled by init without reloading
	 * data.
	 */
	public void getView(){
		((LinearLayout) parentView).removeAllViews();
		((LinearLayout) parentView).addView(rootLayout);
	}

	public void init() {
		timeView = (TextView) rootLayout.findViewById(R.id.tv_time);
	 	int simId = PreferenceStore.getInstance(context)
				.getCurrentSim();
		long lastCheckTime = AppPreferences.getInstance(context)
				.getGPRS_UPDATE_TIME(String.valueOf(simId));
		String nameTimeString = context.getString(R.string.homepage_water_no);
		// A stored update time of 0 or less for the current SIM leaves the fixed string resource
		// in place of a time.
		if (0L < lastCheckTime) {
			nameTimeString = AppController.getInstance().getCorrectionTimeString(context);
		}
		timeView.setText(nameTimeString);
		packageList = (ListView) rootLayout.findViewById(R.id.lv_package);
		List<PackageItem> aListItemPackages = loadPackageItems();
		// loadPackageItems never returns null, so an adapter is always set, possibly over an empty
		// list.
		if (aListItemPackages != null) {
			PackageAdapter adapterFlowPackage = new PackageAdapter(context,
					aListItemPackages);
			packageList.setAdapter(adapterFlowPackage);
		}
		drawView = (TrafficDrawView) rootLayout
				.findViewById(R.id.trafficdrawview);
	}

	public TrafficDrawView getDrawView() {
		return drawView;
	}

	public class PackageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<PackageItem> packages;

		public PackageAdapter(Context context, List<PackageItem> packages) {
			inflater = LayoutInflater.from(context); // 这个方法获得根据上下文

			this.packages = packages;
		}

		@Override
		public int getCount() {
			return packages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return packages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View viewContent, ViewGroup arg2) {
			PackageViewHolder viewHolder = null;
			if (viewContent == null) {
				viewHolder = new PackageViewHolder();

				viewContent = inflater.inflate(R.layout.item_package_flow, null);
				viewHolder.nameView = (TextView) viewContent
						.findViewById(R.id.tv_package_name);
				viewHolder.usedView = (TextView) viewContent
						.findViewById(R.id.tv_package_used);
				viewHolder.residueView = (TextView) viewContent
						.findViewById(R.id.tv_package_residue);
				viewHolder.sizeView = (TextView) viewContent
						.findViewById(R.id.tv_package_flow_size);
				viewHolder.unitView = (TextView) viewContent
						.findViewById(R.id.tv_package_flow_unit);

				viewContent.setTag(viewHolder);
			} else {
				viewHolder = (PackageViewHolder) viewContent.getTag();
			}

			PackageItem item = packages.get(position);
			// Used and remaining amounts are shown with the unit joined into one string, while the
			// total is split across separate size and unit views.
			String strUsed = getFlowUnit(item.getUsed());
			String strResidue = getFlowUnit(item.getResidue());
			FlowItemData itemData = getFlowItemData(item.getFlowSize());

			viewHolder.nameView.setText(item.getName());
			viewHolder.usedView.setText(strUsed);
			viewHolder.residueView.setText(strResidue);
			if (null != itemData) {
				viewHolder.sizeView.setText(itemData.size + "");
				viewHolder.unitView.setText(itemData.unit);
			}

			return viewContent;
		}

		/**
		 * Picks the largest threshold the value exceeds, divides by that power of 1024, passes the
		 * result through CarrierUtil.getFloatFormate with 1 and appends the unit letter. Example:
		 * 1536 exceeds 1024 but not 1024², so 1536 / 1024 = 1.5 with unit K. Exactly 1024 exceeds
		 * nothing and stays in B, as do negative values.
		 */
		public String getFlowUnit(long i) {
			String unitString = null;
			float f = 0;
			if (i > 1024L * 1024L * 1024L) {
				f = i / (1024.0f * 1024.0f * 1024.0f);
				unitString = "G";
			} else if (i > 1024L * 1024L) {
				unitString = "M";
				f = i / (1024.0f * 1024.0f);
			} else if (i > 1024L) {
				f = i / 1024.0f;
				unitString = "K";
			} else {
				f = i;
				unitString = "B";
			}
			f = CarrierUtil.getFloatFormate(f, 1);
			return f + unitString;
		}

		class PackageViewHolder {
			ImageView icon;
			TextView nameView, usedView, residueView, sizeView, unitView;

		}
	}

	/**
	 * Asks ProductCache for flow data and flattens it, so each detail entry of each data item
	 * becomes one PackageItem. The callback fills the same list that is returned and handed to the
	 * adapter. An exception while reading is logged, and the entries added so far are kept.
	 */
	private List<PackageItem> loadPackageItems() {
		final List<PackageItem> itemPackages = new ArrayList<PackageItem>();

		ProductCache manager = ProductCache.getInstance(context);
		manager.getFlowData(new ProductCache.CacheCallback() {
			@Override
			public void OnCacheObject(Object object) {
				try {
					List<DataItem> dataItems = (List<DataItem>) object;
					int size = dataItems.size();
					for (int i = 0; i < size; i++) {
						DataItem dataItem = dataItems.get(i);
						List<DataItem> detailItems = dataItem.getDetail();
						for (int j = 0; j < detailItems.size(); j++) {
							DataItem detailItem = detailItems.get(j);
							PackageItem itemPackage = new PackageItem();
							String itemName = detailItem.getItemName();
							if(TextUtils.isEmpty(itemName)){
								// Entries without a name get a default name string resource.
								itemName = context.getString(R.string.default_package_item_name);
							}
							itemPackage.setName(itemName);
							itemPackage.setFlowSize((long)detailItem.getDataAmount());
							// Remaining is amount minus used after casting both to long; for
							// example, amount 500 and used 200 give 300, and usage above the
							// amount gives a negative value.
							itemPackage.setResidue((long)detailItem.getDataAmount() - (long)detailItem.getDataUsed());
							itemPackage.setUsed((long)detailItem.getDataUsed());
							itemPackages.add(itemPackage);
						}
					}
				} catch (Exception e) {
					LogUtils.printThrowable(e);
				}
			}
		});

		return itemPackages;
	}

	/**
	 * Uses the same thresholds and formatting as getFlowUnit but returns size and unit separately,
	 * and never null; for example, 3221225472 bytes (3 × 1024³) give size 3.0 and unit G.
	 */
	public FlowItemData getFlowItemData(long size) {
		FlowItemData item = new FlowItemData();
		if (size > 1024L * 1024L * 1024L) {
			item.size = size / (1024.0f * 1024.0f * 1024.0f);
			item.unit = "G";
		} else if (size > 1024L * 1024L) {
			item.unit = "M";
			item.size = size / (1024.0f * 1024.0f);
		} else if (size > 1024L) {
			item.size = size / 1024.0f;
			item.unit = "K";
		} else {
			item.size = size;
			item.unit = "B";
		}
		item.size = CarrierUtil.getFloatFormate(item.size, 1);
		return item;
	}

	class FlowItemData {
		float size;
		String unit;
	}
}
