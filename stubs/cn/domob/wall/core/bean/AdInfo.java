// Stand-in for the Domob offer wall SDK (not on Maven Central): one offer of the wall. Holds
// what it is given; the action type is DOWNLOAD unless set.
package cn.domob.wall.core.bean;

public class AdInfo {

	public enum AdActionType {
		DOWNLOAD, UPDATE, LINK
	}

	public final String appId;
	public final String pkgName;
	public final int versionCode;
	public final String versionName;
	public final String tr;
	public final String sid;
	private AdActionType adActionType = AdActionType.DOWNLOAD;
	// Shown in the offer list row (AppListItem); null unless set.
	private String adName;
	private String adText;
	private String adLogoUrl;

	public AdInfo(String appId, String pkgName, int versionCode, String versionName, String tr, String sid) {
		this.appId = appId;
		this.pkgName = pkgName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.tr = tr;
		this.sid = sid;
	}

	public AdActionType getAdActionType() {
		return adActionType;
	}

	public void setAdActionType(AdActionType adActionType) {
		this.adActionType = adActionType;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdText() {
		return adText;
	}

	public String getAdLogoUrl() {
		return adLogoUrl;
	}

	public void setAdTexts(String name, String text, String logoUrl) {
		adName = name;
		adText = text;
		adLogoUrl = logoUrl;
	}
}
