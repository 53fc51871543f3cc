// Stand-in for AChartEngine's ChartFactory (the library is not served here): builds the GraphicalView
// for a dataset and renderer, telling it which series are lines and which are bars.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Arrays;

public class ChartFactory {
    private static final String LINE = "Line";

    private ChartFactory() {
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, types(dataset, LINE));
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, types(dataset, BarChart.TYPE));
    }

    /** types[i] ("Bar" or "Line") is the chart type of series i. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }

    private static String[] types(XYMultipleSeriesDataset dataset, String type) {
        String[] types = new String[dataset.getSeriesCount()];
        Arrays.fill(types, type);
        return types;
    }
}
