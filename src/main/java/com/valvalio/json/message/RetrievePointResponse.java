/*
 * Response to the points request, adding one PointInfo, which stays null until set, to
 * BaseResponse.
 */
package com.valvalio.json.message;

import com.valvalio.data.PointInfo;

public class RetrievePointResponse extends BaseResponse{

	private  PointInfo pointInfo;

	public PointInfo getPointInfo() {
		return pointInfo;
	}

	public void setPointInfo(PointInfo pointInfo) {
		this.pointInfo = pointInfo;
	}
	
	
}
