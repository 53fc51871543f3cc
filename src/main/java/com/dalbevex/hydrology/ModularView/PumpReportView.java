/*
 * Builds a pumping-station report form inside rootView and collects its entries into a key-value
 * map for submission. Construction inflates the layout, sets the report time to the current minute
 * and wires five numeric EditText fields, whose values getFormData reads from dataValue by index.
 * Five text views open selection sheets for the upstream and downstream water potential, the river
 * water signature, the flow method and the drainage signature. Each sheet is handed reportDataMap
 * and its own key, while the time view opens a date-time picker. getFormData merges in the numeric
 * values, initEditData refills the form from a saved ReportDataModel, and cleanAllData resets it.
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
 *  遥测站信息——PUMP（抽水）上报
 */
public class PumpReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {
    /** 报送时间 */
    TextView tvReportTime;
    /** 上游站点水势 */
    TextView tvAboveWaterPotential;
    /** 下游站点水势 */
    TextView tvBelowWaterPotential;
    /** 灌溉河道水态 */
    TextView tvRiverWaterSignature;
    /** 流量测量方法 */
    TextView tvFlowMethod;
    /** 排灌口门状态 */
    TextView tvDrainageSignature;

    /**
     * These are parallel arrays of five. Index i ties together an EditText id, its delete icon id,
     * the formKey entry, the dataValue slot and the placeholder, so adding a field means extending
     * every one of them in the same order.
     */
    int[] editValueID = {R.id.et_above_water_level, R.id.et_below_water_level, R.id.et_pumping_flow,
                R.id.et_start_up_num, R.id.et_power_on};
    int[] deleteID = {R.id.iv_above_water_delete, R.id.iv_below_water_level_delete, R.id.iv_pumping_flow_delete,
                R.id.iv_start_up_num_delete, R.id.iv_power_on_delete};
    /**
     * These keys pair in order with the fields in editValueID: ppupz, ppdwz, pmpq, omcn, ompwr.
     * initEditData builds its value array in this same order, so pmpq comes before omcn and ompwr
     * there too.
     */
    String[] formKey = { "ppupz", "ppdwz", "pmpq", "omcn", "ompwr" };

    /** 起始时间 */
    Date dateStart;
    String strDateStart;
    private FloatTimePickerView timePickerView; //  选择开始时间


    ReportManager reportManager ;

    /**
     * These are code-to-text lookups filled in initEditData from the inherited Type and Str
     * arrays. waterPotentialMap serves both the upstream and the downstream selector.
     */
    HashMap<String, String> waterPotentialMap = new HashMap<>();
    HashMap<String, String> riverWaterSignatureMap = new HashMap<>();
    HashMap<String, String> flowMethodMap = new HashMap<>();
    HashMap<String, String> drainageSignatureMap = new HashMap<>();
    public WaterInformationReportActivity mActivity;

