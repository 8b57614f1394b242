/*
 * Declares name, description, required flag and default.
 */
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the node's management framework: binds a command method's parameter to the
 * command's value of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
    String name();

    String description();

    boolean required();

    Default defaultValue() default @Default("");
}
