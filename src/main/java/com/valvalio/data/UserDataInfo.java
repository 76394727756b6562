/*
 * Holds two float traffic figures, remaining base data and total data used, with plain getters and
 * setters that apply no checks.
 */
package com.valvalio.data;

/**
 * 业务实体类
 */
public class UserDataInfo {
	/**
	 * 剩余基本流量
	 */
	private float userDataLave;

	/**
	 * 累计已用流量
	 */
	private float userDataUsed;

	public float getUserDataLave() {
		return userDataLave;
	}

	public void setUserDataLave(float userDataLave) {
		this.userDataLave = userDataLave;
	}

	public float getUserDataUsed() {
		return userDataUsed;
	}

	public void setUserDataUsed(float userDataUsed) {
		this.userDataUsed = userDataUsed;
	}

}
