// Stand-in for SmartTable's TableData (the library is not served here): a table's name, its row
// objects and its columns (which may be groups of columns).
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.List;

public class TableData<T> {
    private final String tableName;
    private final List<T> data;
    private final List<Column> columns;

    public TableData(String tableName, List<T> data, List<Column> columns) {
        this.tableName = tableName;
        this.data = data;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getData() {
        return data;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
