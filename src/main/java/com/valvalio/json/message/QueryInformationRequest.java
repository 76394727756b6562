/*
 * Holds a user id and a raw List of info catalogs, so any element type can be stored without
 * compile-time checks; getMethodString() returns "getInfo".
 */
package com.valvalio.json.message;

import java.util.List;

public class QueryInformationRequest{
	private String appUserId;
	private List infoCatalogs;
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public List getInfoCatalogs() {
		return infoCatalogs;
	}
	public void setInfoCatalogs(List infoCatalogs) {
		this.infoCatalogs = infoCatalogs;
	}
	
	
	public static String getMethodString() {
		return "getInfo";
	}
	


}
