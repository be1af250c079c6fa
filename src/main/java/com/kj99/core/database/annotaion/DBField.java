/*
 * Runtime annotation whose value is the SQL column type that DbUtils.createTable reads.
 */
package com.kj99.core.database.annotaion;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface DBField {
	
	public String value();
	
}
