/*
 * Two request values, NO and NEXT, with no behavior of their own.
 */
package com.kj99.core.enums;

public enum RequestCode {
	
	NO,NEXT

}
