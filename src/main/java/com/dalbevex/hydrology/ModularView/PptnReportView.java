/*
 * Builds a rainfall report form inside rootView and turns what the user enters into a key-value
 * map for submission. Construction inflates the layout, sets the report time to the current minute
 * and wires three numeric EditText fields, whose values getFormData reads from dataValue by index.
 * Clicks open a date-time picker for the report time, an hours-minutes picker for rain duration,
 * and a weather sheet. The report time and duration are put straight into reportDataMap under "tm"
 * and "pdr", and the weather sheet is given that map with the key "wth". getFormData merges in the
 * numeric values, initEditData refills the form from a saved ReportDataModel, and cleanAllData
 * returns it to its starting state.
 */
package com.dalbevex.hydrology.ModularView;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.WaterInformationReportActivity;
import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.ReportDataModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Widget.PickerView.FloatTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 *  遥测站信息——PPTN（降水）上报
 */
public class PptnReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {
    /** 报送时间 */
    TextView tvReportTime;
    /** 降雨时长 */
    TextView tvReportRainDuration;
    /** 实时天气 */
    TextView tvReportWeather;

    /**
     * These are parallel arrays. Index i ties together an EditText id, its delete icon id, the key
     * in formKey, the slot in dataValue and the placeholder, so all of them must keep the same
     * length and order (three here).
     */
    int[] editValueID = {R.id.et_report_hour_rain, R.id.et_report_duration_length, R.id.et_report_day_rain};
    int[] deleteID = {R.id.iv_report_hour_rain_delete, R.id.iv_report_duration_length_delete, R.id.iv_report_day_rain_delete};
    /**
     * These are the keys under which getFormData submits the numeric values: drp for the first
     * field, intv for the second and dyp for the third.
     */
    String[] formKey = { "drp", "intv", "dyp"};

    /** 起始时间 */
    Date dateStart;
    /**
     * This is the report time as shown and as sent under "tm". It is always updated together with
     * dateStart by the picker, cleanAllData and initEditData.
     */
    String strDateStart;
    private FloatTimePickerView timePickerView; //  选择开始时间


    ReportManager reportManager ;

    /**
     * This maps weather type codes from weatherType to display text from weatherStr. It is filled
     * in initEditData just before a saved choice is restored.
     */
    HashMap<String, String> weatherMap = new HashMap<>();
    public WaterInformationReportActivity mActivity;

