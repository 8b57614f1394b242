package com.streambase.sb.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one container of an engine, held in memory: its module, read from the module text,
 * its state and its settings.
 */
public class Container {

    public enum StreamStatus {
        ENABLED,
        DISABLED,
        DROP_TUPLES
    }

    public enum State {
        RUNNING,
        SUSPENDED
    }

    public final String name;
    public final String type;
    public final String application;
    public String mainModule;
    public final List<String> modules = new ArrayList<>();
    public final List<String> inputStreams = new ArrayList<>();
    public final List<String> outputStreams = new ArrayList<>();
    public State state;
    public StreamStatus enqueue = StreamStatus.ENABLED;
    public StreamStatus dequeue = StreamStatus.ENABLED;
    public boolean trace;
    public String traceStreamPattern = "";
    public String traceFileBase = "";
    public boolean traceOverwrite;
    public boolean traceCompress;
    public boolean traceBuffered = true;
    public String moduleSearchPaths = "";
    public String resourceSearchPaths = "";
    public String moduleParameters = "";
    public String containerParameters = "";
    // The stand-in node has no cluster, so these stay empty.
    public final String dataDistributionPolicy = "";
    public final String availabilityZone = "";
    public final String partition = "";
    public final String backupNodes = "";

    public Container(String name, String type, String application) {
        this.name = name;
        this.type = type;
        this.application = application;
        run();
    }

    // Reads the module text again and runs the container.
    public void run() {
        mainModule = "";
        modules.clear();
        inputStreams.clear();
        outputStreams.clear();
        for (String line : application.split("\\R")) {
            String[] statement = line.trim().split("\\s+", 2);
            if (statement.length < 2) {
                continue;
            }
            switch (statement[0]) {
                case "module" -> mainModule = statement[1];
                case "input" -> inputStreams.add(statement[1]);
                case "output" -> outputStreams.add(statement[1]);
                case "uses" -> modules.add(statement[1]);
                default -> { }
            }
        }
        state = State.RUNNING;
    }

    public void configure(StreamStatus enqueue, StreamStatus dequeue, boolean trace, String traceStreamPattern,
                          String traceFileBase, boolean traceOverwrite, boolean traceCompress, boolean traceBuffered) {
        this.enqueue = enqueue;
        this.dequeue = dequeue;
        this.trace = trace;
        this.traceStreamPattern = traceStreamPattern;
        this.traceFileBase = traceFileBase;
        this.traceOverwrite = traceOverwrite;
        this.traceCompress = traceCompress;
        this.traceBuffered = traceBuffered;
    }
}
