/*
 * Request body for the product query: it carries the user id and a raw, untyped list of product
 * types, and getMethodString names the remote method.
 */
package com.valvalio.json.message;

import java.util.List;

public class QueryProductRequest {	
	
	private String appUserId;
	
	private List productTypes;
	
	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public List getProductTypes() {
		return productTypes;
	}

	public void setProductTypes(List productTypes) {
		this.productTypes = productTypes;
	}

	public static String getMethodString(){
		return "getProduct";
	}
}
