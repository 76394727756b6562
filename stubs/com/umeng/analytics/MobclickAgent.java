/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only the members the
 * app calls. It keeps what it is given in memory (for a test to read) and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** One line per call, e.g. "resume:MainActivity", "pageStart:Home", "event:event_menu_home". */
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		records.add("resume:" + name(context));
	}

	public static void onPause(Context context) {
		records.add("pause:" + name(context));
	}

	public static void onPageStart(String page) {
		records.add("pageStart:" + page);
	}

	public static void onPageEnd(String page) {
		records.add("pageEnd:" + page);
	}

	public static void onEvent(Context context, String eventId) {
		records.add("event:" + eventId);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
