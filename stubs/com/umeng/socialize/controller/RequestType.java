// Stand-in for the Umeng social SDK (not on Maven Central).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
