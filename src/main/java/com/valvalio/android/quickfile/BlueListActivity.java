/*
 * Lists nearby Bluetooth devices and hands the app's own package file to a picked device. init
 * registers a broadcast receiver for discovery and bond events, then scan starts a background
 * thread that turns Bluetooth on if needed and begins discovery. The receiver does not touch the
 * list itself: it posts each found device, or the end of the scan, to mHandler. The handler adds
 * devices to the shared list through addList on the main thread. Tapping a row inserts a transfer
 * request into the BluetoothShare content provider.
 */
package com.valvalio.android.quickfile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlueListActivity extends Activity implements AdapterView.OnItemClickListener {
	TextView mTvDes;
	ListView lvBlue;
	private AdapterBlue mAdapter;
	private int mSelectwhich;
	BroadcastReceiver bluethoolReceiver = null;
	BluetoothAdapter bluetoothAdapter = null;
	Button btnSearchButton;
	// arg1 == 0：发现设备；其它：扫描结束
	Handler mHandler = new Handler() {
		// Handled on the main thread's looper, which the field initializer picks up when the
		// activity is constructed. A found-device message relies on obtainMessage leaving arg1 at
		// 0.
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 0) {
				addList((BluetoothDevice) msg.obj);
			} else {
				mTvDes.setText("扫描完毕");
			}
		}
	};

	private View.OnClickListener navigationLeftButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();

		}
	};

	private View.OnClickListener navigationRightButtonListener = new View.OnClickListener() {

		public void onClick(View v) {

			// Skips starting another scan while one is already running, or when the device has no
			// adapter.
			if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering()) {
				mTvDes.setText("正在扫描蓝牙设备");
				bluetoothAdapter.startDiscovery();;
			}

		}
	};
	int numBlue = 5;
	protected View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private List<BluetoothDevice> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init, which onCreate always runs, so the
		// receiver is registered by the time onDestroy runs.
		unregisterReceiver(bluethoolReceiver);
	}

	private void init() {
		initNavigationBar();
		btnSearchButton = (Button) findViewById(R.id.btn_name_scan);
		btnSearchButton.setOnClickListener(navigationRightButtonListener);
		this.mTvDes = (TextView) this.findViewById(R.id.tv_name_scan);

		list = new ArrayList<BluetoothDevice>();
		lvBlue = (ListView) findViewById(R.id.lv_blue);
		mAdapter = new AdapterBlue(this, list);
		lvBlue.setAdapter(mAdapter);
		lvBlue.setOnItemClickListener(this);

		 			IntentFilter btDiscoveryFilter = new IntentFilter();
		 			btDiscoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		 			btDiscoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		 			btDiscoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
		 			btDiscoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluethoolReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
					Log.v("BluetoothTransfer", "### BT ACTION_DISCOVERY_STARTED ##");
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					Log.v("BluetoothTransfer", "### BT ACTION_DISCOVERY_FINISHED ##");
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);

				} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					Log.v("BluetoothTransfer", "### BT BluetoothDevice.ACTION_FOUND ##");
					// Found devices go through the handler with arg1 left at 0 and the device in
					// obj; duplicates by address are dropped later in addList.
					BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (btDevice != null) {
						Log.v("BluetoothTransfer", "Name : " + btDevice.getName() + " Address: " + btDevice.getAddress()+",MajorDeviceClass="+btDevice.getBluetoothClass().getMajorDeviceClass());
						Message msg = mHandler.obtainMessage();
						msg.obj = btDevice;
						mHandler.sendMessage(msg);
					}

				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
					Log.v("BluetoothTransfer", "### BT ACTION_BOND_STATE_CHANGED ##");
					// Both states default to BOND_NONE when the extra is missing; bond changes are
					// only logged.
					int cur_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
					int previous_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

					Log.v("BluetoothTransfer", "### cur_bond_state ##" + cur_bond_state + " ~~ previous_bond_state" + previous_bond_state);

				}
			}
		};

		registerReceiver(bluethoolReceiver, btDiscoveryFilter);

		// Started last, after the receiver is registered, so the broadcasts raised by this scan
		// are caught.
		scan();

	}

	/**
	 * Runs off the main thread because it blocks in sleeps. The toast goes through runOnUiThread
	 * because toasts need a looper thread. Any exception in the thread is printed and ends the
	 * attempt.
	 */
	private void scan() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (bluetoothAdapter == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "对不起 ，您的机器不具备蓝牙功能", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// Starts true and drops to false only when the adapter is off. It becomes
						// true again only if polling sees the adapter on.
						boolean isBluetoothEnabled = true;
						if (!bluetoothAdapter.isEnabled()) {
							isBluetoothEnabled = false;
							if (bluetoothAdapter.enable()) {
								// 等待蓝牙开启，每秒检查一次
								int retry = 0;
								do {
									if (bluetoothAdapter.isEnabled()) {
										isBluetoothEnabled = true;
										break;
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} while (++retry <= 20);
							} else {
								Log.e("MainActivity", "启动蓝牙设备失败");
							}
						}
						if (isBluetoothEnabled) {

							Log.d("##",""+bluetoothAdapter.getScanMode());
							// Waits two seconds before asking to discover; startDiscovery's result
							// is only logged.
							Thread.sleep(2000);
							if (!bluetoothAdapter.isDiscovering()) {
								boolean t = bluetoothAdapter.startDiscovery();
								Log.d("##","start:"+t);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Linear pass over the list comparing addresses case-insensitively. Only a device with an
	 * address not yet listed is added and triggers notifyDataSetChanged; repeat reports from the
	 * same scan are dropped.
	 */
	public void addList(BluetoothDevice device) {
		boolean flag = true;
		for (int i = 0; i < list.size(); i++) {
			if (device.getAddress().equalsIgnoreCase(list.get(i).getAddress())) {
				flag = false;
				break;
			}
		}
		if (flag) {
			list.add(device);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initNavigationBar() {
		setTitleString("蓝牙列表");
		// INVISIBLE hides the right button but keeps its space in the layout; scanning is driven
		// by btnSearchButton instead.
		setRightButtonIsShow(false);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);

		setLeftButtonListener(navigationLeftButtonListener);
		getLeftButton().setTextColor(0xff646464);
	}

	/**
	 * A null intent is replaced with an empty one, so callers may pass null to start clazz with no
	 * extras.
	 */
	protected void goNext(Class<?> clazz, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	protected Button getLeftButton() {
		return ((Button) findViewById(R.id.navigation_bar_left_button));
	}

	protected Button getRightButton() {
		return ((Button) findViewById(R.id.navigation_bar_right_button));
	}

	protected TextView getTitleTextView() {
		return ((TextView) findViewById(R.id.navigation_bar_title_textview));
	}

	protected void setTitleString(String titleString) {
		getTitleTextView().setText(titleString);
	}

	protected void setLeftButtonBg(int resid) {
		getLeftButton().setBackgroundResource(resid);
	}

	protected void setRightButtonBg(int resid) {
		getRightButton().setBackgroundResource(resid);
	}

	protected void setLeftButtonListener(View.OnClickListener listener) {
		getLeftButton().setOnClickListener(listener);
	}

	protected void setRightButtonListener(View.OnClickListener listener) {
		getRightButton().setOnClickListener(listener);
	}

	protected void setLeftButtonIsShow(boolean isShow) {
		if (isShow) {
			getLeftButton().setVisibility(View.VISIBLE);
		} else {
			getLeftButton().setVisibility(View.INVISIBLE);
		}
	}

	protected void setRightButtonIsShow(boolean isShow) {
		if (isShow) {
			getRightButton().setVisibility(View.VISIBLE);
		} else {
			getRightButton().setVisibility(View.INVISIBLE);
		}
	}

	private void showMessage(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();

	}

	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Queues a transfer of the file at getPackageResourcePath to the tapped device. It inserts
		// a row holding that file's URI, the device address as destination, direction 0 and the
		// current time in milliseconds. The request is handed to the provider serving
		// BluetoothShare.CONTENT_URI.
		if (list.get(position) != null) {
			if (list.get(position) instanceof BluetoothDevice) {
				System.out.println("activty=="+list.get(position).getName()+","+list.get(position).getAddress());
				Uri uri = Uri.fromFile(new File(getPackageResourcePath()));
				ContentValues values = new ContentValues();
	            values.put("uri", uri.toString());
	            values.put("destination", list.get(position).getAddress());
	            values.put("direction", 0);
	            Long ts = System.currentTimeMillis();
	            values.put("timestamp", ts);
	            getContentResolver().insert(BluetoothShare.CONTENT_URI, values);
			}
		}else{
			System.out.println("activty=="+position);
		}

	}

}
