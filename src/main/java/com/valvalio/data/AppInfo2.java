package com.valvalio.data;

import java.io.Serializable;
import java.util.List;

/**
 * An app offered by the server (search, recommendation). It is stored serialized with its download
 * task, so its fields must stay Serializable.
 */
public class AppInfo2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private int taskId = -1; // download task id, -1 when no download exists
	private int appId;
	private String appName;
	private String appIconUrl;
	private String appPackageName;
	private String appVersion;
	private String appApkUrl;
	private String appApkFileName;
	private String appPackageSize; // size as shown, e.g. "2.5M"
	private long appPackageRealSize; // size in bytes
	private String appLevel;
	private String appIntroduction;
	private String appDownloads;
	private String appCategory;
	private List<String> appScreenshot; // picture urls
	private String appPlatformVersion;
	private String appLastDate;
	private String appDetailUrl;
	private int connectivityType; // 0 any network, 1 Wi-Fi only
	private boolean installed;
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppIconUrl() {
		return appIconUrl;
	}
	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppApkUrl() {
		return appApkUrl;
	}
	public void setAppApkUrl(String appApkUrl) {
		this.appApkUrl = appApkUrl;
	}
	public String getAppApkFileName() {
		return appApkFileName;
	}
	public void setAppApkFileName(String appApkFileName) {
		this.appApkFileName = appApkFileName;
	}
	public String getAppPackageSize() {
		return appPackageSize;
	}
	public void setAppPackageSize(String appPackageSize) {
		this.appPackageSize = appPackageSize;
	}
	public long getAppPackageRealSize() {
		return appPackageRealSize;
	}
	public void setAppPackageRealSize(long appPackageRealSize) {
		this.appPackageRealSize = appPackageRealSize;
	}
	public String getAppLevel() {
		return appLevel;
	}
	public void setAppLevel(String appLevel) {
		this.appLevel = appLevel;
	}
	public String getAppIntroduction() {
		return appIntroduction;
	}
	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}
	public String getAppDownloads() {
		return appDownloads;
	}
	public void setAppDownloads(String appDownloads) {
		this.appDownloads = appDownloads;
	}
	public String getAppCategory() {
		return appCategory;
	}
	public void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}
	public List<String> getAppScreenshot() {
		return appScreenshot;
	}
	public void setAppScreenshot(List<String> appScreenshot) {
		this.appScreenshot = appScreenshot;
	}
	public String getAppPlatformVersion() {
		return appPlatformVersion;
	}
	public void setAppPlatformVersion(String appPlatformVersion) {
		this.appPlatformVersion = appPlatformVersion;
	}
	public String getAppLastDate() {
		return appLastDate;
	}
	public void setAppLastDate(String appLastDate) {
		this.appLastDate = appLastDate;
	}
	public String getAppDetailUrl() {
		return appDetailUrl;
	}
	public void setAppDetailUrl(String appDetailUrl) {
		this.appDetailUrl = appDetailUrl;
	}
	public int getConnectivityType() {
		return connectivityType;
	}
	public void setConnectivityType(int connectivityType) {
		this.connectivityType = connectivityType;
	}
	public boolean isInstalled() {
		return installed;
	}
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
