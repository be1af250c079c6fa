/*
 * Runtime-retained annotation giving the JSON key that a field maps to.
 */
package com.kj99.core.json.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 方便Json解析的注解
 */
@Inherited
//表明这个注解可以被子类继承
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonKey {
	String value();
}
