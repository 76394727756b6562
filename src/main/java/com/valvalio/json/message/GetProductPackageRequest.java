package com.valvalio.json.message;

/**
 * Product packages of the first kind. Its parameters are sent as a Hashtable by
 * AppController.requestGetProductPackageMessage.
 */
public class GetProductPackageRequest {
	public static String getMethodString() {
		return "getProductPackage";
	}
}
