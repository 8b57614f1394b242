/*
 * Copies one container's settings into strings and booleans that display rows read, as a Result
 * whose container and entity are both the container. The fields are final and set once at
 * construction, so later changes on the engine don't show in an existing instance;
 * Engine.findTargets builds one per matching container per engine.
 */
package com.tibco.ep.sb.administration.common;

import com.streambase.sb.containers.Container;

/**
 * A container found on an engine, with what display shows of it.
 */
public class ContainerResult extends Result {
    public final String containerType;
    public final String containerEnqueueStatus;
    public final String containerDequeueStatus;
    public final String containerState;
    public final String containerMainModule;
    // The referenced modules, joined with commas
    public final String containerContainedModules;
    public final String containerDataDistributionPolicy;
    public final String containerAvailabilityZone;
    public final String containerPartition;
    public final String containerBackupNode;
    // TRUE or FALSE, the name of a ContainerTarget.TraceStatus constant
    public final String containerTraceStatus;
    public final String containerTraceStreamPattern;
    public final String containerTraceFileBase;
    public final boolean containerTraceOverwrite;
    public final boolean containerTraceBuffered;
    public final boolean containerTraceCompress;

    ContainerResult(String engineName, Container container) {
        // The container's name fills both containerName and entityName, so a container row targets
        // itself, unlike a stream Result, whose entity is the stream.
        super(engineName, container.name, container.name);
        containerType = container.type;
        // name() gives the constant's exact name, e.g. DROP_TUPLES, which display shows unchanged.
        containerEnqueueStatus = container.enqueue.name();
        containerDequeueStatus = container.dequeue.name();
        containerState = container.state.name();
        containerMainModule = container.mainModule;
        // Joins with no spaces, e.g. modules com.example.Filter and com.example.Util give
        // "com.example.Filter,com.example.Util"; no modules give an empty string.
        containerContainedModules = String.join(",", container.modules);
        containerDataDistributionPolicy = container.dataDistributionPolicy;
        containerAvailabilityZone = container.availabilityZone;
        containerPartition = container.partition;
        containerBackupNode = container.backupNodes;
        // String.valueOf(true) is "true", upper-cased here to "TRUE"; the test shows display
        // rendering it as Enabled.
        containerTraceStatus = String.valueOf(container.trace).toUpperCase();
        containerTraceStreamPattern = container.traceStreamPattern;
        containerTraceFileBase = container.traceFileBase;
        containerTraceOverwrite = container.traceOverwrite;
        containerTraceBuffered = container.traceBuffered;
        containerTraceCompress = container.traceCompress;
    }
}
