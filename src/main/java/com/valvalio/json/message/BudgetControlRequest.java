/*
 * Holds a user id, an int target, an int control type and a float control point for one request,
 * each null or 0 until set.
 */
package com.valvalio.json.message;

public class BudgetControlRequest{
	private String appUserId;
	private int target;
	private int ctrlType;
	private float ctrlPoint;
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public int getTarget() {
		return target;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public int getCtrlType() {
		return ctrlType;
	}
	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}
	public float getCtrlPoint() {
		return ctrlPoint;
	}
	public void setCtrlPoint(float ctrlPoint) {
		this.ctrlPoint = ctrlPoint;
	}

	
	/**
	 * An instance method here, so reading "budgetCtrl" needs an object rather than just the class.
	 */
	public String getMethodString() {
		return "budgetCtrl";
	}
}
