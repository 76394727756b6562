package com.valvalio.android.quickfile.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One Wi-Fi transfer session. start(0) is the receiving side: a hotspot named hotspotSSID and a
 * TransferServerSocket on port 5000 writing into the storage path. start(1) is the sending side:
 * a Wi-Fi scan whose results reach the listener as HostpotResult rows. connectAP joins the picked
 * hotspot and then opens a TransferClientSocket to it, which sends the files queued by
 * addTransferFile. Every step is reported to the listener through statusChange.
 */
public class WiFiTransferManage {

	private static final String TAG = "WiFiTransfer";
	/** Setting (a Java system property) naming the receiver's address; unset, the Wi-Fi DHCP server is used. */
	public static final String HOST_PROPERTY = "sjb.quickfile.host";
	/** Seconds connectAP waits for Wi-Fi to report the picked hotspot. */
	private static final int CONNECT_WAIT = 20;
	/** Milliseconds a scan may take before its results are read anyway. */
	private static final long SCAN_WAIT = 15000;

	private static WiFiTransferManage instance = null;

	private Context mContext;
	private WifiManager mWifiManager;
	private String fileStoragePath;
	private String hotspotSSID;
	private WiFiTransferListener onTransferListener;
	private int runningModel = -1;
	private boolean isApStarted = false;
	private TransferServerSocket serverSocket = null;
	private TransferClientSocket clientSocket = null;
	private BroadcastReceiver scanReceiver = null;
	/** Raised by stop() and by each connectAP: a connectAP wait begun before it gives up. */
	private volatile int session = 0;
	private Queue<String> fileQueue = new ConcurrentLinkedQueue<String>();

	/** A hotspot found by the scan: the name shown in its row and the scan result connectAP joins. */
	public static class HostpotResult {
		private ScanResult item;

		public HostpotResult(ScanResult item) {
			this.item = item;
		}

		public String getHostpotName() {
			return item.SSID;
		}

		public ScanResult getItem() {
			return item;
		}
	}

