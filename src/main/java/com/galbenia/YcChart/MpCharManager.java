/*
 * Rebuilds a line chart inside a container layout from an MpChatData bundle. setData creates a
 * fresh chart, turns each line description into an HGLine keyed by dataKey, and feeds every node's
 * values into the matching lines with time in whole minutes. It then widens the left (type Z) and
 * right (type Q) axis ranges to cover visible lines and visible limit lines, plus padding. The
 * x-axis formatter turns those minute values back into text using timeFormatShow. The accessors
 * and setLeftAxisTypeColor read the chart and maps built by setData, so they depend on it having
 * run.
 */
package com.galbenia.YcChart;

import android.app.Activity;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

public class MpCharManager {
    LinearLayout llChartContainer;
    Activity mActivity;
    YCLineChart yCLineChart;
    LineChart mChart;
    /**
     * This pattern is used only by dateToTimestamp for parsing; timeFormatShow is the one used for
     * axis labels.
     */
    String timeFormat = "yyyy-MM-dd HH:mm:ss";
    String timeFormatShow = "MM-dd HH:mm";

    HashMap<String, HGLine> hgLineMap;
    /**
     * Stored as given by setData, passed to the chart helper when data is drawn, and later copied
     * by getTimeLabelMap.
     */
    private TreeMap<Integer, Integer> timeLabelMap;
    public OnChartSelectedListener onChartSelectedListener;
    /**
     * Index 0 holds the Z (left) axis bounds and index 1 the Q (right) axis bounds.
     */
    double[] maxYValue;
    double[] minYValue;
    int YCount;

    public MpCharManager(Activity mActivity, LinearLayout llChartContainer) {
        this.llChartContainer = llChartContainer;
        this.mActivity = mActivity;
    }

