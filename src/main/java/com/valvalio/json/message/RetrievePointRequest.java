/*
 * Request body for retrieving points: a user id plus a binding type and name, sent under the
 * method name from getMethodString.
 */
package com.valvalio.json.message;

public class RetrievePointRequest {

	private String appUserId;
	
	/**
	 * Primitive int, so it is 0 when never set, while the two String fields are null.
	 */
	private int    bindingType;
	
	private String bindingName;

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	public String getBindingName() {
		return bindingName;
	}

	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}
	
	public static String getMethodString(){
		return "retrievePoint";
	}
}
