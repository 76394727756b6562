/*
 * Callbacks for transfer events; the receiving server reports the file name, file size, client
 * name and bytes written through them.
 */
package com.valvalio.android.quickfile.transfer;

import java.util.List;

public interface WiFiTransferListener {
	
	void OnStatusChange(int code,String msg);
	
	void OnScanResult(List<WiFiTransferManage.HostpotResult> resultList);
	
	void OnRecvFilename(String filename);
	
	void OnRecvFilesize(long filesize);
	
	void OnTransferProcess(long pos);
	
	void OnClientName(String clientName);
}
