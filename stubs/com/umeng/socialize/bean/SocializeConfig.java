// Stand-in for the Umeng social SDK (not on Maven Central). Holds no settings; it only lets
// the app hand a config to UMSocialService.setConfig.
package com.umeng.socialize.bean;

public class SocializeConfig {
}
