/*
 * Builds the temperature report form, with air and water temperature fields and a report-time
 * label, and collects the values in reportDataMap. initView creates the views and the map that
 * every other method uses, so it runs first in the constructor. Picked times go through
 * onDoubleTimeSelect, which rejects future times. getFormData adds the non-null temperatures,
 * initEditData loads a ReportDataModel, and cleanAllData resets everything to the current time.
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

public class TmpReportView extends ReportViewBase implements FloatTimePickerView.OnDoubleTimeSelectListener, View.OnClickListener {


    public WaterInformationReportActivity mActivity;
    ReportManager reportManager;

    TextView tvReportTime;
    /************************************日期时间选择************************************/
    private FloatTimePickerView timePickerView;
    Date dateStart;
    String strDateStart;


    /**
     * Parallel by index with formKey and dataValue: index 0 is air temperature stored as "atmp",
     * and index 1 is water temperature stored as "wtmp".
     */
    int[] editValueID = {R.id.et_air_temperature, R.id.et_water_temperature};
    int[] deleteID = {R.id.iv_air_temperature_delete, R.id.iv_water_temperature_delete};

    String[] formKey = {"atmp", "wtmp"};

    public TmpReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_tmp, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        //设置监听
        tvReportTime.setOnClickListener(this);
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

        placeholders = new String[]{"请输入", "请输入"};

        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        dataValue = new Double[]{null, null};
        // The EditText and delete icon are appended before initEditView(i), so both lists hold
        // entry i when it runs. Clicks on the EditTexts fall to the default case in onClick.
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
        // Strictly later times are refused with a toast. A pick equal to now is accepted.
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            this.dateStart = dateStart;
            // This changes the zone of the shared sdf object, which then also affects cleanAllData
            // and initEditData. The picked time is formatted without replacing its last three
            // characters.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(dateStart);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        // A fresh all-null array means getFormData writes no temperature until new values are set.
        dataValue = new Double[]{null, null};
        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        // Replacing the map drops any temperatures added earlier by getFormData, leaving only
        // "tm".
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public HashMap<String, Object> getFormData() {
        // Skips null slots, so an empty field adds no key; an earlier key of a slot that is null
        // again is removed.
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
        String atmp = reportDataModel.atmp;
        String wtmp = reportDataModel.wtmp;
        try {
            // If tm fails to parse, strDateStart already holds tm, while dateStart, the label and
            // the "tm" entry stay unchanged.
            strDateStart = tm;
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Same order as formKey. For example, atmp "21.5" fills slot 0 and its field, while an
        // empty wtmp leaves slot 1 null. A non-numeric value throws NumberFormatException.
        String[] valueStr = {atmp, wtmp};
        for (int i = 0; i < valueStr.length; i++) {
            String value = valueStr[i];
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);

            }
        }

    }

}
