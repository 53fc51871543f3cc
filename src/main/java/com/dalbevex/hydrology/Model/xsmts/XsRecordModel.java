/*
 * Has the same three-field shape as RecordModel, except the status string is named isMts.
 */
package com.dalbevex.hydrology.Model.xsmts;

import java.util.ArrayList;

public class XsRecordModel {

    public String xsid;
    public String isMts;//	1 已测 0 未测
    public ArrayList<String> data;
}
