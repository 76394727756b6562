/*
 * Adds a list of PackageExaminationInfo history entries to BaseResponse; the list is null until
 * set and is stored and returned without copying.
 */
package com.valvalio.json.message;

import com.valvalio.data.PackageExaminationInfo;

import java.util.List;

public class PackageExaminationResponse extends BaseResponse{
	
	private List<PackageExaminationInfo> historyExaminationList;

	public List<PackageExaminationInfo> getHistoryExaminationList() {
		return historyExaminationList;
	}

	public void setHistoryExaminationList(
			List<PackageExaminationInfo> historyExaminationList) {
		this.historyExaminationList = historyExaminationList;
	}
	
}
