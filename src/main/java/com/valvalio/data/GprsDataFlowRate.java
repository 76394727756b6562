/*
 * Defines byte multipliers for B, KB, MB and GB with matching unit labels, with MB as the default
 * label. 1024 cubed still fits in an int before widening.
 */
package com.valvalio.data;

/** 流量单位常量表 */
public class GprsDataFlowRate {
	public static final long _1KB = 1024;
	public static final long _1MB = 1024 * 1024;
	public static final long _1GB = 1024 * 1024 * 1024;
	public static final long _1BYTE = 1;
	
	public static final String _1GBFlowUnit = "GB";
	public static final String _1MBFlowUnit = "MB";
	public static final String _1KBFlowUnit = "KB";
	public static final String _1BYTEFlowUnit = "B";
	
	public static final String defaultFlowUnit = "MB"; 
	

}
