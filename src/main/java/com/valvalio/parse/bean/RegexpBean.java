/*
 * The top level of the JSON rule string read by parseVolume. parseVolume walks defaultRegexpList
 * in order and sums the results of every entry.
 */
package com.valvalio.parse.bean;

import java.util.List;

public class RegexpBean {
	private List<DefaultRegexp> defaultRegexpList;
	private ExceptRegexp exceptRegexp;
	
	public List<DefaultRegexp> getDefaultRegexpList() {
		return defaultRegexpList;
	}
	public void setDefaultRegexpList(List<DefaultRegexp> defaultRegexpList) {
		this.defaultRegexpList = defaultRegexpList;
	}
	public ExceptRegexp getExceptRegexp() {
		return exceptRegexp;
	}
	public void setExceptRegexp(ExceptRegexp exceptRegexp) {
		this.exceptRegexp = exceptRegexp;
	}
	
}
