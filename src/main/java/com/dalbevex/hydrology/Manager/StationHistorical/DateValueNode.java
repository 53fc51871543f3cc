/*
 * Holds one day's date string (MM-dd) and the ZQNode of each year for that day, keyed by year
 * text (or the 30-year average key).
 */
package com.dalbevex.hydrology.Manager.StationHistorical;

import java.util.HashMap;
import java.util.Map;

/**
 * 日期与该日期各年份对应的ZQNode节点
 */
public class DateValueNode {
    /**
     * A later set for the same year replaces the earlier node; unknown years give null.
     */
    Map<String, ZQNode> values = new HashMap<>();
    String date;

    public ZQNode getZQNodeByYear(String year) {
        return values.get(year);
    }

    public void setZQNode(String year, ZQNode node) {
        values.put(year, node);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
