/*
 * Defines a value-free method marker, retained at runtime so that reflection can find the methods
 * that carry it.
 */
package com.miterex.sdk.internal.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public  @interface Subscribe {
}
