/*
 * Method marker annotation kept only in source, so compiled classes and runtime reflection never
 * carry it.
 */
package com.hihonor.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
public @interface Before {
}
