package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * The one share configuration of the app, handed to the social service of the share screen.
 */
public class SocialConfigProvider {

	private static SocializeConfig config;

	public static synchronized SocializeConfig getSocialConfig(Context context) {
		if (config == null) {
			config = new SocializeConfig();
		}
		return config;
	}
}
