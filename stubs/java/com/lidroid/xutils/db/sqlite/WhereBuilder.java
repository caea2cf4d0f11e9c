// Stand-in for xUtils 2 (not served by any registry): a WHERE clause whose values are bound as
// parameters; a nested builder is grouped in parentheses.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    public WhereBuilder and(WhereBuilder where) {
        return group("AND", where);
    }

    private WhereBuilder append(String joint, String column, String op, Object value) {
        joint(joint);
        sql.append('"').append(column).append("\" ").append(op).append(" ?");
        // Every value binds as one string, null and collections too, whereas xUtils 2 writes IS
        // NULL and expands IN and BETWEEN lists.
        args.add(String.valueOf(value));
        return this;
    }

    private WhereBuilder group(String joint, WhereBuilder where) {
        joint(joint);
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        return this;
    }

    private void joint(String joint) {
        if (sql.length() > 0) {
            sql.append(' ').append(joint).append(' ');
        }
    }

    public String toSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
