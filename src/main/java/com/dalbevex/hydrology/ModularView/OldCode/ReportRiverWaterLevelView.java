/*
 * Builds and drives a river water-level report form whose behaviour depends on the owning
 * activity's currentReportType. In ADD mode every field opens an editor, which is a time picker, a
 * numeric dialog or an action sheet, and each accepted value is written under a fixed key into
 * reportDataMap. The submit button hands that map to the activity's paramsMap and sends it through
 * ReportManager. In DETAIL and CHECK modes the form is read-only: init() builds code-to-label
 * lookup maps, and setDetailData then fills the text views from a ReportDetailDataModel. The
 * constructor must run initView before initData, because initData uses the views that initView
 * looks up.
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

public class ReportRiverWaterLevelView implements View.OnClickListener,
        YCActionSheet.YCActionSheetCallBack,
        FloatTimePickerView.OnDoubleTimeSelectListener {
    /**
     * Pattern used both for the initial timestamp and for picker selections, so TM always has the
     * shape year-month-day hour:minute:second.
     */
    private final String timeFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Last accepted picker time, passed back to the picker as its start on the next open; it stays
     * null until the first selection.
     */
    Date dateStart;
    /**
     * Formatted string form of the report time, mirrored into reportDataMap under "TM".
     */
    String strDateStart;
    TextView tvReportTime;
    TextView tvReportWaterLevel;
    TextView tvReportFlow;
    // 水势
    TextView tvReportWaterPotential;
    YCActionSheet waterPotentialSheet;
    /**
     * Display labels paired by index with waterPotentialType. Both arrays must keep the same
     * length and order, because init() and onYCActionSheetItemClick read them with one shared
     * index.
     */
    String[] waterPotentialStr = new String[]{"落", "涨", "平"};
    String[] waterPotentialType = new String[]{"4", "5", "6"};
    /**
     * Maps a stored code back to its label for detail display; it is filled only by init(), so it
     * stays empty in ADD mode.
     */
    HashMap<String, String> waterPotentialMap = new HashMap<String, String>();
    // 河水特征
    TextView tvReportRiverWaterSignature;
    YCActionSheet riverWaterSignatureSheet;
    /**
     * Labels paired by index with riverWaterSignatureType; the stored code for the last entry is
     * "P", not a digit.
     */
    String[] riverWaterSignatureStr = new String[]{"干涸", "断流", "流向不定", "逆流", "起涨", "洪峰", "水电厂发电流量"};
    String[] riverWaterSignatureType = new String[]{"1", "2", "3", "4", "5", "6", "P"};
    HashMap<String, String> riverWaterSignatureMap = new HashMap<String, String>();
    // 断面过水面积
    TextView tvReportSurfaceWaterArea;
    // 断面平均流速
    TextView tvReportAverageSectionFlow;
    // 断面最大流速
    TextView tvReportMaxSectionFlow;
    // 测流方法
    TextView tvReportFlowMethod;
    YCActionSheet flowMethodSheet;
    String[] flowMethodStr = new String[]{"水位流量关系曲线", "浮标及溶液测流法",
            "流速仪及量水建筑物", "估算法", "ADCP",
            "电功率反推法", "其它方法"};
    /**
     * Codes skip 7 and 8, so the last label maps to "9". Position in the array, not the numeric
     * value, links a code to its label.
     */
    String[] flowMethodType = new String[]{"1", "2", "3", "4",
            "5", "6", "9"};
    HashMap<String, String> flowMethodMap = new HashMap<String, String>();
    // 测量断面面积的方法
    TextView tvReportVolumeMethod;
    YCActionSheet volumeMethodSheet;
    String[] volumeMethodStr = new String[]{"水位面积关系曲线", "测深杆或测深锤、铅鱼",
            "回声测深仪", "ADCP", "其它方法"};
    /**
     * Index 3 maps to "5" and index 4 to "9"; keep this pairing aligned with volumeMethodStr when
     * editing either array.
     */
    String[] volumeMethodType = new String[]{"1", "2",
            "3", "5", "9"};
    HashMap<String, String> volumeMethodMap = new HashMap<String, String>();
    // 测流速的方法
    TextView tvReportSpeedMethod;
    YCActionSheet speedMethodSheet;
    String[] speedMethodStr = new String[]{"流速仪", "浮标法",
            "声学法", "ADCP", "其它方法"};
    /**
     * Same index-to-code pattern as volumeMethodType, with gaps at 4, 6, 7 and 8.
     */
    String[] speedMethodType = new String[]{"1", "2",
            "3", "5", "9"};
    HashMap<String, String> speedMethodMap = new HashMap<String, String>();


    /**
     * Values collected for submission, keyed by the field codes written in addDialog,
     * onYCActionSheetItemClick and onDoubleTimeSelect. It is created only in ADD mode, so it stays
     * null in DETAIL and CHECK.
     */
    private HashMap<String, Object> reportDataMap;

    public View rootView;
    private FloatTimePickerView timePickerView;

    Button btnSubmit;

    public ReportAddDataActivity mActivity;
    ReportManager reportManager;

    /**
     * initView must come first because initData reads the text views and the button that initView
     * assigns.
     */
    public ReportRiverWaterLevelView(ReportAddDataActivity activity) {
        mActivity = activity;
        initView();
        initData();
    }

    private void initData() {
        // Only ADD mode attaches click listeners, so in the other modes taps on the fields do
        // nothing.
        if (mActivity.currentReportType == ReportAddDataActivity.ReportType.ADD) {
            tvReportTime.setOnClickListener(this);
            tvReportWaterLevel.setOnClickListener(this);
            tvReportFlow.setOnClickListener(this);
            tvReportWaterPotential.setOnClickListener(this);
            tvReportRiverWaterSignature.setOnClickListener(this);
            tvReportSurfaceWaterArea.setOnClickListener(this);
            tvReportAverageSectionFlow.setOnClickListener(this);
            tvReportMaxSectionFlow.setOnClickListener(this);
            tvReportFlowMethod.setOnClickListener(this);
            tvReportVolumeMethod.setOnClickListener(this);
            tvReportSpeedMethod.setOnClickListener(this);

            btnSubmit.setOnClickListener(this);


            // Created once per view; later taps on the time field reuse this picker and just reset
            // its start.
            timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
            timePickerView.setOnTimeSelectListener(this);

            // This formatter uses GMT+8, the same zone in which picker selections are formatted.
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart = sdf.format(new Date());
            // Drops the trailing seconds and forces them to zero, so a clock reading of 10:15:42
            // becomes 10:15:00 and TM is minute-aligned like picker output.
            strDateStart = strDateStart.substring(0, strDateStart.length() - 3) + ":00";
            tvReportTime.setText(strDateStart);

            reportDataMap = new HashMap<String, Object>();
            // TM is seeded here, so a submit without touching the picker still carries the opening
            // time.
            reportDataMap.put("TM", strDateStart);
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (mActivity.currentReportType == ReportAddDataActivity.ReportType.DETAIL) {
            init();
        } else if (mActivity.currentReportType == ReportAddDataActivity.ReportType.CHECK) {
            init();
        }
    }

    /**
     * Read-only setup: zips each label array with its code array into a lookup map, hides submit
     * and puts placeholders in every field until setDetailData overwrites them. If a code appears
     * twice in a type array, the later label wins in the map.
     */
    private void init() {
        int i;
        for (i = 0; i < waterPotentialStr.length; i++) {
            String value = waterPotentialStr[i];
            String type = waterPotentialType[i];
            waterPotentialMap.put(type, value);
        }
        for (i = 0; i < riverWaterSignatureStr.length; i++) {
            String value = riverWaterSignatureStr[i];
            String type = riverWaterSignatureType[i];
            riverWaterSignatureMap.put(type, value);
        }
        for (i = 0; i < flowMethodStr.length; i++) {
            String value = flowMethodStr[i];
            String type = flowMethodType[i];
            flowMethodMap.put(type, value);
        }
        for (i = 0; i < volumeMethodStr.length; i++) {
            String value = volumeMethodStr[i];
            String type = volumeMethodType[i];
            volumeMethodMap.put(type, value);
        }
        for (i = 0; i < speedMethodStr.length; i++) {
            String value = speedMethodStr[i];
            String type = speedMethodType[i];
            speedMethodMap.put(type, value);
        }

        btnSubmit.setVisibility(View.GONE);

        tvReportTime.setText("- ");
        tvReportWaterLevel.setText("- ");
        tvReportFlow.setText("- ");
        tvReportWaterPotential.setText("- ");
        tvReportRiverWaterSignature.setText("- ");
        tvReportSurfaceWaterArea.setText("- ");
        tvReportAverageSectionFlow.setText("- ");
        tvReportMaxSectionFlow.setText("- ");
        tvReportFlowMethod.setText("- ");
        tvReportVolumeMethod.setText("- ");
        tvReportSpeedMethod.setText("- ");
    }

    /**
     * Inflates the form layout and caches its widgets; it must finish before anything sets text or
     * listeners.
     */
    private void initView() {
        reportManager = new ReportManager();
        rootView = View.inflate(mActivity, R.layout.view_report_river_water_level, null);
        tvReportTime = (TextView) rootView.findViewById(R.id.tv_report_time);
        tvReportWaterLevel = (TextView) rootView.findViewById(R.id.tv_report_water_level);
        tvReportFlow = (TextView) rootView.findViewById(R.id.tv_report_flow);
        tvReportWaterPotential = (TextView) rootView.findViewById(R.id.tv_report_water_potential);
        tvReportRiverWaterSignature = (TextView) rootView.findViewById(R.id.tv_report_river_water_signature);
        tvReportSurfaceWaterArea = (TextView) rootView.findViewById(R.id.tv_report_surface_water_area);
        tvReportAverageSectionFlow = (TextView) rootView.findViewById(R.id.tv_report_average_section_flow);
        tvReportMaxSectionFlow = (TextView) rootView.findViewById(R.id.tv_report_max_section_flow);
        tvReportFlowMethod = (TextView) rootView.findViewById(R.id.tv_report_flow_method);
        tvReportVolumeMethod = (TextView) rootView.findViewById(R.id.tv_report_volume_method);
        tvReportSpeedMethod = (TextView) rootView.findViewById(R.id.tv_report_speed_method);

        btnSubmit = (Button) rootView.findViewById(R.id.Button_submit);

    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the view id: numeric fields open addDialog with their key, title and unit,
        // coded fields open an action sheet, and submit sends the form.
        switch (v.getId()) {
            case R.id.tv_report_time:
                // On the first open dateStart is still null, so the picker gets no previous
                // selection.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_report_water_level:
                addDialog("water_level", "水位", "m", tvReportWaterLevel);
                break;
            case R.id.tv_report_flow:
                addDialog("flow", "流量", "m³/s", tvReportFlow);
                break;
            case R.id.tv_report_water_potential:
                showWaterPotentialSheet();
                break;
            case R.id.tv_report_river_water_signature:
                showRiverWaterSignatureSheet();
                break;
            case R.id.tv_report_surface_water_area:
                addDialog("surface_water_area", "断面过水面积", "㎡", tvReportSurfaceWaterArea);
                break;
            case R.id.tv_report_average_section_flow:
                addDialog("average_section_flow", "断面平均流速", "m/s", tvReportAverageSectionFlow);
                break;
            case R.id.tv_report_max_section_flow:
                addDialog("max_section_flow", "断面最大流速", "m/s", tvReportMaxSectionFlow);
                break;
            case R.id.tv_report_flow_method:
                showFlowMethodSheet();
                break;
            case R.id.tv_report_volume_method:
                showVolumeMethodSheet();
                break;
            case R.id.tv_report_speed_method:
                showSpeedMethodSheet();
                break;
            case R.id.Button_submit:
                // Stores a reference to the live map, not a snapshot, so edits made after a failed
                // submit show up in the next attempt.
                mActivity.paramsMap.put("reportData", reportDataMap);
                putReportRecord();
                break;
        }
    }

    /**
     * 添加dialog
     */
    private void addDialog(final String key, final String title, final String symbol, final TextView textView) {
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);
        LinearLayout layout = (LinearLayout) View.inflate(mActivity, R.layout.dialog_report_edit_data, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_lable1 = (TextView) layout.findViewById(R.id.tv_lable1);
        TextView tv_lable2 = (TextView) layout.findViewById(R.id.tv_lable2);

        tv_title.setText(title);
        tv_lable1.setText(title);
        tv_lable2.setText(symbol);

        final EditText etValue1 = (EditText) layout.findViewById(R.id.et_value1);
        // Combines the decimal and signed flags so the keyboard allows a point and a minus sign.
        etValue1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);

        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) layout.findViewById(R.id.tv_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString();
                if (!TextUtils.isEmpty(value1)) {
                    // A lone ".", "-", "-." or "+." would make Double.valueOf throw, so the tap is
                    // ignored and the dialog stays open for correction.
                    if (".".equals(value1) || "-".equals(value1) || "-.".equals(value1) || "+.".equals(value1)) {
                        return;
                    }
                    Double valueNum1 = Double.valueOf(value1);
                    if (key.equals("water_level")) {
                        textView.setText(BaseData.getZ(valueNum1) + " " + symbol);
                        // Formats the number, then parses the formatted text back, so the stored
                        // number matches exactly what the field shows. If getZ rounded 12.345 to
                        // "12.35", for instance, 12.35 would be stored.
                        String valueNum1Str = BaseData.getZ(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("Z", valueNum1);
                    } else if (key.equals("flow")) {
                        textView.setText(BaseData.getQ(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getQ(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("Q", valueNum1);
                    } else if (key.equals("surface_water_area")) {
                        textView.setText(BaseData.getArea(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getArea(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("XSA", valueNum1);
                    } else if (key.equals("average_section_flow")) {
                        // Average and maximum section speed share BaseData.getSection, so both are
                        // shown and stored with the same formatting.
                        textView.setText(BaseData.getSection(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getSection(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("XSAVV", valueNum1);
                    } else if (key.equals("max_section_flow")) {
                        textView.setText(BaseData.getSection(valueNum1) + " " + symbol);
                        String valueNum1Str = BaseData.getSection(valueNum1);
                        valueNum1 = Double.valueOf(valueNum1Str);
                        reportDataMap.put("XSMXV", valueNum1);
                    }

                } else {
                    if (key.equals("water_level")) {
                        reportDataMap.put("Z", null);
                    } else if (key.equals("flow")) {
                        reportDataMap.put("Q", null);
                    } else if (key.equals("surface_water_area")) {
                        reportDataMap.put("XSA", null);
                    } else if (key.equals("average_section_flow")) {
                        reportDataMap.put("XSAVV", null);
                    } else if (key.equals("max_section_flow")) {
                        reportDataMap.put("XSMXV", null);
                    }
                    textView.setText("点击输入" + title);
                }
                // The dialog closes only on a handled value or an empty entry; the early return
                // above leaves it open.
                dialog.cancel();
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
        // With cancelable off, back and outside taps do not dismiss the dialog; only the ok and
        // cancel views close it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
    }

    private void showWaterPotentialSheet() {
        ArrayList<String> actionSheetText = new ArrayList<String>();
        for (int i = 0; i < waterPotentialStr.length; i++) {
            String weather = waterPotentialStr[i];
            actionSheetText.add(weather);
        }
        // Every open builds a new sheet and overwrites the field. onYCActionSheetItemClick
        // compares by identity, so only the most recent sheet of each kind is recognised.
        waterPotentialSheet = new YCActionSheet(mActivity);
        waterPotentialSheet.addItems(actionSheetText);
        waterPotentialSheet.setYCActionSheetCallBack(this);
        waterPotentialSheet.show();
    }

    private void showRiverWaterSignatureSheet() {
        ArrayList<String> actionSheetText = new ArrayList<String>();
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
        ArrayList<String> actionSheetText = new ArrayList<String>();
        for (int i = 0; i < flowMethodStr.length; i++) {
            String weather = flowMethodStr[i];
            actionSheetText.add(weather);
        }
        flowMethodSheet = new YCActionSheet(mActivity);
        flowMethodSheet.addItems(actionSheetText);
        flowMethodSheet.setYCActionSheetCallBack(this);
        flowMethodSheet.show();
    }

    private void showVolumeMethodSheet() {
        ArrayList<String> actionSheetText = new ArrayList<String>();
        for (int i = 0; i < volumeMethodStr.length; i++) {
            String weather = volumeMethodStr[i];
            actionSheetText.add(weather);
        }
        volumeMethodSheet = new YCActionSheet(mActivity);
        volumeMethodSheet.addItems(actionSheetText);
        volumeMethodSheet.setYCActionSheetCallBack(this);
        volumeMethodSheet.show();
    }

    private void showSpeedMethodSheet() {
        ArrayList<String> actionSheetText = new ArrayList<String>();
        for (int i = 0; i < speedMethodStr.length; i++) {
            String weather = speedMethodStr[i];
            actionSheetText.add(weather);
        }
        speedMethodSheet = new YCActionSheet(mActivity);
        speedMethodSheet.addItems(actionSheetText);
        speedMethodSheet.setYCActionSheetCallBack(this);
        speedMethodSheet.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        if (actionSheet == waterPotentialSheet) {
            String str = waterPotentialStr[index];
            String wpType = waterPotentialType[index];
            tvReportWaterPotential.setText(str);
            reportDataMap.put("WPTN", wpType);
        } else if (actionSheet == riverWaterSignatureSheet) {
            String str = riverWaterSignatureStr[index];
            tvReportRiverWaterSignature.setText(str);
            String rsType = riverWaterSignatureType[index];
            // Signature codes go under FLWCHRCD; choosing the last item stores the letter code
            // "P".
            reportDataMap.put("FLWCHRCD", rsType);
        } else if (actionSheet == flowMethodSheet) {
            String str = flowMethodStr[index];
            tvReportFlowMethod.setText(str);
            String fmType = flowMethodType[index];
            reportDataMap.put("MSQMT", fmType);
        } else if (actionSheet == volumeMethodSheet) {
            String str = volumeMethodStr[index];
            tvReportVolumeMethod.setText(str);
            String vmType = volumeMethodType[index];
            reportDataMap.put("MSAMT", vmType);
        } else if (actionSheet == speedMethodSheet) {
            String str = speedMethodStr[index];
            tvReportSpeedMethod.setText(str);
            String smType = speedMethodType[index];
            reportDataMap.put("MSVMT", smType);
        }
    }

    /**
     * Shows a progress indicator and submits the activity's paramsMap. On success it reports, sets
     * result code 200 and finishes the activity. On failure it shows the returned message and
     * keeps the form open so the user can retry.
     */
    private void putReportRecord() {
        mActivity.progressShow("正在提交报送", true);
        reportManager.putReportRecord(mActivity.paramsMap, new ViewCallBack() {

            @Override
            public void onSuccess() {
                mActivity.makeToast("提交报送成功");
                mActivity.progressHide();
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

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        long currentTime = new Date().getTime();
        long selectTime = dateStart.getTime();
        // Rejects any time later than now by comparing epoch milliseconds. On rejection the
        // previous dateStart, text and TM are all kept.
        if (selectTime > currentTime) {
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
            return;
        }
        YCDebug.Print(this, "dateStart = " + dateStart);
        // Saved so the next picker open starts from this choice.
        this.dateStart = dateStart;

        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        // Forces GMT+8 output regardless of the device zone, so the same instant always yields the
        // same TM string.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 设置北京时间
        strDateStart = dateFormat.format(dateStart);
        tvReportTime.setText(strDateStart);
        reportDataMap.put("TM", strDateStart);
    }

    /**
     * Fills the read-only form from a detail model; a null model leaves the init() placeholders in
     * place. Numeric fields go through the same BaseData formatters and units as the ADD dialogs.
     * Coded fields are looked up in the maps built by init(), so an unknown or null code falls
     * back to " - ".
     */
    public void setDetailData(ReportDetailDataModel reportDetailDataModel) {
        if (reportDetailDataModel != null) {
            String tm = reportDetailDataModel.getTm();
            Double z = reportDetailDataModel.getZ();
            Double q = reportDetailDataModel.getQ();
            String wptn = reportDetailDataModel.getWptn();
            String flwchrcd = reportDetailDataModel.getFlwchrcd();
            Double xsa = reportDetailDataModel.getXsa();
            Double xsavv = reportDetailDataModel.getXsavv();
            Double xsmxv = reportDetailDataModel.getXsmxv();
            String msqmt = reportDetailDataModel.getMsqmt();
            String msamt = reportDetailDataModel.getMsamt();
            String msvmt = reportDetailDataModel.getMsvmt();

            tvReportTime.setText(TextUtils.isEmpty(tm)?" - ":tm);
            tvReportWaterLevel.setText(z != null ? BaseData.getZ(z) + " m" : " - ");
            tvReportFlow.setText(q != null ? BaseData.getQ(q) + " m³/s" : " - ");
            // HashMap.get returns null for a missing code, and TextUtils.isEmpty treats that null
            // as empty, which selects the placeholder.
            String waterPotential = waterPotentialMap.get(wptn);
            tvReportWaterPotential.setText(TextUtils.isEmpty(waterPotential)?" - ":waterPotential);
            String signature = riverWaterSignatureMap.get(flwchrcd);
            tvReportRiverWaterSignature.setText(TextUtils.isEmpty(signature)?" - ":signature);
            tvReportSurfaceWaterArea.setText(xsa != null ? BaseData.getArea(xsa) + " ㎡" : " - ");
            tvReportAverageSectionFlow.setText(xsavv != null ? BaseData.getSection(xsavv) + " m/s" : " - ");
            tvReportMaxSectionFlow.setText(xsmxv != null ? BaseData.getSection(xsmxv) + " m/s" : " - ");

            String flowMethod = flowMethodMap.get(msqmt);
            tvReportFlowMethod.setText(TextUtils.isEmpty(flowMethod)?" - ":flowMethod);
            String volumeMethod = volumeMethodMap.get(msamt);
            tvReportVolumeMethod.setText(TextUtils.isEmpty(volumeMethod)?" - ":volumeMethod);
            String speedMethod = speedMethodMap.get(msvmt);
            tvReportSpeedMethod.setText(TextUtils.isEmpty(speedMethod)?" - ":speedMethod);

        }
    }

}
