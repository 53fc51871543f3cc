/*
 * Builds the sediment report form from its layout: one numeric field with its delete icon, two
 * labels that open option sheets, and a report-time label. All entered values are collected in the
 * shared reportDataMap. initView must run first in the constructor, because every handler uses the
 * views and the map it creates. Time picks arrive through onDoubleTimeSelect and option picks
 * through onClick. getFormData adds the numeric value on the way out, initEditData loads an
 * existing ReportDataModel, and cleanAllData resets the form to the current time.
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
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Builds the reservoir report form from its layout: six numeric fields with delete icons, three
 * labels that open option sheets, and a report-time label. All entered values are collected in the
 * shared reportDataMap. initView must run first in the constructor, because every handler reads
 * the views and the map it creates. Time picks go through onDoubleTimeSelect and option picks
 * through onClick. getFormData copies non-null numbers into the map, initEditData fills the form
 * from a ReportDataModel, and cleanAllData resets it to the current time.
 */
public class RsvrReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {
    public WaterInformationReportActivity mActivity;
    ReportManager reportManager;
    TextView tvReportTime;
    TextView tvReportReservoirWaterSignature;
    TextView tvReportReservoirWaterPotential;
    TextView tvReportFlowMethod;
    /************************************日期时间选择************************************/
    private FloatTimePickerView timePickerView;
    Date dateStart;
    String strDateStart;


    /**
     * editValueID, deleteID and formKey are parallel by index, as are dataValue and placeholders.
     * For example, index 2 ties et_report_out_flow to iv_report_out_flow_delete and to the key
     * "otq". Reordering one array without the others sends values to the wrong key.
     */
    int[] editValueID = {R.id.et_report_upper_water_level, R.id.et_report_into_flow, R.id.et_report_out_flow,
            R.id.et_report_water_storage_capacity, R.id.et_report_lower_water_level, R.id.et_report_inflow_time_long};
    int[] deleteID = {R.id.iv_report_upper_water_level_delete, R.id.iv_report_into_flow_delete,
            R.id.iv_report_out_flow_delete, R.id.iv_report_water_storage_capacity_delete,
            R.id.iv_report_lower_water_level_delete, R.id.iv_report_inflow_time_long_delete};
    String[] formKey = {"rz", "inq", "otq", "w", "blrz", "inqdr"};


    /**
     * These maps look up a type code and return its display text, one map per option sheet. They
     * are filled in initEditData, and put overwrites existing entries, so repeated loads never
     * grow them.
     */
    HashMap<String, String> riverWaterSignatureMap = new HashMap<>();
    HashMap<String, String> waterPotentialMap = new HashMap<>();
    HashMap<String, String> flowMethodMap = new HashMap<>();