    public PptnReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_pptn, null);
        // id获取 设置监听
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportRainDuration = (TextView) rootView.findViewById(R.id.tv_report_rain_duration);
        tvReportWeather = (TextView) rootView.findViewById(R.id.tv_report_weather);

        tvReportTime.setOnClickListener(this);
        tvReportRainDuration.setOnClickListener(this);
        tvReportWeather.setOnClickListener(this);

        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);

        dateStart = new Date();
        strDateStart = sdf.format(dateStart);

        // The last three characters of the formatted time are replaced with ":00" so the seconds
        // read zero. For example, a text ending "10:25:37" becomes "10:25:00". This relies on
        // sdf's pattern ending in a two-digit seconds field.
        strDateStart = strDateStart.substring(0,strDateStart.length()-3) + ":00";

        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));

        // The new map is seeded with "tm" so the report time is present even if the user never
        // opens the picker.
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);

        placeholders = new String[]{"请输入", "请输入", "请输入"};

        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        // Each field gets one slot, and null means nothing was entered; getFormData skips null
        // slots.
        dataValue = new Double[]{null, null, null};

        // Each EditText and delete icon is added at index i before initEditView(i) runs. That call
        // receives only the index, so both lists must already hold entry i.
        for (int i = 0; i < editValueID.length; i++) {
            EditText etValue = (EditText) rootView.findViewById(editValueID[i]);
            etValue.setOnClickListener(this);

            ImageView ivDelete = (ImageView) rootView.findViewById(deleteID[i]);
            ivDelete.setOnClickListener(this);

            editViewList.add(etValue);
            ivDeleteList.add(ivDelete);
            // 初始化View
            initEditView(i);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_report_rain_duration:
                // 时长
                selectRainDuration();
                break;
            case R.id.tv_report_time:
                // The picker opens at the currently held report time, which may be a restored or
                // previously picked value rather than now.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_report_weather:
                // 天气
                showSelectWeatherSheet(mActivity, tvReportWeather, reportDataMap, "wth");
                break;
            default:
                break;
        }
    }

    /**
     * A new hours-minutes picker is created on each call, so no picker state carries over between
     * selections.
     */
    public void selectRainDuration() {
        FloatTimePickerView RainDurationTimePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.HOURS_MINS);

        RainDurationTimePickerView.setOnTimeSelectListener(new FloatTimePickerView.OnDoubleTimeSelectListener() {
            @Override
            public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
                // The GMT+8 zone set here stays on the shared sdf for all later formatting and
                // parsing in this view.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String time = sdf.format(dateStart);
                // Characters 11–12 are read as hours and 14–15 as minutes, so sdf's pattern must
                // put HH and mm at those positions. A pick of 2 h 30 min gives the text "02.30",
                // not the decimal 2.5.
                String hours = time.substring(11, 13);
                String minute = time.substring(14, 16);
                String duringTime = hours + "." + minute;
                tvReportRainDuration.setText(duringTime);
                tvReportRainDuration.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                reportDataMap.put("pdr", duringTime);
            }
        });

        // The duration picker starts at 00:00 in GMT+8, the same zone used to read the picked
        // value back, so an unchanged pick yields "00.00".
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        Date time = c.getTime();

        RainDurationTimePickerView.setTimeStart(time);
        RainDurationTimePickerView.show();
    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        //校验是否超出规则
        long currentTime = new Date().getTime();
        long selectTime = dateStart.getTime();
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
            return;
        }
        this.dateStart = dateStart;
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        strDateStart = sdf.format(dateStart);

        tvReportTime.setText(strDateStart);
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public void cleanAllData() {
        super.cleanAllData();
        dataValue = new Double[]{null, null, null};

        for(int i=0;i<editValueID.length;i++){
            editViewList.get(i).setText("");
        }

        tvReportWeather.setText("请选择");
        tvReportRainDuration.setText("请选择");

        tvReportWeather.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportRainDuration.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));

        dateStart = new Date();
        // This format uses whatever time zone sdf was last given, which is GMT+8 once either
        // picker has been used.
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0,strDateStart.length()-3) + ":00";

        tvReportTime.setText(strDateStart);
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public HashMap<String, Object> getFormData() {
        for (int i = 0; i < formKey.length; i++) {
            if(dataValue[i] != null){
                reportDataMap.put(formKey[i], dataValue[i]);
            }else{
                reportDataMap.remove(formKey[i]);
            }
        }

        return reportDataMap;
    }

    @Override
    public void initEditData(ReportDataModel reportDataModel) {
        super.initEditData(reportDataModel);

        String tm = reportDataModel.tm;
        String drp = reportDataModel.drp;
        String intv =  reportDataModel.intv;
        String pdr =  reportDataModel.pdr;
        String dyp =  reportDataModel.dyp;
        String wth =  reportDataModel.wth;

        try {
            strDateStart = tm;
            // If tm cannot be parsed, the exception is only printed and the rest of the form still
            // loads.
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The order must match formKey (drp, intv, dyp) so each value lands in the dataValue slot
        // and EditText of the same index. A null or empty string leaves its slot as it was. A
        // non-numeric string makes Double.valueOf throw NumberFormatException, which this method
        // does not catch.
        String[] valueStr = new String[]{drp, intv, dyp};
        for (int i=0; i<valueStr.length; i++) {
            String value = valueStr[i];
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);
            }
        }

        // The map is rebuilt on each call, but put overwrites existing keys, so repeated calls
        // leave the same entries.
        for (int i = 0; i < weatherStr.length; i++) {
            String value = weatherStr[i];
            String type = weatherType[i];
            weatherMap.put(type, value);
        }
        setSelectReportDataMap(mActivity, "wth", wth, weatherMap, tvReportWeather);

        // An empty pdr brings back the "请选择" placeholder and hint colour and leaves any "pdr"
        // already in the map untouched.
        if (!TextUtils.isEmpty(pdr)) {
            tvReportRainDuration.setText(pdr);
            reportDataMap.put("pdr", pdr);
            tvReportRainDuration.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        } else {
            tvReportRainDuration.setText("请选择");
            tvReportRainDuration.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        }
    }
}
