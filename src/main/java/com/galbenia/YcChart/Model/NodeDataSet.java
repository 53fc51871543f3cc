/*
 * Public-field holder for the readings at one x position of a chart: the time as milliseconds and
 * as text, and the value of each line keyed by the line description's dataKey. Null values and
 * keys without a line description are skipped by the chart managers.
 */
package com.galbenia.YcChart.Model;

import java.util.HashMap;

public class NodeDataSet {
    public long tmLong;
    public String tm;
    public HashMap<String, Double> nodeTypeMap;
}
