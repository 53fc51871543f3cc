/*
 * Rainfall report form with modes chosen by the activity's currentReportType. In ADD mode initData
 * wires every field and the submit button, and creates the time picker and a report map seeded
 * with the current time. Numeric fields are then edited through addDialog, the weather through an
 * action sheet and the time through onDoubleTimeSelect, each writing one upper-case key into
 * reportDataMap. Submitting places that map in the activity's paramsMap and sends it through
 * ReportManager. In DETAIL and CHECK modes, init hides submit, shows dashes and builds the weather
 * lookup that setDetailData uses to display a saved record.
 */
package com.dalbevex.hydrology.ModularView.OldCode;

import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ReportAddDataActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportDetailDataModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.FloatTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ReportRainfallView implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack, FloatTimePickerView.OnDoubleTimeSelectListener {
    public ReportAddDataActivity mActivity;

    TextView tvReportTime;
    TextView tvReportHourRain;
    TextView tvReportDayRain;
    TextView tvReportRainDuration;
    TextView tvReportWeather;
    TextView tvReportDurationLength;
    Button btnSubmit;
    public View rootView;

    /**
     * Created only in ADD mode in initData; in DETAIL and CHECK modes it stays null, and the
     * listeners that write to it are never registered.
     */
    private HashMap<String, Object> reportDataMap;

    /**
     * Assigned only when onDoubleTimeSelect accepts a pick.
     */
    Date dateStart;

    String strDateStart;

    /**
     * Labels and codes are index-aligned: item i of the weather sheet maps to code weatherType[i],
     * so "雨" at index 2 is code "7".
     */
    String[] weatherStr = {"雪", "雨夹雪", "雨", "阴", "晴"};
    String[] weatherType = {"5", "6", "7", "8", "9"};

    /**
     * Code-to-label lookup, filled only in init (DETAIL and CHECK modes) and read by setDetailData
     * to show a saved weather code.
     */
    HashMap<String, String> weatherMap = new HashMap<>();

    private FloatTimePickerView timePickerView;
    YCActionSheet selectWeather;

    ReportManager reportManager;

    private final String timeFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * initView must run before initData because initData sets listeners and text on the views that
     * initView finds.
     */
    public ReportRainfallView(ReportAddDataActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initData() {

        ReportAddDataActivity.ReportType currentReportType = mActivity.currentReportType;
        // ADD mode makes the form editable; the other two modes show read-only dashes until
        // setDetailData supplies values.
        if (currentReportType == ReportAddDataActivity.ReportType.ADD) {


            tvReportTime.setOnClickListener(this);
            tvReportHourRain.setOnClickListener(this);
            tvReportDayRain.setOnClickListener(this);
            tvReportRainDuration.setOnClickListener(this);
            tvReportWeather.setOnClickListener(this);
            tvReportDurationLength.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);


            timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
            timePickerView.setOnTimeSelectListener(this);

            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(new Date());
            // Cuts the seconds off the "yyyy-MM-dd HH:mm:ss" text and appends ":00", so
            // "…14:25:37" becomes "…14:25:00". This default uses GMT+8, like later picks.
            strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
            tvReportTime.setText(strDateStart);

            // 默认当前时间
            reportDataMap = new HashMap<>();

            reportDataMap.put("TM", strDateStart);
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (currentReportType == ReportAddDataActivity.ReportType.DETAIL) {

            init();

        } else if (currentReportType == ReportAddDataActivity.ReportType.CHECK) {
            init();
        }
    }


    private void init() {
        // 天气映射
        for (int i = 0; i < weatherStr.length; i++) {
            String weather = weatherStr[i];
            String type = weatherType[i];
            weatherMap.put(type, weather);
        }

        // Read-only modes hide the submit button, and since no listeners were attached, none of
        // the fields react to taps.
        btnSubmit.setVisibility(View.GONE);

        tvReportTime.setText("- ");
        tvReportHourRain.setText("- ");
        tvReportDayRain.setText("- ");
        tvReportRainDuration.setText("- ");
        tvReportWeather.setText("- ");
        tvReportDurationLength.setText("- ");
    }


    private void initView() {

        reportManager = new ReportManager();

        rootView = View.inflate(mActivity, R.layout.view_report_rainfull, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportHourRain = (TextView) rootView.findViewById(R.id.tv_report_hour_rain);
        tvReportDayRain = (TextView) rootView.findViewById(R.id.tv_report_day_rain);
        tvReportRainDuration = (TextView) rootView.findViewById(R.id.tv_report_rain_duration);
        tvReportWeather = (TextView) rootView.findViewById(R.id.tv_report_weather);
        tvReportDurationLength = (TextView) rootView.findViewById(R.id.tv__report_duration_length);
        btnSubmit = (Button) rootView.findViewById(R.id.Button_submit);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Button_submit:

                // The map goes into the activity's paramsMap under "reportData", and
                // putReportRecord sends that paramsMap.
                mActivity.paramsMap.put("reportData", reportDataMap);
                putReportRecord();

                break;

            case R.id.tv_report_time:

                timePickerView.setTimeStart(dateStart);
                timePickerView.show();

                break;
            case R.id.tv_report_hour_rain:

                // The first argument selects the map key the dialog writes: hour_rain to DRP,
                // day_rain to DYP, rain_duration to PDR and duration_length to INTV.
                addDialog("hour_rain", "时段降雨量", "mm", tvReportHourRain);

                break;
            case R.id.tv_report_day_rain:

                addDialog("day_rain", "日段降雨量", "mm", tvReportDayRain);

                break;

            case R.id.tv_report_rain_duration:

                addDialog("rain_duration", "降水历时", "", tvReportRainDuration);

                break;
            case R.id.tv__report_duration_length:

                addDialog("duration_length", "时段长", "", tvReportDurationLength);

                break;

            case R.id.tv_report_weather:
                showSelectWeatherSheet();
                break;

            default:

                break;
        }
    }

    /**
     * 添加或修改数据对话框
     */
    private void addDialog(final String key, final String title, final String symbol, final TextView textView) {
        // 创建一个Dialog实例，在YCDialogStyle中设置了它的样式
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);

        // 获取整个dialog的布局
        LinearLayout layout = (LinearLayout) View.inflate(mActivity, R.layout.dialog_report_edit_data, null);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_lable1 = (TextView) layout.findViewById(R.id.tv_lable1);
        TextView tv_lable2 = (TextView) layout.findViewById(R.id.tv_lable2);


        tv_title.setText(title);
        tv_lable1.setText(title);
        tv_lable2.setText(symbol);


        final EditText etValue1 = (EditText) layout.findViewById(R.id.et_value1);
        // A numeric keyboard that allows a sign and a decimal point; the text can still be a lone
        // "." or "-", which the OK handler checks for.
        etValue1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        //初始化控件
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) layout.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString();

                if (!TextUtils.isEmpty(value1)) {
                    // A lone "." or "-", or "-." or "+.", would make Double.valueOf throw, so OK
                    // returns early and the dialog stays open for correction.
                    if (".".equals(value1) || "-".equals(value1) || "-.".equals(value1) || "+.".equals(value1)) {
                        return;
                    }
                    Double valueNum1 = Double.valueOf(value1);
                    if (key.equals("hour_rain")) {

                        // The value is turned into text by BaseData.getP and parsed back, so the
                        // number stored under DRP is exactly what the label shows; the other three
                        // branches do the same with their own formatter.
                        textView.setText(BaseData.getP(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getP(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("DRP", valueNum1);
                    } else if (key.equals("day_rain")) {
                        textView.setText(BaseData.getP(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getP(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("DYP", valueNum1);
                    } else if (key.equals("rain_duration")) {
                        textView.setText(BaseData.getData2decimal(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getData2decimal(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("PDR", valueNum1);
                    } else if (key.equals("duration_length")) {
                        textView.setText(BaseData.getData2decimal(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getData2decimal(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("INTV", valueNum1);
                    }
                    dialog.cancel();

                } else {
                    // Empty input clears the field: the key is put with a null value rather than
                    // removed, and the label returns to the "点击输入" prompt plus the title.
                    if (key.equals("hour_rain")) {
                        reportDataMap.put("DRP", null);
                    } else if (key.equals("day_rain")) {
                        reportDataMap.put("DYP", null);
                    } else if (key.equals("rain_duration")) {
                        reportDataMap.put("PDR", null);
                    } else if (key.equals("duration_length")) {
                        reportDataMap.put("INTV", null);
                    }

                    textView.setText("点击输入" + title);
                    dialog.cancel();

                }


            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without touching the map or the label, so the earlier value is
                // kept.
                if (dialog != null)
                    dialog.cancel();
            }
        });
        // 显示dialog布局
        dialog.show();
        // Not cancelable, so the back key or a touch outside does not dismiss it; only OK or
        // Cancel closes it.
        dialog.setCancelable(false);
        // 为dialog设置布局
        dialog.setContentView(layout);
    }


    private void showSelectWeatherSheet() {
        // 天气弹框
        ArrayList<String> actionSheetText = new ArrayList<>();
        // Items are added in weatherStr order, so the index the sheet returns matches both arrays.
        for (int i = 0; i < weatherStr.length; i++) {
            String weather = weatherStr[i];
            actionSheetText.add(weather);
        }
        selectWeather = new YCActionSheet(mActivity);
        selectWeather.addItems(actionSheetText);
        selectWeather.setYCActionSheetCallBack(this);
        selectWeather.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {

        // The code, not the label, goes into the map under WTH; the label is only shown on screen.
        String weather = weatherStr[index];
        String type = weatherType[index];
        reportDataMap.put("WTH", type);
        tvReportWeather.setText(weather);
    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        long currentTime = new Date().getTime();
        long selectTime = dateStart.getTime();
        // 判断报送时间是否大于当前时间
        if (selectTime > currentTime) {
            // A pick later than the current moment is rejected with a toast, and the previous time
            // stays in place.
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart);
            this.dateStart = dateStart;
            // A fresh formatter pinned to GMT+8 is made on each pick, so the text stored under TM
            // uses that zone whatever the device setting.
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = dateFormat.format(dateStart);

            tvReportTime.setText(strDateStart);
            reportDataMap.put("TM", strDateStart);
        }
    }

    /**
     * 提交上报记录
     */
    private void putReportRecord() {
        mActivity.progressShow("正在提交报送", true);
        // Runs through ReportManager with a callback, and the progress dialog is hidden in both
        // outcomes.
        reportManager.putReportRecord(mActivity.paramsMap, new ViewCallBack() {
            @Override
            public void onSuccess() {
                mActivity.makeToast("提交报送成功");
                mActivity.progressHide();
                // Result code 200 and finish return to the caller once the report is accepted; on
                // failure the activity stays open with the form intact, so it can be submitted
                // again.
                mActivity.setResult(200);
                mActivity.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                mActivity.makeToast(errorMsg);
                mActivity.progressHide();
            }
        });
    }


    public void setDetailData(ReportDetailDataModel reportDetailDataModel) {
        // A null model leaves the dashes set by init.
        if (reportDetailDataModel != null) {
            String tm = reportDetailDataModel.getTm();
            Double drp = reportDetailDataModel.getDrp();
            Double dyp = reportDetailDataModel.getDyp();
            Double pdr = reportDetailDataModel.getPdr();
            Double intv = reportDetailDataModel.getIntv();
            String wth = reportDetailDataModel.getWth();

            tvReportTime.setText(TextUtils.isEmpty(tm) ? " - " : tm);
            // A missing rainfall value shows " - "; a present one is formatted with BaseData.getP
            // and given a mm suffix.
            tvReportHourRain.setText(drp != null ? BaseData.getP(drp) + " mm" : " - ");
            tvReportDayRain.setText(dyp != null ? BaseData.getP(dyp) + " mm" : " - ");
            tvReportRainDuration.setText(BaseData.getData2decimal(pdr));
            tvReportDurationLength.setText(BaseData.getData2decimal(intv));
            // Looks up the saved code in weatherMap; a null or unknown code yields null, and the
            // label then shows " - ".
            String wthStr = weatherMap.get(wth);
            tvReportWeather.setText(TextUtils.isEmpty(wthStr) ? " - " : wthStr);

        }
    }


}
