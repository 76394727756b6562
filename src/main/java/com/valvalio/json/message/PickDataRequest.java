/*
 * Extends BaseRequest with userMdn, SIM details, a list of business entries and an app version
 * string, with the fixed method name "pickData"; every field is null until set.
 */
package com.valvalio.json.message;

import unnamed.BaseRequest;

import java.util.List;

public class PickDataRequest extends BaseRequest {
	// 用户信息相关
	private String userMdn;
	private String simImsi;
	private String simOperatorName;
	private String simProvince;
	private String simBrand;
	private String simPackageName;
	/**
	 * Business entries are plain strings here, unlike the BusinessInfo objects in DataPickRequest.
	 */
	private List<String> businessInfoList;
	/**
	 * A String here, while GetProductPackage2Request keeps appVersion as an int.
	 */
	private String appVersion;
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	
	public String getUserMdn() {
		return userMdn;
	}
	public void setUserMdn(String userMdn) {
		this.userMdn = userMdn;
	}
	public String getSimImsi() {
		return simImsi;
	}
	public void setSimImsi(String simImsi) {
		this.simImsi = simImsi;
	}
	public String getSimOperatorName() {
		return simOperatorName;
	}
	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}
	public String getSimProvince() {
		return simProvince;
	}
	public void setSimProvince(String simProvince) {
		this.simProvince = simProvince;
	}
	public String getSimBrand() {
		return simBrand;
	}
	public void setSimBrand(String simBrand) {
		this.simBrand = simBrand;
	}
	public String getSimPackageName() {
		return simPackageName;
	}
	public void setSimPackageName(String simPackageName) {
		this.simPackageName = simPackageName;
	}
	public List<String> getBusinessInfoList() {
		return businessInfoList;
	}
	public void setBusinessInfoList(List<String> businessInfoList) {
		this.businessInfoList = businessInfoList;
	}
	/**
	 * Static, so the name is available before any request is built.
	 */
	public static String getMethodString() {
		return "pickData";
	}
	

}
