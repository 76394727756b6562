// Stand-in for the Tencent WeChat open SDK (this package of it is not on Maven Central), with the
// SDK's own field names.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	/** Web page url. */
	public String webpageUrl;
}
