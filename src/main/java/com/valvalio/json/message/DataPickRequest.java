/*
 * Gathers user, device and SIM details plus a list of BusinessInfo records into one request
 * object, with a getter and setter per field and the fixed method name "dataPick". Unlike
 * PickDataRequest, it does not extend BaseRequest, and its business list holds BusinessInfo
 * objects rather than strings. Every field is null until set.
 */
package com.valvalio.json.message;

import com.valvalio.data.BusinessInfo;

import java.util.List;

public class DataPickRequest {
	// 用户信息相关
	private String userName;
	private String userMdn;
	private String userEmail;
	private String userJobNumber;

	// 设备信息相关
	private String mobileManufacturer;
	private String mobileModel;

	// SIM卡信息相关
	private String simImsi;
	private String simOperatorName;
	private String simProvince;
	private String simBrand;
	private String simPackageName;
	private String simFeeType;
	
	// 业务数据相关
	private List<BusinessInfo> businessInfoList;
	/**
	 * The accessors below are plain pass-throughs: no field is validated, so null or empty strings
	 * are stored and returned as given.
	 */
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserMdn() {
		return userMdn;
	}
	public void setUserMdn(String userMdn) {
		this.userMdn = userMdn;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserJobNumber() {
		return userJobNumber;
	}
	public void setUserJobNumber(String userJobNumber) {
		this.userJobNumber = userJobNumber;
	}
	public String getMobileManufacturer() {
		return mobileManufacturer;
	}
	public void setMobileManufacturer(String mobileManufacturer) {
		this.mobileManufacturer = mobileManufacturer;
	}
	public String getMobileModel() {
		return mobileModel;
	}
	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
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
	public String getSimFeeType() {
		return simFeeType;
	}
	public void setSimFeeType(String simFeeType) {
		this.simFeeType = simFeeType;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this request too.
	 */
	public List<BusinessInfo> getBusinessInfoList() {
		return businessInfoList;
	}
	/**
	 * Keeps the caller's list without copying it; later changes to that list show up here.
	 */
	public void setBusinessInfoList(List<BusinessInfo> businessInfoList) {
		this.businessInfoList = businessInfoList;
	}
	/**
	 * Static, so the name is available without building a request.
	 */
	public static String getMethodString() {
		return "dataPick";
	}
	

}
