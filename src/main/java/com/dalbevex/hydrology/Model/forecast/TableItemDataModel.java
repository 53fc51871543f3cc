/*
 * Flat row of public fields, all null until filled: one no string, 32 strings fw0 to fw31, a ybqy
 * string, 32 TableItem cells qxz0 to qxz31 and a final TableItem ljyl.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

public class TableItemDataModel extends BaseModel {

    public String no;
    /**
     * These are numbered 0 through 31 but are not an array, so code reading column i must name the
     * field directly. A 33rd column would need a new field.
     */
    public String fw0;
    public String fw1;
    public String fw2;
    public String fw3;
    public String fw4;
    public String fw5;
    public String fw6;
    public String fw7;
    public String fw8;
    public String fw9;
    public String fw10;
    public String fw11;
    public String fw12;
    public String fw13;
    public String fw14;
    public String fw15;
    public String fw16;
    public String fw17;
    public String fw18;
    public String fw19;
    public String fw20;
    public String fw21;
    public String fw22;
    public String fw23;
    public String fw24;
    public String fw25;
    public String fw26;
    public String fw27;
    public String fw28;
    public String fw29;
    public String fw30;
    public String fw31;
    public String ybqy;
    /**
     * Uses the same 0-to-31 numbering as fw0 to fw31, but each slot is a TableItem carrying both
     * value text and a color.
     */
    public TableItem qxz0;
    public TableItem qxz1;
    public TableItem qxz2;
    public TableItem qxz3;
    public TableItem qxz4;
    public TableItem qxz5;
    public TableItem qxz6;
    public TableItem qxz7;
    public TableItem qxz8;
    public TableItem qxz9;
    public TableItem qxz10;
    public TableItem qxz11;
    public TableItem qxz12;
    public TableItem qxz13;
    public TableItem qxz14;
    public TableItem qxz15;
    public TableItem qxz16;
    public TableItem qxz17;
    public TableItem qxz18;
    public TableItem qxz19;
    public TableItem qxz20;
    public TableItem qxz21;
    public TableItem qxz22;
    public TableItem qxz23;
    public TableItem qxz24;
    public TableItem qxz25;
    public TableItem qxz26;
    public TableItem qxz27;
    public TableItem qxz28;
    public TableItem qxz29;
    public TableItem qxz30;
    public TableItem qxz31;
    public TableItem ljyl;
}
