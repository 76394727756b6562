package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Network switches and the type of the active network.
 */
public class NetworkUtils {

	/** getTypeNet: no active network. */
	public static final int NET_NONE = 0;
	/** getTypeNet: mobile data. */
	public static final int NET_MOBILE = 1;
	/** getTypeNet: Wi-Fi, the network on which DataReporter uploads everything. */
	public static final int NET_WIFI = 2;
	/** getTypeNet: any other connected network (Ethernet, Bluetooth, ...). */
	public static final int NET_OTHER = 3;

	/**
	 * Turns mobile data on or off through the platform's hidden setter (TelephonyManager
	 * setDataEnabled, or ConnectivityManager setMobileDataEnabled on older systems). It throws
	 * when the system refuses (the app lacks the permission); callers catch it.
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Method setter = TelephonyManager.class.getMethod("setDataEnabled", boolean.class);
			setter.invoke(tm, enabled);
			return;
		} catch (NoSuchMethodException e) {
			LogUtils.debug("NetworkUtils", "no TelephonyManager.setDataEnabled");
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method setter = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
		setter.setAccessible(true);
		setter.invoke(cm, enabled);
	}

	/** Turns Wi-Fi on or off. */
	public static boolean setWifi(Context context, boolean enabled) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.setWifiEnabled(enabled);
	}

	/** NET_NONE (0), NET_MOBILE (1), NET_WIFI (2) or NET_OTHER (3) for the active network. */
	public static int getTypeNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NET_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NET_MOBILE;
		default:
			return NET_OTHER;
		}
	}
}
