/*
 * A bare holder with public mode, hour and speed fields and no accessors.
 */
package com.valvalio.data;

public class ProductItem {
    public int mode;
    public String hour;
    public String speed;
}
