// Stand-in for the Tencent WeChat open SDK (not on Maven Central). Field names are the short
// ones the callers use.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	/** Web page url. */
	public String a;
}
