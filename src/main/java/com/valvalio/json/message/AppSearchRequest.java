/*
 * Holds a user id, a search keyword and paging values for one request; getMethodString() returns
 * the fixed name "appSearch". The int paging fields read 0 until set, and the setters accept any
 * value, including zero or negative numbers.
 */
package com.valvalio.json.message;

public class AppSearchRequest{
	/**
	 * 应用编号
	 */
	private String appUserId;
	/**
	 * 关键字
	 */
	private String keyWord;
	/**
	 * 当前的分页页码
	 */		
	private int requestPage;
	/** 
	 * 每个分页中显示记录条数
	 */
	private int capacityPage;
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public int getRequestPage() {
		return requestPage;
	}
	public void setRequestPage(int requestPage) {
		this.requestPage = requestPage;
	}
	public int getCapacityPage() {
		return capacityPage;
	}
	public void setCapacityPage(int capacityPage) {
		this.capacityPage = capacityPage;
	}
	public static String getMethodString() {
		return "appSearch";
	}
	
	
}
