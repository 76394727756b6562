package unnamed;

/**
 * Asks for one page of discovery items (pages counted from 0). The answer is a
 * DiscoveryResponse.
 */
public class DiscoveryRequest extends BaseRequest {
	private String uid;
	private int requestPage;
	private int capacityPage;
	public static String getMethodString() {
		return "discovery";
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getRequestPage() {
		return requestPage;
	}
	public void setRequestPage(int requestPage) {
		this.requestPage = requestPage;
	}
	public int getCapacityPage() {
		return capacityPage;
	}
	public void setCapacityPage(int capacityPage) {
		this.capacityPage = capacityPage;
	}
}
