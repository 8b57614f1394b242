package com.tibco.ep.sb.ads.internal;

import com.tibco.ep.sb.ads.ArtifactException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the artifact distribution service. The artifacts of container C are the files in
 * the folder C under the folder named by the system property artifacts.directory (default
 * artifacts); each engine's delivery reads them all, in the background.
 */
public class ArtifactService {
    private static final ArtifactService SERVICE = new ArtifactService();
    private static final long WAIT_LIMIT_MILLISECONDS = 30000;

    // Each delivery by engine and container name, under way or done
    private final Map<String, CompletableFuture<Void>> deliveries = new ConcurrentHashMap<>();

    public static ArtifactService getArtifactService() {
        return SERVICE;
    }

    public boolean containerUsesArtifacts(String engineName, String containerName) {
        File[] artifacts = folder(containerName).listFiles();
        return artifacts != null && artifacts.length > 0;
    }

    public void containerRequestArtifacts(String containerName, String[] engineNames) throws ArtifactException {
        File folder = folder(containerName);
        File[] artifacts = folder.listFiles();
        if (artifacts == null) {
            throw new ArtifactException("Can't list the artifacts of container " + containerName + " in " + folder);
        }
        for (String engineName : engineNames) {
            deliveries.put(key(engineName, containerName), CompletableFuture.runAsync(() -> {
                for (File artifact : artifacts) {
                    try {
                        Files.readAllBytes(artifact.toPath());
                    } catch (IOException e) {
                        throw new UncheckedIOException("Can't read artifact " + artifact + " of container " + containerName, e);
                    }
                }
            }));
        }
    }

    // True once every artifact has reached every engine, false while delivery is under way.
    public boolean containerPollRequiredArtifacts(String containerName, String[] engineNames, long elapsedWaitTimeMilliseconds)
            throws ArtifactException {
        boolean delivered = true;
        for (String engineName : engineNames) {
            CompletableFuture<Void> delivery = deliveries.get(key(engineName, containerName));
            if (delivery == null) {
                throw new ArtifactException("No artifacts were requested for container " + containerName + " on engine " + engineName);
            }
            try {
                delivery.getNow(null);
            } catch (CompletionException e) {
                throw new ArtifactException(e.getCause().getMessage());
            }
            delivered &= delivery.isDone();
        }
        if (!delivered && elapsedWaitTimeMilliseconds > WAIT_LIMIT_MILLISECONDS) {
            throw new ArtifactException("The artifacts of container " + containerName + " did not arrive in "
                    + WAIT_LIMIT_MILLISECONDS + " ms");
        }
        return delivered;
    }

    // Forgets what was delivered of the container's artifacts to the engine.
    public void containerCleanup(String engineName, String containerName) {
        deliveries.remove(key(engineName, containerName));
    }

    public void containerCleanup(String containerName, String[] engineNames) {
        for (String engineName : engineNames) {
            containerCleanup(engineName, containerName);
        }
    }

    private static String key(String engineName, String containerName) {
        return engineName + "/" + containerName;
    }

    private static File folder(String containerName) {
        return new File(System.getProperty("artifacts.directory", "artifacts"), containerName);
    }
}
