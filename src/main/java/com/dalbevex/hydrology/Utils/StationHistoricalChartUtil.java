/*
 * Builds an AChartEngine multi-line chart of station history values on the dataset and renderer
 * held by BaseChartUtil. Callers add each series with addSingleLine, which also tracks the lowest
 * and highest y value and the longest series length. getMultiLineChart then uses those tracked
 * values to fix every scale's range and returns the view. The order of calls matters: lines added
 * after getMultiLineChart do not change a range already set. X labels are placed by position to
 * match the x values of the series.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalbevex.hydrology.Manager.StationHistorical.LineNode;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

public class StationHistoricalChartUtil extends BaseChartUtil{

    DisplayUtil displayUtil;
    int lineNumber;
    /**
     * Length of the longest list given to addSingleLine; it becomes the end of the x range.
     */
    int maxDataCount;
    /**
     * Extremes over all non-null values of every series. They start at opposite extremes so the
     * first value sets both; with no values added, the padded limits computed later become
     * infinite.
     */
    double maxYValue;
    double minYValue;
    double maxYLimit;
    double minYLimit;

    public StationHistoricalChartUtil(Context context,int number) {
        super(context, number);
        // setXLabels(0) turns off the automatic numeric x labels, leaving only the text labels
        // added with addXAxisLabel.
        mXYMultipleSeriesRenderer.setXLabels(0);
        mContext = context;
        displayUtil = new DisplayUtil(mContext);

        lineNumber = number;

        maxYValue = -Double.MAX_VALUE;
        minYValue = Double.MAX_VALUE;

        maxDataCount = 0;
    }

    /**
     * index is passed both as the series scale and as the renderer's scale index, so each line can
     * have its own y axis. A null node or null value leaves a gap: that x position gets no point,
     * but later points keep their list position as x.
     */
    public void addSingleLine(int index, String name, int color, List<LineNode> list) {
        if(list != null){
            ArrayList<Double> entryData = new ArrayList<>();
            for(int i=0; i<list.size(); i++){
                LineNode node = list.get(i);
                Double value = null;
                if(node != null){
                    value = node.getValue();
                }
                entryData.add(i, value);
            }
            // 这里可以自定义线的显示类型
            SupportSeriesRender render = new SupportSeriesRender();
            mXYMultipleSeriesRenderer.addSupportRenderer(render);
            XYSeries xySeries = new XYSeries(name,index);
            int dataCount = entryData.size();
            if(dataCount > maxDataCount){
                maxDataCount = dataCount;
            }
            for (int k = 0; k < dataCount; k++) {
                Double d = entryData.get(k);
                if(d != null){
                    double yValue = d;
                    if(yValue < minYValue){
                        minYValue = yValue;
                    }
                    if(yValue > maxYValue){
                        maxYValue = yValue;
                    }
                    // x is the position in the list, which is why addXAxisLabel places label i at
                    // x = i.
                    xySeries.add(k, yValue);
                }
            }
            mXYMultipleSeriesDataSet.addSeries(xySeries);
            // 这里要覆写renderer的样式
            XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
            xySeriesRenderer.setColor(color);
            xySeriesRenderer.setFillPoints(true);
            xySeriesRenderer.setDisplayChartValues(false);
            // 设置整条线的宽度
            xySeriesRenderer.setLineWidth(5);
            // 设置点样式
            xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
            // 设置点的内圈颜色
            xySeriesRenderer.setInnerCircleColor(color);
            // Series renderers are appended in call order, so the index taken by setVisible is the
            // order of addSingleLine calls, not the index argument.
            mXYMultipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);
            // Each scale gets an empty title and left-aligned labels; getMultiLineChart later
            // overrides scale 0's title and label colour.
            mXYMultipleSeriesRenderer.setYTitle("",index);
            mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT,index);
            mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT,index);
            mXYMultipleSeriesRenderer.setYLabelsColor(index, Color.parseColor("#525252"));
        }
    }

    public GraphicalView getMultiLineChart(String chatTtile, String xAxisTitle, String yAxisTitle)
    {
        mXYMultipleSeriesRenderer.setChartTitle("");
        mXYMultipleSeriesRenderer.setXTitle(" ");
        mXYMultipleSeriesRenderer.setYTitle("水位 (m)",0);
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT,0);
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.parseColor("#c92c4a"));
        for (int i = 0; i < mXYMultipleSeriesRenderer.getScalesCount(); i++) {

            // Both ends are padded by 10% of the overall span: values from 2.0 to 4.0 give a span
            // of 2.0, padding of 0.2 and limits of 1.8 to 4.2. Every scale gets the same limits,
            // so lines on separate scales share one y scale. Equal values give a span of 0 and
            // identical limits.
            double distanceValue = 0.1 * (maxYValue - minYValue);
            maxYLimit = maxYValue + 1*distanceValue;
            minYLimit = minYValue - 1*distanceValue;
            // x runs from 0 to maxDataCount, one past the last index, which leaves a margin after
            // the last point.
            mXYMultipleSeriesRenderer.setRange(new double[] { 0, maxDataCount, minYLimit, maxYLimit },i);
            mXYMultipleSeriesRenderer.setYAxisMax(maxYLimit,i);
            mXYMultipleSeriesRenderer.setYAxisMin(minYLimit,i);
            // Pan limits equal to the range keep scrolling within the data.
            mXYMultipleSeriesRenderer.setPanLimits(new double[]{0,maxDataCount,minYLimit, maxYLimit });
        }
        // The calls without a scale index apply to scale 0.
        mXYMultipleSeriesRenderer.setRange(new double[] { 0, maxDataCount, minYLimit, maxYLimit });
        mXYMultipleSeriesRenderer.setYAxisMax(maxYLimit);
        mXYMultipleSeriesRenderer.setYAxisMin(minYLimit);
        mXYMultipleSeriesRenderer.setPanLimits(new double[]{0,maxDataCount,minYLimit, maxYLimit });
        GraphicalView graphicalView = ChartFactory.getLineChartView(mContext,mXYMultipleSeriesDataSet,mXYMultipleSeriesRenderer);
        graphicalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return graphicalView;
    }

    public void addXAxisLabel(ArrayList<String> xaxis)
    {
        // Label i goes at x = i, the x used for the i-th entry in addSingleLine.
        for (int i = 0; i < xaxis.size(); i++) {
            String xlabel = xaxis.get(i);
            mXYMultipleSeriesRenderer.addXTextLabel(i,xlabel);
        }
    }

    public void addXAxisLabel(int location,String text)
    {
        mXYMultipleSeriesRenderer.addXTextLabel(location,text);
    }

    public void setVisible(int index,boolean visible){
        // The cast holds for renderers added by addSingleLine, which are always XYSeriesRenderer.
        XYSeriesRenderer xySeriesRenderer = (XYSeriesRenderer)mXYMultipleSeriesRenderer.getSeriesRendererAt(index);
        xySeriesRenderer.setVisible(visible);
    }


}
