/*
 * Holds a user id and a raw List of config catalogs, so elements of any type pass without
 * compile-time checks; getMethodString() returns "getConfig".
 */
package com.valvalio.json.message;

import java.util.List;

public class ConfigRequest{
	private String appUserId;
	private List configCatalogs;
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public List getConfigCatalogs() {
		return configCatalogs;
	}
	public void setConfigCatalogs(List configCatalogs) {
		this.configCatalogs = configCatalogs;
	}
	
	
	public static String getMethodString() {
		return "getConfig";
	}
	

}
