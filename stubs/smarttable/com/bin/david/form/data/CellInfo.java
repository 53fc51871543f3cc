// Stand-in for SmartTable's CellInfo (the library is not served here): what a content cell holds -
// its column, the row object's value for that column, the value as text, and its column and row.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public Column<T> column;
    public T data;
    public String value;
    public int col;
    public int row;

    public CellInfo(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
