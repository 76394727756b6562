package com.valvalio.json.message;

import unnamed.BaseRequest;

/**
 * Asks for the latest version of the app. The answer is a VersionUpdateResponse.
 */
public class VersionUpdateRequest extends BaseRequest {
	private String appUserId;
	private String imsi;
	private int currentVersion;
	private String channelId;
	private String tag;
	private int os;
	private String provinceCode;
	public static String getMethodString() {
		return "versionUpdate";
	}
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public int getCurrentVersion() {
		return currentVersion;
	}
	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getOs() {
		return os;
	}
	public void setOs(int os) {
		this.os = os;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
