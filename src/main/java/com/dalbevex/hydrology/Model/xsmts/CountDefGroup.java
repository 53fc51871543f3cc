/*
 * Bundles a GroupinfoModel header with its RecordModel list; isShow starts false.
 */
package com.dalbevex.hydrology.Model.xsmts;

import java.util.ArrayList;

public class CountDefGroup {
    public GroupinfoModel groupinfo;
    public ArrayList<RecordModel> records;
    public boolean isShow = false;
}
