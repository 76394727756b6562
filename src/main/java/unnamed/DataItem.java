package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Traffic of one package (type 0 is the default package) with its detail items, in bytes.
 * Float.MAX_VALUE means the amount is unknown. Cached through Java serialization.
 */
public class DataItem implements Serializable {
	private String itemName;
	private int type;
	private float dataAmount = Float.MAX_VALUE;
	private float dataUsed = Float.MAX_VALUE;
	private float dataRemain = Float.MAX_VALUE;
	private float dataExceeded = Float.MAX_VALUE;
	private List<DataItem> detail;
	private static final long serialVersionUID = 1L;
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getDataAmount() {
		return dataAmount;
	}
	public void setDataAmount(float dataAmount) {
		this.dataAmount = dataAmount;
	}
	public float getDataUsed() {
		return dataUsed;
	}
	public void setDataUsed(float dataUsed) {
		this.dataUsed = dataUsed;
	}
	public float getDataRemain() {
		return dataRemain;
	}
	public void setDataRemain(float dataRemain) {
		this.dataRemain = dataRemain;
	}
	public float getDataExceeded() {
		return dataExceeded;
	}
	public void setDataExceeded(float dataExceeded) {
		this.dataExceeded = dataExceeded;
	}
	public List<DataItem> getDetail() {
		return detail;
	}
	public void setDetail(List<DataItem> detail) {
		this.detail = detail;
	}
}
