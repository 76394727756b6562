/*
 * Response to the product query. It adds three separate ProductInfo lists to the fields inherited
 * from BaseResponse, and a caller reads them through the getters. Each list stays null until its
 * setter runs; nothing here copies or checks the lists.
 */
package com.valvalio.json.message;

import com.valvalio.data.ProductInfo;

import java.util.List;

public class QueryProductResponse extends BaseResponse{
	
	
	private List<ProductInfo> integraExchangelList;
	
	private List<ProductInfo> buyDataList;
	
	private List<ProductInfo> packageRecommend;

	public List<ProductInfo> getIntegraExchangelList() {
		return integraExchangelList;
	}

	public void setIntegraExchangelList(List<ProductInfo> integraExchangelList) {
		this.integraExchangelList = integraExchangelList;
	}

	public List<ProductInfo> getBuyDataList() {
		return buyDataList;
	}

	public void setBuyDataList(List<ProductInfo> buyDataList) {
		this.buyDataList = buyDataList;
	}

	public List<ProductInfo> getPackageRecommend() {
		return packageRecommend;
	}

	public void setPackageRecommend(List<ProductInfo> packageRecommend) {
		this.packageRecommend = packageRecommend;
	}
	
	
}
