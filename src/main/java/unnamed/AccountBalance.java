/*
 * Bean for an account's billing figures: total charges, billed and unbilled amounts, and points.
 * The fields are boxed Float and Integer, so each reads as null until its setter runs, and callers
 * must check before unboxing.
 */
package unnamed;

public class AccountBalance{
	
	private Float totalAmount;//总计收费
	private Float usedAmount;//已出账费用
	private Float unusedAmount;//未出账费用
	private Integer point;	//积分
	
	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public Float getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Float getUsedAmount() {
		return usedAmount;
	}

	public void setUsedAmount(Float usedAmount) {
		this.usedAmount = usedAmount;
	}

	public Float getUnusedAmount() {
		return unusedAmount;
	}

	public void setUnusedAmount(Float unusedAmount) {
		this.unusedAmount = unusedAmount;
	}

}
