/*
 * Builds and drives a reservoir water-level report form inside a ReportAddDataActivity, either as
 * an editable entry form or as a read-only display. The constructor inflates the layout, then
 * initData branches on the activity's currentReportType. ADD wires click listeners, a time picker
 * and a fresh reportDataMap seeded with the time. DETAIL and CHECK fill code-to-label maps and
 * show placeholders for setDetailData to overwrite. In ADD mode, numeric fields are edited through
 * addDialog, coded fields through action sheets and the time through onDoubleTimeSelect, each
 * writing one key into reportDataMap; submitting hands that map to the activity's paramsMap and
 * sends it through ReportManager.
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

/**
 * 水库水情报送View
 */
public class ReportReservoirWaterLevelView implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack, FloatTimePickerView.OnDoubleTimeSelectListener {
    /**
     * Supplies the report mode, the shared paramsMap and the toast and progress helpers, and is
     * finished by this view after a successful submit.
     */
    public ReportAddDataActivity mActivity;
    /**
     * Inflated with no parent; every TextView and the submit button below are looked up inside it.
     */
    public View rootView;//填报根view

    //初始化控件
    TextView tvReportTime;
    TextView tvReportUpperWaterLevel;
    TextView tvReportLowerWaterLevel;
    TextView tvReportIntoFlow;
    TextView tvReportOutFlow;
    TextView tvReportReservoirWaterPotential;
    TextView tvReportReservoirWaterSignature;
    TextView tvReportWaterStorageCapacity;
    TextView tvReportFlowMethod;
    TextView tvReportInflowPeriod;
    Button btnSubmit;

    //日期控件相关
    //时间起始日期选择器
    private FloatTimePickerView timePickerView;
    /**
     * Shared by the default time in initData and the picker result; initData replaces the last
     * three characters with ":00", so the pattern must end with ":ss".
     */
    private final String timeFormat = "yyyy-MM-dd HH:mm:ss";
    //起始日期
    String strDateStart;
    /**
     * Stays null until the first accepted picker selection, and is handed to the picker as its
     * start time each time it opens.
     */
    Date dateStart;

    //时间起始时间选择相关控件
    private HashMap<String, Object> reportDataMap;//报送通用data参数
    YCActionSheet waterPotentialSheet;//水势
    /**
     * Labels shown in the sheet, in order; waterPotentialType holds the code at the same index, so
     * both arrays must keep the same length and order.
     */
    String[] waterPotentialStr = new String[]{"落", "涨", "平"};
    String[] waterPotentialType = new String[]{"4", "5", "6"};
    /**
     * Reverse lookup from code to label, filled only by init() in DETAIL and CHECK modes and read
     * by setDetailData.
     */
    HashMap<String,String> waterPotentialMap = new HashMap<>();

    YCActionSheet riverWaterSignatureSheet;//河势
    /**
     * The seven labels pair by index with the seven codes on the next line, including the
     * non-numeric code "P".
     */
    String[] riverWaterSignatureStr = new String[]{"干涸","断流","流向不定","逆流","起涨","洪峰","水电厂发电流量"};
    String[] riverWaterSignatureType = new String[]{"1","2","3","4","5","6","P"};
    HashMap<String,String> riverWaterSignatureMap = new HashMap<>();

    YCActionSheet flowMethodSheet;
    /**
     * The codes in flowMethodType skip from "6" to "9", so index and code are not interchangeable;
     * always look codes up by index.
     */
    String[] flowMethodStr = new String[]{"水位流量关系曲线","浮标及溶液测流法","流速仪及量水建筑物","估算法","ADCP","电功率反推法","其它方法"};
    String[] flowMethodType = new String[]{"1","2","3","4","5","6","9"};
    HashMap<String,String> flowMethodMap = new HashMap<>();

    //ReportManager
    ReportManager reportManager;