    public void setData(MpChatData data, TreeMap<Integer, Integer> timeLabelMap) {
        this.timeLabelMap = timeLabelMap;
        // Each call discards the previous chart view and builds a new chart and a new line map, so
        // nothing from an earlier call is reused.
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
                // Lines are keyed by the description's dataKey field, not by the map key being
                // iterated; node values are matched against that dataKey.
                hgLineMap.put(hgLineDesc.dataKey, hgLine);

            }
        }

        if (dataMap != null && dataMap.size() > 0) {
            for (Long time : dataMap.keySet()) {
                NodeDataSet nodeDataSet = dataMap.get(time);
                Long tmLong = nodeDataSet.tmLong;
                // Milliseconds become whole minutes so the x value fits an int; e.g. 150000 ms
                // gives 2, dropping the leftover 30 s. MyXFormatter multiplies back by 60000.
                int tmInt = (int) (tmLong / 1000 / 60);
                String tm = nodeDataSet.tm;
                HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
                for (String dataKey : nodeTypeMap.keySet()) {
                    HGLine hgLine = hgLineMap.get(dataKey);
                    Double dataValue = nodeTypeMap.get(dataKey);
                    // Values whose key has no line description are dropped, and so are null
                    // values.
                    if (hgLine != null && dataValue != null)
                        hgLine.addValue(dataValue, tm, tmInt);
                }
            }
        }

        //  得到 y轴 u显示模式 最大值最小值；
        //1 得到 纵坐标 轴线的 数量  根据 数据的 z ,Q 来决定 是单轴还是双轴
        YCount = hgLineMap.size() > 1 ? 2 : 1;
        //2 初始化 每一步的最大值、 最小值
        maxYValue = new double[2];
        // More than one line gives two axis counts even if every line has the same type; both
        // bound slots always exist. The starting extremes are set far out so that the first
        // real value replaces them.
        for (int i = 0; i < 2; i++)
            maxYValue[i] = -100000000;
        minYValue = new double[2];
        for (int i = 0; i < 2; i++)
            minYValue[i] = 100000000;


        // y轴最大值 最小值计算之  数据本身的最大值、最小值
        ArrayList<HGLine> hGLineList = new ArrayList<>();
        if (hgLineMap.size() > 0) {
            for (String dataKey : hgLineMap.keySet()) {
                HGLine hgLine = hgLineMap.get(dataKey);
                hGLineList.add(hgLine);

                double valueMax = hgLine.getValueMax();
                double valueMin = hgLine.getValueMin();
                // Hidden lines are still added to hGLineList but are left out of the axis range;
                // lines of any type other than Z or Q are ignored here.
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
                // A limit line's value widens the range only when it is visible, yet every limit
                // line, hidden or not, is passed to setHightLimitLine.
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
            // Left axis padding is 15% of the span, e.g. 100..120 gives offset 3 and an axis of
            // 97..123. A zero span falls back to 10% of the value, e.g. a flat 50 gives 45..55,
            // and a flat 0 uses 1, giving -1..1.
            double offset = (maxYValue[0] - minYValue[0]) * 0.15;
            double max;
            double min;
            if (offset == 0) {
                offset = Math.abs(minYValue[0] * 0.1);
                if (offset == 0) {
                    offset = 1;
                }
                max = maxYValue[0] + offset;
                min = minYValue[0] - offset;
            } else {
                max = maxYValue[0] + offset;
                min = minYValue[0] - offset;
            }

            YAxis axisLeft = mChart.getAxisLeft();
            axisLeft.setAxisMaximum((float) max);
            axisLeft.setAxisMinimum((float) min);
            if (YCount >= 2 || maxYValue[1] >= minYValue[1]) {
                // Right axis padding uses 10% of the span with the same zero fallbacks, e.g.
                // 200..400 gives offset 20 and an axis of 180..420.
                double offset1 = (maxYValue[1] - minYValue[1]) * 0.1;
                if (offset1 == 0) {
                    offset1 = Math.abs(minYValue[1] * 0.1);
                    if (offset1 == 0) {
                        offset1 = 1;
                    }
                }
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
        yCLineChart.setLineChatDataWithTimeLabel(mActivity, hGLineList, mChart, timeLabelMap);
        mChart.setDoubleTapToZoomEnabled(false);

        // Only selections are forwarded. The listener field is read when the event happens, so it
        // can be set before or after setData.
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

        // The chart is added last, after data, limit lines and axis bounds are applied.
        llChartContainer.addView(mChart);
    }


    /**
     * 设置展示的时间格式
     */
    public void setTimeFormatShow(String timeFormatShow) {
        this.timeFormatShow = timeFormatShow;
    }

    // line chat
    protected class MyXFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The float is cast to long before multiplying, turning the minute count from setData
            // back into milliseconds, e.g. 2.0 becomes 120000 ms.
            long tmLong = (long) value * 60 * 1000;
            String TM = timestampToDate(tmLong);
            return TM;
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }

    }

    public long dateToTimestamp(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
        // Returns 0 when the text does not match timeFormat.
        long l = 0;
        try {
            Date date = simpleDateFormat.parse(s);
            l = date.getTime();
        } catch (ParseException e) {

        }
        return l;
    }

    /**
     * 格式转换： long -> String
     */
    public String timestampToDate(long time) {
        // A new formatter is built on each call from the current timeFormatShow, so
        // setTimeFormatShow affects labels drawn after it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormatShow);
        // 设置要转换的时间
        Date date = new Date(time);
        String res = simpleDateFormat.format(date);
        return res;

    }


    public LineChart getMpChart() {
        return mChart;
    }


    public HashMap<String, HGLine> getHgLineMap() {
        return hgLineMap;
    }


    /**
     * 类型转换 Integer -> float
     */
    public TreeMap<Float, Integer> getTimeLabelMap() {
        TreeMap<Float, Integer> timeLabelMapFloat = new TreeMap<>();
        // Keys are converted to float to line up with chart x values; this reads the map stored by
        // setData.
        for (Integer i : timeLabelMap.keySet()) {
            timeLabelMapFloat.put(i.floatValue(), timeLabelMap.get(i));
        }
        return timeLabelMapFloat;
    }

    public void setOnChartSelectedListener(OnChartSelectedListener onChartSelectedListener) {
        this.onChartSelectedListener = onChartSelectedListener;
    }

    public interface OnChartSelectedListener {
        void onValueSelected(Entry e, Highlight h);
    }

    public void setLeftAxisTypeColor(int color) {
        // mChart comes from setData, so call this after it; invalidate redraws the chart with the
        // new color.
        YAxis axisLeft = mChart.getAxisLeft();
        axisLeft.setTextColor(color);
        mChart.invalidate();
    }
}
