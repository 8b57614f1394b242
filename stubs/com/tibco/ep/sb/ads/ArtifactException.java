package com.tibco.ep.sb.ads;

/**
 * Stand-in for the artifact distribution service: a request for artifacts that failed.
 */
public class ArtifactException extends Exception {

    public ArtifactException(String message) {
        super(message);
    }
}
