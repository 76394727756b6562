/*
 * Request body for the report call. It bundles the user id, one UserDataInfo, a list of per-app
 * UserAppDataInfo records and the device IMEI, and getMethodString supplies the remote method
 * name. Every field stays null until it is set, and the lists are stored as passed.
 */
package com.valvalio.json.message;

import com.valvalio.data.UserAppDataInfo;
import com.valvalio.data.UserDataInfo;

import java.util.List;

public class ReportRequest {
	
	private String appUserId;
	
	private UserDataInfo dataInfo;
	
	private List<UserAppDataInfo> appDataList;
	
	//终端IMEI号
	private String imei;

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public UserDataInfo getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(UserDataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	public List<UserAppDataInfo> getAppDataList() {
		return appDataList;
	}

	public void setAppDataList(List<UserAppDataInfo> appDataList) {
		this.appDataList = appDataList;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public static String getMethodString(){
		return "report";
	}
}
