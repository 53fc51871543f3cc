/*
 * Table payload: column header strings, grouped CountDefGroup rows and flat XsRecordModel rows
 * side by side.
 */
package com.dalbevex.hydrology.Model.xsmts;

import java.util.ArrayList;

public class XsmtsCountModel {
    public ArrayList<String> columns;
    public ArrayList<CountDefGroup> groups;
    public ArrayList<XsRecordModel> records;
}
