package com.valvalio.json.message;

import java.io.Serializable;

/**
 * Common part of every server answer: errorCode 0 is success (see JsonConstant for the local
 * codes), errorMsg is shown to the user and interfaceName is the method the answer belongs to.
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private long errorCode;
	private String errorMsg;
	private String interfaceName;
	public long getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
}
