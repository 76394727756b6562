package unnamed;

import com.valvalio.json.message.BaseResponse;
import java.util.List;

/**
 * Adds one page of discovery items to BaseResponse.
 */
public class DiscoveryResponse extends BaseResponse {
	private List<DiscoveryItem> contents;
	public List<DiscoveryItem> getContents() {
		return contents;
	}
	public void setContents(List<DiscoveryItem> contents) {
		this.contents = contents;
	}
}
