package com.valvalio.json.message;

/**
 * Adds the address of the home page picture to BaseResponse.
 */
public class GetWallpaperResponse extends BaseResponse {
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
