/*
 * One volume rule: regexp is run against the content, a repeat of 0 limits it to the first match,
 * and list holds the rules that take amounts from each match.
 */
package com.valvalio.parse.bean;

import unnamed.MeasureValue;
import java.util.List;

public class DefaultRegexp {
	private String regexp;
	private int repeat;
	private List<MeasureValue> list;
	
	public String getRegexp() {
		return regexp;
	}
	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public List<MeasureValue> getList() {
		return list;
	}
	public void setList(List<MeasureValue> list) {
		this.list = list;
	}
	
}
