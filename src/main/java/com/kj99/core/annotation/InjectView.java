/*
 * Runtime-retained annotation carrying a single int, readable through reflection on annotated
 * elements.
 */
package com.kj99.core.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface InjectView {
	int value();
}
