package unnamed;

/**
 * One row of the PUSHMESSAGE table, field for column. type 1 opens the text in des, 2 downloads
 * the zip at url into filePath (downloadStatus 2 once unpacked), 3 opens href. read is 0 until the
 * message is opened. An id below 0 means the row is not stored yet.
 */
public class PushMessage {
	public int id = -1;
	public String fileName;
	public String filePath;
	public String url;
	public String title;
	public long totalBytes;
	public long downloadBytes;
	public int downloadStatus;
	public String des;
	public int action;
	public int type;
	public String href;
	public String param;
	public int read;
}
