/*
 * Holds the MessageFormat patterns that the administration code fills in for failure messages. A
 * doubled single quote prints as one literal quote, so CONTAINER_FORMAT_ERROR reads "it can't
 * contain a '.'".
 */
package com.tibco.ep.sb.administration.common;

/**
 * The message patterns of the administration targets, for MessageFormat.
 */
public final class AdministrationMessageBundles {

    private AdministrationMessageBundles() {
    }

    // {0} the rejected container name
    public static final String CONTAINER_FORMAT_ERROR = "Container name {0} is not valid: it can''t contain a ''.''";
    // {0} the container, {1} the cause's message
    public static final String ADD_CONTAINER_ERROR = "Could not add container {0}: {1}";
    // {0} the engine name
    public static final String ENGINE_NOT_FOUND_ERROR = "No engine {0} is running";
    // {0} the container name
    public static final String CONTAINER_NOT_FOUND_ERROR = "No container {0} was found";
}
