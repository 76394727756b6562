// Stand-in for the Umeng social SDK (not on Maven Central). Does nothing outward: directShare
// records the platform and the listener (static, so a test can read them and answer through
// the listener); no authorisation or share takes place.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** Platforms passed to directShare, oldest first. */
	public static final List<SHARE_MEDIA> sharedPlatforms = new ArrayList<SHARE_MEDIA>();
	/** The listener of the last directShare call. */
	public static SocializeListeners.DirectShareListener lastShareListener;

	public final String descriptor;
	public final RequestType requestType;
	public SocializeConfig config;

	UMSocialService(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.DirectShareListener listener) {
		sharedPlatforms.add(platform);
		lastShareListener = listener;
	}
}
