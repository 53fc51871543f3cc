/*
 * Builds the sluice/dam report form inside an activity. initView inflates the layout and wires
 * every tappable field to onClick. It also sets the report time to now with the seconds zeroed,
 * and links three numeric edit fields to their delete icons and value slots. Taps on the time open
 * a picker whose accepted choice arrives in onDoubleTimeSelect, and the four selector labels open
 * sheets tied to keys of the shared reportDataMap. getFormData copies the entered numbers into
 * that map, cleanAllData returns view and map to a fresh state, and initEditData fills both from a
 * saved ReportDataModel.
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
import com.galbenia.Utils.YCDebug;
import com.galbenia.Widget.PickerView.FloatTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 闸坝报视图
 */
public class WasReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {

    TextView tvReportTime;
    TextView tvSluiceAboveWaterPotential;
    TextView tvSluiceBelowWaterPotential;
    TextView tvSluiceSignature;
    TextView tvFlowMethod;

    Date dateStart;
    String strDateStart;

    /**
     * These three arrays, dataValue, editViewList and ivDeleteList are index-aligned: slot i ties
     * one edit field, its delete icon, its numeric value and its form key, so reordering one
     * without the others sends a number under the wrong key.
     */
    int[] editValueID = {R.id.et_sluice_above_water_level, R.id.et_sluice_below_water_level, R.id.et_sluice_total_flow};
    int[] deleteID = {R.id.iv_sluice_above_water_level_delete, R.id.iv_sluice_below_water_level_delete, R.id.iv_sluice_total_flow_delete};
    String[] formKey = {"upz", "dwz", "tgtq"};

    /**
     * Code-to-label lookups, filled in initEditData from the inherited string arrays and passed to
     * setSelectReportDataMap when a saved record is shown.
     */
    HashMap<String, String> waterPotentialMap = new HashMap<>();
    HashMap<String, String> riverWaterSignatureMap = new HashMap<>();
    HashMap<String, String> flowMethodMap = new HashMap<>();

    private FloatTimePickerView timePickerView;

    ReportManager reportManager;
    public WaterInformationReportActivity mActivity;

