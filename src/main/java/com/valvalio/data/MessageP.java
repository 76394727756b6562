/*
 * Holds several text fields and an int read value as public mutable fields.
 */
package com.valvalio.data;

public class MessageP {
		public String title;
		public String subtitle;
		public String readText;
		
		public int read;
		public String hrefText;
		
		public String dateText;
}
