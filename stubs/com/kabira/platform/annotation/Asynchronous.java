package com.kabira.platform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the node's marker of a method that runs asynchronously; the stand-in runs such
 * calls in line.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Asynchronous {
}
