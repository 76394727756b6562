/*
 * Records one application's traffic figures at a generation time. It holds the application name
 * and package name, plus byte counters for 3G and hidden traffic, each with a separate extra
 * counter. infoType defaults to 3, while the sibling record classes here default to 2, 4, 5 and 6.
 */
package com.valvalio.data;

public class AppUsedInfo {

	//=======================属性区====================================
	private int infoType=3;
	private long generationTime;                   //生成时间
    private String appName;                        //应用名字
	private long appFlowBy3G=0;                      //app3g总流量
	private long appFlowByHidden=0;                  //app隐私流量
	private String appPackageName;
	private long appFlowBy3GExtra=0;                      //app3g额外流量
	private long appFlowByHiddenExtra=0;                  //app隐私额外流量
	//======================get&set==================================
	
	public String getAppPackageName() {
		return appPackageName;
	}


	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppName() {
		return appName;
	}


	public void setAppName(String appName) {
		this.appName = appName;
	}


	public long getAppFlowBy3G() {
		return appFlowBy3G;
	}


	public void setAppFlowBy3G(long appFlowBy3g) {
		appFlowBy3G = appFlowBy3g;
	}


	public long getAppFlowByHidden() {
		return appFlowByHidden;
	}


	public void setAppFlowByHidden(long appFlowByHidden) {
		this.appFlowByHidden = appFlowByHidden;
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
