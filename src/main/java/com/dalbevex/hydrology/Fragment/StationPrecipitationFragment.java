/*
 * Loads a station's precipitation series for a chosen time range and shows it as a bar chart plus
 * a newest-first list, keeping the two in sync when the chart marker moves or is released. The
 * range starts from dates held on the hosting activity, or a ten-day default, and every change
 * goes through onDoubleTimeSelect, which updates the buttons, calls initData and writes the range
 * back to the activity. initData asks the manager for data and, on success, fillUI reads the
 * manager's precipitationList to rebuild the list adapter and the chart. The filter dialog changes
 * the aggregation interval and reloads with the same range.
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

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationPrecipitationActivity;
import com.dalbevex.hydrology.Adapter.StationPrecipitationAdapter;
import com.dalbevex.hydrology.Base.BaseData;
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

/**
 * - StationDetail
 * -- StationPrecipitationFragment
 */
public class StationPrecipitationFragment extends BaseFragment implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, PrecipitationDialog.PrecipitationDialogCallback, GraphicalView.GraphicalViewCallback {

    /**
     * Host activity whose byPassStartTime/byPassEndTime carry the selected range in and out, and
     * whose stationCode and stationName identify the station.
     */
    StationDetailActivity activity;

    LinearLayout llChartContainer;
    Button btnTimeStart, btnTimeEnd;
    LinearLayout llFilter;
    ListView lvData;
    TextView tvInterval, tvPrecipitation;
    LinearLayout llFullScreen;

    StationPrecipitationAdapter adapter;
    StationDetailManager stationDetailManager;
    BarChartOriginalRainUtil barChartUtil;
    DisplayUtil displayUtil;
    DoubleTimePickerView timePickerView;
    PrecipitationDialog dialog;
    SimpleDateFormat simpleDateFormat;

    /**
     * Rows in the order returned by the manager; chart indexes refer to this order.
     */
    List<Map<String, Object>> precipitationList;
    /**
     * Same rows reversed (newest first) with trimmed times; chart indexes must be mirrored to
     * address it.
     */
    List<Map<String, Object>> precipitationListForList;

    Date dateStart, dateEnd;
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    private final int HOUR = 60;
    /**
     * Interval choices in hours; the filter dialog's selected index picks one of these.
     */
    int[] interval = new int[]{1, 3, 6, 12, 24};
    /**
     * Sent to the server in minutes, so it is always an entry of interval times 60.
     */
    int durationTime = HOUR; //请求Duration(分钟),默认1H
    /**
     * Same choice in hours, used to work out the start of the span a chart point covers.
     */
    int durationInterval = 1; //等时间间隔，默认1H

    @Override
    protected int setContentView() {
        return R.layout.fragment_station_precipitation;
    }

    @Override
    public void onActivityCreated(@Nullable android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = ((StationDetailActivity) getActivity());
        stationDetailManager = new StationDetailManager();

        // Request times are formatted in GMT+8 regardless of the device time zone.
        simpleDateFormat = new SimpleDateFormat(timeFormat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        initUI();

        //优先展示外部传入的时间，否则默认为10天前8点至下一整点
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            // The supplied start is used as-is, while the end is cut back to its whole hour.
            dateStart = activity.byPassStartTime;
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTime(activity.byPassEndTime);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            dateEnd = c.getTime();
        } else {
            // Default range, e.g. at 14:25 the end becomes 15:00 today and the start 08:00 ten
            // days earlier.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
            activity.byPassStartTime = dateStart;
            activity.byPassEndTime = dateEnd;
        }

        // The picker argument is not read by onDoubleTimeSelect, so null is accepted here; this
        // call triggers the first load.
        onDoubleTimeSelect(null, dateStart, dateEnd);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dropped so the next filter click builds a fresh one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initUI() {
        llChartContainer = ((LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer));

        btnTimeStart = ((Button) findViewById(R.id.Button_StationPrecipitationFragment_timeStart));
        btnTimeStart.setOnClickListener(this);

        btnTimeEnd = ((Button) findViewById(R.id.Button_StationPrecipitationFragment_timeEnd));
        btnTimeEnd.setOnClickListener(this);

        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
        llFilter.setOnClickListener(this);

        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        lvData = (ListView) findViewById(R.id.ListView_StationPrecipitationFragment_data);

        tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
        tvInterval.setText("1小时");

        tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);

        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
        llFullScreen.setOnClickListener(this);
    }

