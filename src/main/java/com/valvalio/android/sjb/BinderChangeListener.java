/*
 * Callback interface that receives a replacement traffic service binder.
 */
package com.valvalio.android.sjb;

import com.valvalio.nettraffic.NetTrafficService;

public interface BinderChangeListener {
	public void onBinderChange(NetTrafficService.TrafficBinder binder);
}
