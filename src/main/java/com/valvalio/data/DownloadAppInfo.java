/*
 * Records one app's download state: a numeric app id, the package name, a download status and an
 * installed flag as ints, and a generation time. infoType defaults to 5. The fields are plain
 * read-write values, and nothing here checks what the status or installed codes mean.
 */
package com.valvalio.data;

public class DownloadAppInfo {
	
	//============属性区========================
	private int infoType=5;
	private int appId;                          //应用ID
	private String appPackageName;              //应用包名
	private int appDownloadStatus;              //应用下载状态
	/**
	 * This is an int rather than a boolean, so callers decide which values count as installed.
	 */
	private int appInstalled;                   //安装与否
	private long generationTime;
	//===========get&set方法================
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public int getAppDownloadStatus() {
		return appDownloadStatus;
	}
	public void setAppDownloadStatus(int appDownloadStatus) {
		this.appDownloadStatus = appDownloadStatus;
	}
	public int getAppInstalled() {
		return appInstalled;
	}
	public void setAppInstalled(int appInstalled) {
		this.appInstalled = appInstalled;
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
