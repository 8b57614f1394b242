/*
 * Runs the administration targets' operations against engines. Each static method looks the engine
 * up by exact name among Server.running() and runs one Server call through onEngine, which turns
 * an IllegalArgumentException from the engine into a TargetException with the same message.
 * findEngines widens an empty engine name to every running engine, and findTargets walks those
 * engines to collect ContainerResult rows or one stream Result per stream. Instances only carry an
 * engine name.
 */
package com.tibco.ep.sb.administration.common;

import com.streambase.sb.EntityType;
import com.streambase.sb.Server;
import com.streambase.sb.containers.Container;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An engine of the node, and the engine operations of the administration targets.
 */
public class Engine {
    public final String name;

    /**
     * Private, so findEngines is the only way to get an instance.
     */
    private Engine(String name) {
        this.name = name;
    }

    // Every running engine, in start order, for an empty name; else the engine of that name.
    public static Engine[] findEngines(String engine) throws TargetException {
        // A non-empty name goes through server(), so an unknown engine throws "No engine C is
        // running" instead of giving an empty array.
        List<Server> servers = engine.isEmpty() ? Server.running() : List.of(server(engine));
        return servers.stream().map(server -> new Engine(server.name)).toArray(Engine[]::new);
    }

    // The containers of that name, or all for an empty name, on the engines found for engine; or
    // the streams of the kind given of the container name.
    public static Result[] findTargets(String engine, String name, EntityType type) throws TargetException {
        List<Result> results = new ArrayList<>();
        for (Engine thisEngine : findEngines(engine)) {
            // onEngine looks each engine up again by name, so the results take the name of the
            // server that was actually found.
            onEngine(thisEngine.name, server -> {
                if (type == EntityType.CONTAINER) {
                    for (Container container : server.containers()) {
                        // An empty name matches every container, the system container included.
                        if (name.isEmpty() || container.name.equals(name)) {
                            results.add(new ContainerResult(server.name, container));
                        }
                    }
                }
                else {
                    // For stream types, name is read as a container on each engine in turn:
                    // INPUT_STREAMS lists its input streams, any other type its output streams.
                    Container container = server.container(name);
                    for (String stream : type == EntityType.INPUT_STREAMS ? container.inputStreams : container.outputStreams) {
                        results.add(new Result(server.name, name, stream));
                    }
                }
            });
        }
        // Only a named container search that matched on no engine fails; an empty name, or a
        // stream search, returns an empty array when nothing matched.
        if (type == EntityType.CONTAINER && !name.isEmpty() && results.isEmpty()) {
            throw new TargetException(MessageFormat.format(AdministrationMessageBundles.CONTAINER_NOT_FOUND_ERROR, name));
        }
        return results.toArray(new Result[0]);
    }

    /**
     * These wrappers pass the container name straight to the engine, which decides what a missing
     * container or a wrong state means; a refusal reaches the caller as a TargetException.
     */
    public static void suspendContainer(String engineName, String containerName) throws TargetException {
        onEngine(engineName, server -> server.suspendContainer(containerName));
    }

    public static void resumeContainer(String engineName, String containerName) throws TargetException {
        onEngine(engineName, server -> server.resumeContainer(containerName));
    }

    public static void restartContainer(String engineName, String containerName) throws TargetException {
        onEngine(engineName, server -> server.restartContainer(containerName));
    }

    public static void removeContainer(String engineName, String containerName) throws TargetException {
        onEngine(engineName, server -> server.removeContainer(containerName));
    }

    public static void addContainer(String engineName, String containerName, String application, String connections,
                                    Container.StreamStatus enqueue, Container.StreamStatus dequeue, boolean suspend,
                                    String moduleSearchPaths, String resourceSearchPaths, boolean trace,
                                    String traceStreamPattern, String traceFileBase, boolean traceOverwrite,
                                    boolean traceCompress, boolean traceBuffered, String moduleParameters,
                                    String containerParameters) throws TargetException {
        // Each call builds its own Container, so adding the same container to several engines
        // means one call, and one object, per engine.
        Container container = new Container(containerName, "default", application);
        // The Container is fully set up before the engine lookup; an unknown engine then fails
        // without adding anything.
        container.configure(enqueue, dequeue, trace, traceStreamPattern, traceFileBase, traceOverwrite, traceCompress, traceBuffered);
        container.moduleSearchPaths = moduleSearchPaths;
        container.resourceSearchPaths = resourceSearchPaths;
        container.moduleParameters = moduleParameters;
        container.containerParameters = containerParameters;
        onEngine(engineName, server -> server.addContainer(container, suspend, connections));
    }

    public static void modifyContainer(String engineName, String containerName, Container.StreamStatus enqueue,
                                       Container.StreamStatus dequeue, boolean trace, String traceStreamPattern,
                                       String traceFileBase, boolean traceOverwrite, boolean traceCompress,
                                       boolean traceBuffered) throws TargetException {
        // Looks up the live container on the engine and passes all eight settings to configure,
        // none optional, so a caller changing one must also pass the values it wants kept for the
        // rest.
        onEngine(engineName, server -> server.container(containerName).configure(enqueue, dequeue, trace,
                traceStreamPattern, traceFileBase, traceOverwrite, traceCompress, traceBuffered));
    }

    /**
     * The connections and where strings pass through unchanged; their syntax is the engine's.
     */
    public static void connectContainer(String engineName, String connections, String where) throws TargetException {
        onEngine(engineName, server -> server.connect(connections, where));
    }

    public static void disconnectContainer(String engineName, String connections) throws TargetException {
        onEngine(engineName, server -> server.disconnect(connections));
    }

    private static Server server(String engineName) throws TargetException {
        // Linear scan; the first server whose name equals the given one, case-sensitively, wins.
        for (Server server : Server.running()) {
            if (server.name.equals(engineName)) {
                return server;
            }
        }
        throw new TargetException(MessageFormat.format(AdministrationMessageBundles.ENGINE_NOT_FOUND_ERROR, engineName));
    }

    // Runs an operation on the named engine; the engine's refusal becomes a TargetException with
    // its message.
    private static void onEngine(String engineName, Consumer<Server> operation) throws TargetException {
        // The lookup stays outside the try, so an unknown engine's TargetException carries
        // ENGINE_NOT_FOUND_ERROR rather than being wrapped.
        Server server = server(engineName);
        try {
            operation.accept(server);
        } catch (IllegalArgumentException e) {
            throw new TargetException(e.getMessage(), e);
        }
    }
}
