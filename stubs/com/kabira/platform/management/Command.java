/*
 * Carries only a description.
 */
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the node's management framework: marks a target method as the command of its name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
    String description();
}
