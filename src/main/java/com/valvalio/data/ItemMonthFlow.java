/*
 * Holds four float traffic figures and a date string as public fields, and toString prints all
 * five.
 */
package com.valvalio.data;

public class ItemMonthFlow {
		public float used;
		public float residue;
		public float localused;
		public float localusedinit;
		
		/** 统计日期 */
		public String date;
		
		@Override
		public String toString() {
			return "ItemMonthFlow [used=" + used + ", residue=" + residue
					+ ", localused=" + localused + ", localusedinit="
					+ localusedinit + ", date=" + date + "]";
		}
		
		
}
