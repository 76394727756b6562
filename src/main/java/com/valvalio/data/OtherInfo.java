package com.valvalio.data;

/**
 * Part of the login answer: the province code and the operator code the server found for the SIM.
 */
public class OtherInfo {
	private String privonce;
	private String operator;
	public String getPrivonce() {
		return privonce;
	}
	public void setPrivonce(String privonce) {
		this.privonce = privonce;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
}
