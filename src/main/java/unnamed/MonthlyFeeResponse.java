package unnamed;

import com.valvalio.android.sjb.FeeSummaryView.BillItem;
import com.valvalio.json.message.BaseResponse;
import java.util.List;

/**
 * Adds this month's customer name, brand, balance (overage) and fee to BaseResponse, amounts in
 * hundredths of a yuan, and the bill items.
 */
public class MonthlyFeeResponse extends BaseResponse {
	private String custName;
	private String brand;
	private long overage;
	private long fee;
	private List<BillItem> billList;
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public long getOverage() {
		return overage;
	}
	public void setOverage(long overage) {
		this.overage = overage;
	}
	public long getFee() {
		return fee;
	}
	public void setFee(long fee) {
		this.fee = fee;
	}
	public List<BillItem> getBillList() {
		return billList;
	}
	public void setBillList(List<BillItem> billList) {
		this.billList = billList;
	}
}
