package unnamed;

import com.valvalio.json.message.BaseResponse;

/**
 * Adds the points of the number to BaseResponse.
 */
public class PointsQueryResponse extends BaseResponse {
	private long points;
	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
}
