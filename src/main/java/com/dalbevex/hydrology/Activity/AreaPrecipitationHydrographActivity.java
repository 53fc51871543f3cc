/*
 * Shows the rainfall series for one area, chosen by the intent extras qyid, name and dataType. It
 * queries RainningManager for an hourly, daily, ten-day or monthly series. fillUI then turns the
 * response into running totals, a newest-first list and a chart with per-period and cumulative
 * lines. The time picker changes sttm/edtm and the filter dialog changes dataType/intv; both
 * re-run initData, which queries again. Chart touch callbacks translate the chart index into the
 * reversed list position. They also show the hovered value.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.RainningManager;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.AreaPrecipitationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartOriginalRainUtil;
import com.dalbevex.hydrology.Utils.DoubleUtil;
import com.dalbevex.hydrology.Widget.PrecipitationHydrographDialog;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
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

public class AreaPrecipitationHydrographActivity extends BaseActivity implements View.OnClickListener,
        DoubleTimePickerView.OnDoubleTimeSelectListener, PrecipitationHydrographDialog.PrecipitationDialogCallback,
        GraphicalView.GraphicalViewCallback {

    RainningManager                    manager;
    /**
     * Chronological maps with keys "P", "count" and "TM". Their indices line up one-to-one with
     * the chart points.
     */
    List<Map<String, Object>>          precipitationList;
    /**
     * Holds the same Area objects as the response, in reverse order. It backs the list view, so
     * list position = size - 1 - chart index.
     */
    List<AreaPrecipitationModel.Area>  precipitationListForList;
    PrecipitationHydrographDialog      dialog;
    DisplayUtil displayUtil;
    LinearLayout llChartContainer;
    DoubleTimePickerView timePickerView;
    SimpleDateFormat simpleDateFormat;
    Button btnTimeStart;
    Button btnTimeEnd;
    /**
     * Set by fillUI from the response or by the time picker. They stay null until the first
     * successful response, which is why onClick checks dateStart.
     */
    Date dateStart;
    Date dateEnd;
    ListView lvData;
    PrecipitationAdapter adapter;
    LinearLayout llFilter;
    TextView tvInterval;
    TextView tvPrecipitation;
    LinearLayout llFullScreen;
    BarChartOriginalRainUtil barChartUtil;

    StationDetailManager stationDetailManager;

    private final String timeFormat = "yyyy-MM-dd HH:mm";
    private final int HOUR = 60;

    //列表数据类型
    //1为小时雨量、2为日雨量、3为旬雨量、4为月雨量
    int dataType;
    //查询区域ID
    String qyid = "";
    //查询区域名称
    String name = "";
    //查询时间
    String sttm = "";
    /**
     * Empty until the user picks a range, so the first query sends empty strings for both ends.
     */
    String edtm = "";
    //时段值
    int intv = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_precipitation_hydrograph);

        stationDetailManager = new StationDetailManager();

        simpleDateFormat = new SimpleDateFormat(timeFormat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // initUI must run first: it reads dataType from the intent and finds tvInterval, and
        // initData depends on both.
        initUI();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the filter dialog when the screen leaves the foreground. The next filter tap
        // builds a new one.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void initUI() {

        qyid = getIntent().getStringExtra("qyid");
        name = getIntent().getStringExtra("name");
        // Defaults to -1 when the extra is missing. initData then matches no branch, so no query
        // is ever made.
        dataType = getIntent().getIntExtra("dataType", -1);

        initTitlebar(name, true);
        manager = new RainningManager();

        llChartContainer = (LinearLayout)findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer);

        btnTimeStart = (Button)findViewById(R.id.Button_StationPrecipitationFragment_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button)findViewById(R.id.Button_StationPrecipitationFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        llFilter = (LinearLayout)findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
        llFilter.setOnClickListener(this);
        // Hourly data needs date and time in the picker. All other types pick whole days only.
        if(dataType == 1)
            timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
        else
            timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setOnTimeSelectListener(this);
        lvData = (ListView)findViewById(R.id.ListView_StationPrecipitationFragment_data);
        tvInterval = (TextView)findViewById(R.id.TextView_StationPrecipitationFragment_interval);
        tvInterval.setText("1小时");
        tvPrecipitation = (TextView)findViewById(R.id.TextView_StationPrecipitationFragment_P);
        llFullScreen = (LinearLayout)findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
        llFullScreen.setOnClickListener(this);
    }

    private void initData() {
        if(dataType == 1) {
            // Any other intv leaves the previous label text in place. The query still runs with
            // the current intv.
            switch (intv) {
                case 1:
                    tvInterval.setText("1小时");
                    break;
                case 3:
                    tvInterval.setText("3小时");
                    break;
                case 6:
                    tvInterval.setText("6小时");
                    break;
                case 12:
                    tvInterval.setText("12小时");
                    break;
                default:
                    break;
            }
            queryHourRainSeq();
        }else if(dataType == 2) {
            tvInterval.setText("日");
            queryDayRainSeq();
        }else if(dataType == 3) {
            tvInterval.setText("旬");
            queryTenRainSeq();
        }else if(dataType == 4) {
            tvInterval.setText("月");
            queryMonthRainSeq();
        }
    }

    private int getInterval() {
        // Counts whole elapsed days, truncated. For example, 12 days gives 12/5+1 = 3 and 4 days
        // gives 0. Callers must have set both dates first; fillUI does this before calling.
        int days = (int)((dateEnd.getTime() - dateStart.getTime()) / (24 * 60 * 60 * 1000));
        YCDebug.Print(this, "days = " + days);
        int interval;
        if(days < 5)
            interval = 0;
        else
            interval = (days / 5) + 1;
        return interval;
    }

    @SuppressWarnings("deprecation")
    private void fillUI(AreaPrecipitationModel areaPrecipitationModel) {
        // These locals shadow the fields. The fields keep the user's query strings and are not
        // overwritten by the response.
        String sttm = areaPrecipitationModel.getSTTM();
        String edtm = areaPrecipitationModel.getEDTM();
        try {
            // Parsed in the device's default time zone, unlike the GMT+8 calendars used elsewhere.
            dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sttm);
            dateEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(edtm);
        } catch (Exception e) {
            // Runs on any parse failure, including null strings. The fallback sets the end to the
            // next whole hour and the start to 08:00 ten days earlier. For example, at 14:25 the
            // end is 15:00 today and the start is 08:00 ten days before.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }
        // The button texts change only when the response has both times. Otherwise the previous
        // labels stay.
        if(!TextUtils.isEmpty(sttm) && !TextUtils.isEmpty(edtm)) {
            btnTimeStart.setText(!TextUtils.isEmpty(sttm) ? "开始:" + sttm : " - ");
            btnTimeEnd.setText(!TextUtils.isEmpty(edtm) ? "结束:" + edtm : " - ");
        }

        ArrayList<AreaPrecipitationModel.Area> arearainseq = areaPrecipitationModel.getAREARAINSEQ();
        if(arearainseq != null && arearainseq.size() >= 1) {
            precipitationListForList = new ArrayList<AreaPrecipitationModel.Area>();
            precipitationList = new ArrayList<Map<String, Object>>();
            // The running total accumulates through DoubleUtil.add. An empty P is charted as 0 and
            // leaves the total unchanged. For example, P values "1.5", "", "2" give counts 1.5,
            // 1.5 and 3.5.
            double countValue = 0.0f;
            DoubleUtil doubleUtil = new DoubleUtil();
            for(int i = 0; i < arearainseq.size(); ++i) {
                AreaPrecipitationModel.Area area = arearainseq.get(i);
                String p = area.getP();
                String tm = area.getTM();
                Map<String, Object> map = new HashMap<String, Object>();
                Double pValue;
                if(!TextUtils.isEmpty(p)) {
                    pValue = Double.valueOf(p);
                    countValue = doubleUtil.add(countValue, pValue);
                    map.put("P", pValue);
                }else {
                    map.put("P", 0.0);
                }
                map.put("count", countValue);
                map.put("TM", tm);
                precipitationList.add(map);
                // The total is stored on the Area so the list adapter can show it next to each
                // row.
                area.setCount(countValue);
                // Inserting at index 0 reverses the response order for the list. precipitationList
                // keeps the original order for the chart.
                precipitationListForList.add(0, area);
            }
            adapter = new PrecipitationAdapter(mActivity, precipitationListForList);
            lvData.setAdapter(adapter);

            ArrayList<String> xTitelLabel = new ArrayList<String>();
            ArrayList<Double> dataSet = new ArrayList<Double>();
            ArrayList<Double> dataSet2 = new ArrayList<Double>();
            barChartUtil = new BarChartOriginalRainUtil(mActivity, 2);

            int labelInterval = getInterval();
            int labelIntervalCounter = 0;
            for(int i = 0; i < precipitationList.size(); ++i) {
                Map<String, Object> data = precipitationList.get(i);
                Double count = (Double)data.get("count");
                Double P = (Double)data.get("P");
                String TM = (String)data.get("TM");
                xTitelLabel.add(TM);
                dataSet.add(P);
                dataSet2.add(count);

                // Only points that DateTimeUtil.isOnTime reports for hour 8 can get an x-axis
                // label. The '/' separators are replaced with '-' before that check.
                if(DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {
                    // The counter cycles from 0 to labelInterval-1, and a label is added only when
                    // it is 0. A labelInterval of 0 therefore resets the counter at every
                    // candidate point.
                    if(labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }
                    if(labelIntervalCounter == 0) {
                        // The label is TM with its first five and last three characters removed,
                        // placed at chart index i.
                        barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
                    }
                    labelIntervalCounter += 1;
                }
            }
            // dataSet holds the per-period values and dataSet2 the running totals. Both are
            // aligned with precipitationList.
            GraphicalView gv = barChartUtil.getMultiLineChart(dataSet, dataSet2);
            gv.setGraphicalViewCallback(this);
            // Removes the old chart so each query result replaces the previous chart instead of
            // stacking under it.
            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);
            adapter.notifyDataSetChanged();
        }else {
            // A null or empty series clears the chart and list, the same as a failed request.
            setNullData();
        }
    }


    /**
     * ************************************** [Activity]按键监听 ***********************************
     */

    @Override
    public void onClick(View v) {
        if(v == btnTimeStart || v == btnTimeEnd) {
            // The picker opens only after a response or fallback has set the dates. Before that,
            // taps do nothing.
            if(dateStart != null) {
                timePickerView.setTimeStart(dateStart);
                timePickerView.setTimeEnd(dateEnd);
                timePickerView.show();
            }
        }else if(v == llFilter) {
            showFilterDialog();
        }else if(v == llFullScreen) {
        }
    }

    /*********************************** [TimeDialog]时间选择器回调 ********************************/
    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // A reversed range is rejected with a toast. No query is made and the stored dates are
        // unchanged.
        if(dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        }else {
            if(dataType == 1) {
                this.dateStart = dateStart;
                this.dateEnd = dateEnd;
            }else {
                // Non-hourly types snap both ends to hour 8 in GMT+8; the minutes and seconds come
                // from the picker. For example, a day picked as 0:00 becomes 8:00 on the same day.
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                c.setTime(dateStart);
                c.set(Calendar.HOUR_OF_DAY, 8);
                this.dateStart = c.getTime();
                c.setTime(dateEnd);
                c.set(Calendar.HOUR_OF_DAY, 8);
                this.dateEnd = c.getTime();
            }

            // The new range is stored as strings for the next query. initData then reloads the
            // same data type with that range.
            sttm = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(this.dateStart);
            edtm = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(this.dateEnd);
            initData();
        }
    }

    /**
     * ************************************** [Dialog]操作框 ***************************************
     */

    private void showFilterDialog() {
        dialog = new PrecipitationHydrographDialog(mActivity);
        dialog.setPrecipitationDialogCallback(this);
        dialog.show();
    }

    /*********************************** [Dialog]监听 **********************************************/
    @Override
    public void onPrecipitationDialogOKPressed(int index) {
        // Indices 0–3 select hourly data at 1, 3, 6 or 12 hours. Indices 4, 5 and 6 select daily,
        // ten-day and monthly data. An unknown index keeps the current settings but still
        // re-queries.
        switch (index) {
            case 0:
                dataType = 1;
                intv = 1;
                break;
            case 1:
                dataType = 1;
                intv = 3;
                break;
            case 2:
                dataType = 1;
                intv = 6;
                break;
            case 3:
                dataType = 1;
                intv = 12;
                break;
            case 4:
                dataType = 2;
                break;
            case 5:
                dataType = 3;
                break;
            case 6:
                dataType = 4;
                break;
            default:
                break;
        }

        timePickerView = new DoubleTimePickerView(mActivity, dataType == 1 ? TimePickerView.Type.ALL : TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setOnTimeSelectListener(this);
        initData();
    }


    /**
     * ************************************ [chart]监听回调 ****************************************
     */
    @Override
    public void onXYChartMarkMove(int index) {
        // index is the chart index, so it reads the chronological list directly.
        Map<String, Object> data = precipitationList.get(index);

        if(data != null) {
            Double P = (Double)data.get("P");
            String TM = (String)data.get("TM");
            // Shows the hovered value with a one-hour window ending at TM, whatever the data type.
            // For example, a point at 9:00 shows a range from 8:00 to 9:00. The format has no
            // seconds field, so parse ignores the trailing text of TM.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d H:mm");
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
                // If TM cannot be parsed, only the end time is shown, with its last three
                // characters cut off.
                tvPrecipitation.setText(BaseData.getP(P) + "mm (" + TM.substring(0, TM.length() - 3) + ")");
                e.printStackTrace();
            }
        }else {
            tvPrecipitation.setText(" - ");
        }
    }

    @Override
    public void onXYChartMarkUp(int index) {
        // Maps the chart index to the reversed list. With 10 items, chart index 0 becomes row 9.
        int highlightIndex = adapter.getCount() - index - 1;
        lvData.setSelection(highlightIndex);
        adapter.setSelectItem(highlightIndex);
        // Invalidating forces every visible row to rebind, so the old highlight clears and the new
        // one is drawn.
        adapter.notifyDataSetInvalidated();
    }

    /**
     * ************************************** [Request]网络请求 ************************************
     */
    /**
     * 查询小时雨量序列
     */
    private void queryHourRainSeq() {
        // Only the hourly query takes intv. Each success handler reads the model the manager
        // stored, and each failure clears the screen.
        manager.queryHourRainSeq(qyid, intv, sttm, edtm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                AreaPrecipitationModel areaPrecipitationModel = manager.areaPrecipitationModel;
                fillUI(areaPrecipitationModel);
            }

            @Override
            public void onFailure(final String errorMsg) {
                setNullData();
            }
        });
    }

    /**
     * 查询日雨量序列
     */
    private void queryDayRainSeq() {
        manager.queryDayRainSeq(qyid, sttm, edtm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                AreaPrecipitationModel areaPrecipitationModel = manager.areaPrecipitationModel;
                fillUI(areaPrecipitationModel);
            }

            @Override
            public void onFailure(final String errorMsg) {
                setNullData();
            }
        });
    }

    /**
     * 查询旬雨量序列
     */
    private void queryTenRainSeq() {
        manager.queryTenRainSeq(qyid, sttm, edtm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                AreaPrecipitationModel areaPrecipitationModel = manager.areaPrecipitationModel;
                fillUI(areaPrecipitationModel);
            }

            @Override
            public void onFailure(final String errorMsg) {
                setNullData();
            }
        });
    }

    /**
     * 查询月雨量序列
     */
    private void queryMonthRainSeq() {
        manager.queryMonthRainSeq(qyid, sttm, edtm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                AreaPrecipitationModel areaPrecipitationModel = manager.areaPrecipitationModel;
                fillUI(areaPrecipitationModel);
            }

            @Override
            public void onFailure(final String errorMsg) {
                setNullData();
            }
        });
    }


    /**
     * *********************************** [Adapter]PrecipitationAdapter ***************************
     */
    public class PrecipitationAdapter extends BaseAdapter {
        Context mContext;
        /**
         * Shares the list passed in, which is precipitationListForList after a successful fill,
         * rather than keeping its own copy.
         */
        List<AreaPrecipitationModel.Area> mData;

        public PrecipitationAdapter(Context context, List<AreaPrecipitationModel.Area> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Area. Callers that need the data use mData
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so rows are never
            // recycled.
            convertView = View.inflate(mActivity, R.layout.item_stationoriginalprecipitationactivity, null);
            TextView tvTime = (TextView)convertView.findViewById(R.id.TextView_StationPrecipitationFragment_list_time);
            TextView tvP = (TextView)convertView.findViewById(R.id.TextView_StationPrecipitationFragment_list_precipitation);
            TextView tvCount = (TextView)convertView.findViewById(R.id.TextView_StationPrecipitationFragment_list_count);
            AreaPrecipitationModel.Area area = mData.get(position);
            String p = area.getP();
            String tm = area.getTM();
            String tmfm = area.getTMFM();
            Double count = area.getCount();
            int bgColor;

            if(!TextUtils.isEmpty(tmfm)) {
                tvTime.setText(tmfm);
            }else {
                // Without a formatted time, shows TM with its last three characters cut off.
                tvTime.setText(tm.substring(0, tm.length() - 3));
            }

            if(TextUtils.isEmpty(p))
                p = " - ";
            tvP.setText(p);
            tvCount.setText(count != null ? "" + count : " - ");

            // Even rows get a faint tint for striping, and odd rows are transparent.
            if(position % 2 == 0) {
                bgColor = Color.parseColor("#08000000");
            }else {
                bgColor = Color.parseColor("#00000000");
            }

            // The row chosen from the chart uses the theme colour, which overrides the stripe.
            if(position == selectItem)
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.theme_blue));
            else
                convertView.setBackgroundColor(bgColor);

            return convertView;
        }

        /**
         * -1 means no row is highlighted. Only onXYChartMarkUp sets it.
         */
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }

    private void setNullData() {
        // Does nothing before the first successful fill, because adapter is still null. Afterwards
        // it swaps in an empty adapter instead of clearing the shared list.
        if(llChartContainer != null && adapter != null && lvData != null) {
            llChartContainer.removeAllViews();
            adapter = new PrecipitationAdapter(mActivity, new ArrayList<AreaPrecipitationModel.Area>());
            lvData.setAdapter(adapter);
        }
    }
}
