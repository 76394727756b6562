package com.valvalio.json.message;

import unnamed.BaseRequest;

/**
 * Orders a product through the carrier. The answer is an OrderResponse.
 */
public class OrderRequest extends BaseRequest {
	private String appUserId;
	private String productId;
	private int carrierAuth;
	private String operators;
	private String province;
	public static String getMethodString() {
		return "order";
	}
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getCarrierAuth() {
		return carrierAuth;
	}
	public void setCarrierAuth(int carrierAuth) {
		this.carrierAuth = carrierAuth;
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
}
