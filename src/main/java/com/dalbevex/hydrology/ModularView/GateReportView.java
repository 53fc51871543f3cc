/*
 * Builds the gate part of a water information report: four numeric inputs, a report-time label
 * that opens a minute-precision picker, and two labels that open equipment-type and flow-method
 * sheets. Inputs are tied by index across editValueID, deleteID, formKey, dataValue, editViewList
 * and ivDeleteList. Everything feeds the shared reportDataMap, which starts with "tm". getFormData
 * adds the numbers to that map, cleanAllData resets it, and initEditData refills the form from a
 * ReportDataModel.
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

public class GateReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {

    /**
     * Host activity used to inflate the layout, read colors and show toasts; the constructor
     * assigns it before initView needs it.
     */
    public WaterInformationReportActivity mActivity;

    Date dateStart;
    String strDateStart;
    private FloatTimePickerView timePickerView;

    /**
     * 需要先在布局确定顺序 方便做数据处理
     */
    TextView tvReportTime,     //报送时间
            tvReportGateEquipmentType,   //闸设备类型
            tvReportFlowMethod;     //测流方式

    ReportManager reportManager;
    /**
     * Parallel with deleteID, formKey and dataValue. For example, index 2 ties
     * et_report_gate_height to iv_report_gate_height_delete and to the key "gtophgt". A new input
     * must be added at the same index in all four.
     */
    int[] editValueID = new int[]{
            R.id.et_report_gate_equipment_no,
            R.id.et_report_gate_opening_holes,
            R.id.et_report_gate_height,
            R.id.et_report_gate_flow
    };

    int[] deleteID = new int[]{
            R.id.iv_report_gate_equipment_no_delete,
            R.id.iv_report_gate_opening_holes_delete,
            R.id.iv_report_gate_height_delete,
            R.id.iv_report_gate_flow_delete
    };
    String[] formKey = new String[]{
            "eqpno",
            "gtopnum",
            "gtophgt",
            "gtq"
    };


    /**
     * Code-to-label maps, empty until initEditData fills them from the base-class arrays.
     */
    HashMap<String, String> equipmentTypeMap = new HashMap<>();
    HashMap<String, String> methodMap = new HashMap<>();

    /**
     * initView must run first because it creates reportDataMap, the lists and dataValue, which
     * every other method uses.
     */
    public GateReportView(WaterInformationReportActivity mActivity) {
        this.mActivity = mActivity;
        initView();
        initData();
    }

    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_gate, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportGateEquipmentType = (TextView) rootView.findViewById(R.id.tv_report_gate_equipment_type);
        tvReportFlowMethod = (TextView) rootView.findViewById(R.id.tv_report_flow_method);
        tvReportTime.setOnClickListener(this);
        tvReportGateEquipmentType.setOnClickListener(this);
        tvReportFlowMethod.setOnClickListener(this);
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);
        //默认时间为当前时间
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        // Cuts the last three characters and appends ":00", so text ending "10:25:37" becomes
        // "10:25:00". This relies on sdf's pattern ending in two-digit seconds.
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        //将一些默认参数添加进来
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);

        placeholders = new String[]{
                "请输入",
                "请输入",
                "请输入",
                "请输入",
        };
        editViewList = new ArrayList<>();
        ivDeleteList = new ArrayList<>();
        dataValue = new Double[]{
                null, null, null, null
        };
        // Each pass appends to editViewList and ivDeleteList, so list position i matches array
        // index i. initEditView(i) is called only after both lists hold entry i.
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

    /**
     * Compares epoch milliseconds, so a pick exactly equal to now is accepted. A pick five minutes
     * ahead shows the toast and leaves the time unchanged.
     */
    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        long currentTime = new Date().getTime();
        long selectTime = dateStart.getTime();
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        } else {
            YCDebug.Print(GateReportView.this, "dateStart = " + dateStart);
            this.dateStart = dateStart;
            // The GMT+8 zone set here stays on sdf for every later format and parse, including
            // those in cleanAllData and initEditData. The picked time keeps its seconds rather
            // than being zeroed.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(dateStart);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        }
    }

    @Override
    public void onClick(View v) {
        // The time label seeds the picker with dateStart. The other two labels open sheets,
        // passing them reportDataMap and the keys "eqptp" and "msqmt".
        switch (v.getId()) {
            case R.id.tv_report_time:
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_report_gate_equipment_type:
                showEquipmentTypeSheet(mActivity, tvReportGateEquipmentType, reportDataMap, "eqptp");
                break;
            case R.id.tv_report_flow_method:
                showFlowMethodSheet(mActivity, tvReportFlowMethod, reportDataMap, "msqmt");
                break;
        }
    }

    /**
     * 清空数据
     */
    @Override
    public void cleanAllData() {
        super.cleanAllData();
        // Fresh all-null values, so a later getFormData adds none of the four numeric keys.
        dataValue = new Double[]{
                null, null, null, null
        };
        for (int i = 0; i < editValueID.length; i++) {
            editViewList.get(i).setText("");
        }

        tvReportGateEquipmentType.setText("请选择");
        tvReportFlowMethod.setText("请选择");
        tvReportGateEquipmentType.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportFlowMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        dateStart = new Date();
        strDateStart = sdf.format(dateStart);
        strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
        tvReportTime.setText(strDateStart);
        //将一些默认参数添加进来
        reportDataMap = new HashMap<>();
        reportDataMap.put("tm", strDateStart);
    }


    @Override
    public HashMap<String, Object> getFormData() {
        // Copies only non-null values into the live map, using formKey at the same index, and
        // returns that map rather than a copy. A key stored earlier is removed once its value
        // becomes null.
        for (int i = 0; i < formKey.length; i++) {
            if (dataValue[i] != null) {
                reportDataMap.put(formKey[i],dataValue[i]);
            } else {
                reportDataMap.remove(formKey[i]);
            }
        }
        return reportDataMap;
    }

    /**
     * 初始化编辑数据
     *
     * @param reportDataModel
     */
    @Override
    public void initEditData(ReportDataModel reportDataModel) {
        super.initEditData(reportDataModel);
        String tm = reportDataModel.tm;
        String eqptp = reportDataModel.eqptp;
        String eqpno = reportDataModel.eqpno;
        String gtopnum = reportDataModel.gtopnum;
        String gtophgt = reportDataModel.gtophgt;
        String gtq = reportDataModel.gtq;
        //测流方式
        String msqmt = reportDataModel.msqmt;
        try {
            // strDateStart takes tm before parsing. On a ParseException it therefore holds the
            // unparsed text, while dateStart, the label and "tm" in the map keep their previous
            // values.
            strDateStart = tm;
            dateStart = sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm", strDateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] valueStr = new String[]{
                eqpno,
                gtopnum,
                gtophgt,
                gtq
        };

        // Same order as formKey. Null or empty text is skipped and leaves dataValue[i] unchanged.
        // "3" becomes 3.0 and shows as "3", while non-numeric text makes Double.valueOf throw an
        // uncaught NumberFormatException.
        for (int i = 0; i < valueStr.length; i++) {
            String value = valueStr[i];
            if (!TextUtils.isEmpty(value)) {
                dataValue[i] = Double.valueOf(value);
                editViewList.get(i).setText(value);
            }
        }
        //设备类型
        for (int i = 0; i < equipmentTypeStr.length; i++) {
            String value = equipmentTypeStr[i];
            String type = equipmentTypeType[i];
            equipmentTypeMap.put(type, value);
        }
        //测流方式
        for (int i = 0; i < flowMethodStr.length; i++) {
            String value = flowMethodStr[i];
            String type = flowMethodType[i];
            methodMap.put(type, value);
        }
        // Runs after both maps are filled, because each call receives the stored code together
        // with its code-to-label map and target label.
        setSelectReportDataMap(mActivity, "eqptp", eqptp, equipmentTypeMap, tvReportGateEquipmentType);
        setSelectReportDataMap(mActivity, "msqmt", msqmt, methodMap, tvReportFlowMethod);
    }

}
