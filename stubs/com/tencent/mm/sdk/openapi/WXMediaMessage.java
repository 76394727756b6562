// Stand-in for the Tencent WeChat open SDK (not on Maven Central). Field names are the short
// ones the callers use.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public final WXWebpageObject mediaObject;
	/** Title. */
	public String c;
	/** Description. */
	public String d;
	/** Thumbnail image bytes. */
	public byte[] e;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
