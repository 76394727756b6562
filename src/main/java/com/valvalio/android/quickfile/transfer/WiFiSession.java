/*
 * Lists the connection and transfer states that the transfer code reports, each pairing a distinct
 * numeric code from 0x01 to 0x25 with a short English message. TransferServerSocket passes these
 * constants to WiFiTransferManage.statusChange at each step, for example WS_RECV_FILE_DATA for
 * each data chunk. getMsg maps a bare code back to its message.
 */
package com.valvalio.android.quickfile.transfer;

public enum WiFiSession {
	
	WS_ENABLE_WIFI(0x1,"start enable wifi."),
	WS_STARTING_AP(0x2,"start enable hostpot."),
	WS_SCANING_AP(0x3,"Scan for available hotspot."),
	WS_SCAN_COMPLETE(0x4,"Scan ap complete."),
	WS_OPENING_SERVER_SOCKET(0x5,"open server socket."),
	WS_OPENING_CLIENT_SOCKET(0x6,"open client socket."),
	WS_SOCKET_CONNECTED(0x07,"socket connect sucess."),
	WS_SEND_FILE_NAME(0x08,"send file name to server."),
	WS_SEND_FILE_SIZE(0x09,"send file size to server."),
	WS_SEND_FILE_MD5(0x0a,"send file md5 to server."),
	WS_SEND_DOWN_REQ(0x0b,"Request files information from the server."),
	WS_SEND_FILE_DATA(0x0c,"send file data to server."),
	WS_SEND_TRANS_END(0x0d,"send transfer end tag."),
	WS_SENF_DISCONNECT(0x0e,"send unbind to server."),
	WS_RECV_FILE_NAME(0x0f,"recv file name"),
	WS_RECV_FILE_SIZE(0x10,"recv file size."),
	WS_RECV_FILE_MD5(0x11,"recv file md5."),
	WS_RECV_DOWN_REQ(0x12,"recv files info."),
	WS_RECV_FILE_DATA(0x13,"recv file data."),
	WS_RECV_TRANS_END(0x14,"recv end tag."),
	WS_RECV_DISCONNECT(0x15,"recv unbind."),
	WS_ERR_NOT_FOUND_AP(0x16,"Not found the available hotspots."),
	WS_CONNECTED_AP(0x17,"already connected to hostpot."),
	WS_ERR_CAN_NOT_CONNECT_AP(0x18,"Can't connect to hotspot."),
	WS_ERR_CAN_NOT_START_AP(0x19,"Can't enable hotspot."),
	WS_SEND_VERSION(0x1a,"send prototol version."),
	WS_RECV_VERSION(0x1b,"recv prototol version."),
	WS_WIFI_DISCONNECT(0x1c,"wifi disconnect."),
	WS_AP_AVAILABLE(0x1d,"Hotspot is available."),
	WS_CONNECTING_AP(0x1e,"connecting to hostpot."),
	WS_SERVER_SOCKET_AVAILABLE(0x1f,"server socket  is available."),
	WS_ERR_OPEN_SERVER_SOCKET(0x20,"open server socket fail."),
	WS_ERR_SOCKET_DISCONNECT(0x21,"socket disconnected.."),
	WS_ERR_UNSUPPORT_AP(0x22,"device unsupport AP.."),
	WS_SEND_CLIENT_NAME(0x23,"send wifi client name."),
	WS_RECV_CLIENT_NAME(0x24,"recv wifi client name."),
	WS_ERR_TRANSFER(0x25,"transfer error.")
	;
	
	private int code;
	private String msg;
	
	private WiFiSession(int code,String msg){
		this.code = code;
		this.msg = msg;
	}
	
	/**
	 * Scans the constants in declaration order; codes are distinct, so at most one matches, and an
	 * unknown code returns null.
	 */
	public static String getMsg(int code){
		for (WiFiSession s : WiFiSession.values()) {
			if(s.getCode() == code){
				return s.getMsg();
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The setters change the shared enum constant, so every user of that state and getMsg see the
	 * new value.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
