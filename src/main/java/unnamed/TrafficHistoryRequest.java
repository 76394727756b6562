package unnamed;

/**
 * Asks for the monthly traffic of a bound number from startTime to endTime ("yyyy-MM"). The answer is a
 * TrafficHistoryResponse.
 */
public class TrafficHistoryRequest extends BaseRequest {
	private String userId;
	private String operators;
	private String province;
	private String startTime;
	private String endTime;
	public static String getMethodString() {
		return "getTrafficHistory";
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOperators() {
		return operators;
	}
	public void setOperators(String operators) {
		this.operators = operators;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
