/*
 * Holds one history entry as public fields: id, name, file path, sender, receiver, type, date
 * string, long size and remark. toString prints them all together.
 */
package com.valvalio.data;

public class ItemHistory {
	public int id;
	public String name;
	public String filePath;
	public String sender;
	public String receiver;
	public String type;
	public String date;
	
	public long size;
	public String remark;
	@Override
	public String toString() {
		return "ItemHistory [id=" + id + ", name=" + name + ", filePath="
				+ filePath + ", sender=" + sender + ", receiver=" + receiver
				+ ", type=" + type + ", date=" + date + ", size=" + size
				+ ", remark=" + remark + "]";
	}
	
	
}
