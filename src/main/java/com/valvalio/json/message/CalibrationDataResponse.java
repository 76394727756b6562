package com.valvalio.json.message;

/**
 * Adds two float amounts to BaseResponse. Both are 0 if never set.
 */
public class CalibrationDataResponse extends BaseResponse{
	private float dataAmount;
	private float dataUsed;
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
