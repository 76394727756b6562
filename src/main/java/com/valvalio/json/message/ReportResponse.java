/*
 * Response to the report call, with no fields beyond those of BaseResponse.
 */
package com.valvalio.json.message;

public class ReportResponse extends BaseResponse{

}
