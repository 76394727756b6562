package com.valvalio.json.message;

import com.valvalio.data.ProductPackage2;

import java.util.List;

/**
 * Adds the version date and the package list to BaseResponse.
 */
public class GetProductPackage2Response extends BaseResponse {
	private String versionDate;
	private List<ProductPackage2> productPackageList;
	public String getVersionDate() {
		return versionDate;
	}
	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}
	public List<ProductPackage2> getProductPackageList() {
		return productPackageList;
	}
	public void setProductPackageList(List<ProductPackage2> productPackageList) {
		this.productPackageList = productPackageList;
	}
}
