package com.valvalio.json.message;

import com.valvalio.data.Action;
import com.valvalio.data.SmsTemplate;

import java.util.List;

/**
 * Adds the action list and the SMS template list to BaseResponse.
 */
public class ConfigResponse extends BaseResponse {
	private List<Action> actionList;
	private List<SmsTemplate> smsTemplateList;
	public List<Action> getActionList() {
		return actionList;
	}
	public void setActionList(List<Action> actionList) {
		this.actionList = actionList;
	}
	public List<SmsTemplate> getSmsTemplateList() {
		return smsTemplateList;
	}
	public void setSmsTemplateList(List<SmsTemplate> smsTemplateList) {
		this.smsTemplateList = smsTemplateList;
	}
}
