// Stand-in for xUtils 2 (not served by any registry): entity storage on Android's SQLite, written
// from the project's callers. One table per entity class, one column per public field, "id" as the
// auto-increment key; every value is bound as a parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public static class DaoConfig {
        private final Context context;
        private String dbName;
        private int dbVersion;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private static final String ID = "id";
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The version is simply written, with no upgrade step, unlike xUtils, which reacts to a
     * changed stored version through its upgrade handling.
     */
    public static DbUtils create(DaoConfig config) {
        SQLiteDatabase db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        db.setVersion(config.dbVersion);
        return new DbUtils(db);
    }

    /**
     * The flag is ignored and each statement runs on its own, unlike xUtils, which wraps its
     * writes in a transaction when this is allowed.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        return this;
    }

    /**
     * Ignored in this stub, while xUtils logs its SQL when debug is on.
     */
    public DbUtils configDebug(boolean debug) {
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entityType)).append(" (");
        List<Field> fields = fields(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append('"');
            if (ID.equals(field.getName())) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(field.getType() == int.class ? " INTEGER" : " TEXT");
            }
        }
        exec(sql.append(')').toString(), new String[0]);
    }

    public void save(Object entity) throws DbException {
        try {
            db.insertOrThrow(table(entity.getClass()), null, values(entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            Field id = entity.getClass().getField(ID);
            db.update(table(entity.getClass()), values(entity), '"' + ID + "\" = ?",
                    new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType) throws DbException {
        exec("DELETE FROM " + table(entityType), new String[0]);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        exec("DELETE FROM " + table(entityType) + " WHERE " + where.toSql(), where.getArgs());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        WhereBuilder where = selector.getWhere();
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.query(table(entityType), null, where == null ? null : where.toSql(),
                    where == null ? null : where.getArgs(), null, null, selector.getOrderBy());
            while (cursor.moveToNext()) {
                T entity = entityType.newInstance();
                for (Field field : fields(entityType)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(entity, cursor.getInt(column));
                    } else {
                        field.set(entity, cursor.getString(column));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void exec(String sql, String[] args) throws DbException {
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Table names here are the bare class name, whereas xUtils, without a Table annotation, uses
     * the full class name with dots turned into underscores.
     */
    private static String table(Class<?> entityType) {
        return entityType.getSimpleName();
    }

    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            if (!ID.equals(field.getName())) {
                Object value = field.get(entity);
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        }
        return values;
    }
}
