/*
 * Shows rainfall for one station over a chosen time window as a bar chart of precipitation per
 * period and a three-column list of intensity statistics. onCreate reads the station code, name
 * and an optional window from the Intent, then routes the window through onDoubleTimeSelect. That
 * method checks the window, relabels the buttons and calls initData, which sends two requests.
 * Their success callbacks read the managers' result fields and draw the chart (fillUI) or build
 * the list (fillListView). The filter dialog changes durationTime and reloads, and touching a bar
 * calls onXYChartMarkMove to show that bar's value.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.RainfallIntensityAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.RainfallIntensityManager;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartUtil;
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
import java.util.Random;
import java.util.TimeZone;

import org.achartengine.GraphicalView;

public class RainfallIntensityActivity
        extends BaseActivity
        implements 
                View.OnClickListener, 
                DoubleTimePickerView.OnDoubleTimeSelectListener, 
                PrecipitationDialog.PrecipitationDialogCallback, 
                GraphicalView.GraphicalViewCallback {
    
    RainfallIntensityActivity activity;
    
    StationDetailManager stationDetailManager;
    RainfallIntensityManager rainfallIntensityManager;
    
    SimpleDateFormat simpleDateFormat;
    /**
     * Pattern used to format the window bounds sent with the precipitation request; the formatter
     * built from it is set to GMT+8.
     */
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    /**
     * durationTime is kept as a multiple of this, so a 3 hour duration is stored as 180.
     */
    private final int HOUR = 60;
    
    Date dateStart;
    Date dateEnd;
    
    LinearLayout llChartContainer;
    
    Button btnTimeStart;
    Button btnTimeEnd;
    DoubleTimePickerView timePickerView;
    
    TextView tvInterval;
    LinearLayout llFilter;
    /**
     * Durations in hours offered by the filter dialog; the index returned by the dialog selects
     * one of them.
     */
    int[] interval = new int[] {1, 3, 6, 12, 24};
    PrecipitationDialog dialog;
    /**
     * Starts at one hour, which matches the "1小时" label set in initUI.
     */
    int durationTime = HOUR;
    TextView tvPrecipitation;
    
    BarChartUtil barChartUtil;
    
    ListView lvData;
    LinearLayout llFullScreen;
    
    RainfallIntensityAdapter adapter;
    
    List<TextView> tvTitles;
    DisplayUtil displayUtil;
    
    /**
     * Holds the manager's list that the chart was built from; onXYChartMarkMove reads it by bar
     * index, so its order must match the chart's data set.
     */
    List<Map<String, Object>> precipitationList;
    List<Map<String, Object>> precipitationListForList;
    
    public String STCD;
    public String STNM;
    public Date byPassStartTime;
    public Date byPassEndTime;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rainfall_intensity);
        activity = this;
        
        Intent getIntent = getIntent();
        STCD = getIntent.getStringExtra("STCD");
        STNM = getIntent.getStringExtra("STNM");
        // Either bound may be null when the extra is absent, and then the default window below is
        // used.
        byPassStartTime = (Date) getIntent.getSerializableExtra("byPassStartTime");
        byPassEndTime = (Date) getIntent.getSerializableExtra("byPassEndTime");
        
        initTitlebar(STNM + "雨强统计", true);
        
        stationDetailManager = new StationDetailManager();
        rainfallIntensityManager = new RainfallIntensityManager();
        
        simpleDateFormat = new SimpleDateFormat(timeFormat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        initUI();
        
        // When both bounds are passed in, the start is used as given and the end is cut back to
        // its whole hour, so 14:37 becomes 14:00.
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            dateStart = activity.byPassStartTime;
            dateEnd = activity.byPassEndTime;
            
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTime(activity.byPassEndTime);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            dateEnd = c.getTime();
        }
        else {
            // Default window: the end is the next whole hour and the start is 08:00 ten days
            // earlier. At 14:37 now, the end is 15:00 today and the start is 08:00 ten days back.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DATE, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }
       
        // Uses the same path as the picker so the buttons get their labels and the first load
        // starts; no picker view is involved, hence null.
        onDoubleTimeSelect(null, dateStart, dateEnd);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // A dialog left open is dismissed on pause and the reference is cleared.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    private void initUI() {
        
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_RainfallIntensityActivity_chartContainer);
        
        btnTimeStart = (Button) findViewById(R.id.Button_RainfallIntensityActivity_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_RainfallIntensityActivity_timeEnd);
        btnTimeEnd.setOnClickListener(this);
        
        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_RainfallIntensityActivity_filter);
        llFilter.setOnClickListener(this);
        
        // Created once and reused; onClick presets it with the current window each time it is
        // shown.
        timePickerView = new DoubleTimePickerView(activity, TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);
        
        lvData = (ListView) findViewById(R.id.ListView_RainfallIntensityActivity_data);
        
        tvInterval = (TextView) findViewById(R.id.TextView_RainfallIntensityActivity_interval);
        tvInterval.setText("1小时");
        
        tvPrecipitation = (TextView) findViewById(R.id.TextView_RainfallIntensityActivity_P);
        
        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_RainfallIntensityActivity_fullScreen);
        llFullScreen.setOnClickListener(this);
        
        // These three headers are filled from the manager's COLUMNs in fillListView, in this
        // order.
        tvTitles = new ArrayList<TextView>();
        
        tvTitles.add((TextView) findViewById(R.id.TextView_RainfallIntensityActivity_title1));
        tvTitles.add((TextView) findViewById(R.id.TextView_RainfallIntensityActivity_title2));
        tvTitles.add((TextView) findViewById(R.id.TextView_RainfallIntensityActivity_title3));
    }
    
    private void initData() {
        
        // Without a station code no request is made and only a toast is shown.
        if (YCTool.isStringNull(activity.STCD)) {
            makeToast("站点资料获取失败，请稍后重试。");
        }
        else {
            // Both callbacks of the precipitation request hide this indicator, and so does a
            // failure of the intensity request; a successful intensity request leaves it alone.
            progressShow("加载中", true);
            // Sends the window as GMT+8 strings together with durationTime; on success the
            // manager's precipitationList is read by fillUI.
            stationDetailManager.getStationPrecipitation(
                    activity.STCD,
                    simpleDateFormat.format(dateStart),
                    simpleDateFormat.format(dateEnd),
                    durationTime,
                    new ViewCallBack() {

                        @Override
                        public void onSuccess() {
                            progressHide();
                            fillUI();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            progressHide();
                            YCDebug.Print(this, errorMsg);
                        }
            });
            
            // The second request takes the Date objects directly, and its success only rebuilds
            // the list, using the manager's COLUMNs and COUNT.
            rainfallIntensityManager.countRainfallIntensity(
                    STCD,
                    dateStart,
                    dateEnd,
                    new ViewCallBack() {
    
                        @Override
                        public void onSuccess() {
                            fillListView();
                        }
    
                        @Override
                        public void onFailure(String errorMsg) {
                            progressHide();
                            makeToast(errorMsg);
                        }
            });
        }
    }
    
    /**
     * Returns how many 8 o'clock points to skip between x-axis labels, based on the whole days in
     * the window (the division truncates). Under 5 days it returns 0, which labels every such
     * point. Otherwise it returns days/5+1, so 10 days gives 3 and every third 8 o'clock point is
     * labelled.
     */
    private int getInterval() {
        int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (24 * 60 * 60 * 1000));
        YCDebug.Print(this, "days = " + days);
        int interval;
        if (days < 5) {
            interval = 0;
        }
        else {
            interval = days / 5 + 1;
        }
        return interval;
    }
    
    private void fillUI() {
        List<Map<String, Object>> newList = stationDetailManager.precipitationList;
        // A null or empty result leaves the existing chart unchanged.
        if (newList != null && newList.size() >= 1) {
            precipitationList = newList;
            ArrayList<String> xTitelLabel = new ArrayList<String>();
            ArrayList<Double> dataSet = new ArrayList<Double>();
            
            barChartUtil = new BarChartUtil(activity);
            int labelInterval = getInterval();
            int labelIntervalCounter = 0;
            for (int i = 0; i < precipitationList.size(); i++) {
                
                Map<String, Object> data = precipitationList.get(i);
                // Each entry carries the value under "P" and the time under "TM"; TM uses '/'
                // separators, which are turned into '-' before the hour check.
                Double P = (Double) data.get("P");
                String TM = (String) data.get("TM");
                
                xTitelLabel.add(TM);
                dataSet.add(P);
                
                // Only points that DateTimeUtil.isOnTime accepts with 8 can get a label. The
                // counter labels the first of them and then one in every labelInterval+1: with
                // labelInterval 3 the counter runs 0,1,2 and then resets to 0.
                if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {
                    if (labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }
                    if (labelIntervalCounter == 0) {
                        // The label drops the first five and the last three characters of TM.
                        barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
                    }
                    labelIntervalCounter++;
                }
            }
            
            GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
            // Lets the chart report mark movement back to onXYChartMarkMove.
            gv.setGraphicalViewCallback(this);
            // Replaces any earlier chart so that only one is shown.
            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);
        }
    }
    
    private void fillListView() {
        
        // A header with no matching column gets an empty string, so stale titles don't remain.
        for (int i = 0; i < tvTitles.size(); i++) {
            TextView element = tvTitles.get(i);
            String titleStr = "";
            if (i < rainfallIntensityManager.COLUMNs.size()) {
                titleStr = rainfallIntensityManager.COLUMNs.get(i);
            }
            element.setText(titleStr);
        }
        
        precipitationListForList = new ArrayList<Map<String,Object>>();
        // Each COUNT row becomes a map with TEXT1 to TEXT3. Missing cells become empty strings and
        // cells past the third are ignored.
        for (int i = 0; i < rainfallIntensityManager.COUNT.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            List<String> element = rainfallIntensityManager.COUNT.get(i);
            String value1 = "";
            String value2 = "";
            String value3 = "";
            int textCount = element.size();
            if (textCount > 0) {
                value1 = element.get(0);
            }
            if (textCount > 1) {
                value2 = element.get(1);
            }
            if (textCount > 2) {
                value3 = element.get(2);
            }
            map.put("TEXT1", value1);
            map.put("TEXT2", value2);
            map.put("TEXT3", value3);
            precipitationListForList.add(map);
        }
        
        
        // Binds the keys TEXT1 to TEXT3 to the three text views of each row, in order.
        adapter = new RainfallIntensityAdapter(
                activity, 
                precipitationListForList,
                R.layout.item_rainfall_intensity,
                new String[] {"TEXT1", "TEXT2", "TEXT3"},
                new int[] {
                    R.id.TextView_RainfallIntensityActivity_list_text1, 
                    R.id.TextView_RainfallIntensityActivity_list_text2, 
                    R.id.TextView_RainfallIntensityActivity_list_text3}
        );
        lvData.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        // Both buttons open the same two-date picker, preset with the current window.
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        }
        else if (v == llFilter) {
            showFilterDialog();
        }
        else if (v == llFullScreen) {
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // A start after the end is rejected and the old window stays; equal bounds are accepted.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        }
        else {
            // The fields must be set before initData, which reads them to build the requests.
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);
            initData();
        }
    }
    
    private void showFilterDialog() {
        // A new dialog is made on each click and kept in the field so that onPause can dismiss it.
        dialog = new PrecipitationDialog(activity);
        dialog.setPrecipitationDialogCallback(this);
        dialog.show();
    }
    
    @Override
    public void onBackPressed() {
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPrecipitationDialogOKPressed(int index) {
        // The index must be within 0 to 4. For example, index 2 gives 6 hours, which stores 360
        // and shows "6小时"; the data is then reloaded with the new duration.
        durationTime = interval[index] * HOUR;
        tvInterval.setText(interval[index] + "小时");
        initData();
    }

    @Override
    public void onXYChartMarkMove(int index) {
        // The chart's bar index matches the list position because fillUI added the values in list
        // order.
        Map<String, Object> data = precipitationList.get(index);
        if (data != null) {
            Double P = (Double) data.get("P");
            String TM = (String) data.get("TM");
            // TM is parsed with this pattern so that a start one hour earlier can be shown. A TM
            // at 8:00 gives 7:00 as the start, and the end is TM without its last three
            // characters.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d H:mm");
            try {
                Date de = df.parse(TM);
                Calendar tempc = Calendar.getInstance();
                tempc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                tempc.setTime(de);
                tempc.add(Calendar.HOUR_OF_DAY, -1);
                Date ds = tempc.getTime();
                String TM2 = df.format(ds);
                tvPrecipitation.setText(BaseData.getP(P) + "mm (" + TM2 + " - " + TM.substring(0,TM.length() - 3) + ")");
            } catch (ParseException e) {
                // If TM doesn't parse, only the value and the trimmed TM are shown.
                tvPrecipitation.setText(BaseData.getP(P) + "mm (" + TM.substring(0,TM.length() - 3) + ")");
                e.printStackTrace();
            }
        }
        else {
            // A null entry shows a dash placeholder instead of a value.
            tvPrecipitation.setText(" - ");
        }
    }

    @Override
    public void onXYChartMarkUp(int index) {
        
    }
    
    private void testData() {
        int dataCount = 67;
        Random random = new Random(System.currentTimeMillis());
        ArrayList<String> xTtielLabel = new ArrayList<String>();
        for (int i = 0; i < dataCount; i++) {
            xTtielLabel.add("" + i);
        }
        barChartUtil.addXAxisLabel(xTtielLabel);
        ArrayList<Double> dataSet = new ArrayList<Double>();
        for (int i = 0; i < dataCount; i++) {
            dataSet.add(random.nextInt(10) + random.nextDouble());
        }
        
        GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
        llChartContainer.addView(gv);
    }
}
