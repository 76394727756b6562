/*
 * Records one product-package purchase: the package id, how many copies were bought and when the
 * record was generated. infoType defaults to 4.
 */
package com.valvalio.data;

/**
 * @ClassName BoltOnInfo.java
 * @Description 加速包记录
 */
public class BoltOnInfo {

	//============属性区=======================
	private int infoType=4;
	private String productPackageId;               //产品包ID
	/**
	 * This is an int with no range check, so zero or negative counts are stored as given.
	 */
	private int productPackageBuy;                 //产品包购买份数
	private long generationTime;                   //生成时间
	
	//============get & set 方法=================
	public String getProductPackageId() {
		return productPackageId;
	}
	public void setProductPackageId(String productPackageId) {
		this.productPackageId = productPackageId;
	}
	public int getProductPackageBuy() {
		return productPackageBuy;
	}
	public void setProductPackageBuy(int productPackageBuy) {
		this.productPackageBuy = productPackageBuy;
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
	
}
