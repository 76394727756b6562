// Stand-in for the Baidu push SDK (not on Maven Central). Does nothing outward: it records its
// calls (static, so a test can read them) and, as the push service does once bound, answers
// startWork with a bind broadcast (action RECEIVE, method "method_bind", error_msg 0, content
// {"response_params":{"user_id":..,"channel_id":..}}) sent to the app's own package.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	/** The ids put in the bind answer; a test may set them. */
	public static String userId = "100000000000000001";
	public static String channelId = "3000000000000000001";
	public static String lastApiKey;
	public static int startCount;
	public static int resumeCount;

	public static void startWork(Context context, int loginType, String apiKey) {
		lastApiKey = apiKey;
		startCount++;
		String content;
		try {
			JSONObject params = new JSONObject().put("user_id", userId).put("channel_id", channelId);
			content = new JSONObject().put("response_params", params).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}

	public static void resumeWork(Context context) {
		resumeCount++;
	}
}
