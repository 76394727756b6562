package unnamed;

/**
 * Asks the carrier to send the verification code for binding userId. The answer is a plain
 * BaseResponse.
 */
public class CarrierAuthRequest extends BaseRequest {
	private int carrierAuth;
	private String operators;
	private String province;
	private String userId;
	private int type;
	public static String getMethodString() {
		return "carrierAuth";
	}
	public int getCarrierAuth() {
		return carrierAuth;
	}
	public void setCarrierAuth(int carrierAuth) {
		this.carrierAuth = carrierAuth;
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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
