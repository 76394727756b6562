package com.valvalio.data;

import java.io.Serializable;

/**
 * One SMS query template of an area (operator code + province code) and band: the command sent
 * to targetNumber, the id and regex that parse the answer, and the value it yields. type 0 is a
 * traffic query, 1 a points query.
 */
public class SmsTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
	private String templateId;
	private int type;
	private String command;
	private String targetNumber;
	private String regex;
	private String validValue;
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getTargetNumber() {
		return targetNumber;
	}
	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}
	public String getRegex() {
		return regex;
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}
	public String getValidValue() {
		return validValue;
	}
	public void setValidValue(String validValue) {
		this.validValue = validValue;
	}
}
