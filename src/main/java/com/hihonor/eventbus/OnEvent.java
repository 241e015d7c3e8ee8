package com.hihonor.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解作用域为 CLASS
 * CLASS在注解处理器中执行
 */
@Retention(RetentionPolicy.CLASS)

@Target(ElementType.METHOD)
public @interface OnEvent {
}
