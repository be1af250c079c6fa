/*
 * Runtime-retained annotation naming the element class of an ArrayList field for JsonUtils.
 */
package com.kj99.core.json.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 集合类型注解
 */

@Inherited
// 表明这个注解可以被子类继承
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassType {
    Class value();  //get()方法
}
