/*
 * Bean pairing a match pattern string with an int index; the accessors use the lower-case spelling
 * getCommandindex and setCommandindex.
 */
package unnamed;

public class CommandRule{
	
	private String regexp;//匹配字符串
	
	private int commandIndex;//指定索引
	
	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public int getCommandindex() {
		return commandIndex;
	}

	public void setCommandindex(int commandindex) {
		this.commandIndex = commandindex;
	}

}
