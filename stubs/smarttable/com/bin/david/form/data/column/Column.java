// Stand-in for SmartTable's Column (the library is not served here): a titled column that reads its
// cells from the row objects' field (or getter) of the given name, optionally drawn by an
// IDrawFormat; or a titled group of child columns. Fixed columns stay in place when the table scrolls
// sideways.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Column<T> {
    private final String columnName;
    private final String fieldName;
    private final IDrawFormat<T> drawFormat;
    private final List<Column> children;
    private boolean fixed;

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, null);
    }

    public Column(String columnName, String fieldName, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.drawFormat = drawFormat;
        this.children = Collections.emptyList();
    }

    public Column(String columnName, Column... children) {
        this.columnName = columnName;
        this.fieldName = null;
        this.drawFormat = null;
        this.children = Arrays.asList(children);
    }

    public String getColumnName() {
        return columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public List<Column> getChildren() {
        return children;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }

    /** The value of this column's field in a row object, or null when it has none. */
    @SuppressWarnings("unchecked")
    public T getData(Object row) {
        if (row == null || fieldName == null) return null;
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(row);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        try {
            Method getter = row.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
            return (T) getter.invoke(row);
        } catch (Exception e) {
            return null;
        }
    }
}
