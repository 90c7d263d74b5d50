/*
 * Runtime-retained method annotation listing the view ids whose clicks inject routes to the
 * annotated method.
 */
package com.belrizo.lib.base.core.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface OnViewClick {
	int[] value();
}
