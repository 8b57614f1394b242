/*
 * Builds an immutable column from a name, type and unique-identifier parameter; only the name can
 * be read back, and reset clears the builder.
 */
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

/**
 * Stand-in for the node's management framework: one column of a command's result.
 */
public class ColumnInfo {
    private final String name;
    private final ColumnType type;
    private final String uniqueIdentifierParameter;

    private ColumnInfo(String name, ColumnType type, String uniqueIdentifierParameter) {
        this.name = name;
        this.type = type;
        this.uniqueIdentifierParameter = uniqueIdentifierParameter;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;
        private ColumnType type;
        private String uniqueIdentifierParameter;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withType(ColumnType type) {
            this.type = type;
            return this;
        }

        // The column's values identify targets for the command parameter of this name.
        public Builder withUniqueIdentifierParameter(String parameter) {
            this.uniqueIdentifierParameter = parameter;
            return this;
        }

        public ColumnInfo build() {
            return new ColumnInfo(name, type, uniqueIdentifierParameter);
        }

        public void reset() {
            name = null;
            type = null;
            uniqueIdentifierParameter = null;
        }
    }
}
