package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Phone, carrier and file helpers: the SIM/phone facts, the operator and province code tables,
 * number formatting, files in the app's private storage ("project" files) and on the SD card,
 * SMS sending and the system screens for installing, opening and removing apps.
 */
public class CarrierUtil {

	private static final String TAG = "CarrierUtil";

	/** Dual-SIM type of a phone with one SIM slot (index 7 of getPhoneInfo). */
	public static final String SINGLE_SIM = "W/O";

	/** Dual-SIM type of a phone with two SIM slots. */
	public static final String DUAL_SIM = "DUAL";

	private static final String[][] OPERATORS = {
			{ "中国移动", "10086" }, { "中国联通", "10010" }, { "中国电信", "10001" } };

	private static final String[][] PROVINCES = {
			{ "北京", "010" }, { "天津", "022" }, { "河北", "311" }, { "山西", "351" },
			{ "内蒙古", "471" }, { "辽宁", "024" }, { "吉林", "431" }, { "黑龙江", "451" },
			{ "上海", "021" }, { "江苏", "025" }, { "浙江", "571" }, { "安徽", "551" },
			{ "福建", "591" }, { "江西", "791" }, { "山东", "531" }, { "河南", "371" },
			{ "湖北", "027" }, { "湖南", "731" }, { "广东", "020" }, { "广西", "771" },
			{ "海南", "898" }, { "重庆", "023" }, { "四川", "028" }, { "贵州", "851" },
			{ "云南", "871" }, { "西藏", "891" }, { "陕西", "029" }, { "甘肃", "931" },
			{ "青海", "971" }, { "宁夏", "951" }, { "新疆", "991" } };

	/**
	 * Phone facts by index: 0 IMSI of slot 0, 1 IMEI, 2 version name, 3 version code, 4 MDN of
	 * slot 0, 5 IMSI of slot 1, 6 MDN of slot 1, 7 dual-SIM type ("W/O" = one slot). A value the
	 * phone does not give (no SIM, no permission) is null, except the version code, which is "0".
	 */
	public static String[] getPhoneInfo(Context context) {
		String[] info = new String[8];
		info[2] = "";
		info[3] = "0";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info[2] = pi.versionName;
			info[3] = String.valueOf(pi.versionCode);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			info[7] = SINGLE_SIM;
			return info;
		}
		int slots = 1;
		try {
			slots = tm.getPhoneCount();
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		info[7] = (slots >= 2) ? DUAL_SIM : SINGLE_SIM;
		try {
			info[1] = tm.getImei();
		} catch (Exception e) {
			LogUtils.debug(TAG, "no IMEI: " + e);
		}

		TelephonyManager slot0 = getManagerForSlot(context, tm, 0);
		info[0] = getSubscriberId(slot0);
		info[4] = getLine1Number(slot0);
		if (slots >= 2) {
			TelephonyManager slot1 = getManagerForSlot(context, tm, 1);
			info[5] = getSubscriberId(slot1);
			info[6] = getLine1Number(slot1);
		}
		return info;
	}

