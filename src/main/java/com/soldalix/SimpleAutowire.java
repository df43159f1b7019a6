/*
 * Runtime retention lets reflection read value() from each annotated field; only fields can carry
 * the annotation.
 */
package com.soldalix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fragment field that IntentAutowire fills from the intent extra named by value().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SimpleAutowire {
    String value();
}
