package unnamed;

/**
 * Bind parameters: the number to bind and either its verification code or its service password.
 */
public class BindParams {
	private String serviceNum;
	private String password;
	private String code;
	public String getServiceNum() {
		return serviceNum;
	}
	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
