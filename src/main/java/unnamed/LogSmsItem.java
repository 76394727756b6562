package unnamed;

/**
 * One row of the LOG_SMS table: a traffic query SMS, the answer and its parse result, kept for
 * upload. An id below 0 means the row is not stored yet.
 */
public class LogSmsItem {
	private int id = -1;
	private String businessBrand;
	private String command;
	private String date;
	private String operators;
	private String provinceCode;
	private String sms;
	private String template;
	private String resultData;
	private int result;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBusinessBrand() {
		return businessBrand;
	}
	public void setBusinessBrand(String businessBrand) {
		this.businessBrand = businessBrand;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getOperators() {
		return operators;
	}
	public void setOperators(String operators) {
		this.operators = operators;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getSms() {
		return sms;
	}
	public void setSms(String sms) {
		this.sms = sms;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
