// Stand-in for the Domob offer wall SDK's download manager (not on Maven Central; the SDK's
// class is named "a"). Does nothing outward: nothing is downloaded; it keeps the report
// listener it is given and counts list loads, so a test can read them and report through it.
package cn.dm.download;

import android.content.Context;

import unnamed.DownloadReportListener;

public class a {
	private static a instance;

	public DownloadReportListener reportListener;
	public int listLoadCount;

	public static synchronized a getInstance(Context context) {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	public void setDownloadReportListener(DownloadReportListener listener) {
		reportListener = listener;
	}

	/** Would load the saved download records; there are none here. */
	public void initAllDownloadAppInfoList() {
		listLoadCount++;
	}
}
