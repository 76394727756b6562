/*
 * Sorts by the used amount after truncating each value to int, so 2.9 and 2.1 compare equal.
 * Values beyond the int range saturate when cast.
 */
package com.valvalio.data;

public class GprsData implements Comparable<GprsData>{
	public float total;
	public  float used;
	public  float residue;
	@Override
	public int compareTo(GprsData another) {
		return (int)this.used-(int)another.used;
	}
	
	@Override
	public String toString() {
		return "GprsData [total=" + total + ", used=" + used + ", residue="
				+ residue + "]";
	}
	
}
