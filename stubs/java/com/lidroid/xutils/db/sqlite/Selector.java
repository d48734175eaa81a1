/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. A query of DbUtils: the rows of one entity class, with an optional condition.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereClause;
    private Object whereValue;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereClause = "\"" + columnName + "\" " + op + " ?";
        this.whereValue = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereClause == null ? null : new String[]{String.valueOf(whereValue)};
    }
}
