/*
 * Builds a two-axis combined chart on the renderer and dataset prepared by BaseChartUtil. Rainfall
 * values are drawn as bars against the left scale, and cumulative rainfall is drawn as a line
 * against the right scale. The order in which series and renderers are added decides each one's
 * scale and chart type. The X range comes from the longest dataset seen, and each Y maximum is
 * rounded up to a fixed step. Labels from addXAxisLabel should use the same indices as the data
 * positions.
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
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

public class BarChartOriginalRainUtil extends BaseChartUtil {

    /**
     * Largest dataset size seen by this instance; it only grows, and it sets the right end of the
     * X range and pan limits.
     */
    int maxDataCount;
    int minDataCount;
    /**
     * Highest rainfall value seen so far; it starts at 0 and is never reset, so repeated calls
     * keep the highest peak.
     */
    double maxYValue;
    DisplayUtil displayUtil;

    /**
     * renderCount becomes the renderer's number of Y scales; getMultiLineChart uses scales 0 and
     * 1, so it needs at least 2.
     */
    public BarChartOriginalRainUtil(Context context, int renderCount) {
        super(context, renderCount);
        // be sure to set label number
        mXYMultipleSeriesRenderer.setXLabels(0);
        // init value
        mContext = context;
        displayUtil = new DisplayUtil(mContext);
        maxDataCount = 0;
        minDataCount = 30;
    }

    /**
     * Builds a combined chart: rainfall bars on the left axis and cumulative rainfall line on the right axis.
     */
    public GraphicalView getMultiLineChart(ArrayList<Double> dataset, ArrayList<Double> Cumulativedataset) {

        mXYMultipleSeriesRenderer.setScale((float) 1.0);
        // set chart title
        mXYMultipleSeriesRenderer.setChartTitle("");
        // X Axis Title
        mXYMultipleSeriesRenderer.setXTitle("");
        // Y Axis Title
        mXYMultipleSeriesRenderer.setYTitle("雨量(mm)", 0);

        // Y axis align
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
        // bar width
        mXYMultipleSeriesRenderer.setBarSpacing(0.5);

        SupportSeriesRender lineSeriesRender = new SupportSeriesRender();
        mXYMultipleSeriesRenderer.addSupportRenderer(lineSeriesRender);
        // Scale index 0 binds this series to the left axis, and as the first series added it gets
        // the "Bar" type in the combined view below.
        XYSeries currentSeries = new XYSeries("雨量(mm)", 0);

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
        // Picks the left axis top: below 10 gives 10, below 25 gives 25, and below 50 gives 50.
        // From 50 up it adds 10% and rounds, e.g. 80 becomes round(88.0) = 88. The 250 default
        // remains only for NaN, which fails every comparison.
        if (maxYValue < 10) {
            mY = 10;
        } else if (maxYValue >= 10 && maxYValue < 25) {
            mY = 25;
        } else if (maxYValue >= 25 && maxYValue < 50) {
            mY = 50;
        } else if (maxYValue >= 50) {
            mY = (int) Math.round(maxYValue * 1.1);
        }
        // X spans 0 to maxDataCount, one unit per data index, on scale 0.
        mXYMultipleSeriesRenderer.setRange(new double[]{0, maxDataCount,
                0, mY}, 0);
        mXYMultipleSeriesRenderer.setYAxisMax(mY, 0);
        mXYMultipleSeriesRenderer.setYAxisMin(0, 0);
        // Pan limits match the range, so panning stays within the data.
        mXYMultipleSeriesRenderer.setPanLimits(new double[]{0, maxDataCount,
                0, mY});

        SupportSeriesRender lineSeriesRender2 = new SupportSeriesRender();
        mXYMultipleSeriesRenderer.addSupportRenderer(lineSeriesRender2);
        // Scale 1 ties the cumulative series to the right axis, and as the second series it gets
        // the "Line" type.
        XYSeries currentSeries2 = new XYSeries("累计雨量", 1);

        int valueCount2 = Cumulativedataset.size();

        for (int i = 0; i < valueCount2; i++) {
            double yValue = Cumulativedataset.get(i);

            currentSeries2.add(i, yValue);
        }
        mXYMultipleSeriesDataSet.addSeries(currentSeries2);

        XYSeriesRenderer currentRenderer2 = new XYSeriesRenderer();

        currentRenderer2.setColor(Color.parseColor("#f09d23"));
        currentRenderer2.setFillPoints(true);
        currentRenderer2.setDisplayChartValues(false);
        currentRenderer2.setLineWidth(1);

        currentRenderer2.setPointStyle(PointStyle.CIRCLE);
        currentRenderer2.setInnerCircleColor(Color.parseColor("#f09d23"));
        mXYMultipleSeriesRenderer.addSeriesRenderer(currentRenderer2);
        // Y Axis Title
        mXYMultipleSeriesRenderer.setYTitle("累计雨量 (mm)", 1);
        // Y axis align
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        // Y label align
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        // Y label color
        mXYMultipleSeriesRenderer.setYLabelsColor(1, Color.parseColor("#f09d23"));

        // the last cumulative value is the largest one
        Double Cumulative = Cumulativedataset.get(Cumulativedataset.size() - 1);
        // The right axis top uses the same stepped rounding on the last cumulative value, e.g. 120
        // becomes round(132.0) = 132. The read above throws IndexOutOfBoundsException on an empty
        // list.
        int cu = 250;
        if (Cumulative < 10) {
            cu = 10;
        } else if (Cumulative >= 10 && Cumulative < 25) {
            cu = 25;
        } else if (Cumulative >= 25 && Cumulative < 50) {
            cu = 50;
        } else if (Cumulative >= 50) {
            cu = (int) Math.round(Cumulative * 1.1);
        }

        mXYMultipleSeriesRenderer.setRange(new double[]{0, maxDataCount,
                0, cu}, 1);
        mXYMultipleSeriesRenderer.setYAxisMax(cu, 1);
        mXYMultipleSeriesRenderer.setYAxisMin(0, 1);
        mXYMultipleSeriesRenderer.setPanLimits(new double[]{0, maxDataCount,
                1, cu});

        // legend
        mXYMultipleSeriesRenderer.setFitLegend(true);

        // Draw it
        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(mContext,
                mXYMultipleSeriesDataSet, mXYMultipleSeriesRenderer, new String[]{"Bar", "Line"});

        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        return mChartView;
    }

    /**
     * Label i is placed at X = i, so labels line up with the data indices used for both series.
     */
    public void addXAxisLabel(ArrayList<String> xLabel) {
        for (int i = 0; i < xLabel.size(); i++) {
            String tmpXLabel = xLabel.get(i);
            mXYMultipleSeriesRenderer.addXTextLabel(i, tmpXLabel);
        }
    }

    /**
     * Places one label at a chosen X index, for sparse labelling.
     */
    public void addXAxisLabel(int index, String xLabel) {
        mXYMultipleSeriesRenderer.addXTextLabel(index, xLabel);
    }

}
