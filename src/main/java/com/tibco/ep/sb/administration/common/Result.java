/*
 * Names one command target: for a container, containerName and entityName are both its name; for a
 * stream, entityName is the stream.
 */
package com.tibco.ep.sb.administration.common;

/**
 * An entity that a command targets, found on an engine.
 */
public class Result {
    public final String engineName;
    public final String containerName;
    public final String entityName;

    public Result(String engineName, String containerName, String entityName) {
        this.engineName = engineName;
        this.containerName = containerName;
        this.entityName = entityName;
    }
}
