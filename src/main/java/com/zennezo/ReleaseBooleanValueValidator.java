package com.zennezo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with the boolean value it is expected to have in release builds.
 */
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface ReleaseBooleanValueValidator {

	/**
	 * @return Expected field value
	 */
	boolean value();
}