    /**
     * initView must run first because initData reads the TextViews and button it assigns.
     */
    public ReportReservoirWaterLevelView(ReportAddDataActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    /**
     * Initialize the data
     */
    private void initData() {
        //根据不同的状态init不同的ui
        if (mActivity.currentReportType == ReportAddDataActivity.ReportType.ADD) {
            //control view
            tvReportTime.setOnClickListener(this);
            tvReportUpperWaterLevel.setOnClickListener(this);
            tvReportLowerWaterLevel.setOnClickListener(this);
            tvReportIntoFlow.setOnClickListener(this);
            tvReportOutFlow.setOnClickListener(this);
            tvReportReservoirWaterPotential.setOnClickListener(this);
            tvReportReservoirWaterSignature.setOnClickListener(this);
            tvReportWaterStorageCapacity.setOnClickListener(this);
            tvReportFlowMethod.setOnClickListener(this);
            tvReportInflowPeriod.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);

            //init timePickerView
            timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
            // 设置选择回调
            timePickerView.setOnTimeSelectListener(this);
            // 默认设置当前时间
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            // Uses GMT+8, like onDoubleTimeSelect.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(new Date());
            // Drops the seconds so the default matches the minute-level picker, e.g. "08:15:42"
            // becomes "08:15:00".
            strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
            tvReportTime.setText(strDateStart);

            //init map
            reportDataMap = new HashMap<>();
            // Seeds TM so a submit carries a time even if the picker is never opened.
            reportDataMap.put("TM", strDateStart);
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (mActivity.currentReportType == ReportAddDataActivity.ReportType.DETAIL) {//设置固定的ui
            // No listeners are registered and reportDataMap stays null in this mode, so the fields
            // cannot be edited or submitted.
            init();
        } else if (mActivity.currentReportType == ReportAddDataActivity.ReportType.CHECK) {
            init();
        }
    }

    /**
     * Builds the code-to-label maps that setDetailData needs, hides submit, and shows "- " in
     * every field until detail data arrives.
     */
    private void init() {
        for (int i = 0; i < waterPotentialStr.length; i++) {
            String keyStr = waterPotentialStr[i];
            String valueStr = waterPotentialType[i];
            waterPotentialMap.put(valueStr,keyStr);
        }
        for (int i = 0; i < riverWaterSignatureStr.length; i++) {
            String keyStr = riverWaterSignatureStr[i];
            String valueStr = riverWaterSignatureType[i];
            riverWaterSignatureMap.put(valueStr,keyStr);
        }
        for (int i = 0; i < flowMethodStr.length; i++) {
            String keyStr = flowMethodStr[i];
            String valueStr = flowMethodType[i];
            flowMethodMap.put(valueStr,keyStr);
        }

        btnSubmit.setVisibility(View.GONE);
        tvReportTime.setText("- ");
        tvReportUpperWaterLevel.setText("- ");
        tvReportLowerWaterLevel.setText("- ");
        tvReportIntoFlow.setText("- ");
        tvReportOutFlow.setText("- ");
        tvReportReservoirWaterPotential.setText("- ");
        tvReportReservoirWaterSignature.setText("- ");
        tvReportWaterStorageCapacity.setText("- ");
        tvReportFlowMethod.setText("- ");
        tvReportInflowPeriod.setText("- ");
    }

    /**
     * Initialize the view
     */
    private void initView() {
        //实例化ReportManager
        reportManager = new ReportManager();

        // The view IDs looked up below must exist in this layout.
        rootView = View.inflate(mActivity, R.layout.view_report_reservoir_water_level, null);

        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportUpperWaterLevel = (TextView) rootView.findViewById(R.id.tv_report_upper_water_level);
        tvReportLowerWaterLevel = (TextView) rootView.findViewById(R.id.tv_report_lower_water_level);
        tvReportIntoFlow = (TextView) rootView.findViewById(R.id.tv_report_into_flow);
        tvReportOutFlow = (TextView) rootView.findViewById(R.id.tv_report_out_flow);
        tvReportReservoirWaterPotential = (TextView) rootView.findViewById(R.id.tv_report_reservoir_water_potential);
        tvReportReservoirWaterSignature = (TextView) rootView.findViewById(R.id.tv_report_reservoir_water_signature);
        tvReportWaterStorageCapacity = (TextView) rootView.findViewById(R.id.tv_report_water_storage_capacity);
        tvReportFlowMethod = (TextView) rootView.findViewById(R.id.tv_report_flow_method);
        tvReportInflowPeriod= (TextView) rootView.findViewById(R.id.tv_report_inflow_period);
        btnSubmit = (Button) rootView.findViewById(R.id.Button_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report_time:
                // dateStart is null until a time has been accepted once.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_report_upper_water_level:
                // The key string picks both the reportDataMap key and the number formatter inside
                // addDialog.
                addDialog("upper_water_level", "库上水位", "m", tvReportUpperWaterLevel);
                break;
            case R.id.tv_report_lower_water_level:
                addDialog("lower_water_level", "库下水位", "m", tvReportLowerWaterLevel);
                break;
            case R.id.tv_report_into_flow:
                addDialog("into_flow", "入库流量", "m³/s", tvReportIntoFlow);
                break;
            case R.id.tv_report_out_flow:
                addDialog("out_flow", "出库流量", "m³/s", tvReportOutFlow);
                break;
            case R.id.tv_report_reservoir_water_potential:
                showWaterPotentialSheet();
                break;
            case R.id.tv_report_reservoir_water_signature:
                showRiverWaterSignatureSheet();
                break;
            case R.id.tv_report_water_storage_capacity:
                // Storage capacity is entered in units of 10^6 m³; only the label changes, and the
                // typed number is stored as-is.
                addDialog("water_storage_capacity", "蓄水量", "10^6m³", tvReportWaterStorageCapacity);
                break;
            case R.id.tv_report_flow_method:
                showFlowMethodSheet();
                break;
            case R.id.tv_report_inflow_period:
                // Empty unit, so the dialog's unit label and the field suffix are blank.
                addDialog("inflow_period", "入流时段长", "", tvReportInflowPeriod);
                break;
            case R.id.Button_submit://发送报送信息
                //put params
                mActivity.paramsMap.put("reportData", reportDataMap);
                putReportRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a modal number-entry dialog for one field. OK either stores a formatted value or
     * clears the field; Cancel leaves both the map and the TextView unchanged.
     */
    private void addDialog(final String key, String title, final String symbol, final TextView textView) {
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);
        LinearLayout layout = (LinearLayout) View.inflate(mActivity, R.layout.dialog_report_edit_data, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);//标题"X类型"
        final TextView tv_lable1 = (TextView) layout.findViewById(R.id.tv_lable1);//类型
        TextView tv_lable2 = (TextView) layout.findViewById(R.id.tv_lable2);//单位
        tv_title.setText(title);
        tv_lable1.setText(title);
        tv_lable2.setText(symbol);

        final EditText etValue1 = (EditText) layout.findViewById(R.id.et_value1);//录入指定测量类型及单位对应地值
        // Sign and decimal flags are what allow a lone "." or "-" to be typed, which the OK
        // handler screens out.
        etValue1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) layout.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString();
                if (!TextUtils.isEmpty(value1)) {
                    // 单独的"."或"-"不是有效数值，对话框保持打开
                    if (!".".equals(value1) && !"-".equals(value1) && !"-.".equals(value1) && !"+.".equals(value1)) {
                        Double valueNum1 = Double.valueOf(value1);
                        if (key.equals("upper_water_level")) {
                            // The formatted string is both displayed and parsed back, so the
                            // number stored under RZ carries the same rounding the user sees.
                            textView.setText(BaseData.getZ(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getZ(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("RZ", valueNum1);
                        } else if (key.equals("lower_water_level")) {
                            textView.setText(BaseData.getZ(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getZ(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("BLRZ", valueNum1);
                        } else if (key.equals("into_flow")) {
                            textView.setText(BaseData.getQ(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getQ(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("INQ", valueNum1);
                        } else if (key.equals("out_flow")) {
                            textView.setText(BaseData.getQ(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getQ(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("OTQ", valueNum1);
                        } else if (key.equals("water_storage_capacity")) {
                            // Storage capacity reuses the water-level formatter getZ rather than
                            // getQ.
                            textView.setText(BaseData.getZ(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getZ(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("W", valueNum1);
                        } else if (key.equals("inflow_period")) {
                            // The inflow period uses getData2decimal, the only field not formatted
                            // as a level or a flow.
                            textView.setText(BaseData.getData2decimal(valueNum1) + " " + symbol);
                            String valueNum1Str = BaseData.getData2decimal(valueNum1);
                            valueNum1 = Double.valueOf(valueNum1Str);
                            reportDataMap.put("INQDR", valueNum1);
                        }

                        // Reached only after a value has been parsed and stored, so the dialog
                        // stays open on "." or "-".
                        dialog.cancel();
                    }
                } else {
                    // Empty input clears the field by putting null under its key rather than
                    // removing it, so the key still reaches the submitted map.
                    if (key.equals("upper_water_level")) {
                    reportDataMap.put("RZ", null);
                    } else if (key.equals("lower_water_level")) {
                        reportDataMap.put("BLRZ", null);
                    } else if (key.equals("into_flow")) {
                        reportDataMap.put("INQ", null);
                    } else if (key.equals("out_flow")) {
                        reportDataMap.put("OTQ", null);
                    } else if (key.equals("water_storage_capacity")) {
                        reportDataMap.put("W", null);
                    } else if (key.equals("inflow_period")) {
                        reportDataMap.put("INQDR", null);
                    }

                    // Restores the prompt text, so a cleared field reads differently from one
                    // never opened.
                    textView.setText("点击输入" + title);
                    dialog.cancel();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        dialog.show();
        // Back presses and outside taps cannot dismiss the dialog; only the OK and Cancel handlers
        // close it.
        dialog.setCancelable(false);
        // Content is set after show(), on the same Dialog instance.
        dialog.setContentView(layout);
    }

    /**
     * A new sheet is built on each open and stored in the field, so the callback can match it by
     * identity.
     */
    private void showWaterPotentialSheet() {
        ArrayList<String> actionSheetText = new ArrayList<>();
        for (int i = 0; i < waterPotentialStr.length; i++) {
            String weather = waterPotentialStr[i];
            actionSheetText.add(weather);
        }

        waterPotentialSheet = new YCActionSheet(mActivity);
        waterPotentialSheet.addItems(actionSheetText);
        waterPotentialSheet.setYCActionSheetCallBack(this);
        waterPotentialSheet.show();
    }

    private void showRiverWaterSignatureSheet() {
        ArrayList<String> actionSheetText = new ArrayList<>();
        for (int i = 0; i < riverWaterSignatureStr.length; i++) {
            String weather = riverWaterSignatureStr[i];
            actionSheetText.add(weather);
        }

        riverWaterSignatureSheet = new YCActionSheet(mActivity);
        riverWaterSignatureSheet.addItems(actionSheetText);
        riverWaterSignatureSheet.setYCActionSheetCallBack(this);
        riverWaterSignatureSheet.show();
    }

    private void showFlowMethodSheet() {
        ArrayList<String> actionSheetText = new ArrayList<>();
        for (int i = 0; i < flowMethodStr.length; i++) {
            String weather = flowMethodStr[i];
            actionSheetText.add(weather);
        }

        flowMethodSheet = new YCActionSheet(mActivity);
        flowMethodSheet.addItems(actionSheetText);
        flowMethodSheet.setYCActionSheetCallBack(this);
        flowMethodSheet.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        // Compared by reference against the most recently created sheet of each kind; all three
        // sheets share this one callback.
        if(actionSheet == waterPotentialSheet){
            // The index is the label's position in the sheet, e.g. picking "平" at index 2 stores
            // code "6" under RWPTN.
            String str = waterPotentialStr[index];
            String type = waterPotentialType[index];
            tvReportReservoirWaterPotential.setText(str);
            reportDataMap.put("RWPTN",type);
        }
        else if(actionSheet == riverWaterSignatureSheet){
            String str = riverWaterSignatureStr[index];
            String type = riverWaterSignatureType[index];
            tvReportReservoirWaterSignature.setText(str);
            reportDataMap.put("RWCHRCD",type);
        }
        else if(actionSheet == flowMethodSheet){
            String str = flowMethodStr[index];
            String type = flowMethodType[index];
            tvReportFlowMethod.setText(str);
            reportDataMap.put("MSQMT",type);
        }
    }

    /**
     * Fills the read-only fields from a loaded record. It depends on init() having filled the code
     * maps; numeric nulls and empty time show " - ".
     */
    public void setDetailData(ReportDetailDataModel reportDetailDataModel) {
        String tm = reportDetailDataModel.getTm();
        Double rz = reportDetailDataModel.getRz();
        Double blrz = reportDetailDataModel.getBlrz();
        Double inq = reportDetailDataModel.getInq();
        Double otq = reportDetailDataModel.getOtq();
        String rwptn = reportDetailDataModel.getRwptn();
        String rwchrcd = reportDetailDataModel.getRwchrcd();
        Double w = reportDetailDataModel.getW();
        String msqmt = reportDetailDataModel.getMsqmt();
        Double inqdr = reportDetailDataModel.getInqdr();

        tvReportTime.setText(TextUtils.isEmpty(tm) ? " - " : tm);
        tvReportUpperWaterLevel.setText(rz != null ? BaseData.getZ(rz) + " m" : " - ");
        tvReportLowerWaterLevel.setText(blrz != null ? BaseData.getZ(blrz) + " m" : " - ");
        tvReportIntoFlow.setText(inq != null ? BaseData.getQ(inq) + " m\u00B3/s" : " - ");
        tvReportOutFlow.setText(otq != null ? BaseData.getQ(otq) + " m\u00B3/s" : " - ");
        // A missing or unknown code leaves the "- " placeholder set by init().
        if(!TextUtils.isEmpty(rwptn)){
            String str = waterPotentialMap.get(rwptn);
            if(!TextUtils.isEmpty(str)){
                tvReportReservoirWaterPotential.setText(str);
            }
        }
        if(!TextUtils.isEmpty(rwchrcd)){
            String str = riverWaterSignatureMap.get(rwchrcd);
            if(!TextUtils.isEmpty(str)){
                tvReportReservoirWaterSignature.setText(str);
            }
        }
        if(!TextUtils.isEmpty(msqmt)){
            String str = flowMethodMap.get(msqmt);
            if(!TextUtils.isEmpty(str)){
                tvReportFlowMethod.setText(str);
            }
        }

        // Formatted with getZ, like the water levels, and suffixed with the 10^6 m³ unit.
        tvReportWaterStorageCapacity.setText(w != null ? BaseData.getZ(w) + " 10^6m\u00B3" : " - ");
        // Shown without a unit suffix, unlike the other numeric fields.
        tvReportInflowPeriod.setText(BaseData.getData2decimal(inqdr));
    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        long temp1 = new Date().getTime();
        long temp2 = dateStart.getTime();
        // A time later than the current moment is rejected with a toast, and both dateStart and TM
        // keep their previous values.
        if (temp2 > temp1) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart);
            // Remembered so the picker reopens at this time.
            this.dateStart = dateStart;
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            // Formats in GMT+8 regardless of the device zone, so TM is always expressed in that
            // offset.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = dateFormat.format(dateStart);


            tvReportTime.setText(strDateStart);
            reportDataMap.put("TM", strDateStart);
        }
    }

    /**
     * Shows a progress indicator, then sends the activity's whole paramsMap through ReportManager;
     * either callback hides the indicator.
     */
    private void putReportRecord() {
        mActivity.progressShow("正在提交报送", true);
        reportManager.putReportRecord(mActivity.paramsMap, new ViewCallBack() {
            @Override
            public void onSuccess() {
                mActivity.makeToast("提交报送成功");
                mActivity.progressHide();
                //Finish自己并回调Activity提供通知
                mActivity.setResult(200);
                mActivity.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the form stays open with its entered values, so the user can submit
                // again.
                mActivity.makeToast(errorMsg);
                mActivity.progressHide();
            }
        });
    }
}
