/*
 * Response to a version check. It extends BaseResponse with the package MD5 string, the latest and
 * minimum version numbers, a description, an update URL and an update action code. The three int
 * fields are 0 when never set, and the strings are null.
 */
package com.valvalio.json.message;

public class VersionUpdateResponse extends BaseResponse{
	

	private String  appMD5;

	private int versionLast;
	
	private int versionMin;
	
	private String versionDescription;
			
	private String versionUpdateUrl;
	
	/**
	 * Kept as a plain int code; this class gives its values no meaning.
	 */
	private int versionUpdateAction;

	public String getAppMD5() {
		return appMD5;
	}

	public void setAppMD5(String appMD5) {
		this.appMD5 = appMD5;
	}

	public int getVersionLast() {
		return versionLast;
	}

	public void setVersionLast(int versionLast) {
		this.versionLast = versionLast;
	}

	public int getVersionMin() {
		return versionMin;
	}

	public void setVersionMin(int versionMin) {
		this.versionMin = versionMin;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	public String getVersionUpdateUrl() {
		return versionUpdateUrl;
	}

	public void setVersionUpdateUrl(String versionUpdateUrl) {
		this.versionUpdateUrl = versionUpdateUrl;
	}

	public int getVersionUpdateAction() {
		return versionUpdateAction;
	}

	public void setVersionUpdateAction(int versionUpdateAction) {
		this.versionUpdateAction = versionUpdateAction;
	}
		
}
