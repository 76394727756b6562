// Stand-in for the Umeng social SDK (not on Maven Central): the share platforms callers name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, DOUBAN
}
