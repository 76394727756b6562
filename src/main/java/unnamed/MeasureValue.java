/*
 * Bean holding one remaining-traffic value and its unit name, plus a flag, an except text, a type
 * and two indexes; the class only stores them through getters and setters.
 */
package unnamed;

public class MeasureValue{
	
	private String measure;// 流量剩余单位（名称）
	
	/**
	 * Boxed Float, so it stays null until set, unlike the int fields, which default to 0.
	 */
	private Float value;// 流量剩余值
	
	private int flag;

	private String except;
	
	private String type;
	
	private int valueIndex;
	
	private int measureIndex;
	
	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getExcept() {
		return except;
	}

	public void setExcept(String except) {
		this.except = except;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getValueindex() {
		return valueIndex;
	}

	public void setValueindex(int valueindex) {
		this.valueIndex = valueindex;
	}

	public int getMeasureindex() {
		return measureIndex;
	}

	public void setMeasureindex(int measureindex) {
		this.measureIndex = measureindex;
	}

	

}
