package unnamed;

/**
 * Binds the number in bindPara to the SIM, checked by verification code or service password. The
 * answer is a TrafficInfo.
 */
public class BindCarrierRequest extends BaseRequest {
	private String imsi;
	private String operators;
	private String province;
	private BindParams bindPara;
	public static String getMethodString() {
		return "bindCarrier";
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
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
	public BindParams getBindPara() {
		return bindPara;
	}
	public void setBindPara(BindParams bindPara) {
		this.bindPara = bindPara;
	}
}
