/*
 * Holds one time slot's date string and the MultiZQModel reading of each station for that slot,
 * keyed by station code.
 */
package com.dalbevex.hydrology.Manager.MultiStationCompare;

import java.util.HashMap;
import java.util.Map;

/**
 * 日期与该日期各站点（STCD）对应的MultiZQModel节点
 */
public class DateValueNodeSTCD {
    /**
     * A later set for the same code replaces the earlier node; unknown codes give null.
     */
    Map<String, MultiZQModel> values = new HashMap<>();
    String date;

    public MultiZQModel getZQNodeBySTCD(String STCD) {
        return this.values.get(STCD);
    }

    public void setMultiZQNode(String STCD, MultiZQModel node) {
        values.put(STCD, node);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
