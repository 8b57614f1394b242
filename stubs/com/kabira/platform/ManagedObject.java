/*
 * Holds each constructed instance in one static list until delete.
 */
package com.kabira.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the node's shared object store: an object of a class that extends this one is kept
 * in the store from its construction until it is deleted.
 */
public abstract class ManagedObject {
    private static final List<ManagedObject> STORE = new CopyOnWriteArrayList<>();

    protected ManagedObject() {
        STORE.add(this);
    }

    public static void delete(ManagedObject object) {
        STORE.remove(object);
    }

    // The kept objects of a class
    public static <T extends ManagedObject> List<T> extent(Class<T> type) {
        return STORE.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
