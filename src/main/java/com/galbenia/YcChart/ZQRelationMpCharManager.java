/*
 * Builds a chart whose x values come straight from the dataMap keys and whose x-axis labels are
 * produced by BaseData.getQ on one hundredth of each x value. setData follows the same steps as
 * MpCharManager: it makes a new chart, creates HGLines from the descriptions and fills them from
 * the nodes. It then computes left (Z) and right (Q) axis ranges from visible lines and limit
 * lines, pads them by 10% and attaches the chart to the container. No time-label map is passed to
 * the chart helper, and selections are forwarded to a listener typed as
 * MpCharManager.OnChartSelectedListener.
 */
package com.galbenia.YcChart;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.LimitLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpChart.HGLine;
import com.galbenia.YcChart.MpChart.MpChatData;
import com.galbenia.YcChart.MpChart.YCLineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ZQRelationMpCharManager {
    LinearLayout llChartContainer;
    Activity mActivity;
    YCLineChart yCLineChart;
    LineChart mChart;

    HashMap<String, HGLine> hgLineMap;

    /**
     * Uses MpCharManager's listener type; the OnChartSelectedListener declared at the end of this
     * class is not what the setter accepts.
     */
    public MpCharManager.OnChartSelectedListener onChartSelectedListener;
    double[] maxYValue;
    double[] minYValue;
    double[] maxYLimit;
    double[] minYLimit;
    int YCount;

    public ZQRelationMpCharManager(Activity mActivity, LinearLayout llChartContainer) {
        this.llChartContainer = llChartContainer;
        this.mActivity = mActivity;
    }

    /**
     * Leaves the container and activity null; setData needs both, so only the two-argument
     * constructor prepares an instance for it.
     */
    public ZQRelationMpCharManager() {
    }


    /**
     * Slot 0 starts at Double.MAX_VALUE and slot 1 at Double.MIN_VALUE, and the matching index
     * slots start at -1; setData resets all of these on every call.
     */
    Double[] ZMinMax;
    int[] ZMinMaxIndex;
    Double[] QMinMax;
    int[] QMinMaxIndex;

    public void setData(MpChatData data) {
        llChartContainer.removeAllViews();
        yCLineChart = new YCLineChart();
        mChart = yCLineChart.getDefaultLineChat(mActivity, new MyXFormatter());

        TreeMap<Long, NodeDataSet> dataMap = data.dataMap;
        HashMap<String, HGLineDesc> hgLineDescMap = data.hgLineDescMap;
        HashMap<String, LimitLineDesc> limitLineMap = data.limitLineMap;

        hgLineMap = new HashMap<>();
        if (hgLineDescMap != null && hgLineDescMap.size() > 0) {
            for (String dataKey : hgLineDescMap.keySet()) {
                HGLineDesc hgLineDesc = hgLineDescMap.get(dataKey);
                HGLine hgLine = new HGLine(hgLineDesc.STCD, hgLineDesc.lineType);
                hgLine.setForecast(hgLineDesc.isForecast);
                hgLine.setDrawCircle(hgLineDesc.isDrawCircle);
                hgLine.setLineWidth(hgLineDesc.lineWidth);
                hgLine.setHidden(hgLineDesc.isHidden);
                hgLine.setLineColor(hgLineDesc.color);
                hgLineMap.put(hgLineDesc.dataKey, hgLine);

            }
        }
        if (dataMap != null && dataMap.size() > 0) {
            for (Long time : dataMap.keySet()) {
                NodeDataSet nodeDataSet = dataMap.get(time);
                HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
                for (String dataKey : nodeTypeMap.keySet()) {
                    HGLine hgLine = hgLineMap.get(dataKey);
                    Double dataValue = nodeTypeMap.get(dataKey);
                    // Zero and null values are skipped, as are keys that have no line. The x value
                    // is the map key truncated to int, e.g. key 12345 becomes x 12345, and the
                    // time text is empty.
                    if (hgLine != null && dataValue != null && dataValue != 0)
                        hgLine.addValue(dataValue, "", time.intValue());
                }


            }
        }
        //最大的Z , Q 值 以及索引值
        ZMinMax = new Double[]{Double.MAX_VALUE, Double.MIN_VALUE};
        ZMinMaxIndex = new int[]{-1, -1};
        QMinMax = new Double[]{Double.MAX_VALUE, Double.MIN_VALUE};
        QMinMaxIndex = new int[]{-1, -1};
        //  得到 y轴 u显示模式 最大值最小值；
        //1 得到 纵坐标 轴线的 数量  根据 数据的 z ,Q 来决定 是单轴还是双轴
        YCount = 2;
        //2 初始化 每一步的最大值、 最小值
        maxYValue = new double[YCount];
        // There are always two axis slots; slot 0 holds the Z bounds and slot 1 the Q bounds.
        for (int i = 0; i < YCount; i++)
            maxYValue[i] = Double.MIN_VALUE;
        minYValue = new double[YCount];
        for (int i = 0; i < YCount; i++)
            minYValue[i] = Double.MAX_VALUE;
        maxYLimit = new double[YCount];
        minYLimit = new double[YCount];


        // y轴最大值 最小值计算之  数据本身的最大值、最小值
        ArrayList<HGLine> hGLineList = new ArrayList<>();
        if (hgLineMap.size() > 0) {
            for (String dataKey : hgLineMap.keySet()) {
                HGLine hgLine = hgLineMap.get(dataKey);
                hGLineList.add(hgLine);

                double valueMax = hgLine.getValueMax();
                double valueMin = hgLine.getValueMin();
                // Hidden lines still go into hGLineList but are left out of the axis range.
                if (!hgLine.isHidden())
                    if (hgLine.getLineType() == HGLine.LINE_TYPE_Z) {
                        if (valueMin < minYValue[0])
                            minYValue[0] = valueMin;
                        if (valueMax > maxYValue[0])
                            maxYValue[0] = valueMax;
                    } else if (hgLine.getLineType() == HGLine.LINE_TYPE_Q) {
                        if (valueMin < minYValue[1])
                            minYValue[1] = valueMin;
                        if (valueMax > maxYValue[1])
                            maxYValue[1] = valueMax;
                    }
            }
        }

        // y轴最大值 最小值计算之  极限线的 位置
        if (limitLineMap != null && limitLineMap.size() > 0) {
            for (String key : limitLineMap.keySet()) {
                LimitLineDesc limitLineDesc = limitLineMap.get(key);
                int lineType = limitLineDesc.LineType;
                Double limitLineData = limitLineDesc.data;
                // Hidden limit lines don't widen the range but are still handed to
                // setHightLimitLine.
                if (!limitLineDesc.isHidden)
                    if (lineType == HGLine.LINE_TYPE_Z) {
                        if (limitLineData < minYValue[0])
                            minYValue[0] = limitLineData;
                        if (limitLineData > maxYValue[0])
                            maxYValue[0] = limitLineData;
                    } else if (lineType == HGLine.LINE_TYPE_Q) {
                        if (limitLineData < minYValue[1])
                            minYValue[1] = limitLineData;
                        if (limitLineData > maxYValue[1])
                            maxYValue[1] = limitLineData;
                    }
                yCLineChart.setHightLimitLine(mChart, limitLineDesc);
            }
        }

        // 设置两个 轴线的 最大值
        if (maxYValue.length >= 1) {
            // Both axes pad by 10% of their span with no zero-span fallback, e.g. 100..120 gives
            // offset 2 and an axis of 98..122.
            double offset = (maxYValue[0] - minYValue[0]) * 0.1;
            double max = maxYValue[0] + offset;  // 取 0.1
            double min = minYValue[0] - offset;
            YAxis axisLeft = mChart.getAxisLeft();
            if (minYValue[0] <= maxYValue[0]) {
                axisLeft.setAxisMaximum((float) max);
                axisLeft.setAxisMinimum((float) min);
            }
            if (maxYValue.length >= 2 && minYValue[1] <= maxYValue[1]) {
                double offset1 = (maxYValue[1] - minYValue[1]) * 0.1;
                double max1 = maxYValue[1] + offset1;
                double min1 = minYValue[1] - offset1;
                YAxis axisRight = mChart.getAxisRight();
                axisRight.setAxisMaximum((float) max1);
                axisRight.setAxisMinimum((float) min1);
            }
        }


        /**
         *  设置显示内容 ；
         * @param activity   上下文
         * @param hgLineList 数据源
         * @param mChart   Mpchat 图表对象
         * @param timeLabelMap y轴数据
         */
        yCLineChart.setLineChatDataWithTimeLabel(mActivity, hGLineList, mChart, null);
        mChart.setDoubleTapToZoomEnabled(false);

        // X labels use the theme blue color at size 10.
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(mActivity.getResources().getColor(R.color.theme_blue));
        xAxis.setTextSize(10);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (onChartSelectedListener != null)
                    onChartSelectedListener.onValueSelected(e, h);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        mChart.invalidate();

        // The chart joins the container only after its data and axis bounds are set.
        llChartContainer.addView(mChart);
    }


    // line chat
    protected class MyXFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Divides by 100 before formatting, e.g. an x value of 12345 is passed to
            // BaseData.getQ as 123.45.
            double Q = value / 100f;
            return BaseData.getQ(Q);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }

    }


    /**
     * The listener is read when a selection happens, so it may be set before or after setData.
     */
    public void setOnChartSelectedListener(MpCharManager.OnChartSelectedListener onChartSelectedListener) {
        this.onChartSelectedListener = onChartSelectedListener;
    }


    public interface OnChartSelectedListener {
        void onValueSelected(Entry e, Highlight h);
    }
}
