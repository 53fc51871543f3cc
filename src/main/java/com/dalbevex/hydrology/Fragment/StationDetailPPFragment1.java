/*
 * Shows one station's precipitation over a chosen time range, as a two-series chart and as a list
 * with the newest row first. onActivityCreated picks the range, either handed over by
 * StationDetailPPActivity or a default, and passes it to onDoubleTimeSelect. That method
 * normalizes the range, labels the buttons and calls initData, which asks StationDetailManager for
 * records in steps of durationTime minutes. On success fillUI reads the manager's
 * precipitationList and rebuilds the list and the chart. Chart touch callbacks map an index back
 * into that list, and the filter dialog changes durationTime and reloads.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Activity.StationPrecipitationActivity;
import com.dalbevex.hydrology.Adapter.StationPrecipitationAdapter;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartOriginalRainUtil;
import com.dalbevex.hydrology.Widget.PrecipitationDialog;
import com.galbenia.Base.BaseFragment;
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

import org.achartengine.GraphicalView;

public class StationDetailPPFragment1 extends BaseFragment
        implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, PrecipitationDialog.PrecipitationDialogCallback, GraphicalView.GraphicalViewCallback {

    /**
     * Records in chart order, shared with the manager; indexes passed to the chart callbacks point
     * into this list.
     */
    List<Map<String, Object>> precipitationList;
    /**
     * String copies of the records in reverse order, so the newest record sits at row 0; it backs
     * the adapter.
     */
    List<Map<String, Object>> precipitationListForList;
    StationPrecipitationAdapter adapter;
    StationDetailManager stationDetailManager;
    StationDetailPPActivity activity;
    DisplayUtil displayUtil;
    Date dateStart;
    /**
     * Set by onDoubleTimeSelect, then moved by fillUI to the time of the last record returned.
     */
    Date dateEnd;
    /**
     * Held so that onPause can dismiss an open filter dialog.
     */
    PrecipitationDialog dialog;

    SimpleDateFormat simpleDateFormat;

    /**
     * Format of the range strings sent with each request.
     */
    private final String timeFormat = "yyyy-MM-dd HH:mm";

    LinearLayout llChartContainer;
    Button btnTimeStart;
    Button btnTimeEnd;
    LinearLayout llFilter;
    DoubleTimePickerView timePickerView;
    ListView lvData;
    TextView tvInterval;
    TextView tvPrecipitation;
    LinearLayout llFullScreen;

    BarChartOriginalRainUtil barChartUtil;


    @Override
    protected int setContentView() {
        return R.layout.fragment_station_precipitation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (StationDetailPPActivity) getActivity();
        stationDetailManager = new StationDetailManager();

        simpleDateFormat = new SimpleDateFormat(timeFormat);
        // Range strings are always written in GMT+8, whatever the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        initUI();

        // 检测是否由其他Activity传入时间区域
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            // A range handed over by the activity keeps its start as it is; only the end is cut
            // back to the top of its hour.
            dateStart = activity.byPassStartTime;
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTime(activity.byPassEndTime);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            dateEnd = c.getTime();
        } else {
            // 如果没有传入则使用默认日期区间（最近10天）
            Calendar c = Calendar.getInstance();
            // 时区为东八区
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // 分钟和秒归零
            c.set(Calendar.MINUTE, 0);
            // Default example: at 14:37 GMT+8 the end becomes 15:00 today and the start becomes
            // 08:00 ten days earlier.
            c.set(Calendar.SECOND, 0);
            // 时间偏移1小时
            c.add(Calendar.HOUR_OF_DAY, 1);
            // 结束日期为下一个整点
            dateEnd = c.getTime();
            // 开始时间减去10天
            c.add(Calendar.DATE, -10);
            // 强制设置为早上8点
            c.set(Calendar.HOUR_OF_DAY, 8);
            // 设置开始日期
            dateStart = c.getTime();
        }
        // The view argument is null because onDoubleTimeSelect never reads it; the call still
        // applies the daily-mode normalization and starts the first load.
        onDoubleTimeSelect(null, dateStart, dateEnd);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initUI() {
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer);

        btnTimeStart = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeStart);
        btnTimeStart.setOnClickListener(this);

        btnTimeEnd = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
        llFilter.setOnClickListener(this);

        // dataType 1 gets a date-and-time picker; any other type picks dates only, and
        // onDoubleTimeSelect then sets their hour to 8.
        if (activity.dataType == 1) {
            timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        } else {
            timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        }

        timePickerView.setOnTimeSelectListener(this);

        lvData = (ListView) findViewById(R.id.ListView_StationPrecipitationFragment_data);

        tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
        // Matches the starting step of durationTime 60 and durationInterval 1.
        tvInterval.setText("1小时");

        tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);

        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
        llFullScreen.setOnClickListener(this);

    }

    private void initData() {
        // Without a station code there is no request; only a toast is shown.
        if (YCTool.isStringNull(activity.stationCode)) {
            makeToast("站点资料获取失败，请稍后重试。");
        } else {
            progressShow("加载中", true);
            // The result lands in stationDetailManager.precipitationList, which fillUI reads. On
            // failure the error is logged and a toast is shown; the previous chart and list stay on screen.
            stationDetailManager.getStationPrecipitation(activity.stationCode, simpleDateFormat.format(dateStart), simpleDateFormat.format(dateEnd), durationTime, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    progressHide();
                    fillUI();
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    YCDebug.Print(this, errorMsg);
                    makeToast("数据加载失败，请稍后重试。");
                }
            });
        }
    }

    /**
     * Sets how many 08:00 records pass between x-axis labels. Days are whole days, truncated.
     * Under 5 days it returns 0, so every 08:00 record is labeled. For example, 10 days gives
     * 10/5+1 = 3, so one in three is labeled.
     */
    private int getInterval() {
        int interval;
        int days;
        days = (int) ((dateEnd.getTime() - dateStart.getTime()) / 86400000);
        YCDebug.Print(this, "days = " + days);

        if (days < 5) {
            interval = 0;
        } else {
            interval = days / 5 +1;
        }
        return interval;
    }

    /**
     * Step choices in hours, indexed by the filter dialog's selection.
     */
    int[] interval = new int[]{1, 3, 6, 12, 24};
    /**
     * Step in minutes sent with the request; it stays equal to durationInterval × 60.
     */
    int durationTime = 60;
    int durationInterval = 1;
    private final int HOUR = 60;

    private void fillUI() {
        precipitationList = stationDetailManager.precipitationList;
        // A null or empty result clears the previous chart and list.
        if (precipitationList != null && precipitationList.size() >= 1) {
            // set textview_end
            try {
                // The last record's TM is read as yyyy/MM/dd HH:mm:ss. dateEnd is moved to it, so
                // the picker and the full-screen view start from the real end of the data. If
                // parsing fails, the end button keeps its old text.
                Map<String, Object> lastPrecipitation = precipitationList.get(precipitationList.size() - 1);
                String lastTM = (String) lastPrecipitation.get("TM");

                String format = "yyyy/MM/dd HH:mm:ss";
                String format2 = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf1 = new SimpleDateFormat(format);
                SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date lastDate = sdf1.parse(lastTM);
                dateEnd = lastDate;
                lastTM = sdf2.format(lastDate);

                // From yyyy-MM-dd HH:mm:ss this keeps characters 5–15, which are the month, day,
                // hour and minute.
                lastTM = lastTM.substring(5, 16);

                String strEnd = "结束：" + lastTM;

                btnTimeEnd.setText(strEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ListView Data
            precipitationListForList = new ArrayList<>();
            // The adapter is built on an empty list that the loop below fills; adapter.getCount
            // later relies on it holding every record.
            adapter = new StationPrecipitationAdapter(getActivity(),
                    precipitationListForList,
                    R.layout.item_stationoriginalprecipitationactivity,
                    new String[]{"TM", "P", "count"},
                    new int[]{R.id.TextView_StationPrecipitationFragment_list_time, R.id.TextView_StationPrecipitationFragment_list_precipitation, R.id.TextView_StationPrecipitationFragment_list_count});
            lvData.setAdapter(adapter);


            // 处理双折线图
            ArrayList<String> xTitelLabel = new ArrayList<>();
            ArrayList<Double> dataSet = new ArrayList<>();
            ArrayList<Double> dataSet2 = new ArrayList<>();

            barChartUtil = new BarChartOriginalRainUtil(getActivity(), 2);

            int labelInterval = getInterval();

            int labelIntervalCounter = 0;

            // Chart series keep the server's order, while list rows are inserted at index 0 and so
            // come out reversed.
            for (int i = 0; i < precipitationList.size(); i++) {
                Map<String, Object> data = precipitationList.get(i);

                Double count = (Double) data.get("count");
                Double P = (Double) data.get("P");
                String TM = (String) data.get("TM");

                Map<String, Object> dataForList = new HashMap<>();
                dataForList.put("P", P+"");
                dataForList.put("count", count+"");
                // Dropping the last three characters removes the seconds.
                dataForList.put("TM", TM.substring(0, TM.length() - 3));
                precipitationListForList.add(0, dataForList);

                xTitelLabel.add(TM);
                dataSet.add(P);
                dataSet2.add(count);

                // Only records that DateTimeUtil.isOnTime accepts for hour 8 can get a label. The
                // counter wraps at labelInterval, so with 3 the 1st, 4th, 7th… such records are
                // labeled. The label text drops the year and the seconds.
                if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {
                    if (labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }

                    if (labelIntervalCounter == 0) {
                        barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
                    }
                    labelIntervalCounter++;
                }
            }
            GraphicalView gv = barChartUtil.getMultiLineChart(dataSet, dataSet2);
            gv.setGraphicalViewCallback(this);
            // Clearing first makes a reload replace the old chart instead of stacking a new one
            // below it.
            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);
        } else {
            llChartContainer.removeAllViews();
            lvData.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTimeStart || v == btnTimeEnd) {
            // Both buttons open the same picker, filled with the current range.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter) {
            showFilterDialog();
        } else if (v == llFullScreen) {
            Intent intent = new Intent(getActivity(), StationPrecipitationActivity.class);
            intent.putExtra("stationCode", activity.stationCode);
            intent.putExtra("stationName", activity.stationName);
            // The range passed on is the current one, where dateEnd may already be the time of the
            // last record.
            intent.putExtra("dateStart", dateStart);
            intent.putExtra("dateEnd", dateEnd);
            startActivity(intent);
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // A start after the end only shows a toast and nothing reloads; equal dates are accepted.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            // 如果是实时数据，时间选择不做限制
            if (activity.dataType == 1) {
                this.dateStart = dateStart;
                this.dateEnd = dateEnd;
            } else {
                // 如果是日数据，取日期，把时间设置为8点
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                c.setTime(dateStart);
                c.set(Calendar.HOUR_OF_DAY, 8 );
                this.dateStart = c.getTime();
                c.setTime(dateEnd);
                c.set(Calendar.HOUR_OF_DAY, 8 );
                this.dateEnd = c.getTime();
            }
            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(this.dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(this.dateEnd);
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            initData();
        }
    }

    private void showFilterDialog() {
        dialog = new PrecipitationDialog(getActivity());
        dialog.setPrecipitationDialogCallback(this);
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Back is consumed only while the picker is open; otherwise it is left to the caller.
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            result = true;
        }
        return result;
    }

    @Override
    public void onPrecipitationDialogOKPressed(int index) {
        // Example: index 2 picks 6 hours, so durationTime becomes 360 minutes and the label reads
        // 6小时.
        durationTime = interval[index] * HOUR;//分钟
        durationInterval = interval[index];
        tvInterval.setText(interval[index] + "小时");
        initData();
    }

    @Override
    public void onXYChartMarkMove(int index) {
        // index is a chart position, which matches precipitationList order and not the reversed
        // list order.
        Map<String, Object> data = precipitationList.get(index);
        if (data != null) {
            Double P = (Double) data.get("P");
            String TM = (String) data.get("TM");
            //yyyy/m/d hh:mm:ss
            SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d H:mm");
            Date de;
            try {
                de = df.parse(TM);

                Calendar tempc = Calendar.getInstance();
                tempc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                tempc.setTime(de);
                // Gives the start of the step that ends at TM. For example, with a 6-hour step a
                // record at 14:00 shows 9:00 – 14:00.
                tempc.add(Calendar.HOUR_OF_DAY, 1-durationInterval);
                Date ds = tempc.getTime();
                String TM2 = df.format(ds);

                if (durationInterval == 1) {
                    tvPrecipitation.setText(P + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                } else {
                    tvPrecipitation.setText(P + "mm (" + TM2 + " - " + TM.substring(0, TM.length() - 3) + ")");
                }
            } catch (ParseException e) {
                tvPrecipitation.setText(P + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                e.printStackTrace();
            }
        } else {
            tvPrecipitation.setText(" - ");
        }
    }

    @Override
    public void onXYChartMarkUp(int index) {
        // The list is reversed, so chart index i is row count−1−i; with 24 records, index 0 maps
        // to row 23.
        int highlightIndex = adapter.getCount() - index - 1;
        lvData.setSelection(highlightIndex);
        adapter.setSelectItem(highlightIndex);
        // Invalidating redraws the rows so the new highlight shows.
        adapter.notifyDataSetInvalidated();
    }
}
