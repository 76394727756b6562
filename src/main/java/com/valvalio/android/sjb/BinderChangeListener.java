package com.valvalio.android.sjb;

import com.valvalio.android.sjb.nettraffic.NetTrafficService;

/**
 * Callback receiving NetTrafficService's TrafficBinder whenever the binder changes.
 */
public interface BinderChangeListener {
	public void onBinderChange(NetTrafficService.TrafficBinder binder);
}
