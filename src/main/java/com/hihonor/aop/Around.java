/*
 * Method marker annotation with SOURCE retention, so compiled code and reflection never see it.
 */
package com.hihonor.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
public @interface Around {

}
