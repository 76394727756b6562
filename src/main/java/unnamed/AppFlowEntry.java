/*
 * Per-app traffic record held in public fields: package and app name, icon and icon id, 3G and
 * Wi-Fi counts, an estimate and a limit.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** 记录每个程序的app名称,app图标及流量信息
 */
public class AppFlowEntry implements Comparable<AppFlowEntry> {
	public String packageName;
	public String appName;
	public Drawable appIcon;
	public long appIconId;
	public long appFlow3G;
	public long appFlowWifi;
	public long appFlowEstimate;
	public float appFlowLimit;
	
		@Override
		public int compareTo(AppFlowEntry another) {
			// Sorts in descending order of appFlowEstimate: an entry with 500 compared with one of
			// 200 returns -1, so 500 sorts first.
			return appFlowEstimate < another.appFlowEstimate ? 1
					: appFlowEstimate == another.appFlowEstimate ? 0 : -1;
		}

		@Override
		public String toString() {
			return "FlowEntry [appName=" + appName + ", appIcon=" + appIcon
					+ ", appIcon_id=" + appIconId + ", appFlow3G=" + appFlow3G
					+ ", appFlowWifi=" + appFlowWifi + ", appFlowEstimate="
					+ appFlowEstimate + ", appFlowLimit=" + appFlowLimit + "]";
		}

	
}
