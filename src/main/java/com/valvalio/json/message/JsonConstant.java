/*
 * Collects a header template and long result codes.
 */
package com.valvalio.json.message;

public interface JsonConstant {
	/**
	 * Has seven positional %N$s slots, so String.format fills appId, ver, method, timestamp, uuId,
	 * sign and lang from arguments one to seven, in that order.
	 */
	public final static String jsonHeaderMessage = "appId=%1$s&ver=%2$s&method=%3$s&timestamp=%4$s&uuId=%5$s&sign=%6$s&lang=%7$s";
	/**
	 * 请求或返回正常
	 */
	public final static long okCode = 0L;
	/**
	 * Json包为空
	 */
	public final static long jsonObjectNull = 9998L;
	/**
	 * 返回数据为空
	 */
	public final static long dataNull = 9999L;
	/**
	 * 连接超时
	 */
	public final static long connection_timeout = 9000L;
	/**
	 * 网络错误
	 */
	public final static long connection_error = 9001L;
}
