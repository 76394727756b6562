package unnamed;

/**
 * Asks the server (the carrier's BOSS) for the traffic of a bound number. The answer is a
 * json.message.CalibrationDataResponse with its dataList.
 */
public class CalibrationDataRequest extends BaseRequest {
	private String userId;
	private String operators;
	private String province;
	public static String getMethodString() {
		return "getCalibrationData";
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
}
