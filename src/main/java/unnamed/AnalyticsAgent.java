package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's own statistics wrapper over the Umeng analytics SDK: screens report resume/pause,
 * fragments report page start/end, and clicks report an event id ("event_*").
 */
public class AnalyticsAgent {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void onEnvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
