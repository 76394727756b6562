// Stand-in for the Tencent WeChat open SDK (this package of it is not on Maven Central), with the
// SDK's own field names.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Transaction id. */
		public String transaction;
		/** The message to send. */
		public WXMediaMessage message;
		/** Target scene: 0 a chat, 1 the moments timeline. */
		public int scene;
	}
}
