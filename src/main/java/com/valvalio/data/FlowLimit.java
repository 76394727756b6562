/*
 * Exposes an app name and four public int counters, two sums and two limits, with a toString that
 * lists all five.
 */
package com.valvalio.data;

/**软件流量封顶相关*/
public class FlowLimit {
	/** 应用程序名 */
	public String app;
	public int sum_gtotal;
	public int sum_wtotal;
	public int limit_gtotal;
	public int limit_wtotal;
	
	@Override
	public String toString() {
		return "FlowLimit [app=" + app + ", sum_gtotal=" + sum_gtotal
				+ ", sum_wtotal=" + sum_wtotal + ", limit_gtotal="
				+ limit_gtotal + ", limit_wtotal=" + limit_wtotal + "]";
	}
	
}
