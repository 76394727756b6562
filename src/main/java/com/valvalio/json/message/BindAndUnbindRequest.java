/*
 * Carries the imsi, a user id, and a binding status, type and name for one request, each null or 0
 * until set.
 */
package com.valvalio.json.message;

public class BindAndUnbindRequest{
	private String imsi;
	private String appUserId;
	private int bindingStatus;
	private int bindingType;
	private String bindingName;
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public int getBindingStatus() {
		return bindingStatus;
	}
	public void setBindingStatus(int bindingStatus) {
		this.bindingStatus = bindingStatus;
	}
	public int getBindingType() {
		return bindingType;
	}
	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
	public String getBindingName() {
		return bindingName;
	}
	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}
	
	/**
	 * Returns "bind" whatever bindingStatus holds, so requests with different statuses share one
	 * method name.
	 */
	public static String getMethodString() {
		return "bind";
	}
	
		
}
