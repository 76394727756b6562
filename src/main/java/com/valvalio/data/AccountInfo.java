/*
 * Holds one account's details as plain fields with getters and setters and no validation. The
 * fields are a user name, a phone id, a list under bolton, data amount and data used as floats,
 * and a package name.
 */
package com.valvalio.data;

import java.util.List;

public class AccountInfo {
	private String userName;
	private String phoneId;
	/**
	 * This is a raw List with no element type, so callers must cast the elements they read from
	 * it.
	 */
	private List bolton;
	private float dataAmount;
	private float dataUsed;
	private String packageName;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPhoneId() {
		return phoneId;
	}
	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}
	public List getBolton() {
		return bolton;
	}
	public void setBolton(List bolton) {
		this.bolton = bolton;
	}
	public float getDataAmount() {
		return dataAmount;
	}
	public void setDataAmount(float dataAmount) {
		this.dataAmount = dataAmount;
	}
	public float getDataUsed() {
		return dataUsed;
	}
	public void setDataUsed(float dataUsed) {
		this.dataUsed = dataUsed;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
