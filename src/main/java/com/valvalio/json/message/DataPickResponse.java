/*
 * Adds no fields to BaseResponse; it only gives this reply a type of its own.
 */
package com.valvalio.json.message;

public class DataPickResponse extends BaseResponse{
	
}
