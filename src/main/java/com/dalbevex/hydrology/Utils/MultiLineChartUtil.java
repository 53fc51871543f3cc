/*
 * Builds the achartengine water level / flow chart of a station on the renderer and dataset held by
 * BaseChartUtil, with two y scales: 0 for levels on the left and 1 for flows on the right. Each line
 * is added under a line index that setVisible, setDescription and displayBaseline address later,
 * whatever order the lines are added in. addSingleLine adds measured values at x = list position,
 * addBaseLine a threshold line, and addForecastLine values from a given x on, where -99999 marks a
 * missing forecast. getMultiLineChart fixes the ranges and returns the view; displayBaseline and
 * displayForecastLine widen or narrow the level and flow ranges afterwards and repaint it. The
 * Z/Q max/min indices are positions in the measured level (line 0) and flow (line 1) lists.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalbevex.hydrology.Model.StationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

public class MultiLineChartUtil extends BaseChartUtil {

    /** 缺测的预报值 */
    private static final double NO_VALUE = -99999;
    private static final int KIND_SINGLE = 0;
    private static final int KIND_BASE = 1;
    private static final int KIND_FORECAST = 2;
    /** 辅助线（不是预报的 addForecastLine，例如透明的虚拟线）：只占 x 轴，不影响 y 轴范围 */
    private static final int KIND_VIRTUAL = 3;

    int lineNumber;
    int stationType;
    /** 线编号 -> 曲线、样式、种类 */
    HashMap<Integer, XYSeries> seriesMap = new HashMap<>();
    HashMap<Integer, XYSeriesRenderer> rendererMap = new HashMap<>();
    HashMap<Integer, Integer> kindMap = new HashMap<>();
    /** 线编号 -> 原始数据，用于计算范围及最值索引 */
    HashMap<Integer, List<Double>> valueMap = new HashMap<>();
    /** 正在显示的基准线（警戒水位等）的值 */
    HashMap<Integer, Double> baselineValueMap = new HashMap<>();
    boolean showForecastZ = true;
    boolean showForecastQ = true;
    /** x 轴右端：最长曲线的点数 */
    int maxDataCount;
    GraphicalView chartView;

    /**
     * @param context     上下文
     * @param maxLine     曲线最大数目
     * @param stationType 测站类型（StationModel.STATION_TYPE_*），决定水位轴标题
     */
    public MultiLineChartUtil(Context context, int maxLine, int stationType) {
        super(context, 2);
        // only the text labels added with addXAxisLabel are drawn on x
        mXYMultipleSeriesRenderer.setXLabels(0);
        mXYMultipleSeriesRenderer.setPointSize(2);
        this.lineNumber = maxLine;
        this.stationType = stationType;
        maxDataCount = 0;
    }

    /**
     * 添加一条实测曲线
     * @param lineIndex 线编号
     * @param scale     0 水位轴，1 流量轴
     * @param name      名称
     * @param color     颜色
     * @param dataList  数据，null 为缺测（不画点）
     */
    public void addSingleLine(int lineIndex, int scale, String name, int color, List<Double> dataList) {
        addLine(lineIndex, scale, name, color, 0, dataList, KIND_SINGLE, 3);
    }

    /**
     * 添加一条基准线（警戒水位、保证水位等），默认不计入 y 轴范围，displayBaseline 后才计入
     */
    public void addBaseLine(int lineIndex, int scale, String name, int color, List<Double> dataList) {
        addLine(lineIndex, scale, name, color, 0, dataList, KIND_BASE, 2);
    }

    /**
     * 添加一条预报曲线
     * @param fromXPosition 第一个值的 x 位置
     * @param hasForecast   false 时作为辅助线，只撑开 x 轴
     */
    public void addForecastLine(int lineIndex, int scale, String name, int color, int fromXPosition,
                                List<Double> dataList, boolean hasForecast) {
        addLine(lineIndex, scale, name, color, fromXPosition, dataList,
                hasForecast ? KIND_FORECAST : KIND_VIRTUAL, 3);
    }

    private void addLine(int lineIndex, int scale, String name, int color, int fromX, List<Double> dataList,
                         int kind, float lineWidth) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        XYSeries xySeries = new XYSeries(name, scale);
        for (int i = 0; i < dataList.size(); i++) {
            Double value = dataList.get(i);
            // 缺测值不画点，后面的点仍按位置取 x
            if (value != null && value != NO_VALUE) {
                xySeries.add(fromX + i, value);
            }
        }
        if (fromX + dataList.size() > maxDataCount) {
            maxDataCount = fromX + dataList.size();
        }
        mXYMultipleSeriesRenderer.addSupportRenderer(new SupportSeriesRender());
        mXYMultipleSeriesDataSet.addSeries(xySeries);
        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setColor(color);
        xySeriesRenderer.setFillPoints(true);
        xySeriesRenderer.setDisplayChartValues(false);
        xySeriesRenderer.setLineWidth(lineWidth);
        if (kind == KIND_SINGLE) {
            xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
            xySeriesRenderer.setInnerCircleColor(color);
        }
        mXYMultipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);
        seriesMap.put(lineIndex, xySeries);
        rendererMap.put(lineIndex, xySeriesRenderer);
        kindMap.put(lineIndex, kind);
        valueMap.put(lineIndex, dataList);
    }

    public void setVisible(int lineIndex, boolean visible) {
        XYSeriesRenderer xySeriesRenderer = rendererMap.get(lineIndex);
        if (xySeriesRenderer != null) {
            xySeriesRenderer.setVisible(visible);
        }
    }

    /**
     * 基准线说明：画在线的左端；value 为空时不画
     */
    public void setDescription(int lineIndex, String description, Double value) {
        XYSeries xySeries = seriesMap.get(lineIndex);
        if (xySeries == null) {
            return;
        }
        xySeries.clearAnnotations();
        if (value != null) {
            xySeries.addAnnotation(description, 0, value);
        }
    }

    /**
     * 显示基准线时把它的值计入水位轴范围（value 为空则移出），并重绘
     */
    public void displayBaseline(int lineIndex, Double value) {
        if (value != null) {
            baselineValueMap.put(lineIndex, value);
        } else {
            baselineValueMap.remove(lineIndex);
        }
        updateRange();
    }

    /**
     * 预报水位 / 预报流量是否计入对应轴的范围；null 表示不变。重绘图表
     */
    public void displayForecastLine(Boolean showZ, Boolean showQ) {
        if (showZ != null) {
            showForecastZ = showZ;
        }
        if (showQ != null) {
            showForecastQ = showQ;
        }
        updateRange();
    }

    /**
     * 获取曲线图
     * @param chatTtile  图表标题
     * @param xAxisTitle 横坐标标题
     * @param yAxisTitle 纵坐标标题
     */
    public GraphicalView getMultiLineChart(String chatTtile, String xAxisTitle, String yAxisTitle) {
        mXYMultipleSeriesRenderer.setChartTitle("");
        mXYMultipleSeriesRenderer.setXTitle(" ");
        String zTitle = stationType == StationModel.STATION_TYPE_TT ? "潮位" : yAxisTitle;
        mXYMultipleSeriesRenderer.setYTitle(zTitle + " (m)", 0);
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.parseColor("#c92c4a"));
        boolean hasQ = false;
        for (XYSeries xySeries : seriesMap.values()) {
            hasQ |= xySeries.getScaleNumber() == 1;
        }
        mXYMultipleSeriesRenderer.setYTitle(hasQ ? "流量 (m³/s)" : "", 1);
        mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        mXYMultipleSeriesRenderer.setYLabelsColor(1, Color.parseColor("#1e90ff"));
        updateRange();
        chartView = ChartFactory.getLineChartView(mContext, mXYMultipleSeriesDataSet, mXYMultipleSeriesRenderer);
        return chartView;
    }

    /**
     * 两个轴的范围：实测线、显示中的预报线和基准线的值，上下各留 10%
     */
    private void updateRange() {
        for (int scale = 0; scale < 2; scale++) {
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            for (Integer lineIndex : seriesMap.keySet()) {
                XYSeries xySeries = seriesMap.get(lineIndex);
                if (xySeries.getScaleNumber() != scale) {
                    continue;
                }
                int kind = kindMap.get(lineIndex);
                boolean counts = kind == KIND_SINGLE
                        || (kind == KIND_FORECAST && (scale == 0 ? showForecastZ : showForecastQ));
                for (int i = 0; counts && i < xySeries.getItemCount(); i++) {
                    max = Math.max(max, xySeries.getY(i));
                    min = Math.min(min, xySeries.getY(i));
                }
                Double baseline = baselineValueMap.get(lineIndex);
                if (kind == KIND_BASE && baseline != null) {
                    max = Math.max(max, baseline);
                    min = Math.min(min, baseline);
                }
            }
            if (min > max) {
                min = 0;
                max = 1;
            }
            double offset = (max - min) * 0.1;
            if (offset == 0) {
                offset = Math.abs(max) * 0.1 == 0 ? 1 : Math.abs(max) * 0.1;
            }
            // 流量不为负
            double minLimit = min >= 0 && min - offset < 0 ? 0 : min - offset;
            mXYMultipleSeriesRenderer.setRange(new double[]{0, Math.max(maxDataCount, 1), minLimit, max + offset}, scale);
        }
        mXYMultipleSeriesRenderer.setPanLimits(new double[]{0, Math.max(maxDataCount, 1), 0, 0});
        if (chartView != null) {
            chartView.repaint();
        }
    }

    public void addXAxisLabel(List<String> labels) {
        for (int i = 0; i < labels.size(); i++) {
            mXYMultipleSeriesRenderer.addXTextLabel(i, labels.get(i));
        }
    }

    public void addXAxisLabel(int location, String text) {
        mXYMultipleSeriesRenderer.addXTextLabel(location, text);
    }

    /** 最高水位在实测数据中的位置，无数据为 -1 */
    public int getZMaxIndex() {
        return extremeIndex(0, true);
    }

    public int getZMinIndex() {
        return extremeIndex(0, false);
    }

    /** 最大流量（线 1：流量 / 入库流量 / 过闸流量）在实测数据中的位置，无数据为 -1 */
    public int getQMaxIndex() {
        return extremeIndex(1, true);
    }

    public int getQMinIndex() {
        return extremeIndex(1, false);
    }

    private int extremeIndex(int lineIndex, boolean max) {
        List<Double> values = valueMap.get(lineIndex);
        int index = -1;
        for (int i = 0; values != null && i < values.size(); i++) {
            Double value = values.get(i);
            if (value == null || value == NO_VALUE) {
                continue;
            }
            if (index == -1 || (max ? value > values.get(index) : value < values.get(index))) {
                index = i;
            }
        }
        return index;
    }
}
