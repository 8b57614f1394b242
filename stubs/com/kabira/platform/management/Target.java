/*
 * Keeps target classes in a static map by their @ManagementTarget name and runs commands by
 * reflection. dispatch takes the first public @Command method with the command's name, rejects
 * value names that match no @Parameter, and binds each parameter from the values or its @Default.
 * Boolean, enum and InputStream parameters are converted, anything else passed as the string. A
 * new target instance runs the method and holds the columns, rows, completion and failure; every
 * failure becomes a message, and opened streams are closed once the call returns.
 */
package com.kabira.platform.management;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the node's management framework: the registry of management targets, the
 * dispatch of an operator's command to a target's @Command method, and the result that the
 * command reports.
 */
public class Target {
    private static final Map<String, Class<? extends Target>> TARGETS = new ConcurrentHashMap<>();

    private List<ColumnInfo> columns = new ArrayList<>();
    private final List<String[]> rows = new ArrayList<>();
    private boolean complete;
    private String failure;

    public static void register(Class<? extends Target> targetClass) {
        TARGETS.put(targetClass.getAnnotation(ManagementTarget.class).name(), targetClass);
    }

    public static void unregister(String name) {
        TARGETS.remove(name);
    }

    /**
     * Runs one command on a new instance of the registered target, each parameter bound by name
     * from the given values, else from its default. Returns the instance, which holds the
     * command's result; an unknown name or a value that can't be bound fails the command before
     * the target runs.
     */
    public static Target dispatch(String command, String target, Map<String, String> values) {
        Target result = new Target();
        List<Closeable> opened = new ArrayList<>();
        try {
            Class<? extends Target> targetClass = TARGETS.get(target);
            if (targetClass == null) {
                throw new IllegalArgumentException("Unknown target " + target);
            }
            Method method = Arrays.stream(targetClass.getMethods())
                    .filter(m -> m.getName().equals(command) && m.isAnnotationPresent(Command.class))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown command " + command + " for target " + target));

            java.lang.reflect.Parameter[] parameters = method.getParameters();
            Set<String> unknown = new HashSet<>(values.keySet());
            for (java.lang.reflect.Parameter parameter : parameters) {
                unknown.remove(parameter.getAnnotation(Parameter.class).name());
            }
            if (!unknown.isEmpty()) {
                throw new IllegalArgumentException("Unknown parameter " + String.join(", ", unknown));
            }

            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i].getAnnotation(Parameter.class);
                String value = values.get(parameter.name());
                if (value == null && parameter.required()) {
                    throw new IllegalArgumentException("Missing required parameter " + parameter.name());
                }
                arguments[i] = convert(parameter.name(), value == null ? parameter.defaultValue().value() : value,
                        parameters[i].getType(), opened);
            }

            result = targetClass.getDeclaredConstructor().newInstance();
            method.invoke(result, arguments);
        } catch (IllegalArgumentException e) {
            result.commandFailed(e.getMessage());
        } catch (InvocationTargetException e) {
            result.commandFailed(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            result.commandFailed(e.toString());
        } finally {
            for (Closeable stream : opened) {
                try {
                    stream.close();
                } catch (IOException ignored) {}
            }
        }
        return result;
    }

    private static Object convert(String name, String value, Class<?> type, List<Closeable> opened) {
        if (type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("Parameter " + name + " can't be " + value);
        }
        if (type == InputStream.class) {
            try {
                InputStream stream = new FileInputStream(value);
                opened.add(stream);
                return stream;
            } catch (IOException e) {
                throw new IllegalArgumentException("Parameter " + name + ": can't open " + value);
            }
        }
        return value;
    }

    protected void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    protected void addRow(String[] row) {
        rows.add(row);
    }

    protected void commandComplete() {
        complete = true;
    }

    protected void commandFailed(String message) {
        failure = message;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public List<String[]> getRows() {
        return rows;
    }

    public boolean isComplete() {
        return complete;
    }

    // The failed command's message, or null
    public String getFailure() {
        return failure;
    }
}
