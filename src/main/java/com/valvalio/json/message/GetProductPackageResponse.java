package com.valvalio.json.message;

import com.valvalio.data.ProductInfo;
import com.valvalio.data.ProductPackage;

import java.util.List;

/**
 * Adds the version date, the recommended product and the package list to BaseResponse.
 */
public class GetProductPackageResponse extends BaseResponse {
	private String versionDate;
	private ProductInfo productRecommend;
	private List<ProductPackage> productPackageList;
	public String getVersionDate() {
		return versionDate;
	}
	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}
	public ProductInfo getProductRecommend() {
		return productRecommend;
	}
	public void setProductRecommend(ProductInfo productRecommend) {
		this.productRecommend = productRecommend;
	}
	public List<ProductPackage> getProductPackageList() {
		return productPackageList;
	}
	public void setProductPackageList(List<ProductPackage> productPackageList) {
		this.productPackageList = productPackageList;
	}
}
