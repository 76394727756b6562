// Stand-in for the Umeng social SDK (not on Maven Central): the listener types callers implement.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	public interface DirectShareListener {
		/** The platform was already authorised. */
		void onAuthenticated(SHARE_MEDIA platform);

		/** Authorisation finished; usid is the account id, empty when none was returned. */
		void onOauthComplete(String usid, SHARE_MEDIA platform);
	}
}
