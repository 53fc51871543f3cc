/*
 * Builds an achartengine line chart of reservoir curves: each addSingleLine call adds one series
 * that plots storage W on the x axis against level Z on the y axis. While points are added, the
 * extremes of W and Z are gathered in shared fields, so every addSingleLine call must come before
 * getMultiLineChart. getMultiLineChart pads the Z range, sets the axis bounds and creates the
 * view. The dataset and renderer fields come from BaseChartUtil, and setVisible and the label
 * methods change that same renderer afterwards.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalbevex.hydrology.Model.StationDetail.ReservoirWModel;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * 多条曲线
 */
public class WChartUtil extends BaseChartUtil {


    DisplayUtil displayUtil;
    int lineNumber;
    /**
     * Extremes of level Z across the points of every line added so far. Calls only widen them and
     * never reset them.
     */
    double maxYValue;
    double minYValue ;

    /**
     * Y bounds padded by a tenth of the Z span, computed in getMultiLineChart.
     */
    double maxYLimit;
    double minYLimit;


    /**
     * Extremes of storage W across all points, used as the x axis bounds.
     */
    double maxXValue;
    double minXValue ;

    /**
     * Not used for the axis bounds; the range and pan limit arrays use the storage extremes.
     */
    int maxDataCount;
    /**
     * <p>
     * Description: Constructor
     * </p>
     *
     * @param context 上下文信息
     * @param maxLine 曲线最大数目
     */
    public WChartUtil(Context context, int maxLine) {
        super(context, maxLine);
        mContext = context;
        displayUtil = new DisplayUtil(mContext);
        this.lineNumber = maxLine;
        // The minimums start at the largest double, so the first value lowers them. The maximums
        // start at Double.MIN_VALUE, the smallest positive double, so any positive value raises
        // them.
        this.maxYValue =  Double.MIN_VALUE;
        this.minYValue = Double.MAX_VALUE;
        this.maxXValue =  Double.MIN_VALUE;
        this.minXValue = Double.MAX_VALUE;
        this.maxDataCount = 0;
    }
    /**
     * 添加一条曲线
     * @param lineIndex 线编号
     * @param name 版本名称
     * @param lineColor 线颜色
     * @param DataList 绘图数据
     */
    public void addSingleLine(int lineIndex, String name, int lineColor, List<ReservoirWModel> DataList) {
        if (DataList != null)
        {
            // The second XYSeries argument is the scale number, so each line is drawn against its
            // own y scale, lineIndex. The per-scale renderer calls below use the same index.
            XYSeries xySeries = new XYSeries(name,lineIndex);
    
            for (int i = 0 ; i < DataList.size() ;i++)
            {
                ReservoirWModel element = DataList.get(i);
                Double Z = null;
                Double W = null;
                if (element != null) {
                    element.getPTNO();
                    W = element.getW();
                    Z = element.getRZ();
    
                }
    
                if (element == null) {
                    continue;
                }
                //Z是纵轴（水位），W是横轴（蓄水量）
                if(Z < minYValue){
                    minYValue = Z;
                }
    
                if(Z > maxYValue){
                    maxYValue = Z;
                }
    
                if(W < minXValue){
                    minXValue = W;
                }
    
                if(W > maxXValue){
                    maxXValue = W;
                }
    
                // x is storage W and y is level Z. Points are added in list order, and the line
                // joins them in that order.
                xySeries.add(W, Z);
            }
            // Each call with a non-null list adds one support renderer, one series and one series
            // renderer. A line's position in these lists is therefore its call order.
            SupportSeriesRender lineSeriesRender = new SupportSeriesRender();
    
    
            mXYMultipleSeriesRenderer.addSupportRenderer(lineSeriesRender);
    
            mXYMultipleSeriesDataSet.addSeries(xySeries);
    
            // Lines are 5 units wide, with filled circles in the line colour at each point and no
            // value text.
            XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
            xySeriesRenderer.setColor(lineColor);
            xySeriesRenderer.setFillPoints(true);
            xySeriesRenderer.setDisplayChartValues(false);
            xySeriesRenderer.setLineWidth(5);
            xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
            xySeriesRenderer.setInnerCircleColor(lineColor);
            mXYMultipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);
    
            // Each line's y scale gets an empty title, a left-side axis and right-aligned grey
            // labels. Scale 0 is titled and recoloured again in getMultiLineChart.
            mXYMultipleSeriesRenderer.setYTitle("", lineIndex);
            mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, lineIndex);
            mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT, lineIndex);
            mXYMultipleSeriesRenderer.setYLabelsColor(lineIndex, Color.parseColor("#525252"));
        }
    }


    /**
     * 获取曲线图
     * @param chatTtile 图表标题
     * @param xAxisTitle 横坐标标题
     * @param yAxisTitle 纵坐标标题
     * @return 曲线图
     */
    public GraphicalView getMultiLineChart(String chatTtile, String xAxisTitle, String yAxisTitle) {

        // These fixed titles and colours for scale 0 are applied on every call and overwrite what
        // addSingleLine set for lineIndex 0.
        mXYMultipleSeriesRenderer.setChartTitle("");// 曲线标题
        mXYMultipleSeriesRenderer.setXTitle("蓄水量 (10⁶m³)"); // 横坐标标题
        mXYMultipleSeriesRenderer.setYTitle("水位 (m)", 0); // 0作为主坐标的纵坐标，如果纵坐标有刻度，那么都是从0开始。主纵坐标是position=0的纵坐标
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.parseColor("#c92c4a")); // 标签颜色
    
    
        //设置最大最小显示值
        for (int i = 0; i < mXYMultipleSeriesRenderer.getScalesCount(); i++) {
            // Pads the level range by 10% on each side. For Z from 100 to 120 the offset is 2,
            // giving y limits of 98 to 122. Every scale gets the same limits.
            double offset = (maxYValue - minYValue) * 0.1;
            maxYLimit = maxYValue + offset;
            minYLimit = minYValue - offset;
            // The array order is x minimum, x maximum, y minimum, y maximum for scale i.
            mXYMultipleSeriesRenderer.setRange(new double[] {minXValue, maxXValue,minYLimit,  maxYLimit},i);
            mXYMultipleSeriesRenderer.setYAxisMax(maxYLimit, i);
            mXYMultipleSeriesRenderer.setYAxisMin(minYLimit, i);
            mXYMultipleSeriesRenderer.setPanLimits(new double[] {minXValue, maxXValue,minYLimit,  maxYLimit});
        }
        // The same range is set for the default scale. The later setXAxisMin and setXAxisMax calls
        // set its x part to the storage extremes again, and the pan limits use the same
        // storage extremes on x.
        mXYMultipleSeriesRenderer.setRange(new double[] {minXValue, maxXValue,minYLimit,  maxYLimit});
        mXYMultipleSeriesRenderer.setYAxisMax(maxYLimit);
        mXYMultipleSeriesRenderer.setYAxisMin(minYLimit);
        mXYMultipleSeriesRenderer.setXAxisMin(minXValue);
        mXYMultipleSeriesRenderer.setXAxisMax(maxXValue);
        mXYMultipleSeriesRenderer.setPanLimits(new double[] {minXValue, maxXValue,minYLimit,  maxYLimit});

    
    
        // 声明曲线图
        GraphicalView chartView = ChartFactory.getLineChartView(mContext, mXYMultipleSeriesDataSet, mXYMultipleSeriesRenderer); // 返回一个按照线性显示的图形
    
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each call returns a new view built over the same dataset and renderer.
        return chartView;
    }
    
    
    /**
     * The i-th label is placed at x = i. The x axis is in storage units, so the labels land at
     * those raw storage values.
     */
    public void addXAxisLabel(ArrayList<String> labels) {
        for (int i = 0; i < labels.size(); i++) {
            String xlabel = labels.get(i);
            mXYMultipleSeriesRenderer.addXTextLabel(i, xlabel);
        }
    }
    
    public void addXAxisLabel(int location,String text) {
        mXYMultipleSeriesRenderer.addXTextLabel(location, text);
    }
    
    
    public void setVisible(int lineIndex, boolean visible) {
        // The index is a position in the renderer list, which follows the order of addSingleLine
        // calls. It equals lineIndex only when lines were added as 0, 1, 2 and so on, without
        // gaps.
        XYSeriesRenderer xySeriesRenderer = (XYSeriesRenderer) mXYMultipleSeriesRenderer.getSeriesRendererAt(lineIndex);  
        xySeriesRenderer.setVisible(visible); 
    }

}
