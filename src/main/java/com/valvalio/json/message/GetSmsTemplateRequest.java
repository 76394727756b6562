/*
 * Extends BaseRequest with SIM details, an int band and two version strings, with the fixed method
 * name "getSmsTemplate"; every field is null or 0 until set.
 */
package com.valvalio.json.message;

import unnamed.BaseRequest;

public class GetSmsTemplateRequest extends BaseRequest {

	// SIM卡信息相关
	private String simImsi;
	private String simMdn;
	private String operators;
	private String province;
	/**
	 * Matches the band field of GetSmsTemplateResponse by name, and reads 0 unless set.
	 */
	private int band;
	
	/**
	 * versionDate and version are separate strings with no link enforced between them, and each is
	 * set on its own.
	 */
	private String versionDate;
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public static String getMethodString() {
		return "getSmsTemplate";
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

	public int getBand() {
		return band;
	}

	public void setBand(int band) {
		this.band = band;
	}

	

}
