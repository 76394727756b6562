/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package com.valvalio.browser.utils;

public interface CustomListener {
	public abstract void onListener();
}
