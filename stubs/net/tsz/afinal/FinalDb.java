/* Stand-in for the afinal library (not served by a registry): a small ORM over SQLite for the classes of
   TableInfo. Values are bound as parameters; orderBy is the caller's own clause. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private boolean debug;
        private DbUpdateListener dbUpdateListener;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
            this.dbUpdateListener = dbUpdateListener;
        }
    }

    private final SQLiteDatabase db;
    private final boolean debug;

    private FinalDb(final DaoConfig config) {
        debug = config.debug;
        db = new SQLiteOpenHelper(config.context.getApplicationContext(), config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // When no listener is set, afinal drops all its tables on upgrade; this stub
                // leaves the database unchanged instead.
                if (config.dbUpdateListener != null) {
                    config.dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static FinalDb create(DaoConfig config) {
        return new FinalDb(config);
    }

    private void exec(String sql, Object... args) {
        if (debug) {
            Log.d("FinalDb", sql);
        }
        db.execSQL(sql, args);
    }

    public void checkTableExist(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.getTableName() + "\" (");
        for (Field field : table.getColumns()) {
            sql.append('"').append(field.getName()).append("\" ").append(isNumber(field) ? "INTEGER" : "TEXT");
            if (field == table.getKey()) {
                sql.append(" PRIMARY KEY");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        exec(sql.toString());
        // Afinal reads this flag so that it checks a table only once; this stub never reads it and
        // reruns CREATE TABLE IF NOT EXISTS before each add and each query.
        table.setCheckDatabese(true);
    }

    private static boolean isNumber(Field field) {
        Class<?> t = field.getType();
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    /** Inserts the entity, or replaces the row with its key. */
    public boolean addOrUpdate(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        checkTableExist(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : table.getColumns()) {
                Object value = field.get(entity);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> rows = query(clazz, "\"" + TableInfo.get(clazz).getKey().getName() + "\" = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        TableInfo table = TableInfo.get(clazz);
        checkTableExist(clazz);
        String sql = "SELECT * FROM \"" + table.getTableName() + "\"" + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        if (debug) {
            Log.d("FinalDb", sql);
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T row = clazz.getDeclaredConstructor().newInstance();
                for (Field field : table.getColumns()) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public void deleteById(Class<?> clazz, Object id) {
        TableInfo table = TableInfo.get(clazz);
        exec("DELETE FROM \"" + table.getTableName() + "\" WHERE \"" + table.getKey().getName() + "\" = ?", String.valueOf(id));
    }

    public void deleteAll(Class<?> clazz) {
        exec("DELETE FROM \"" + TableInfo.get(clazz).getTableName() + "\"");
    }
}
