/*
 * Maps menu tags to new fragment instances and to menu positions, and starts an activity by class
 * name with an optional start-page tag.
 */
package com.valvalio.android.sjb;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class FragmentFactory {
	private FragmentFactory() {
	};

	/**
	 * Each call returns a new instance; "BoltonFragment" yields a TrafficFragment, and an unknown
	 * or null tag throws NullPointerException naming the tag.
	 */
	public static Fragment mainFragmentFactory(String tag) {
		Fragment result;
		if ("HomePageFragment".equals(tag)) {
			result = new HomePageFragment();
		} else if ("BoltonFragment".equals(tag)) {
			result = new TrafficFragment();
		} else if ("MessageFragment".equals(tag)) {
			result = new MessageFragment();
		} else if ("SettingFragment".equals(tag)) {
			result = new SettingFragment();
		} else if ("AboutFragment".equals(tag)) {
			result = new AboutFragment();
		} else if ("FindFragment".equals(tag)) {
			result = new FindFragment();
		} else {
			throw new NullPointerException("Fragment can't find by tag = "+tag);
		}
		return result;
	}

	/**
	 * Positions 0 to 5 follow the same tag order as mainFragmentFactory; an unknown or null tag
	 * gives -1.
	 */
	public static int getFragmentPositionInMenu(String tag) {
		int result = -1;
		if ("HomePageFragment".equals(tag)) {
			result = 0;
		} else if ("BoltonFragment".equals(tag)) {
			result = 1;
		} else if ("MessageFragment".equals(tag)) {
			result = 2;
		} else if ("SettingFragment".equals(tag)) {
			result = 3;
		} else if ("AboutFragment".equals(tag)) {
			result = 4;
		} else if ("FindFragment".equals(tag)) {
			result = 5;
		} 
		return result;
	}
	/**
	 * The tag goes in the extra "intent_name_startpage" only when it is non-empty, and className
	 * is resolved within the context's package.
	 */
	public static void startFragmentOrActivityByTag(Context context, String className,
			String tag) {
		Intent intent = new Intent();
		intent.setClassName(context, className);
		if (!TextUtils.isEmpty(tag)) {
			intent.putExtra("intent_name_startpage",tag);
		}
		context.startActivity(intent);

	}
}
