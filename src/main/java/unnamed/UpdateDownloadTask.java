package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the new version's APK and opens the installer:
 * execute(String url, String md5, int action). The file goes to AppConstants.TEMP_DIR (or the
 * app's cache folder without an SD card); an MD5 that is given must match the file. Actions 0
 * and 2 are optional updates, whose progress dialog the user may cancel; any other action is a
 * forced update, whose dialog cannot be cancelled.
 */
public class UpdateDownloadTask extends AsyncTask<Object, Integer, File> {

	private static final String TAG = "UpdateDownloadTask";

	private Context context;

	private ProgressDialog progressDialog;

	// Known once execute's arguments are read; the dialog is made cancellable only when false.
	private volatile boolean forced = true;

	public void setContext(Context context) {
		this.context = context;
	}

	private static boolean isForced(int action) {
		return (0 != action) && (2 != action);
	}

	@Override
	protected void onPreExecute() {
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("版本更新");
			progressDialog.setMessage("正在下载新版本...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
		} catch (Exception e) {
			// A context that cannot hold a dialog downloads without one.
			progressDialog = null;
			LogUtils.printThrowable(e);
		}
	}

	@Override
	protected File doInBackground(Object... params) {
		String url = (String) params[0];
		String md5 = (String) params[1];
		forced = isForced((Integer) params[2]);
		publishProgress(0);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String dir = CarrierUtil.isCanUseSdCard() ? AppConstants.TEMP_DIR
					: context.getCacheDir().getPath();
			new File(dir).mkdirs();
			String name = url.substring(url.lastIndexOf('/') + 1);
			int query = name.indexOf('?');
			if (query >= 0) {
				name = name.substring(0, query);
			}
			if (!name.endsWith(".apk")) {
				name = "update.apk";
			}
			File file = new File(dir, name);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.error(TAG, "download answer " + conn.getResponseCode());
				return null;
			}
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCancelled()) {
					out.close();
					file.delete();
					return null;
				}
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					publishProgress((int) (done * 100 / total));
				}
			}
			out.close();
			out = null;
			if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(fileMd5(file))) {
				LogUtils.error(TAG, "MD5 does not match: " + file);
				file.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return null;
		} finally {
			CarrierUtil.close(in);
			CarrierUtil.close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressDialog != null) {
			progressDialog.setCancelable(!forced);
			progressDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File file) {
		dismiss();
		if (file == null) {
			Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			CarrierUtil.softInstall(context, file.getParent(), file.getName());
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	static String fileMd5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
