/*
 * Pairs an uplink command string with a downlink body string. Both are plain read-write fields
 * that start null.
 */
package com.valvalio.data;

public class BusinessInfo {
	private String uplinkCommand;
	private String downlinkBody;
	public String getUplinkCommand() {
		return uplinkCommand;
	}
	public void setUplinkCommand(String uplinkCommand) {
		this.uplinkCommand = uplinkCommand;
	}
	public String getDownlinkBody() {
		return downlinkBody;
	}
	public void setDownlinkBody(String downlinkBody) {
		this.downlinkBody = downlinkBody;
	}
}
