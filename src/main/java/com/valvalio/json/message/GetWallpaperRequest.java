/*
 * Extends BaseRequest with two ids, a version, width and height ints, the imsi and an OS code,
 * with the fixed method name "wallpaper".
 */
package com.valvalio.json.message;

import unnamed.BaseRequest;

public class GetWallpaperRequest extends BaseRequest {
	private String id;
	private String channelId;
	private int version;
	/**
	 * widthpx and heightpx are plain ints that read 0 until set; nothing here checks that they are
	 * positive.
	 */
	private int widthpx;
	private int heightpx;
	private String imsi;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getWidthpx() {
		return widthpx;
	}
	public void setWidthpx(int widthpx) {
		this.widthpx = widthpx;
	}
	public int getHeightpx() {
		return heightpx;
	}
	public void setHeightpx(int heightpx) {
		this.heightpx = heightpx;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public static String getMethodString() {
		return "wallpaper";
	}
	/**
	 * 手机系统版本编码
	 */
	private int os;
	
	/**
	 * The os field sits after getMethodString() in the source; field order has no effect on these
	 * accessors.
	 */
	public int getOs () {
		return os;
	}
	
	public void setOs (int os) {
		this.os = os;
	}
		
}
