/*
 * Only CONTAINERS.
 */
package com.kabira.platform.management;

/**
 * Stand-in for the node's management framework: what a management target manages.
 */
public enum ManagedEntity {
    CONTAINERS
}
