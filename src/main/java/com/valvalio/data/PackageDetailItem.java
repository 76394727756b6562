/*
 * Groups a ProductItem, name and content strings, and an int r_img as public fields.
 */
package com.valvalio.data;

public class PackageDetailItem {
	public ProductItem child;
	public String name;
	public String content;
	public int r_img;
}