    public RsvrReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_rsvr, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportReservoirWaterSignature = (TextView) rootView.findViewById(R.id.tv_report_reservoir_water_signature);
        tvReportReservoirWaterPotential = (TextView) rootView.findViewById(R.id.tv_report_reservoir_water_potential);
        tvReportFlowMethod = (TextView) rootView.findViewById(R.id.tv_report_flow_method);
        //设置监听
        tvReportTime.setOnClickListener(this);
        tvReportReservoirWaterSignature.setOnClickListener(this);
        tvReportReservoirWaterPotential.setOnClickListener(this);
        tvReportFlowMethod.setOnClickListener(this);
        //时间设置
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        // replace the seconds with ":00"
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        // The map is rebuilt each time the form is built, so "tm" is always present. Numeric keys
        // appear only after getFormData runs.
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
        placeholders = new String[]{"请输入", "请输入", "请输入", "请输入", "请输入", "请输入"};

        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        dataValue = new Double[]{null, null, null, null, null, null};
        // For each index, the EditText and its delete icon are appended before initEditView(i)
        // runs, so both lists already hold entry i. The EditTexts also use this listener, but
        // onClick has no case for their ids.
        for (int i = 0; i < editValueID.length; i++) {
            EditText etValue = (EditText) rootView.findViewById(editValueID[i]);
            etValue.setOnClickListener(this);
            ImageView ivDelete = (ImageView) rootView.findViewById(deleteID[i]);
            ivDelete.setOnClickListener(this);
            editViewList.add(etValue);
            ivDeleteList.add(ivDelete);
            initEditView(i);

        }


    }

    private void initData() {

    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        Date date = new Date();
        long currentTime = date.getTime();
        long selectTime = dateStart.getTime();
        // Only times strictly later than now are rejected, with a toast telling the user that the
        // report time cannot be later than the current time. A rejected pick leaves the previous
        // time, label and map entry unchanged.
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            this.dateStart = dateStart;
            // This sets the zone on the shared sdf object, so every later format or parse here,
            // including the ones in cleanAllData and initEditData, also uses GMT+8. Unlike
            // initView, this path does not replace the last three characters.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(dateStart);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report_flow_method:
                // Each option label passes its own TextView, the shared reportDataMap and its form
                // key to the sheet helper. initEditData later uses that same key with
                // setSelectReportDataMap.
                showFlowMethodSheet(mActivity, tvReportFlowMethod, reportDataMap, "msqmt");
                break;
            case R.id.tv_report_reservoir_water_potential:
                showWaterPotentialSheet(mActivity, tvReportReservoirWaterPotential, reportDataMap, "rwptn");
                break;
            case R.id.tv_report_reservoir_water_signature:
                showRiverWaterSignatureSheet(mActivity, tvReportReservoirWaterSignature, reportDataMap, "rwchrcd");
                break;
            case R.id.tv_report_time:
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void cleanAllData() {
        super.cleanAllData();
        dataValue = new Double[]{null, null, null, null, null, null};
        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }
        tvReportReservoirWaterSignature.setText("请选择");
        tvReportReservoirWaterPotential.setText("请选择");
        tvReportFlowMethod.setText("请选择");
        tvReportReservoirWaterSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportReservoirWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportFlowMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        // The map is replaced, not cleared, so option codes and numbers from earlier entries are
        // dropped. Only "tm" remains, holding the new current time.
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public HashMap<String, Object> getFormData() {
        // Null slots write no key, so an empty field adds none; a key written earlier is removed
        // once its slot is null again.
        for (int i = 0; i < formKey.length; i++) {
            if (dataValue[i] != null) {
                reportDataMap.put(formKey[i], dataValue[i]);
            } else {
                reportDataMap.remove(formKey[i]);
            }
        }
        return reportDataMap;
    }

    @Override
    public void initEditData(ReportDataModel reportDataModel) {
        super.initEditData(reportDataModel);
        String tm = reportDataModel.tm;
        String rz = reportDataModel.rz;
        String inq = reportDataModel.inq;
        String w = reportDataModel.w;
        String blrz = reportDataModel.blrz;
        String otq = reportDataModel.otq;
        String rwchrcd = reportDataModel.rwchrcd;
        String rwptn = reportDataModel.rwptn;
        String inqdr = reportDataModel.inqdr;
        String msqmt = reportDataModel.msqmt;
        try {
            // strDateStart is set before parsing. If tm fails to parse, strDateStart already holds
            // tm, while dateStart, the label and the "tm" entry keep their previous values; the
            // exception is only printed.
            strDateStart = tm;
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This array must follow formKey order. A null or empty string leaves its slot untouched.
        // "12.5" is stored as 12.5, while a non-numeric string makes Double.valueOf throw
        // NumberFormatException out of this method.
        String[] valueStr = {rz, inq, otq, w, blrz, inqdr};
        for (int i = 0; i < valueStr.length; i++) {
            String value = valueStr[i];
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);

            }
        }

        for (int i = 0; i < waterPotentialStr.length; i++) {
            String value = waterPotentialStr[i];
            String type = waterPotentialType[i];
            waterPotentialMap.put(type, value);
        }
        for (int i = 0; i < riverWaterSignatureStr.length; i++) {
            String value = riverWaterSignatureStr[i];
            String type = riverWaterSignatureType[i];
            riverWaterSignatureMap.put(type, value);
        }
        for (int i = 0; i < flowMethodStr.length; i++) {
            String value = flowMethodStr[i];
            String type = flowMethodType[i];
            flowMethodMap.put(type, value);
        }
        setSelectReportDataMap(mActivity, "rwchrcd", rwchrcd, riverWaterSignatureMap, tvReportReservoirWaterSignature);
        setSelectReportDataMap(mActivity, "rwptn", rwptn, waterPotentialMap, tvReportReservoirWaterPotential);
        setSelectReportDataMap(mActivity, "msqmt", msqmt, flowMethodMap, tvReportFlowMethod);

    }


}
