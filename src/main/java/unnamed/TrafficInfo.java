package unnamed;

import com.valvalio.json.message.BaseResponse;

/**
 * Answer to BindCarrierRequest. Only the fields of BaseResponse are read.
 */
public class TrafficInfo extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