    private void initData() {
        // With no station code no request is made; only a toast is shown.
        if (!YCTool.isStringNull(activity.stationCode)) {
            progressShow("加载中", true);

            // fillUI runs only on success; on failure a toast is shown and the chart and list keep
            // whatever they showed before.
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
        } else {
            makeToast("站点资料获取失败，请稍后重试。");
        }
    }

    /**
     * Returns how many 8 o'clock points to skip between axis labels, e.g. 10 days gives 10/5+1 =
     * 3, so every third one is labelled; under 5 days gives 0, so every one is.
     */
    private int getInterval() {
        // Integer division drops partial days, so a 4.9-day range counts as 4.
        int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (1000 * 60 * 60 * 24));
        YCDebug.Print(this, "days = " + days);
        return days < 5 ? 0 : (days / 5 + 1);
    }

    private void fillUI() {

        // An empty or null result clears the previous chart and list.
        List<Map<String, Object>> newList = stationDetailManager.precipitationList;
        if (newList != null && newList.size() >= 1) {
            precipitationList = newList;
            try {
                // The end button and dateEnd are moved to the last returned timestamp so the
                // picker and full-screen view use the real end; a parse failure leaves them as
                // selected.
                Map<String, Object> lastPrecipitation = precipitationList.get(precipitationList.size() - 1);
                String lastTM = ((String) lastPrecipitation.get("TM"));
                String format = "yyyy/MM/dd HH:mm:ss";
                String format2 = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf1 = new SimpleDateFormat(format);
                SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date lastDate = sdf1.parse(lastTM);
                dateEnd = lastDate;
                lastTM = sdf2.format(lastDate);
                // Characters 5 to 16 of "yyyy-MM-dd HH:mm:ss" give "MM-dd HH:mm".
                lastTM = lastTM.substring(5, 16);
                String strEnd = "结束：" + lastTM;
                btnTimeEnd.setText(strEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }


            //填充数据List
            precipitationListForList = new ArrayList<>();
            adapter = new StationPrecipitationAdapter(getActivity(), precipitationListForList, R.layout.item_stationoriginalprecipitationactivity, new String[]{"TM", "P", "count"}, new int[]{R.id.TextView_StationPrecipitationFragment_list_time, R.id.TextView_StationPrecipitationFragment_list_precipitation, R.id.TextView_StationPrecipitationFragment_list_count});
            lvData.setAdapter(adapter);

            ArrayList<String> xTitelLabel = new ArrayList<>();
            ArrayList<Double> dataSet = new ArrayList<>();
            ArrayList<Double> dataSet2 = new ArrayList<>();
            GraphicalView gv;
            // A new chart helper is built each load so labels from a previous load do not carry
            // over.
            barChartUtil = new BarChartOriginalRainUtil(getActivity(), 2);

            int labelInterval = getInterval();
            int labelIntervalCounter = 0;

            for (int i = 0; i < precipitationList.size(); i++) {
                Map<String, Object> data = precipitationList.get(i);
                Double count = (Double) data.get("count");
                Double P = (Double) data.get("P");
                String TM = (String) data.get("TM");

                Map<String, Object> dataForList = new HashMap<>();
                dataForList.put("P", P);
                dataForList.put("count", BaseData.getP(count));
                // Dropping the last three characters removes the ":ss" seconds part.
                dataForList.put("TM", TM.substring(0, TM.length() - 3));
                // Inserting at the front reverses the order, so the list shows the newest row
                // first.
                precipitationListForList.add(0, dataForList);

                xTitelLabel.add(TM);
                dataSet.add(P);
                dataSet2.add(count);


                //仅8点数据加入X轴
                if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {
                    // With labelInterval 3 the counter runs 0,1,2 and then resets, labelling the
                    // 1st, 4th, 7th 8 o'clock points; with 0 it resets every time, labelling all.
                    if (labelIntervalCounter >= labelInterval)
                        labelIntervalCounter = 0;
                    if (labelIntervalCounter == 0) {
                        // Drops the "yyyy/" prefix and the seconds, leaving month, day and time.
                        barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
                    }
                    labelIntervalCounter++;
                }
            }
            gv = barChartUtil.getMultiLineChart(dataSet, dataSet2);
            gv.setGraphicalViewCallback(this);

            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);
        } else {
            llChartContainer.removeAllViews();
            lvData.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same picker, preloaded with the current range.
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter) {
            showFilterDialog();
        } else if (v == llFullScreen) {
            Intent intent = new Intent(getActivity(), StationPrecipitationActivity.class);
            intent.putExtra("stationCode", activity.stationCode);
            intent.putExtra("stationName", activity.stationName);
            // Dates travel as Serializable extras so the full-screen screen can request the same
            // range.
            intent.putExtra("dateStart", dateStart);
            intent.putExtra("dateEnd", dateEnd);
            startActivity(intent);
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // A start after the end is rejected with a toast and nothing reloads; equal times pass.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;

            //调整显示文字
            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            initData();

            //时间选择传递回Activity
            activity.byPassStartTime = dateStart;
            activity.byPassEndTime = dateEnd;
        }
    }

    private void showFilterDialog() {
        dialog = new PrecipitationDialog(getActivity());
        dialog.setPrecipitationDialogCallback(this);
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        boolean b = false;

        // Returns true only when the back press was used to close the picker.
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            b = true;
        }

        return b;
    }

    @Override
    public void onPrecipitationDialogOKPressed(int index) {
        // For example index 2 selects 6 hours, so 360 minutes are requested and the label reads
        // "6小时".
        durationTime = interval[index] * 60;
        durationInterval = interval[index];
        tvInterval.setText(interval[index] + "小时");
        initData();
    }

    @Override
    public void onXYChartMarkMove(int index) {
        // The chart index maps directly into precipitationList because the chart data was built in
        // that same order.
        Map<String, Object> data = precipitationList.get(index);
        if (data != null) {
            Double P = (Double) data.get("P");
            String TM = (String) data.get("TM");

            // The pattern has no seconds, so parsing stops after the minutes and ignores the
            // trailing ":ss".
            SimpleDateFormat df= new SimpleDateFormat("yyyy/M/d H:mm");
            try {
                Date de = df.parse(TM);
                Calendar tempc = Calendar.getInstance();
                tempc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                tempc.setTime(de);
                // Moves back interval minus one hours, e.g. with 3 hours a point at 08:00 is shown
                // as covering 06:00 to 08:00.
                tempc.add(Calendar.HOUR_OF_DAY, 1-durationInterval);
                Date ds = tempc.getTime();
                String TM2 = df.format(ds);

                if (durationInterval == 1) {
                    tvPrecipitation.setText(P + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                } else {
                    tvPrecipitation.setText(P + "mm (" + TM2 + " - "  + TM.substring(0, TM.length() - 3) + ")");
                }
            } catch (ParseException e) {
                // If the time cannot be parsed, only the point's own time is shown.
                tvPrecipitation.setText(P + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                e.printStackTrace();
            }
        } else {
            tvPrecipitation.setText(" - ");
        }
    }

    @Override
    public void onXYChartMarkUp(int index) {
        // The list is reversed, so with 5 rows chart index 0 becomes list position 4.
        index = adapter.getCount()-index-1;
        lvData.setSelection(index);
        adapter.setSelectItem(index);
        adapter.notifyDataSetInvalidated();
    }
}
