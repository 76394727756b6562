/*
 * Displays a list of packages, each row built from a map holding an icon resource id, a name and a
 * detail text. Every row has a 3G and a Wi-Fi check button. appCheckArray keeps one state per row:
 * 0 for none, 1 for 3G, 2 for Wi-Fi. checkListener changes that state, tells the optional
 * AppPackageItemCheckInterface whenever a row enters or leaves the 3G state, and then redraws the
 * list. getView reads the same state back to set which buttons are selected, and
 * currentNetworkType to decide whether the 3G button shows.
 */
package com.ui.appdownloadflowcalculate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppPackageListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> appArray = null;
	/**
	 * Filled with 0 only in the constructor and changed only by checkListener; getView indexes it
	 * by position, so it needs at least as many entries as appArray has rows.
	 */
	private List<Integer> appCheckArray = null;	// 对应appArray列表的复选框状态，0-未选，1-3G勾选，2-wifi勾选 
	/**
	 * Only the value 1 matters: getView hides the 3G button then, while any other value, including
	 * the initial -1, shows both buttons.
	 */
	private int currentNetworkType = -1; // 网络状态， 0-2G/3G网络， 1-wifi
	private AppPackageItemCheckInterface checkInterface;

	public final class AppPackageItemViewHolder {
		public ImageView packageIconImageView;
		public TextView packageNameTextView;
		public TextView packageDetailTextView;
		public ImageButton app3GCheckButton;
		public ImageButton appWifiCheckButton;
	}

	/**
	 * 勾选框按钮的接口，<br>
	 * 点击3G勾选时isChecked为true，点击取消勾选时isChecked为false。
	 * 
	 * @param isChecked
	 *            ，勾选框勾选状态
	 * 
	 */
	public interface AppPackageItemCheckInterface {
		public void onClickPackageCheckButton(boolean isChecked);
	}

	/**
	 * 注册勾选框按钮接口，即允许调用者自定义勾选框点击之后的操作
	 * 
	 * @param appInterface
	 */
	public void setCheckInterface(AppPackageItemCheckInterface appInterface) {
		this.checkInterface = appInterface;
	}

	/**
	 * Keeps appList itself rather than a copy and starts every row unchecked; appCheckArray is
	 * sized here only, so positions stay valid only while appList keeps this size.
	 */
	public AppPackageListViewAdapter(List<Map<String, Object>> appList,
			Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		appArray = appList;
		appCheckArray = new ArrayList<Integer>();
		for (int i = 0; i < appArray.size(); i++) {
			appCheckArray.add(0);
		}
	}

	public void setNetworkType(int networkTypeWireless) {
		currentNetworkType = networkTypeWireless;
	}

	public int getNetworkType() {
		return currentNetworkType;
	}

	@Override
	public int getCount() {
		return appArray.size();
	}

	@Override
	public Object getItem(int position) {
		return appArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppPackageItemViewHolder holder = null;
		// First use of a row view: inflate it, look up its children once and store them in a
		// holder in the view's tag, so recycled views skip findViewById.
		if (convertView == null) {
			holder = new AppPackageItemViewHolder();
			convertView = mInflater.inflate(R.layout.app_search_package_item_view, null);
			holder.packageIconImageView = (ImageView) convertView
					.findViewById(R.id.app_search_package_item_icon_imageview);
			holder.packageNameTextView = (TextView) convertView
					.findViewById(R.id.app_search_package_item_name_textview);
			holder.packageDetailTextView = (TextView) convertView
					.findViewById(R.id.app_search_package_item_detail_textview);
			holder.app3GCheckButton = (ImageButton) convertView
					.findViewById(R.id.app_search_package_item_3g_check);
			holder.appWifiCheckButton = (ImageButton) convertView
					.findViewById(R.id.app_search_package_item_wifi_check);
			convertView.setTag(holder);
		} else {
			holder = (AppPackageItemViewHolder) convertView.getTag();
		}
		// 绑定点击事件
		holder.app3GCheckButton.setTag(position);
		holder.app3GCheckButton.setOnClickListener(checkListener);
		holder.appWifiCheckButton.setTag(position);
		holder.appWifiCheckButton.setOnClickListener(checkListener);

		// 更新勾选按钮
		if (currentNetworkType == 1) {
			holder.app3GCheckButton.setVisibility(View.GONE);
			holder.appWifiCheckButton.setVisibility(View.VISIBLE);
		} else {
			holder.app3GCheckButton.setVisibility(View.VISIBLE);
			holder.appWifiCheckButton.setVisibility(View.VISIBLE);
		}
		// State 2 selects only Wi-Fi, 1 selects only 3G, and anything else, such as 0, clears
		// both.
		int checkStatus = appCheckArray.get(position);
		if (2 == checkStatus) {
			holder.app3GCheckButton.setSelected(false);
			holder.appWifiCheckButton.setSelected(true);
		} else if (1 == checkStatus) {
			holder.app3GCheckButton.setSelected(true);
			holder.appWifiCheckButton.setSelected(false);
		} else {
			holder.app3GCheckButton.setSelected(false);
			holder.appWifiCheckButton.setSelected(false);
		}

		// PackageIcon must be an Integer resource id, and PackageName and PackageDetail must be
		// non-null, or the cast or toString() throws here.
		Map<String, Object> itemMap = appArray.get(position);
		holder.packageIconImageView.setImageResource((Integer) itemMap
				.get("PackageIcon"));
		holder.packageNameTextView.setText(itemMap.get(
				"PackageName").toString());
		holder.packageDetailTextView.setText(itemMap.get(
				"PackageDetail").toString());
		return convertView;
	}

	/**
	 * Changes one row's state from the clicked button and its position tag. 3G click: 0 or 2
	 * becomes 1 and reports true; 1 becomes 0 and reports false. Wi-Fi click: 0 or 1 becomes 2 and
	 * 2 becomes 0; only leaving 1 reports false. For example, a row in state 1 whose Wi-Fi button
	 * is clicked moves to 2 and the interface gets false, because it has left 3G.
	 */
	View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			int position = (Integer) v.getTag();
			int checkStatus = appCheckArray.get(position);
			if (v.getId() == R.id.app_search_package_item_3g_check) {
				if (2 == checkStatus) {
					button.setSelected(true);
					appCheckArray.set(position, 1);
					if (null != checkInterface) {
						checkInterface.onClickPackageCheckButton(true);
					}
				} else if (1 == checkStatus) {
					button.setSelected(false);
					appCheckArray.set(position, 0);
					if (null != checkInterface) {
						checkInterface.onClickPackageCheckButton(false);
					}
				} else if (0 == checkStatus) {
					button.setSelected(true);
					appCheckArray.set(position, 1);
					if (null != checkInterface) {
						checkInterface.onClickPackageCheckButton(true);
					}
				}

			} else if (v.getId() == R.id.app_search_package_item_wifi_check) {
				if (0 == checkStatus) {
					button.setSelected(true);
					appCheckArray.set(position, 2);
				} else if (1 == checkStatus) {
					button.setSelected(true);
					appCheckArray.set(position, 2);
					if (null != checkInterface) {
						checkInterface.onClickPackageCheckButton(false);
					}
				} else if (2 == checkStatus) {
					button.setSelected(false);
					appCheckArray.set(position, 0);
				}
			}
			// 更新UI
			AppPackageListViewAdapter.this.notifyDataSetChanged();
		}
	};
}
