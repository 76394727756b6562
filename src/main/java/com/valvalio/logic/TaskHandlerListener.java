/*
 * Callback interface with a no-argument before() hook and an after() hook that receives a
 * BaseResponse.
 */
package com.valvalio.logic;

import com.valvalio.json.message.BaseResponse;

public interface TaskHandlerListener {
	void before();

	void after(BaseResponse response);
}
