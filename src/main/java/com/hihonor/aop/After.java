/*
 * Method marker annotation kept only in source, so it never reaches class files or runtime
 * reflection.
 */
package com.hihonor.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
public @interface After {
}
