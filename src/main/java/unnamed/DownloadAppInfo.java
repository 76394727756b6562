package unnamed;

/**
 * One offer as the offer wall's download manager knows it: enough to build the AdInfo a report
 * is about (DomobListActivity.buildAdInfo).
 */
public class DownloadAppInfo {
	private long appId;
	private String pkgName;
	private int versionCode;
	private String versionName;
	private String tr;
	private String sid;

	public DownloadAppInfo(long appId, String pkgName, int versionCode, String versionName, String tr, String sid) {
		this.appId = appId;
		this.pkgName = pkgName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.tr = tr;
		this.sid = sid;
	}

	public long getAppId() {
		return appId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getTr() {
		return tr;
	}

	public String getSid() {
		return sid;
	}
}
