/*
 * Pairs a value string with a color string; TableItemDataModel holds many.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

public class TableItem extends BaseModel {
    public String value;
    public String color;
}