    /**
     * initView runs inside the constructor, so the views, the picker and the map exist as soon as
     * the object does.
     */
    public WasReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }


    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_was, null);

        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvSluiceAboveWaterPotential = (TextView) rootView.findViewById(R.id.tv_sluice_above_water_potential);
        tvSluiceBelowWaterPotential = (TextView) rootView.findViewById(R.id.tv_sluice_below_water_potential);
        tvSluiceSignature = (TextView) rootView.findViewById(R.id.tv_sluice_signature);
        tvFlowMethod = (TextView) rootView.findViewById(R.id.tv_flow_method);

        tvReportTime.setOnClickListener(this);
        tvSluiceAboveWaterPotential.setOnClickListener(this);
        tvSluiceBelowWaterPotential.setOnClickListener(this);
        tvSluiceSignature.setOnClickListener(this);
        tvFlowMethod.setOnClickListener(this);

        // One picker is created and reused for every tap on the report time; its accepted
        // selection comes back through onDoubleTimeSelect.
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);

        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        // Replaces the last three characters with ":00"; with a pattern that ends in seconds this
        // turns, for example, "…14:25:37" into "…14:25:00", matching the minute resolution of the
        // picker.
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));

        // The map starts with only the report time under "tm"; the other keys are added later by
        // the selector calls and getFormData.
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);


        placeholders = new String[]{"请输入", "请输入", "请输入"};
        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        // A null slot means nothing has been entered for that field yet, and getFormData skips
        // such slots.
        dataValue = new Double[]{null, null, null};
        for (int i = 0; i < editValueID.length; i++) {
            EditText etValue = (EditText) rootView.findViewById(editValueID[i]);
            etValue.setOnClickListener(this);

            ImageView ivDelete = (ImageView) rootView.findViewById(deleteID[i]);
            ivDelete.setOnClickListener(this);

            editViewList.add(etValue);
            ivDeleteList.add(ivDelete);
            // Called only after both lists have an entry at index i, so the edit field and delete
            // icon for that slot already exist.
            initEditView(i);
        }


    }

    private void initData() {
    }


    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        // Compares epoch milliseconds, so a pick later than this very moment is rejected with a
        // toast and the previous time, text and map entry stay unchanged.
        long currentTime = new Date().getTime();
        long selectTime = dateStart.getTime();
        // 判断报送时间是否大于当前时间
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart);
            this.dateStart = dateStart;
            // The time zone stays set on the shared sdf, so every later format or parse through
            // it, including those in cleanAllData and initEditData, also uses GMT+8.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(dateStart);

            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report_time:
                // Seeds the picker with the current report time so it opens on the value already
                // shown.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();

                break;
            case R.id.tv_sluice_above_water_potential:
                // Each selector passes the map key that belongs to it; the same keys are read back
                // from the model in initEditData.
                showWaterPotentialSheet(mActivity, tvSluiceAboveWaterPotential, reportDataMap, "supwptn");
                break;
            case R.id.tv_sluice_below_water_potential:
                showWaterPotentialSheet(mActivity, tvSluiceBelowWaterPotential, reportDataMap, "sdwwptn");
                break;
            case R.id.tv_sluice_signature:
                showRiverWaterSignatureSheet(mActivity, tvSluiceSignature, reportDataMap, "swchrcd");
                break;
            case R.id.tv_flow_method:
                showFlowMethodSheet(mActivity, tvFlowMethod, reportDataMap, "msqmt");
                break;
            default:
                break;

        }
    }

    @Override
    public void cleanAllData() {
        // The parent state is cleared first; then this view's numbers, edit texts, selector labels
        // and hint colours return to their empty look.
        super.cleanAllData();

        // 清楚所有的值
        dataValue = new Double[]{null, null, null};
        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }

        tvSluiceAboveWaterPotential.setText("请选择");
        tvSluiceBelowWaterPotential.setText("请选择");
        tvSluiceSignature.setText("请选择");
        tvFlowMethod.setText("请选择");

        tvSluiceAboveWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvSluiceBelowWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvSluiceSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvFlowMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));

        // The time resets to now with the seconds zeroed, the same way initView sets it.
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);

        // A new map drops every selected code and entered value, leaving only the fresh time.
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }


    @Override
    public HashMap<String, Object> getFormData() {
        // Only non-null slots are written; the key of a null slot is removed. The same map
        // instance is returned, not a copy.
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
        String upz = reportDataModel.upz;
        String dwz = reportDataModel.dwz;
        String tgtq = reportDataModel.tgtq;
        String swchrcd = reportDataModel.swchrcd;
        String supwptn = reportDataModel.supwptn;
        String sdwwptn = reportDataModel.sdwwptn;
        String msqmt = reportDataModel.msqmt;


        // If the saved time cannot be parsed, the stack trace is printed and the previous time,
        // label and map entry are kept, while the rest of the record still loads.
        try {
            strDateStart = tm;
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] valueStr = {upz, dwz, tgtq};
        // 值
        for (int i = 0; i < valueStr.length; i++) {
            String value = valueStr[i];
            // Empty strings are skipped; a non-numeric string makes Double.valueOf throw
            // NumberFormatException out of this method.
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);

            }
        }

        // 水势
        for(int i = 0; i<waterPotentialStr.length;i++){
            String value = waterPotentialStr[i];
            String type = waterPotentialType[i];
            waterPotentialMap.put(type, value);
        }
        // 河道水情
        for(int i = 0; i<riverWaterSignatureStr.length;i++){
            String value = riverWaterSignatureStr[i];
            String type = riverWaterSignatureType[i];
            riverWaterSignatureMap.put(type, value);
        }
        // 流量测验方法
        for(int i = 0; i<flowMethodStr.length;i++){
            String value = flowMethodStr[i];
            String type = flowMethodType[i];
            flowMethodMap.put(type, value);
        }

        // Each call gets the map key, the saved code, the code-to-label map and the label to
        // update. The three maps are rebuilt from the inherited arrays on every call, which simply
        // overwrites the same entries.
        setSelectReportDataMap(mActivity, "supwptn", supwptn, waterPotentialMap, tvSluiceAboveWaterPotential);
        setSelectReportDataMap(mActivity, "sdwwptn", sdwwptn, waterPotentialMap, tvSluiceBelowWaterPotential);
        setSelectReportDataMap(mActivity, "swchrcd", swchrcd, riverWaterSignatureMap, tvSluiceSignature);
        setSelectReportDataMap(mActivity, "msqmt", msqmt, flowMethodMap, tvFlowMethod);


    }

}
