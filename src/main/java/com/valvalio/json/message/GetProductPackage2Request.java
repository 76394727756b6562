/*
 * Extends BaseRequest with usage amounts, OS and app version codes, SIM details, a version date
 * and a carrier-auth flag, with the fixed method name "getProductPackage2". Every field is null or
 * 0 until set.
 */
package com.valvalio.json.message;

import unnamed.BaseRequest;

public class GetProductPackage2Request extends BaseRequest {
	/**
	 * These amounts are long, unlike the float amounts in CalibrationDataResponse, so fractional
	 * values cannot be stored here.
	 */
	private long totalAmount;
	private long useAmount;

	/**
	 * 手机系统及应用版本号
	 */

	private int os;

	/**
	 * An int here, while PickDataRequest keeps its app version as a String.
	 */
	private int appVersion;

	// SIM卡信息相关
	private String simImsi;
	private String simMdn;
	private String operators;
	private String province;
	
	private String versionDate;

	/**
	 * 1 when the carrier is bound, else 0.
	 */
	private int carrierAuth;

	public int getCarrierAuth() {
		return carrierAuth;
	}

	/**
	 * Stores any int; nothing here limits the value to 0 or 1.
	 */
	public void setCarrierAuth(int carrierAuth) {
		this.carrierAuth = carrierAuth;
	}

	public String getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}

	public String getSimImsi() {
		return simImsi;
	}

	public void setSimImsi(String simImsi) {
		this.simImsi = simImsi;
	}

	public String getSimMdn() {
		return simMdn;
	}

	public void setSimMdn(String simMdn) {
		this.simMdn = simMdn;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public long getUseAmount() {
		return useAmount;
	}

	public void setUseAmount(long useAmount) {
		this.useAmount = useAmount;
	}

	/**
	 * Static, so callers can read the name without an instance.
	 */
	public static String getMethodString() {
		return "getProductPackage2";
	}

	public int getAppVersion () {
		return appVersion;
	}

	public void setAppVersion (int appVersion) {
		this.appVersion = appVersion;
	}

	public int getOs () {
		return os;
	}

	public void setOs (int os) {
		this.os = os;
	}
}
