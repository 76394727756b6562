package com.valvalio.json.message;

import com.valvalio.data.AppInfo2;

import java.util.List;

/**
 * Adds a titled package of recommended apps to BaseResponse.
 */
public class AppRecommendResponse extends BaseResponse {
	private String title;
	private String packageName;
	private String packageDesc;
	private List<AppInfo2> listAppInfo;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageDesc() {
		return packageDesc;
	}
	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}
	public List<AppInfo2> getListAppInfo() {
		return listAppInfo;
	}
	public void setListAppInfo(List<AppInfo2> listAppInfo) {
		this.listAppInfo = listAppInfo;
	}
}
