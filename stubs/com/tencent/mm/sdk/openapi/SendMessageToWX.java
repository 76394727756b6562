// Stand-in for the Tencent WeChat open SDK (not on Maven Central). Field names are the short
// ones the callers use.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Transaction id. */
		public String a;
		/** The message to send. */
		public WXMediaMessage d;
		/** Target scene: 0 a chat, 1 the moments timeline. */
		public int e;
	}
}
