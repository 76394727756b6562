package com.valvalio.json.message;

/**
 * Adds the order number and the order text to BaseResponse.
 */
public class OrderResponse extends BaseResponse {
	private String orderId;
	private String orderContent;
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderContent() {
		return orderContent;
	}
	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}
}
