// Stand-in for the Tencent WeChat open SDK (not on Maven Central). Does nothing outward: the
// client it makes records the registered app ids and the sent requests in the static lists
// below, so a test can read them; nothing is passed to another app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<String> registeredAppIds = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				registeredAppIds.add(appId);
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sentReqs.add(req);
				return true;
			}
		};
	}
}
