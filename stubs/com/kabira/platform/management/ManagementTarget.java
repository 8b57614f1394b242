/*
 * Gives name, description and managed entities.
 */
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the node's management framework: marks a management target, registered under
 * its name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagementTarget {
    String name();

    String description();

    ManagedEntity[] managedEntities();
}
