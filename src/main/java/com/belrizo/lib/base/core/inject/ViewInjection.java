/*
 * Runtime-retained field annotation giving the view id that inject looks up; the default -1 is
 * passed to findViewById unchanged.
 */
package com.belrizo.lib.base.core.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ViewInjection {
	int value() default -1;
}