    public PumpReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_pump, null);
        // id获取 设置监听
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvAboveWaterPotential = (TextView) rootView.findViewById(R.id.tv_above_water_potential);
        tvBelowWaterPotential = (TextView) rootView.findViewById(R.id.tv_below_water_potential);
        tvRiverWaterSignature = (TextView) rootView.findViewById(R.id.tv_river_water_signature);
        tvFlowMethod = (TextView) rootView.findViewById(R.id.tv_flow_method);
        tvDrainageSignature = (TextView) rootView.findViewById(R.id.tv_drainage_signature);

        tvReportTime.setOnClickListener(this);
        tvAboveWaterPotential.setOnClickListener(this);
        tvBelowWaterPotential.setOnClickListener(this);
        tvRiverWaterSignature.setOnClickListener(this);
        tvFlowMethod.setOnClickListener(this);
        tvDrainageSignature.setOnClickListener(this);

        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);

        dateStart = new Date();
        strDateStart = sdf.format(dateStart);

        // The last three characters are replaced with ":00" so the seconds read zero. For example,
        // "10:25:37" becomes "10:25:00", provided sdf's pattern ends in a two-digit seconds field.
        strDateStart = strDateStart.substring(0,strDateStart.length()-3) + ":00";

        tvReportTime.setText(strDateStart);

        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));

        // A new map is created and then seeded with "tm" so the report time is always submitted,
        // even if the picker is never used.
        reportDataMap = new HashMap<>();

        reportDataMap.put("tm", strDateStart);

        placeholders = new String[]{"请输入", "请输入", "请输入", "请输入", "请输入"};

        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        // There is one null slot per numeric field, and getFormData skips any slot that is still
        // null.
        dataValue = new Double[]{null, null, null, null, null};

        // Both lists must already hold entry i when initEditView(i) runs, because that call gets
        // only the index.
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

    private void initData() {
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
        // This zone stays on the shared sdf, so later formats in cleanAllData and parses in
        // initEditData also use GMT+8.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        strDateStart = sdf.format(dateStart);

        tvReportTime.setText(strDateStart);
        reportDataMap.put("tm", strDateStart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The upstream and downstream views open the same kind of sheet but pass different
            // keys, ppupwptn and ppdwwptn, so the two choices are stored apart in reportDataMap.
            case R.id.tv_above_water_potential:
                // 上游站点水位（河水）势
                showWaterPotentialSheet(mActivity, tvAboveWaterPotential, reportDataMap, "ppupwptn");
                break;
            case R.id.tv_below_water_potential:
                // 下游站点水位（河水）势
                showWaterPotentialSheet(mActivity, tvBelowWaterPotential, reportDataMap, "ppdwwptn");
                break;
            case R.id.tv_drainage_signature:
                // 排灌口门状态
                showDrainageSignatureSheet(mActivity, tvDrainageSignature, reportDataMap, "pdchcd");
                break;
            case R.id.tv_flow_method:
                // 流量测量方法
                showFlowMethodSheet(mActivity, tvFlowMethod, reportDataMap, "msqmt");
                break;
            case R.id.tv_report_time:
                // The picker opens at the held report time, so a restored or earlier pick is shown
                // instead of now.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_river_water_signature:
                // 灌溉河道水位（河水）态
                showRiverWaterSignatureSheet(mActivity, tvRiverWaterSignature, reportDataMap, "ppwchrcd");
                break;
            default:
                break;
        }
    }

    @Override
    public void cleanAllData() {
        super.cleanAllData();

        dataValue = new Double[]{null, null, null, null, null};

        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }

        tvAboveWaterPotential.setText("请选择");
        tvBelowWaterPotential.setText("请选择");
        tvRiverWaterSignature.setText("请选择");
        tvFlowMethod.setText("请选择");
        tvDrainageSignature.setText("请选择");

        tvAboveWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvBelowWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvRiverWaterSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvFlowMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvDrainageSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));

        dateStart = new Date();
        // This uses the time zone sdf currently holds, which becomes GMT+8 after any pick.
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
        // Restores a saved report. The report time and numeric fields are set first, then the
        // lookup maps are built, then each selector is given its saved code and matching map.
        super.initEditData(reportDataModel);

        String tm = reportDataModel.tm;
        String ppupz = reportDataModel.ppupz;
        String ppdwz = reportDataModel.ppdwz;
        String omcn = reportDataModel.omcn;
        String ompwr =  reportDataModel.ompwr;
        String pmpq =  reportDataModel.pmpq;
        String ppwchrcd = reportDataModel.ppwchrcd;
        String ppupwptn =  reportDataModel.ppupwptn;
        String ppdwwptn =  reportDataModel.ppdwwptn;
        String msqmt =  reportDataModel.msqmt;
        String pdchcd =  reportDataModel.pdchcd;

        try {
            strDateStart = tm;
            // If tm cannot be parsed, the exception is only printed and the numeric fields and
            // selectors are still filled.
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The order must match formKey so each value reaches the right EditText and dataValue
        // slot. Null or empty strings leave the slot unchanged. A non-numeric string makes
        // Double.valueOf throw NumberFormatException, which is not caught here.
        String[] valueStr = new String[]{ppupz, ppdwz, pmpq, omcn, ompwr};
        for (int i=0; i<valueStr.length; i++) {
            String value = valueStr[i];
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);
            }
        }

        // The lookups are refilled on every call, and put replaces equal keys, so calling
        // initEditData twice leaves the same entries.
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

        for (int i = 0; i < drainageSignatureStr.length; i++) {
            String value = drainageSignatureStr[i];
            String type = drainageSignatureType[i];
            drainageSignatureMap.put(type, value);
        }

        // Each saved code goes with the lookup for its own selector. The upstream and downstream
        // fields both use waterPotentialMap but are stored under separate keys.
        setSelectReportDataMap(mActivity, "ppupwptn", ppupwptn, waterPotentialMap, tvAboveWaterPotential);
        setSelectReportDataMap(mActivity, "ppdwwptn", ppdwwptn, waterPotentialMap, tvBelowWaterPotential);
        setSelectReportDataMap(mActivity, "ppwchrcd", ppwchrcd, riverWaterSignatureMap, tvRiverWaterSignature);
        setSelectReportDataMap(mActivity, "msqmt", msqmt, flowMethodMap, tvFlowMethod);
        setSelectReportDataMap(mActivity, "pdchcd", pdchcd, drainageSignatureMap, tvDrainageSignature);
    }
}
