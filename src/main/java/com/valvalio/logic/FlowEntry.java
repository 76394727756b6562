/*
 * Holds one app's traffic figures and icon as public mutable fields, and orders entries by
 * appFlowEstimate so that sorted lists come out descending.
 */
package com.valvalio.logic;

import android.graphics.drawable.Drawable;

public class FlowEntry implements Comparable<FlowEntry>{
	public String appName;//应用的名字
	public String pkgName;
	public  Drawable appIcon;//应用的图标
	/**
	 * Kept alongside appIcon; toString prints both, but it leaves out pkgName.
	 */
	public  long   appIcon_id;
	public  long   appFlow3G;
	public  long   appFlowWifi;
	public  long   appFlowEstimate;//应用的流量
	public  float  appFlowLimit;//流量的预定值;
	@Override
	public String toString() {
		return "FlowEntry [appName=" + appName + ", appIcon=" + appIcon
				+ ", appIcon_id=" + appIcon_id + ", appFlow3G=" + appFlow3G
				+ ", appFlowWifi=" + appFlowWifi + ", appFlowEstimate="
				+ appFlowEstimate + ", appFlowLimit=" + appFlowLimit + "]";
	}
	// sorts by estimated flow, largest first
	public int compareTo(FlowEntry o) {
		// Returns 1 when this estimate is smaller, which reverses natural order: with estimates 5
		// and 9, Collections.sort puts 9 first. Equal estimates return 0.
		return (appFlowEstimate < o. appFlowEstimate) ? 1 :
			(appFlowEstimate == o. appFlowEstimate) ? 0 : -1;
	}

  

}
