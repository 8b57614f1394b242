/*
 * Holds one default value.
 */
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the node's management framework: the value of a parameter that a command omits.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
    String value();
}