	private WiFiTransferManage(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WiFiTransferManage getWiFiTransferManageInstances(Context context) {
		if (instance == null) {
			instance = new WiFiTransferManage(context);
		}
		return instance;
	}

	public void setFileStoragePath(String path) {
		this.fileStoragePath = path;
	}

	public void setHotspotSSID(String ssid) {
		this.hotspotSSID = ssid;
	}

	public void setOnTransferListener(WiFiTransferListener listener) {
		this.onTransferListener = listener;
	}

	public WiFiTransferListener getOnTransferListener() {
		return onTransferListener;
	}

	/** 0 after start(0) (receiving side), 1 after start(1) (sending side), -1 before any start. */
	public int getRunningModel() {
		return runningModel;
	}

	public void statusChange(WiFiSession status) {
		Log.d(TAG, "status " + status.getCode() + ": " + status.getMsg());
		if (onTransferListener != null) {
			onTransferListener.OnStatusChange(status.getCode(), status.getMsg());
		}
	}

	/** Queues a file for the client socket, which sends it once connected. */
	public void addTransferFile(String path) {
		fileQueue.offer(path);
	}

	public void start(int model) {
		runningModel = model;
		if (model == 0) {
			startReceiver();
		} else {
			startScan();
		}
	}

	private void startReceiver() {
		statusChange(WiFiSession.WS_STARTING_AP);
		try {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = hotspotSSID;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			Method method = getApMethod();
			// Most phones cannot be a hotspot and a Wi-Fi client at once.
			mWifiManager.setWifiEnabled(false);
			isApStarted = (Boolean) method.invoke(mWifiManager, config, true);
			statusChange(isApStarted ? WiFiSession.WS_AP_AVAILABLE : WiFiSession.WS_ERR_CAN_NOT_START_AP);
		} catch (NoSuchMethodException e) {
			statusChange(WiFiSession.WS_ERR_UNSUPPORT_AP);
		} catch (Exception e) {
			Log.e(TAG, "hotspot failed", e);
			statusChange(WiFiSession.WS_ERR_CAN_NOT_START_AP);
		}
		// The server also serves a network the phone already shares with the sender, so it
		// opens whether or not the hotspot came up.
		statusChange(WiFiSession.WS_OPENING_SERVER_SOCKET);
		serverSocket = new TransferServerSocket(this, fileStoragePath);
	}

	/** The platform's hidden hotspot switch; absent on systems that no longer have it. */
	private Method getApMethod() throws NoSuchMethodException {
		return WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	}

	private void startScan() {
		if (!mWifiManager.isWifiEnabled()) {
			statusChange(WiFiSession.WS_ENABLE_WIFI);
			mWifiManager.setWifiEnabled(true);
		}
		statusChange(WiFiSession.WS_SCANING_AP);
		unregisterScanReceiver();
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterScanReceiver();
				reportScanResults();
			}
		};
		scanReceiver = receiver;
		mContext.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		if (!mWifiManager.startScan()) {
			// No new scan: the results of the last one are reported.
			unregisterScanReceiver();
			reportScanResults();
			return;
		}
		// A scan that never reports ends after SCAN_WAIT with the results Wi-Fi has.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scanReceiver == receiver) {
					receiver.onReceive(mContext, null);
				}
			}
		}, SCAN_WAIT);
	}

	private void reportScanResults() {
		List<HostpotResult> resultList = new ArrayList<HostpotResult>();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (!TextUtils.isEmpty(result.SSID)) {
					resultList.add(new HostpotResult(result));
				}
			}
		}
		if (resultList.isEmpty()) {
			statusChange(WiFiSession.WS_ERR_NOT_FOUND_AP);
			return;
		}
		statusChange(WiFiSession.WS_SCAN_COMPLETE);
		if (onTransferListener != null) {
			onTransferListener.OnScanResult(resultList);
		}
	}

	private void unregisterScanReceiver() {
		if (scanReceiver != null) {
			try {
				mContext.unregisterReceiver(scanReceiver);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "scan receiver not registered");
			}
			scanReceiver = null;
		}
	}

	/**
	 * Joins the open hotspot of the scan result, waits until Wi-Fi reports it with an address, then
	 * opens the client socket to the peer.
	 */
	public void connectAP(final ScanResult item) {
		statusChange(WiFiSession.WS_CONNECTING_AP);
		if (clientSocket != null) {
			clientSocket.stop();
			clientSocket = null;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + item.SSID + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = mWifiManager.addNetwork(config);
		if (netId < 0 || !mWifiManager.enableNetwork(netId, true)) {
			statusChange(WiFiSession.WS_ERR_CAN_NOT_CONNECT_AP);
			return;
		}
		final int mySession = ++session;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < CONNECT_WAIT && mySession == session; i++) {
					String host = isConnectedTo(item.SSID) ? getPeerHost() : null;
					if (host != null) {
						openClient(mySession, host);
						return;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mySession == session) {
					statusChange(WiFiSession.WS_ERR_CAN_NOT_CONNECT_AP);
				}
			}
		}).start();
	}

	private synchronized void openClient(int mySession, String host) {
		if (mySession != session) {
			return;
		}
		statusChange(WiFiSession.WS_CONNECTED_AP);
		statusChange(WiFiSession.WS_OPENING_CLIENT_SOCKET);
		clientSocket = new TransferClientSocket(this, fileQueue, host);
	}

	private boolean isConnectedTo(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(ssid);
	}

	/** The receiver's address: the setting when given, else the DHCP server (or gateway) of the Wi-Fi link. */
	private String getPeerHost() {
		String host = System.getProperty(HOST_PROPERTY);
		if (!TextUtils.isEmpty(host)) {
			return host;
		}
		DhcpInfo dhcp = mWifiManager.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}
		int address = dhcp.serverAddress != 0 ? dhcp.serverAddress : dhcp.gateway;
		return address == 0 ? null : Formatter.formatIpAddress(address);
	}

	/** Ends the session: scan, connection wait, sockets, queued files and the hotspot. */
	public synchronized void stop() {
		session++;
		unregisterScanReceiver();
		if (serverSocket != null) {
			serverSocket.stop();
			serverSocket = null;
		}
		if (clientSocket != null) {
			clientSocket.stop();
			clientSocket = null;
		}
		fileQueue.clear();
		if (isApStarted) {
			isApStarted = false;
			try {
				getApMethod().invoke(mWifiManager, null, false);
			} catch (Exception e) {
				Log.e(TAG, "hotspot off failed", e);
			}
		}
	}
}
