package com.valvalio.json.message;

import unnamed.BaseRequest;

/**
 * Login of one SIM. The answer is a LoginResponse.
 */
public class LoginRequest extends BaseRequest {
	private String imsi;
	private String imei;
	private String mdn;
	private String channelid;
	private String tag;
	private String version;
	public static String getMethodString() {
		return "login";
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getMdn() {
		return mdn;
	}
	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
