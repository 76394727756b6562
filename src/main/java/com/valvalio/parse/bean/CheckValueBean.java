/*
 * Holds one parse result: point from the point patterns, and total, used and unused amounts in
 * base units from the volume rules. A null field means nothing was found for it.
 */
package com.valvalio.parse.bean;

public class CheckValueBean {

	private Integer point;
	private Float totalAmount;//总量
	private Float usedAmount;//已使用量
	private Float unusedAmount;//剩余量
	public Integer getPoint() {
		return point;
	}
	public void setPoint(Integer point) {
		this.point = point;
	}
	public Float getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(Float totalAmount) {
		this.totalAmount = totalAmount;
	}
	public Float getUsedAmount() {
		return usedAmount;
	}
	public void setUsedAmount(Float usedAmount) {
		this.usedAmount = usedAmount;
	}
	public Float getUnusedAmount() {
		return unusedAmount;
	}
	public void setUnusedAmount(Float unusedAmount) {
		this.unusedAmount = unusedAmount;
	}
	

	
}
