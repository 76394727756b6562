/*
 * Adds one int bindingType to BaseResponse; it reads 0 when the response never sets it.
 */
package com.valvalio.json.message;

public class BindAndUnbindResponse extends BaseResponse{
	private int bindingType;

	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
	
}
