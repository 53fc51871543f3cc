// Stand-in for AChartEngine's BarChart (the library is not served here): the chart type name
// GraphicalView draws as bars, and the bar layout type ChartFactory takes.
package org.achartengine.chart;

public class BarChart {
    public static final String TYPE = "Bar";

    public enum Type {
        DEFAULT
    }
}
