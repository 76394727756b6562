package unnamed;

/**
 * Asks for this month's fees of a bound number. The answer is a MonthlyFeeResponse.
 */
public class MonthlyFeeRequest extends BaseRequest {
	private String userId;
	private String operators;
	private String province;
	public static String getMethodString() {
		return "getMonthlyFee";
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
