/*
 * Bean pairing a match pattern string and a repeat count with a list of MeasureValue entries; the
 * setter keeps the caller's list reference, so both sides share it.
 */
package unnamed;

import java.util.List;

public class ParseRule{
	
	private String regexp;//匹配字符串
	
	private int repeat;//从匹配的索引
	
	private List<MeasureValue> list;//MeasureValue列表
	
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
