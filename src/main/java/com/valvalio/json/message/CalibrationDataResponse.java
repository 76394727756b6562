package com.valvalio.json.message;

import java.util.List;

import unnamed.DataItem;

/**
 * Adds two float amounts (0 if never set) and the list of per-package items to BaseResponse.
 */
public class CalibrationDataResponse extends BaseResponse{
	private float dataAmount;
	private float dataUsed;
	private List<DataItem> dataList;
	public List<DataItem> getDataList() {
		return dataList;
	}
	public void setDataList(List<DataItem> dataList) {
		this.dataList = dataList;
	}
	public float getDataAmount() {
		return dataAmount;
	}
	public void setDataAmount(float dataAmount) {
		this.dataAmount = dataAmount;
	}
	public float getDataUsed() {
		return dataUsed;
	}
	public void setDataUsed(float dataUsed) {
		this.dataUsed = dataUsed;
	}
	
}
