/*
 * Feeds a ListView of Bluetooth devices. Each row is inflated from item_blue once, then reused
 * through a ViewHolder kept in the view's tag, and filled with the device name and an icon picked
 * from the device's major class. The adapter reads the caller's list directly, so rows change only
 * after the owner edits that list and calls notifyDataSetChanged.
 */
package com.valvalio.android.quickfile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;

import java.util.List;

/**
 * 蓝牙设备列表适配器
 * 
 */
public class AdapterBlue extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	Context mContext;
	List<BluetoothDevice> list;


	public AdapterBlue(Context context, List<BluetoothDevice> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public BluetoothDevice getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so the ids don't tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View viewContent, ViewGroup parent) {
		ViewHolder 	viewHolder = null;
		if (viewContent == null) {
			viewHolder = new ViewHolder();
			viewContent = mLayoutInflater.inflate(R.layout.item_blue, null);

			viewHolder.tvName = (TextView) viewContent.findViewById(R.id.tv_name);
			viewHolder.ivIcon = (ImageView) viewContent.findViewById(R.id.iv_icon);

			viewContent.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) viewContent.getTag(); 
		}

		String nameString = list.get(position).getName();
		viewHolder.tvName.setText(nameString);
		
		// Major class 512 gets the about_qq_icon background, and every other class gets the wifi
		// one.
		if (512 == list.get(position).getBluetoothClass().getMajorDeviceClass()) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.about_qq_icon);
		} else {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.app_search_item_wifi_d);
		}
		
		return viewContent;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}
}