	/** The SIM slot that carries mobile data; 0 when the phone does not say. */
	public static int getDefaultDataSlot(Context context) {
		try {
			int subId = SubscriptionManager.getDefaultDataSubscriptionId();
			if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
				int slot = SubscriptionManager.getSlotIndex(subId);
				if (slot >= 0) {
					return slot;
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return 0;
	}

	// A slot's own TelephonyManager; slot 0 falls back to the default one, slot 1 to null.
	private static TelephonyManager getManagerForSlot(Context context, TelephonyManager tm, int slot) {
		try {
			SubscriptionManager sm = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			SubscriptionInfo si = (sm == null) ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
			if (si != null) {
				TelephonyManager slotTm = tm.createForSubscriptionId(si.getSubscriptionId());
				if (slotTm != null) {
					return slotTm;
				}
			}
		} catch (Exception e) {
			LogUtils.debug(TAG, "slot " + slot + ": " + e);
		}
		return (slot == 0) ? tm : null;
	}

	private static String getSubscriberId(TelephonyManager tm) {
		try {
			return (tm == null) ? null : tm.getSubscriberId();
		} catch (Exception e) {
			LogUtils.debug(TAG, "no IMSI: " + e);
			return null;
		}
	}

	private static String getLine1Number(TelephonyManager tm) {
		try {
			return (tm == null) ? null : tm.getLine1Number();
		} catch (Exception e) {
			LogUtils.debug(TAG, "no MDN: " + e);
			return null;
		}
	}

	// Looks a value up in a {name, code} table; "" when it is not there.
	private static String lookup(String[][] table, String key, int from, int to) {
		if (key != null) {
			for (String[] row : table) {
				if (row[from].equals(key.trim())) {
					return row[to];
				}
			}
		}
		return "";
	}

	public static String getOperatorsNameByCode(String code) {
		return lookup(OPERATORS, code, 1, 0);
	}

	public static String getCodeByOperatorsName(String name) {
		return lookup(OPERATORS, name, 0, 1);
	}

	public static String getProvinceNameByCode(String code) {
		return lookup(PROVINCES, code, 1, 0);
	}

	public static String getProvinceCodeByName(String name) {
		return lookup(PROVINCES, name, 0, 1);
	}

	/** Rounds half up to the given number of decimals, e.g. (12.345f, 2) gives 12.35f. */
	public static float getFloatFormate(float value, int scale) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** Two decimals as text, e.g. 50f gives "50.00". */
	public static String getFloatFormate(float value) {
		return String.format(Locale.US, "%.2f", getFloatFormate(value, 2));
	}

	/** Bytes as text with a two-character unit: "KB" below 1 MB, then "MB", then "GB". */
	public static String formatNetworkSpace(long bytes, int scale) {
		float value = bytes / 1024f;
		String unit = "KB";
		if (value >= 1024f) {
			value /= 1024f;
			unit = "MB";
			if (value >= 1024f) {
				value /= 1024f;
				unit = "GB";
			}
		}
		return String.format(Locale.US, "%." + Math.max(0, scale) + "f", value) + unit;
	}

	/* ---------- files in the app's private storage ---------- */

	public static boolean existWithProject(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	/** The whole file, or null when it is missing or unreadable. */
	public static byte[] readData2Project(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return readAll(in);
		} catch (Exception e) {
			LogUtils.debug(TAG, "read " + name + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean writeData2Project(Context context, String name, byte[] data) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			return true;
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean deleteWithProject(Context context, String name) {
		return context.deleteFile(name);
	}

	/** Serializes the object into a private file. */
	public static boolean putObjectToFile(Context context, Object object, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(object);
			oos.close();
			return writeData2Project(context, name, bytes.toByteArray());
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return false;
		}
	}

	/** The object serialized in a private file, or null. */
	public static Object getObjectFromFile(Context context, String name) {
		byte[] data = readData2Project(context, name);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return null;
		} finally {
			close(ois);
		}
	}

	/* ---------- SD card ---------- */

	public static boolean isCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Writes the bytes to dir/name, creating the folder. */
	public static boolean writeData2SDcard(String dir, String name, byte[] data) {
		OutputStream out = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			out = new FileOutputStream(new File(folder, name));
			out.write(data);
			return true;
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return false;
		} finally {
			close(out);
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/* ---------- SMS ---------- */

	/**
	 * Sends a text SMS from the SIM in slot simId (the default SIM when that slot has no
	 * subscription). With show true, showMsg is shown as a toast once the SMS is handed over.
	 */
	public static void sendSms(Context context, String to, String text, boolean show, String showMsg, int simId) {
		try {
			SmsManager sms = SmsManager.getDefault();
			SubscriptionManager sm = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			SubscriptionInfo si = (sm == null || simId < 0) ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(simId);
			// else the phone's default SMS subscription, as getDefault() would resolve it
			int subId = si != null ? si.getSubscriptionId() : SubscriptionManager.getDefaultSmsSubscriptionId();
			if (SubscriptionManager.isValidSubscriptionId(subId)) {
				sms = SmsManager.getSmsManagerForSubscriptionId(subId);
			}
			ArrayList<String> parts = sms.divideMessage(text);
			if (parts.size() > 1) {
				sms.sendMultipartTextMessage(to, null, parts, null, null);
			} else {
				sms.sendTextMessage(to, null, text, null, null);
			}
			LogUtils.debug(TAG, "sms to " + to + " on sim " + simId);
			if (show) {
				showToast(context, showMsg);
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	/** Sends an order SMS from the default SIM. */
	public static void sendOrderSms(Context context, String to, String text, boolean show, String showMsg) {
		sendSms(context, to, text, show, showMsg, -1);
	}

	// Toasts need the main thread; SMS may be sent from a worker thread.
	private static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* ---------- system screens ---------- */

	/** Opens the installer for dir/fileName, which it reads through the app's FileProvider. */
	public static void softInstall(Context context, String dir, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
				new File(dir, fileName)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** Starts an installed app by its package name; does nothing if it has no launcher screen. */
	public static void openCLD(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Asks the system to uninstall a package. */
	public static void showDeleteAppUI(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the system's app-details screen of a package. */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Draws the activity's window into a bitmap; null when it has no size yet. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves the bitmap as a PNG private file (e.g. "share.png"). */
	public static boolean savePic(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return writeData2Project(context, name, bytes.toByteArray());
	}

	/* ---------- streams ---------- */

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
