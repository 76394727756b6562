package unnamed;

/**
 * One package row: name, size, residue and used amount in bytes.
 */
public class PackageItem {
	private String name;
	private long flowSize;
	private long residue;
	private long used;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getFlowSize() {
		return flowSize;
	}
	public void setFlowSize(long flowSize) {
		this.flowSize = flowSize;
	}
	public long getResidue() {
		return residue;
	}
	public void setResidue(long residue) {
		this.residue = residue;
	}
	public long getUsed() {
		return used;
	}
	public void setUsed(long used) {
		this.used = used;
	}
}
