/*
 * Records the user's plan traffic at a generation time: remaining, used and total amounts as longs
 * plus an IMSI string. infoType defaults to 2. The three amounts are stored independently, so
 * nothing here keeps remaining equal to total minus used.
 */
package com.valvalio.data;

public class FlowUsedInfo {
	
	//===============属性区 ====================================
	private int infoType=2;
	private long userFlowLave;                    //剩余流量
	private long userFlowUsed;                    //已用流量
	private long userFlowTotal;                   //当前套餐流量
	private long generationTime;                  //生成时间
	private String UserImsi;
	
	//===============get & set 方法=============================
	public long getUserFlowLave() {
		return userFlowLave;
	}
	public void setUserFlowLave(long userFlowLave) {
		this.userFlowLave = userFlowLave;
	}
	public long getUserFlowUsed() {
		return userFlowUsed;
	}
	public void setUserFlowUsed(long userFlowUsed) {
		this.userFlowUsed = userFlowUsed;
	}
	public long getUserFlowTotal() {
		return userFlowTotal;
	}
	public void setUserFlowTotal(long userFlowTotal) {
		this.userFlowTotal = userFlowTotal;
	}
	public long getGenerationTime() {
		return generationTime;
	}
	public void setGenerationTime(long generationTime) {
		this.generationTime = generationTime;
	}
	public int getInfoType() {
		return infoType;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	public String getUserImsi() {
		return UserImsi;
	}
	public void setUserImsi(String userImsi) {
		UserImsi = userImsi;
	}
	
}
