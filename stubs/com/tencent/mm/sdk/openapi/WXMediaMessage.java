// Stand-in for the Tencent WeChat open SDK (this package of it is not on Maven Central), with the
// SDK's own field names.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public final WXWebpageObject mediaObject;
	/** Title. */
	public String title;
	/** Description. */
	public String description;
	/** Thumbnail image bytes. */
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
