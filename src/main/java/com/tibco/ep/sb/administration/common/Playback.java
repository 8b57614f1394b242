/*
 * Records a playback feeding one container on one engine. Each instance joins the managed-object
 * extent when constructed; getByEngineAndContainer filters that extent by both names, and stop
 * clears a volatile flag that isRunning reports.
 */
package com.tibco.ep.sb.administration.common;

import com.kabira.platform.ManagedObject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A playback running into one container of one engine, kept in the node's shared object store.
 */
public class Playback extends ManagedObject {
    public final String engineName;
    public final String containerName;
    /**
     * Starts true; volatile so a stop() on one thread is seen by isRunning() on another.
     */
    private volatile boolean running = true;

    public Playback(String engineName, String containerName) {
        this.engineName = engineName;
        this.containerName = containerName;
    }

    public static List<Playback> getByEngineAndContainer(String engineName, String containerName) {
        return extent(Playback.class).stream()
                .filter(playback -> playback.engineName.equals(engineName) && playback.containerName.equals(containerName))
                .collect(Collectors.toList());
    }

    /**
     * Only clears the flag; the object stays in the extent until ManagedObject.delete removes it.
     */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
