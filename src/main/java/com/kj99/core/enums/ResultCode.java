/*
 * Four result states (ok, canceled, error, delete) that carry no data.
 */
package com.kj99.core.enums;

public enum ResultCode {
	
	RESULT_OK,RESULT_CANCELED,RESULT_ERROR,RESULT_DELETE
	

}
