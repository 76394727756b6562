/*
 * Holds one application's name, package, icon, uid and traffic counters as public fields. It sorts
 * by gtotal in descending order.
 */
package com.valvalio.data;

import android.graphics.drawable.Drawable;

/** 应用流量类 */
public class NetData implements Comparable<NetData>{
	/** 应用名称 */
	public String app;
	/** 应用包名 */
	public String package_name;
	/** 应用图标 */
	public Drawable icon;
	/** 应用UID */
	public long uid;
	/** 应用流量 */
	public long grx;
	/** 应用流量 */
	public long gtx;
	/** 应用流量 */
	public long gtotal;
	/** 应用流量 */
	public long wrx;
	/** 应用流量 */
	public long wtx;
	/** 应用流量 */
	public long wtotal;
	/** 应用流量 */
	public long gwtotal;
	/** 隐藏的流量统计 */
	public long hgrx;
	/** 应用流量 */
	public long hgtx;
	/** 应用流量 */
	public long hgtotal;
	/** 应用流量 */
	public long hwrx;
	/** 应用流量 */
	public long hwtx;
	/** 应用流量 */
	public long hwtotal;
	/** 统计日期 */
	public String date;

	@Override
	public String toString() {
		// The output leaves out the icon, the package name and the hidden counters.
		return "NetData [app=" + app + ", uid=" + uid + ", grx=" + grx
				+ ", gtx=" + gtx + ", gtotal=" + gtotal + ", wrx=" + wrx
				+ ", wtx=" + wtx + ", wtotal=" + wtotal + ", gwtotal="
				+ gwtotal + ", date=" + date + "]";
	}
	@Override
	public int compareTo(NetData another) {
		  // The comparison is reversed: a larger gtotal returns -1, so 500 sorts ahead of 200, and
		  // equal totals return 0.
		  return this.gtotal < another.gtotal ? 1 : ((this.gtotal == another.gtotal) ? 0 : -1);
	}

}
