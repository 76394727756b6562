/*
 * Records one day's traffic amount as a long, together with an id, an IMSI string and a generation
 * time. infoType defaults to 6, and every field has a plain getter and setter.
 */
package com.valvalio.data;

public class NetTrafficData {
	//==============属性=================
	private int infoType=6;
	/**
	 * Stays 0 until setId is called; nothing in this class assigns or checks it.
	 */
	private int id;
	private long oneDayNetTrafficData;
	private long generationTime;
	private String imsi;
	
	//===============get&set方法============
	
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getOneDayNetTrafficData() {
		return oneDayNetTrafficData;
	}
	public void setOneDayNetTrafficData(long oneDayNetTrafficData) {
		this.oneDayNetTrafficData = oneDayNetTrafficData;
	}
	public long getGenerationTime() {
		return generationTime;
	}
	public void setGenerationTime(long generationTime) {
		this.generationTime = generationTime;
	}
	public int getInfoType() {
		return infoType;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	
}
