/*
 * Holds four independent strings, each named after a bound account and one of them an email. Each
 * has a plain getter and setter with no validation, and all start null.
 */
package com.valvalio.data;

public class BindInfo {
	private String sinaWeibo;
	private String tencentWeibo;
	private String tencentWeixin;
	private String email;
	public String getSinaWeibo() {
		return sinaWeibo;
	}
	public void setSinaWeibo(String sinaWeibo) {
		this.sinaWeibo = sinaWeibo;
	}
	public String getTencentWeibo() {
		return tencentWeibo;
	}
	public void setTencentWeibo(String tencentWeibo) {
		this.tencentWeibo = tencentWeibo;
	}
	public String getTencentWeixin() {
		return tencentWeixin;
	}
	public void setTencentWeixin(String tencentWeixin) {
		this.tencentWeixin = tencentWeixin;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
}
