package com.streambase.sb;

import com.streambase.sb.containers.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for one running engine process: its containers and the cross-container connections
 * between their streams, held in memory. A refusal is an IllegalArgumentException with the
 * engine's message.
 */
public class Server {
    private static final Map<String, Server> RUNNING = new LinkedHashMap<>();

    public final String name;
    private final Map<String, Container> containers = new LinkedHashMap<>();
    // Each connection, TARGET=SOURCE, with its where expression
    private final Map<String, String> connections = new LinkedHashMap<>();

    private Server(String name) {
        this.name = name;
        containers.put("system", new Container("system", "system", ""));
    }

    // Starts an engine; a running one of the same name is replaced by the new one.
    public static synchronized Server start(String name) {
        Server server = new Server(name);
        RUNNING.put(name, server);
        return server;
    }

    // The running engines, in start order
    public static synchronized List<Server> running() {
        return new ArrayList<>(RUNNING.values());
    }

    public synchronized List<Container> containers() {
        return new ArrayList<>(containers.values());
    }

    public synchronized Container container(String containerName) {
        Container container = containers.get(containerName);
        if (container == null) {
            throw new IllegalArgumentException("No container " + containerName + " on engine " + name);
        }
        return container;
    }

    public synchronized void addContainer(Container container, boolean suspend, String connections) {
        if (containers.containsKey(container.name)) {
            throw new IllegalArgumentException("Container " + container.name + " already exists on engine " + name);
        }
        container.state = suspend ? Container.State.SUSPENDED : Container.State.RUNNING;
        containers.put(container.name, container);
        try {
            connect(connections, "");
        } catch (IllegalArgumentException e) {
            containers.remove(container.name);
            throw e;
        }
    }

    public synchronized void suspendContainer(String containerName) {
        container(containerName).state = Container.State.SUSPENDED;
    }

    public synchronized void resumeContainer(String containerName) {
        container(containerName).state = Container.State.RUNNING;
    }

    public synchronized void restartContainer(String containerName) {
        container(containerName).run();
    }

    // Drops the container and every connection to or from its streams.
    public synchronized void removeContainer(String containerName) {
        containers.remove(container(containerName).name);
        connections.keySet().removeIf(pair -> Arrays.stream(pair.split("="))
                .anyMatch(path -> path.startsWith(containerName + ".")));
    }

    // Connects each TARGET=SOURCE pair, an input stream's path to an output stream's path;
    // nothing is connected when one of them is refused.
    public synchronized void connect(String pairs, String where) {
        List<String> list = pairs(pairs);
        for (String pair : list) {
            String[] paths = pair.split("=", -1);
            if (paths.length != 2) {
                throw new IllegalArgumentException("Connection " + pair + " is not TARGET=SOURCE");
            }
            checkStream(paths[0], true);
            checkStream(paths[1], false);
        }
        for (String pair : list) {
            connections.put(pair, where);
        }
    }

    public synchronized void disconnect(String pairs) {
        List<String> list = pairs(pairs);
        for (String pair : list) {
            if (!connections.containsKey(pair)) {
                throw new IllegalArgumentException("Connection " + pair + " does not exist on engine " + name);
            }
        }
        connections.keySet().removeAll(list);
    }

    private static List<String> pairs(String pairs) {
        return pairs.isEmpty() ? List.of() : Arrays.asList(pairs.split(","));
    }

    // A stream's path is CONTAINER.STREAM.
    private void checkStream(String path, boolean input) {
        int dot = path.indexOf('.');
        Container container = dot < 0 ? null : containers.get(path.substring(0, dot));
        if (container == null || !(input ? container.inputStreams : container.outputStreams).contains(path.substring(dot + 1))) {
            throw new IllegalArgumentException("No " + (input ? "input" : "output") + " stream " + path + " on engine " + name);
        }
    }
}
