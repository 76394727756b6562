/*
 * Adds a user id, a session id and an OtherInfo object to BaseResponse, each null until set; the
 * getters return the stored references as they are.
 */
package com.valvalio.json.message;

import com.valvalio.data.OtherInfo;

public class LoginResponse extends BaseResponse{
	private String appUserId;
	private String sessionId;
	private OtherInfo otherInfo;
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public OtherInfo getOtherInfo() {
		return otherInfo;
	}
	public void setOtherInfo(OtherInfo otherInfo) {
		this.otherInfo = otherInfo;
	}
	

}
