/*
 * Stand-in for xUtils 2 (not served by any registry): a small working replacement of the members
 * this app calls. Stores plain beans in SQLite ("xUtils.db"): one table per class, named after
 * it, one column per instance field of a simple type; the int field "id" is the row id and is
 * filled in by the database. Values always go in as parameters. One instance per application,
 * safe to use from several threads.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private static DbUtils instance;
    private final Context application;
    private final SQLiteDatabase database;

    private DbUtils(Context application) {
        this.application = application;
        database = new SQLiteOpenHelper(application, "xUtils.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DbUtils create(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new DbUtils(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        // Columns are declared without types, and insert writes every non-boolean value as its
        // string. xUtils declares a type for each column and binds typed values.
        for (Field field : columns(entityType)) {
            sql.append(", \"").append(field.getName()).append('"');
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return;
        }
        try {
            database.delete("\"" + tableName(entityType) + "\"", null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** All rows of the class, or null while its table does not exist. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        if (!tableExists(entityType)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query("\"" + tableName(entityType) + "\"", null, selector.getWhereClause(),
                    selector.getWhereArgs(), null, null, "\"id\"");
            while (cursor.moveToNext()) {
                T entity = entityType.newInstance();
                // The id field is never set on entities read back, because columns leaves it out;
                // xUtils fills in the id of each entity it finds.
                for (Field field : columns(entityType)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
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

    private void insert(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value != null) {
                    values.put(field.getName(), value.toString());
                }
            }
            database.insertOrThrow("\"" + tableName(entity.getClass()) + "\"", null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Class<?> entityType) {
        Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(entityType)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    /** The instance fields of simple types, "id" aside, made accessible. */
    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> type = field.getType();
            // Only modifiers and field types are consulted. xUtils's @Transient, @Column, @Id and
            // @Table annotations have no effect here, and fields of other types, such as Date, are
            // skipped rather than converted.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("id")
                    || !(type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                    || type == Boolean.class)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }
}
