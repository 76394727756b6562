/*
 * Adds a list of AppInfo2 entries to BaseResponse; the getter hands back the stored list itself,
 * or null if it was never set.
 */
package com.valvalio.json.message;

import com.valvalio.data.AppInfo2;

import java.util.List;

public class AppSearchResponse extends BaseResponse{

	private List<AppInfo2> listAppInfo;

	public List<AppInfo2> getListAppInfo() {
		return listAppInfo;
	}

	public void setListAppInfo(List<AppInfo2> listAppInfo) {
		this.listAppInfo = listAppInfo;
	}


	

}
