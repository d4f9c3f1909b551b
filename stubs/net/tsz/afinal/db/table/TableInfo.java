/* Stand-in for the afinal library (not served by a registry): an entity class's table, named after the class,
   one text or integer column per field; the key is the field marked @Id. */
package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private Field key;
    private boolean checkDatabese;

    private TableInfo(Class<?> clazz) {
        tableName = clazz.getSimpleName();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
            if (field.isAnnotationPresent(Id.class)) {
                key = field;
            }
        }
        // When no field is marked @Id, afinal falls back to a field named _id or id; this stub
        // throws instead, and it also ignores the annotation's column name.
        if (key == null) {
            throw new IllegalArgumentException(clazz + " has no @Id field");
        }
    }

    public static synchronized TableInfo get(Class<?> clazz) {
        TableInfo info = TABLES.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            TABLES.put(clazz, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getColumns() {
        return columns;
    }

    public Field getKey() {
        return key;
    }

    public boolean isCheckDatabese() {
        return checkDatabese;
    }

    public void setCheckDatabese(boolean checkDatabese) {
        this.checkDatabese = checkDatabese;
    }
}
