/*
 * Adds an area id, a band, a version date and a list of SmsTemplate entries to BaseResponse; the
 * ints read 0 and the others null when the response never sets them.
 */
package com.valvalio.json.message;

import com.valvalio.data.SmsTemplate;

import java.util.List;

public class GetSmsTemplateResponse extends BaseResponse{
	private int areaId;
	
	private int band;
	
	private String versionDate;

	private List<SmsTemplate> templateSeqList;

	public String getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getBand() {
		return band;
	}

	public void setBand(int band) {
		this.band = band;
	}

	public List<SmsTemplate> getTemplateSeqList() {
		return templateSeqList;
	}

	/**
	 * Stores the given list without copying, so later changes to it are visible through the
	 * getter.
	 */
	public void setTemplateSeqList(List<SmsTemplate> templateSeqList) {
		this.templateSeqList = templateSeqList;
	}

	
}
