package unnamed;

import com.valvalio.android.sjb.RsgHistoryDrawView.TrafficData;
import com.valvalio.json.message.BaseResponse;
import java.util.List;

/**
 * Adds the traffic of each month to BaseResponse.
 */
public class TrafficHistoryResponse extends BaseResponse {
	private List<TrafficData> trafficList;
	public List<TrafficData> getTrafficList() {
		return trafficList;
	}
	public void setTrafficList(List<TrafficData> trafficList) {
		this.trafficList = trafficList;
	}
}
