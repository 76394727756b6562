package unnamed;

/**
 * Asks for the points of a bound number in the years beginYear..endYear ("yyyy"). The answer is a
 * PointsQueryResponse.
 */
public class PointsQueryRequest extends BaseRequest {
	private String userId;
	private String operators;
	private String province;
	private String beginYear;
	private String endYear;
	public static String getMethodString() {
		return "queryPoints";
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
	public String getBeginYear() {
		return beginYear;
	}
	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}
	public String getEndYear() {
		return endYear;
	}
	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}
}
