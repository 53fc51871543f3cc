/*
 * Builds MPAndroidChart line charts and fills them from HGLine objects. getDefaultLineChat must
 * run first: it creates the chart, keeps the context, and starts with both Y axes hidden.
 * setLineChatDataWithTimeLabel turns each visible HGLine into a data set. It binds water-level
 * lines to the left axis and flow lines to the right one, and turns on the labels of any axis that
 * has lines. setHightLimitLine adds a horizontal limit line to the axis that matches a type.
 */
package com.galbenia.YcChart.MpChart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.galbenia.YcChart.Model.LimitLineDesc;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * description:  封装MpAndroidChart
 */
public class YCLineChart {
    /**
     * Set only by getDefaultLineChat; the data method uses its own context argument instead.
     */
    Context mContext;

    /**
     * 初始化折线图表，各种配置
     * @param mContext
     * @param af 坐标轴格式化规则
     */
    public LineChart getDefaultLineChat(final Context mContext, IAxisValueFormatter af) {
        this.mContext=mContext;

        LineChart mChart = new LineChart(mContext);
        // The chart fills its parent with weight 1 and gets 20 px margins on every side except the
        // bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
        layoutParams.setMargins(20,20,20,0);

        mChart.setLayoutParams(layoutParams);
        mChart.setDrawGridBackground(false);//去掉网格背景
        Description description=new Description();
        description.setText("");
        mChart.setDescription(description);//去掉说明
        // An empty no-data text shows a blank area instead of the library's default message.
        mChart.setNoDataText("");//去掉 Empty

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        mChart.setDragEnabled(true);//启用拖动和缩放：
        mChart.setScaleEnabled(true);
        mChart.setScaleXEnabled(true);
        // The Y range is recomputed from the visible entries while zooming and dragging.
        mChart.setAutoScaleMinMaxEnabled(true);
        mChart.setPinchZoom(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(af);
        // Forcing exactly 4 labels spreads them evenly across the X range instead of at rounded
        // steps.
        xAxis.setLabelCount(4,true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(6f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);//去掉格子
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setTextColor(Color.RED);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Lets the left axis fit water levels far above zero instead of stretching down to 0.
        leftAxis.setStartAtZero(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setTextColor(Color.BLUE);

        return mChart;
    }

    /**
     * 根据站点图表简短对象绘制图表
     * @param HGLineList
     * @param mChart
     * @param timeLabelMap
     */
    public void setLineChatDataWithTimeLabel(Context context,ArrayList<HGLine> HGLineList,
                                             LineChart mChart, TreeMap<Integer,Integer> timeLabelMap){
        // An empty list clears existing data; timeLabelMap is not read in either branch.
        if (HGLineList.size()<1){
            mChart.clear();
        } else {
            // 全部集合,每一根线代表一个LineDataSet
            ArrayList<LineDataSet> cdsArray=new ArrayList<LineDataSet>();
            int ZlineCount=0;//水位线数量
            int QlineCount=0;//流量线数量

            for (HGLine line:HGLineList){
                if (!line.isHidden()){
                    // Keying by index sorts points by x and removes duplicate indices. If two
                    // nodes share index 7, the later node's value is the one plotted.
                    TreeMap<Integer, Double> yVals = new TreeMap<>();//一条折线的数据
                    ArrayList<LineNode> values=line.getValues();
                    for (LineNode value:values){
                            yVals.put(value.getIndex(),value.getValue());
                    }
                    ArrayList<Entry> entries = new ArrayList<>();

                    Set<Integer> integers=yVals.keySet();

                    // Entries come out in ascending x order, as the library's line data sets
                    // expect.
                    for (Integer i:integers){
                        Double aDouble=yVals.get(i);
                        Entry e=new Entry(i,aDouble.floatValue());
                        entries.add(e);
                    }

                    LineDataSet lcds=new LineDataSet(entries,"测试");
                    // Hidden lines are skipped above, so this always sets the data set visible.
                    lcds.setVisible(!line.isHidden());//线的显示
                    lcds.setDrawCircles(line.isDrawCircle());//点的显示：
                    lcds.setCircleColor(context.getResources().getColor(R.color.theme_blue));
                    lcds.setCircleRadius(3f);
                    lcds.setDrawCircleHole(false);
                    lcds.setDrawValues(false);
                    if (line.isForecast()){
                        // Forecast lines are drawn dashed: 5 px on, 5 px off, phase 3.
                        lcds.enableDashedLine(5f,5f,3f);
                    }
                   lcds.setColor(line.getLineColor());
                   addIndicator(lcds);
                    // Types other than Z and Q keep the data set's default axis and are not
                    // counted.
                    if (line.getLineType()==HGLine.LINE_TYPE_Z) {
                        lcds.setAxisDependency(YAxis.AxisDependency.LEFT);//左边 Y 轴
                        ZlineCount++;
                    } else if (line.getLineType()==HGLine.LINE_TYPE_Q){
                        lcds.setAxisDependency(YAxis.AxisDependency.RIGHT);//右边 Y 轴
                        QlineCount++;
                    }
                   cdsArray.add(lcds);//加入集合
                }
            }

            // Turning an axis's labels on only when some line uses it keeps the unused side bare.
            if (ZlineCount>0){
                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setDrawAxisLine(true);
                leftAxis.setDrawLabels(true);
            }else {
                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setDrawLabels(false);
            }

            if (QlineCount>0){
                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setDrawAxisLine(true);
                rightAxis.setDrawLabels(true);
            }else {
                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setDrawLabels(false);
            }

            // LineData takes ILineDataSet, so the concrete sets are copied into a list of that
            // type.
            ArrayList<ILineDataSet> dataSets=new ArrayList<>();
            for (LineDataSet lineDataSet :cdsArray) {
                dataSets.add(lineDataSet);
            }

            //数据source对象:
            LineData data = new LineData(dataSets);

            // invalidate forces a redraw with the new data.
            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * A touch highlight shows only a grey vertical dashed line, 10 px dash and 5 px gap, 1 px
     * wide.
     */
    private void addIndicator(LineDataSet lcdsIndicator){
        lcdsIndicator.enableDashedHighlightLine(10f,5f,0f);//使用虚线突出显示
        lcdsIndicator.setHighlightEnabled(true);//设置为true以启用所选值的高亮显示，如果禁用，则无法使用高亮显示（突出显示）
        lcdsIndicator.setDrawHighlightIndicators(true);
        lcdsIndicator.setDrawHorizontalHighlightIndicator(false);  //是否绘制横向高亮指标
        lcdsIndicator.setHighlightLineWidth(1f);
        lcdsIndicator.setHighLightColor(Color.GRAY);
        lcdsIndicator.setFormLineDashEffect(new DashPathEffect(new float[]{5f, 5f}, 5f));
    }

    /**
     * 根据线的类型在左/右Y轴设置高程限制线
     * @param mChart
     */
    public void setHightLimitLine(LineChart mChart, LimitLineDesc desc){
        String lab=desc.lable;
        Double data=desc.data;
        int color=desc.color;
        int lineType=desc.LineType;
        boolean isHidden=desc.isHidden;
        // An empty or null label falls back to a default text.
        if (TextUtils.isEmpty(lab)){
            lab="高程线";
        }

        // A value of exactly 0 adds no limit line and skips the redraw.
        if (data!=0){
            LimitLine hightLimit =new LimitLine(data.floatValue(), lab);
            hightLimit.setLineWidth(1f);
            hightLimit.setTextSize(8f);
            hightLimit.setLineColor(color);
            hightLimit.setTextColor(color);
            hightLimit.setEnabled(!isHidden);//是否显示
            // Water-level lines go to the left axis and flow lines to the right. Other types
            // create a limit line that is never attached, though the chart still redraws.
            if (lineType==HGLine.LINE_TYPE_Z){
                mChart.getAxisLeft().addLimitLine(hightLimit);
            } else if(lineType==HGLine.LINE_TYPE_Q){
                mChart.getAxisRight().addLimitLine(hightLimit);
            }
            mChart.invalidate();
        }
    }

}
