/*
 * Shows the original rainfall records of one station over a chosen time range, as a bar-and-line
 * chart and as a list. onCreate takes the station and range from the Intent, or builds a default
 * range, and passes it to onDoubleTimeSelect. The same path runs whenever the user picks a new
 * range: onDoubleTimeSelect, then initData, then getOriginalRainfall. On success, initTimeToData
 * lays the records onto an hourly time axis, and fillUI builds the list adapter and the chart from
 * it. The chart's mark callbacks then read dataList and dataIndexMap to show one hour's value and
 * highlight the matching list row.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.StationPrecipitationAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.OriginalRainfallModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartOriginalRainUtil;
import com.dalbevex.hydrology.Widget.PrecipitationDialog;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.achartengine.GraphicalView;

/**
 * 站点原始降水界面
 *
 */
public class StationOriginalPrecipitationActivity extends BaseActivity implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener,
        PrecipitationDialog.PrecipitationDialogCallback, GraphicalView.GraphicalViewCallback {

    LinearLayout llFilter;
    DoubleTimePickerView timePickerView;
    Button btnTimeStart;
    Button btnTimeEnd;
    Date dateStart;
    Date dateEnd;
    TextView tvInterval;

    /**
     * Hour choices offered by PrecipitationDialog; the dialog's selected index reads this array,
     * so index 0 means 1 hour and index 4 means 24 hours.
     */
    int[] interval = new int[]{1, 3, 6, 12, 24};
    int durationTime = 60; // 初始查询时间间隔为60分钟，即1个小时

    LinearLayout llChartContainer;

    ListView lvData;
    /**
     * 点击适配器
     */
    StationPrecipitationAdapter adapter;
    /**
     * Rows for the list, newest first, because each record is inserted at position 0.
     */
    List<Map<String, Object>> precipitationList;
    List<Map<String, Object>> precipitationListForList;
    PrecipitationDialog dialog;

    LinearLayout llFullScreen;
    TextView tvPrecipitation;

    /**
     * Raw records copied from stationDetailManager after a successful load; both initTimeToData
     * and fillUI iterate it.
     */
    List<OriginalRainfallModel> originalRainfallList;
    StationDetailManager stationDetailManager;
    BarChartOriginalRainUtil barChartUtil;

    String stationCode;
    String stationName;
    DisplayUtil displayUtil;
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    SimpleDateFormat simpleDateFormat;
    /**
     * One entry per hour slot from dateStart to dateEnd inclusive; the chart index equals the
     * position in this list.
     */
    ArrayList<RainData> dataList;
    // chart时间轴对应降雨数据情况集合数据
    Map<String, Double> dataByTime;
    /**
     * Maps a slot index, as a decimal string, to the position of its record in
     * originalRainfallList. Slots with no record have no key.
     */
    HashMap<String, Integer> dataIndexMap;
    private final int HOUR = 1 * 60;

    /**
     * initUI must run before onDoubleTimeSelect, because that method writes into btnTimeStart and
     * btnTimeEnd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_original_precipitation);
        initTitlebar("原始雨量", true);

        Intent intent = getIntent();
        dateStart = (Date) intent.getSerializableExtra("byPassStartTime");
        dateEnd = (Date) intent.getSerializableExtra("byPassEndTime");
        stationCode = intent.getStringExtra("stationCode");
        stationName = intent.getStringExtra("stationName");

        stationDetailManager = new StationDetailManager();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // 初始化
        initUI();

        // Only a caller that passes both "byPassStartTime" and "byPassEndTime" skips the default
        // range.
        if (dateStart == null || dateEnd == null) {
            // 默认查询时间为当前时间之前一周
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Rounds the current time down to the hour, then moves it forward one hour; for
            // example 14:37 gives an end of 15:00.
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, -7); // 前1周
            // The start is 08:00 seven days before the end date, whatever the current hour is.
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }

        // A null picker view marks this first load as coming from code rather than from the
        // picker.
        onDoubleTimeSelect(null, dateStart, dateEnd);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing the dialog and dropping the reference on pause means no dialog outlives the
        // activity's visible state.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer);

        btnTimeStart = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
        llFilter.setOnClickListener(this);
        // The filter row and the full-screen row are hidden, so their click branches run only if
        // other code makes them visible.
        llFilter.setVisibility(View.GONE);

        timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        lvData = (ListView) findViewById(R.id.ListView_StationPrecipitationFragment_data);

        tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
        tvInterval.setText("1小时");

        tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);
        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
        llFullScreen.setOnClickListener(this);
        llFullScreen.setVisibility(View.GONE);
        findViewById(R.id.tv_countRainly).setVisibility(View.VISIBLE);
    }

    /**
     * 获取数据，并及时刷新UI
     */
    private void initData() {
        // Without a station code no request is sent, and the current chart and list stay as they
        // are.
        if (YCTool.isStringNull(stationCode)) {
            makeToast("站点资料获取失败，请稍后重试。");
        } else {
            getOriginalRainfall();
        }
    }


    /**
     * Returns how many 08:00 marks to skip between x-axis labels, from the whole days in the
     * range; days is truncated. For 3 days the result is 0, so every day gets a label. For 7 days
     * it is 7/5+1 = 2, so every second day does.
     */
    private int getInterval() {
        int result = 0;
        int days = (int) ((this.dateEnd.getTime() - this.dateStart.getTime()) / (1000 * 60 * 60 * 24));
        YCDebug.Print(this, "days = " + days);
        if (days < 5) {
            result = 0;
        } else {
            result = days / 5 + 1;
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        // The picker opens preset to the current range, so the selection comes back through
        // onDoubleTimeSelect.
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter) {
            // 显示过滤器对话框
            showFilterDialog();
        } else if (v == llFullScreen) {
            // Hands the same station and range to StationPrecipitationActivity under the extra
            // keys "dateStart" and "dateEnd".
            Intent intent = new Intent(mActivity, StationPrecipitationActivity.class);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            intent.putExtra("dateStart", dateStart);
            intent.putExtra("dateEnd", dateEnd);
            startActivity(intent);
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Equal start and end times are accepted. A reversed range only shows a toast and keeps
        // the previous range and data.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            // 获取数据
            initData();
        }
    }

    /**
     * 显示选择降水量时间间隔对话框
     */
    private void showFilterDialog() {
        dialog = new PrecipitationDialog(mActivity);
        dialog.setPrecipitationDialogCallback(this);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPrecipitationDialogOKPressed(int index) {
        // Stores the chosen span in minutes, for example index 2 gives 6 × 60 = 360, then reloads
        // data for the current range.
        durationTime = interval[index] * 60;
        tvInterval.setText(interval[index] + "小时");
        initData();
    }


    @Override
    public void onXYChartMarkMove(int index) {
        // 点击表格后更新列表选中项

        // 获取数据
        RainData data = dataList.get(index);
        // Shows the selected hour's rainfall as a period ending at TM and starting one hour before
        // it.
        if (data != null) {
            Double P = data.DRP;
            String TM = data.TM;
            //时间条件为一小时时间间隔
            SimpleDateFormat df = simpleDateFormat;
            // TM is parsed with the "yyyy-MM-dd HH:mm" pattern in GMT+8. If it does not match, the catch
            // branch shows only TM without its last three characters.
            try {
                Date de = df.parse(TM);
                Calendar tempc = Calendar.getInstance();
                tempc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                tempc.setTime(de);
                tempc.add(Calendar.HOUR_OF_DAY, -1);
                Date ds = tempc.getTime();
                String TM2 = df.format(ds);
                tvPrecipitation.setText(BaseData.getP(P) + "mm (" + TM2 + " - " + TM.substring(0, TM.length() - 3) + ")");
            } catch (ParseException e) {
                tvPrecipitation.setText(BaseData.getP(P) + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                e.printStackTrace();
            }
        } else {
            tvPrecipitation.setText(" - ");
        }


        // Moving a mark across a slot without a record updates the text but leaves the list
        // highlight unchanged.
        Integer num = dataIndexMap.get(index + "");
        if (num != null) {
            // The list is stored in reverse, so record n of originalRainfallList maps to row
            // count - n - 1. With 10 rows, num 0 selects the last row.
            int highlightIndex = adapter.getCount() - num - 1;
            lvData.setSelection(highlightIndex);
            adapter.setSelectItem(highlightIndex);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onXYChartMarkUp(int index) {
        // 点击表格后更新列表选中项
        Integer num = dataIndexMap.get(index + "");
        // Same mapping as in onXYChartMarkMove, run when the finger is lifted, so the final mark
        // position is highlighted.
        if (num != null) {
            int highlightIndex = adapter.getCount() - num - 1;
            lvData.setSelection(highlightIndex);
            adapter.setSelectItem(highlightIndex);
            adapter.notifyDataSetInvalidated();
        }
    }


    /**
     * 时间戳转时间
     */
    public String stampToDate(long lt) {
        String res;
        // Uses GMT+8, the same time zone as the simpleDateFormat field.
        // Its "yyyy-MM-dd HH:mm:ss" output is the key looked up in dataByTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);

        return res;
    }

    /*******************************************************************************************************
     * 原始雨量相关
     */
    /**
     * 获取时间范围内的原始雨量
     */
    private void getOriginalRainfall() {
        // The progress indicator is hidden on both success and failure. On failure the previous
        // data and chart remain.
        progressShow("加载中", true);
        stationDetailManager.getOriginalRainfall(stationCode, dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // Reads the result from the manager's field, so this must run inside onSuccess,
                // after the manager has filled it.
                originalRainfallList = stationDetailManager.originalRainfallList;
                initTimeToData();
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * 初始化时间轴到某个时间的降雨情况
     */
    private void initTimeToData() {
        // Keyed by the record's TM string. A duplicate TM keeps only the last record's DRP.
        dataByTime = new TreeMap<>();
        Map<String, Integer> recordIndexByTime = new HashMap<>();
        for (int i = 0; i < originalRainfallList.size(); i++) {
            OriginalRainfallModel originalRainfallModel = originalRainfallList.get(i);
            String tm = originalRainfallModel.getTM();
            Double drp = originalRainfallModel.getDRP();
            dataByTime.put(tm, drp);
            recordIndexByTime.put(tm, i);
        }

        dataList = new ArrayList<>();
        dataIndexMap = new HashMap<>();
        //将时间按照小时一个单位进行对应的时间轴
        long hourSize = Long.valueOf(60 * 60 * 1000);
        // Example: a start of 08:00 and an end of 15:00 on the same day give 7 + 1 = 8 slots,
        // 08:00 through 15:00. Any remainder below one hour is dropped.
        long end = this.dateEnd.getTime();
        long start = this.dateStart.getTime();
        int size = (int) ((end - start) / hourSize + 1);
        double rainCount = 0;
        int index = 0;
        for (int i = 0; i < size; i++) {
            long time = start + i * hourSize;
            String strTime = stampToDate(time);
            RainData rainData = new RainData();
            rainData.index = i;
            rainData.TM = strTime;
            // A record is found only when its TM string equals the stampToDate text exactly. Any
            // other format leaves that slot at 0.
            Double drp = dataByTime.get(strTime);
            if (drp != null) {
                rainCount += drp;
                rainData.DRP = drp;
                // The stored value is the record's position in originalRainfallList, which keeps it
                // in step with the data rows shown in the list.
                dataIndexMap.put(i + "", recordIndexByTime.get(strTime));
                index++;
            } else {
                rainData.DRP = 0d;
            }
            // Running total up to and including this slot; it feeds the second chart series.
            rainData.countRainly = rainCount;
            dataList.add(rainData);
        }
        fillUI();
    }

    /**
     * One hourly slot on the chart axis: its position, time text, rainfall (0 when no record) and
     * the running total.
     */
    class RainData {
        int index; //第几个对应的时间轴
        String TM;//时间点时间
        Double DRP;//当前时间点降雨量
        Double countRainly;//累计降雨量
    }

    /**
     * 填充
     */
    private void fillUI() {
        // An empty dataList, from a zero or negative span, leaves the previous chart and list in
        // place.
        if (this.dataList != null && this.dataList.size() >= 1) {
            // 初始化降水量
            precipitationListForList = new ArrayList<>();

            // 记录降水总量
            double count = 0;

            // Builds the list from the raw records rather than from hourly slots. A null DRP shows
            // " - " and does not change the running total.
            for (OriginalRainfallModel model : originalRainfallList) {
                Double P = model.getDRP();
                String TM = model.getTM();
                if (P != null) {
                    count += P;

                    Map<String, Object> dataForList = new HashMap<String, Object>();
                    dataForList.put("P", BaseData.getP(P));
                    dataForList.put("count", BaseData.getP(count));
                    // For TM in the "yyyy-MM-dd HH:mm:ss" form, dropping the last three characters
                    // leaves "yyyy-MM-dd HH:mm".
                    dataForList.put("TM", TM.substring(0, TM.length() - 3));
                    precipitationListForList.add(0, dataForList);
                } else {
                    Map<String, Object> dataForList = new HashMap<String, Object>();
                    dataForList.put("P", " - ");
                    dataForList.put("count", BaseData.getP(count));
                    dataForList.put("TM", TM.substring(0, TM.length() - 3));
                    precipitationListForList.add(0, dataForList);
                }
            }

            // 重新创建新适配器
            adapter = new StationPrecipitationAdapter(mActivity, precipitationListForList, R.layout.item_stationoriginalprecipitationactivity,
                    new String[]{"TM", "P", "count"},
                    new int[]{R.id.TextView_StationPrecipitationFragment_list_time, R.id.TextView_StationPrecipitationFragment_list_precipitation,
                            R.id.TextView_StationPrecipitationFragment_list_count});

            // A new adapter is made on every load, so any selected row is reset.
            lvData.setAdapter(adapter);

            ArrayList<String> xTitelLabel = new ArrayList<>();
            ArrayList<Double> dataSet = new ArrayList<>();
            ArrayList<Double> dataSet2 = new ArrayList<>();
            barChartUtil = new BarChartOriginalRainUtil(mActivity, 2);

            // labelInterval 0 gives a label at every 08:00 slot, because the counter is reset to 0
            // each time. A value of 2 labels one 08:00 slot in every three.
            int labelInterval = this.getInterval();
            int labelIntervalCounter = 0;

            for (int i = 0; i < dataList.size(); i++) {
                RainData rainData = dataList.get(i);
                Double P = rainData.DRP;
                String TM = rainData.TM;
                Double countRainly = rainData.countRainly;
                dataSet2.add(countRainly);
                xTitelLabel.add(TM);
                dataSet.add(P);

                // 每天八点按间隔添加横轴标签
                if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {

                    // Resetting before the test below means the counter cycles 0..labelInterval,
                    // and only 0 produces a label.
                    if (labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }

                    if (labelIntervalCounter == 0) {
                        // Cuts the first five characters and the last three, so "yyyy-MM-dd
                        // HH:mm:ss" becomes "MM-dd HH:mm".
                        barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
                    }

                    labelIntervalCounter++;
                }

            }

            // dataSet holds each hour's rainfall and dataSet2 the running totals; both have one
            // value per slot in the same order.
            GraphicalView gv = barChartUtil.getMultiLineChart(dataSet, dataSet2);

            gv.setGraphicalViewCallback(this);
            // Old chart views are removed first, so each reload leaves exactly one chart in the
            // container.
            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);
        }
    }
}
