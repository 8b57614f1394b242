package com.streambase.sb;

/**
 * Stand-in for the engine: the kinds of entity that an engine holds.
 */
public enum EntityType {
    CONTAINER,
    INPUT_STREAMS,
    OUTPUT_STREAMS
}
