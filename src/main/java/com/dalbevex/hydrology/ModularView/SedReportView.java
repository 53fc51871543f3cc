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

public class SedReportView extends ReportViewBase implements FloatTimePickerView.OnDoubleTimeSelectListener, View.OnClickListener {


    public WaterInformationReportActivity mActivity;
    ReportManager reportManager;


    TextView tvReportTime;
    TextView tvReportnSadSignature;
    TextView tvReportSadMethod;
    /************************************日期时间选择************************************/
    private FloatTimePickerView timePickerView;
    Date dateStart;
    String strDateStart;


    /**
     * Single-entry arrays that line up by index with dataValue and placeholders. Index 0 ties
     * et_report_silt_content and its delete icon to the key "s".
     */
    int[] editValueID = {R.id.et_report_silt_content};
    int[] deleteID = {R.id.iv_report_silt_content_delete};
    String[] formKey = {"s"};


    /**
     * These maps look up a sediment type code and return its display text. They are filled only in
     * initEditData, right before setSelectReportDataMap reads them.
     */
    HashMap<String, String> sedSignatureMap = new HashMap<>();
    HashMap<String, String> sedMethodMap = new HashMap<>();

    public SedReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_sed, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportnSadSignature = (TextView) rootView.findViewById(R.id.tv_reportn_sad_signature);
        tvReportSadMethod = (TextView) rootView.findViewById(R.id.tv_report_sad_method);
        //设置监听
        tvReportTime.setOnClickListener(this);
        tvReportnSadSignature.setOnClickListener(this);
        tvReportSadMethod.setOnClickListener(this);
        //时间设置
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        // replace the seconds with ":00"
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);

        placeholders = new String[]{"请输入"};

        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        dataValue = new Double[]{null};
        // The EditText and delete icon go into their lists before initEditView(i), so entry i
        // exists when it runs.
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
        // Only picks later than the current millisecond are refused. A refused pick keeps the
        // earlier time, label and "tm" entry.
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            this.dateStart = dateStart;
            // The zone is set on the shared sdf object, so it also applies to later formatting in
            // cleanAllData and to parsing in initEditData.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(dateStart);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_report_sad_method:
                showSedMethodSheet(mActivity, tvReportSadMethod, reportDataMap, "smt");
                break;
            case R.id.tv_report_time:
                // The picker opens at the last accepted time, not at the current time.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_reportn_sad_signature:
                // The signature and method labels pass the shared map with the keys "schrcd" and
                // "smt", the same keys initEditData restores through setSelectReportDataMap.
                showSedSignatureSheet(mActivity, tvReportnSadSignature, reportDataMap, "schrcd");

                break;
            default:
                break;
        }
    }


    @Override
    public void cleanAllData() {
        super.cleanAllData();
        dataValue = new Double[]{null};
        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }
        tvReportnSadSignature.setText("请选择");
        tvReportSadMethod.setText("请选择");
        tvReportnSadSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportSadMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        // A new map discards any previously chosen codes and the old value, leaving only the fresh
        // "tm".
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public HashMap<String, Object> getFormData() {
        // The value is written only when it is non-null. A value written by an earlier call is
        // removed once the slot is null again.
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
        String s = reportDataModel.s;
        String schrcd = reportDataModel.schrcd;
        String smt = reportDataModel.smt;
        try {
            // Assigned before the parse, so a bad tm still changes strDateStart while the label
            // and the "tm" entry keep their old values.
            strDateStart = tm;
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] valueStr = {s};
        for (int i = 0; i < valueStr.length; i++) {
            String value = valueStr[i];
            // An empty s leaves dataValue[0] null. A non-numeric s throws NumberFormatException
            // from Double.valueOf and stops the method before the option lookups are built.
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);

            }
        }

        for (int i = 0; i < sedSignatureStr.length; i++) {
            String value = sedSignatureStr[i];
            String type = sedSignatureType[i];
            sedSignatureMap.put(type, value);
        }

        for (int i = 0; i < sedMethodStr.length; i++) {
            String value = sedMethodStr[i];
            String type = sedMethodType[i];
            sedMethodMap.put(type, value);
        }
        setSelectReportDataMap(mActivity, "schrcd", schrcd, sedSignatureMap, tvReportnSadSignature);
        setSelectReportDataMap(mActivity, "smt", smt, sedMethodMap, tvReportSadMethod);

    }

}
