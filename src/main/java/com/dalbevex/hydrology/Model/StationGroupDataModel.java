/*
 * Holds the data for one adapter group: a start and end time kept as text, plus a list of
 * GroupItemDataModel rows. Nothing here parses the times or checks that the start precedes the
 * end.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

/**
 * 适配器分组  数据
 */

public class StationGroupDataModel  extends BaseModel {

    /**
     * "sttm": "2017-06-24 07:54:09",
     * "entm": "2017-07-03 11:49:56",
     * "data": [{"stnm": "", "st": "", "val": "", "unit": "", "value": "", "name": "", "showOpenBg": ""}...]}
     */

    private String sttm;
    private String entm;
    /**
     * Null until set or filled, so callers should check it before iterating; the list passed in is
     * stored as is.
     */
    private ArrayList<GroupItemDataModel> data;

    public ArrayList<GroupItemDataModel> getData() {
        return data;
    }

    public void setData(ArrayList<GroupItemDataModel> data) {
        this.data = data;
    }

    public String getEntm() {
        return entm;
    }

    public void setEntm(String entm) {
        this.entm = entm;
    }

    public String getSttm() {
        return sttm;
    }

    public void setSttm(String sttm) {
        this.sttm = sttm;
    }
}
