/*
 * Carries a failure message; the two-argument form keeps the engine's exception as the cause.
 */
package com.tibco.ep.sb.administration.common;

/**
 * A management target's command could not be carried out.
 */
public class TargetException extends Exception {

    public TargetException(String message) {
        super(message);
    }

    public TargetException(String message, Throwable cause) {
        super(message, cause);
    }
}
