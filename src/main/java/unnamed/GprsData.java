/*
 * Plain holder for total, used and residue traffic, ordered ascending by used through
 * Float.compare.
 */
package unnamed;

/** GprsData 记录已用流量,流量余量,流量总量 */
public class GprsData implements Comparable<GprsData> {

	public float total;

	public float used;

	public float residue;

	@Override
	public int compareTo(GprsData another) {
		return Float.compare(used, another.used);
	}

	@Override
	public String toString() {
		return "GprsData [total=" + total + ", used=" + used + ", residue="
				+ residue + "]";
	}

}
