/*
 * Builds a single-scale rainfall bar chart on the renderer and dataset prepared by BaseChartUtil.
 * getMultiLineChart adds one series, sizes the X range from the longest dataset seen, rounds the Y
 * maximum up to a fixed step, and returns the view. addXAxisLabel supplies text labels at matching
 * indices.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

public class BarChartUtil extends BaseChartUtil {

    /**
     * Grows to the largest dataset size passed in and sets the right end of the X range.
     */
    int maxDataCount;
    int minDataCount;
    /**
     * Highest value seen across all calls, starting at 0 and never lowered.
     */
    double maxYValue;
    DisplayUtil displayUtil;

    /**
     * Uses the base renderer's default scale count, so only scale 0 is used here.
     */
    public BarChartUtil(Context context) {
        super(context);
        // be sure to set label number
        mXYMultipleSeriesRenderer.setXLabels(0);
        // init value
        mContext = context;
        displayUtil = new DisplayUtil(mContext);
        maxDataCount = 0;
        minDataCount = 30;
    }

    /**
     * Builds a rainfall bar chart.
     */
    public GraphicalView getMultiLineChart(ArrayList<Double> dataset) {

        mXYMultipleSeriesRenderer.setScale((float) 1.0);
        // set chart title
        mXYMultipleSeriesRenderer.setChartTitle("");
        // X Axis Title
        mXYMultipleSeriesRenderer.setXTitle("");
        // Y Axis Title
        mXYMultipleSeriesRenderer.setYTitle("雨量(mm)");
        // Y axis align
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
        // bar width
        mXYMultipleSeriesRenderer.setBarSpacing(0.5);

        SupportSeriesRender lineSeriesRender = new SupportSeriesRender();
        mXYMultipleSeriesRenderer.addSupportRenderer(lineSeriesRender);
        // Each call adds another series to the shared dataset, so calling getMultiLineChart twice
        // on one instance draws both sets of bars.
        XYSeries currentSeries = new XYSeries("雨量(mm)");

        int valueCount = dataset.size();
        // traversal min and max value
        if (valueCount < minDataCount) {
            minDataCount = valueCount;
        }
        if (valueCount > maxDataCount) {
            maxDataCount = valueCount;
        }
        //设置最大值

        for (int i = 0; i < valueCount; i++) {
            double yValue = dataset.get(i);
            if (yValue > maxYValue) {
                maxYValue = yValue;
            }
            currentSeries.add(i, yValue);
        }
        mXYMultipleSeriesDataSet.addSeries(currentSeries);


        XYSeriesRenderer currentRenderer = new XYSeriesRenderer();
        currentRenderer.setColor(Color.parseColor("#6db3f9"));
        currentRenderer.setFillPoints(true);
        currentRenderer.setDisplayChartValues(false);
        currentRenderer.setLineWidth(5);

        currentRenderer.setPointStyle(PointStyle.CIRCLE);
        currentRenderer.setInnerCircleColor(Color.parseColor("#6db3f9"));
        mXYMultipleSeriesRenderer.addSeriesRenderer(currentRenderer);

        // 设置最大值
        int mY = 250;
        // Sets the axis top: under 10 gives 10, under 25 gives 25, and under 50 gives 50.
        // Otherwise it takes the maximum plus 10% rounded, e.g. 63 gives round(69.3) = 69. The 250
        // default remains only for a NaN maximum.
        if (maxYValue < 10) {
            mY = 10;
        } else if (maxYValue >= 10 && maxYValue < 25) {
            mY = 25;
        } else if (maxYValue >= 25 && maxYValue < 50) {
            mY = 50;
        } else if (maxYValue >= 50) {
            mY = (int) Math.round(maxYValue * 1.1);
        }
        // X runs from 0 to maxDataCount, and Y starts at 0 so bars rise from the baseline.
        mXYMultipleSeriesRenderer.setRange(new double[] { 0, maxDataCount,
                0, mY });
        mXYMultipleSeriesRenderer.setYAxisMax(mY);
        mXYMultipleSeriesRenderer.setYAxisMin(0);
        // Pan limits equal the range, keeping horizontal panning within the data.
        mXYMultipleSeriesRenderer.setPanLimits(new double[] { 0, maxDataCount,
                0, mY });
        // legend
        mXYMultipleSeriesRenderer.setFitLegend(true);

        // Draw it
        GraphicalView mChartView = ChartFactory.getBarChartView(mContext,
                mXYMultipleSeriesDataSet, mXYMultipleSeriesRenderer, BarChart.Type.DEFAULT );

        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        return mChartView;
    }

    /**
     * Label i goes at X = i, matching the position each data value was added at.
     */
    public void addXAxisLabel(ArrayList<String> xLabel) {
        for (int i = 0; i < xLabel.size(); i++) {
            String tmpXLabel = xLabel.get(i);
            mXYMultipleSeriesRenderer.addXTextLabel(i, tmpXLabel);
        }
    }

    /**
     * Adds a single label at a chosen X index.
     */
    public void addXAxisLabel(int index, String xLabel) {
        mXYMultipleSeriesRenderer.addXTextLabel(index, xLabel);
    }

}
