/*
 * Holds a user id and two long amounts for one request, each null or 0 until set; the static
 * getMethodString() gives the fixed name "appRecommend" without needing an instance.
 */
package com.valvalio.json.message;

public class AppRecommendRequest{
	private String appUserId;
	
	private long totalAmount;
	
	private long useAmount;

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public long getUseAmount() {
		return useAmount;
	}

	public void setUseAmount(long useAmount) {
		this.useAmount = useAmount;
	}
	
	public static String getMethodString() {
		return "appRecommend";
	}

		
}
