package com.tibco.ep.dtm.management;

/**
 * Stand-in for the node's management framework: the type of a result column.
 */
public enum ColumnType {
    STRING
}
