/*
 * Adds account, point and bind info objects to BaseResponse. Each field is declared next to its
 * own accessors and stays null until set, and the getters return the stored object itself, not a
 * copy.
 */
package com.valvalio.json.message;

import com.valvalio.data.AccountInfo;
import com.valvalio.data.BindInfo;
import com.valvalio.data.PointInfo;

public class QueryInformationResponse extends BaseResponse{
	private AccountInfo accountInfo;
	public AccountInfo getAccountInfo() {
		return accountInfo;
	}
	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	private PointInfo pointInfo;
	public PointInfo getPointInfo() {
		return pointInfo;
	}
	public void setPointInfo(PointInfo pointInfo) {
		this.pointInfo = pointInfo;
	}
	private BindInfo bindInfo;
	public BindInfo getBindInfo() {
		return bindInfo;
	}
	public void setBindInfo(BindInfo bindInfo) {
		this.bindInfo = bindInfo;
	}
}
