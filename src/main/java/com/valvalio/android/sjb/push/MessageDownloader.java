package com.valvalio.android.sjb.push;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppController;
import unnamed.LogUtils;

/**
 * Downloads the package of a push message over HTTP into <sd>/<dir><fileName>, the place
 * MessageFragment reads it from (the external storage root, or the app's external cache folder
 * when no card is mounted). An existing file is overwritten.
 */
public class MessageDownloader {

	private static final String TAG = "MessageDownloader";

	/**
	 * @return 0 when the whole body was written, -1 on any failure
	 */
	public int downFile(String url, String dir, String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File folder = new File(getSDPath(), dir);
			folder.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.debug(TAG, "download failed, http " + connection.getResponseCode());
				return -1;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(new File(folder, fileName));
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return 0;
		} catch (Exception e) {
			LogUtils.printThrowable(e);
			return -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
		}
	}

	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return AppController.getInstance().context.getExternalCacheDir().toString();
	}
}
