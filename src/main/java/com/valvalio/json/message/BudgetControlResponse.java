/*
 * Adds one int bindingType to BaseResponse, which reads 0 unless set.
 */
package com.valvalio.json.message;

public class BudgetControlResponse extends BaseResponse{
	private int bindingType;

	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
}
