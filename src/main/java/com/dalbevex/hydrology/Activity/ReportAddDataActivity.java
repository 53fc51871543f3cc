/*
 * Activity that shows a data report form in one of three modes, chosen by the "ReportType" intent
 * extra. ADD builds a new submission: the first permitted telemetry center is preselected, then
 * the user picks a station through ReportSelectStationActivity and a report item. The item's rptp
 * and the station's sttp decide which report view addContent places in contentView, and the chosen
 * values collect in paramsMap. DETAIL and CHECK show the ReportRecordModel passed as
 * "reportRecordModel", build the same kind of view, and fill it asynchronously through
 * getReportData. Picking a new center or station clears everything chosen after it, so the shown
 * view always matches the current station.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportCenterModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportDetailDataModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportTmstItemModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportTmstModel;
import com.dalbevex.hydrology.ModularView.OldCode.ReportRainfallView;
import com.dalbevex.hydrology.ModularView.OldCode.ReportReservoirWaterLevelView;
import com.dalbevex.hydrology.ModularView.OldCode.ReportRiverWaterLevelView;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述: 添加数据报送
 */
public class ReportAddDataActivity extends BaseActivity implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack {
    /**
     * Shows the name of the selected telemetry center, or " - " when that name is empty.
     */
    TextView tvTelemetryCenter;
    TextView tvCenterSwitch;
    TextView tvSelectStation;
    TextView tvSelectItem;
    TextView tvSmnt;//报送注记
    LinearLayout contentView;//上报内容区
    TextView tvReportPerson;//上报人
    TextView tvReportTime;//上报时间
    TextView tvReportSign;//上报签名
    TextView tvReportCheckState;//审核状态
    TextView tvReportCheckPerson;//审核人
    TextView tvReportCheckTime;//审核时间
    TextView tvReportCheckSign;//审核签名
    TextView tvReportCheckHandle;//审核办理
    LinearLayout llAddData;//添加数据
    LinearLayout llDetail;//详情
    YCActionSheet selectReportItem;

    /**
     * selectTcid stays -1 until a center is loaded or picked, and while it is -1 clicks on
     * tv_select_station are ignored.
     */
    String selectTcName = "";
    int selectTcid = -1;

    /**
     * Stays null until getPermittedTelemetryCenter succeeds, and the center switch does nothing
     * while it is null.
     */
    ArrayList<ReportCenterModel> reportCenterList;
    /**
     * The three view fields hold the views addContent built last; getReportData fills whichever
     * one matches rptp and sttp, and a view from an earlier choice stays referenced after it is
     * removed from contentView.
     */
    ReportRainfallView reportRainfallView;
    ReportRiverWaterLevelView reportWaterLevelView;//河道水位视图
    ReportReservoirWaterLevelView reservoirWaterLevelView;//水库水位
    ReportManager reportManager;
    /**
     * Submission parameters filled by this activity under the keys stcd, stnm, sttp, rptp and
     * smnt.
     */
    public HashMap<String, Object> paramsMap;

    /**
     * Station type from the chosen station; a center switch resets it to "".
     */
    private String selectSttp;//测站类型
    /**
     * Null until a report item is chosen; switching center or going to pick a station resets it.
     */
    private Integer selectRptp = null;
    /**
     * Chosen station; while null, tapping the item selector only shows a toast.
     */
    private ReportTmstModel selectReportTmst;

    /**
     * Launching intent, cached in initUI and read again by fillDataUI.
     */
    Intent getIntent;
    ReportRecordModel reportRecordModel;
    /**
     * Read from the intent; if it matches none of the three values, initData shows nothing beyond
     * what initUI set up.
     */
    public ReportType currentReportType;


    //视图类型
    public enum ReportType {
        /**
         * ADD shows the input form, DETAIL the read-only record, and CHECK the record plus a
         * review action while it is pending.
         */
        ADD, DETAIL,CHECK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initData, because initData reads currentReportType and the views
        // bound in initUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_add_data);

        initUI();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // In ADD mode the add area is shown and the detail area hidden; fillDataUI does the
        // reverse for the other two modes.
        if (currentReportType == ReportType.ADD) {//添加数据

            initTitlebar("创建报送", true);
            llAddData.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.GONE);

            // The fetch is asynchronous, so the listeners below are attached at once, but station
            // selection stays inert until the callback sets selectTcid.
            getPermittedTelemetryCenter();

            //添加点击事件
            tvCenterSwitch.setOnClickListener(this);
            tvSelectStation.setOnClickListener(this);
            tvSelectItem.setOnClickListener(this);
            tvSmnt.setOnClickListener(this);

        }
        else if (currentReportType == ReportType.DETAIL){//报送详情
            initTitlebar("报送详情", true);
            // Only displays the record; no click listeners are attached in this mode.
            fillDataUI();

        }
        else if (currentReportType == ReportType.CHECK){//报送审核
            initTitlebar("报送详情", true);
            fillDataUI();

            // reportRecordModel is assigned inside fillDataUI, so this check must follow that
            // call; the review action appears only when rvst is -1 (pending).
            if (reportRecordModel != null){
                Integer rvst = reportRecordModel.getRvst();
                if (rvst != null && rvst == -1){
                    tvReportCheckHandle.setVisibility(View.VISIBLE);
                    tvReportCheckHandle.setOnClickListener(this);
                }
            }

        }

    }

    /**
     * 填充数据UI
     */
    private void fillDataUI() {
        // Builds the view for the record's rptp and sttp, starts loading its data, and fills the
        // submitter and reviewer rows from the record itself.
        llAddData.setVisibility(View.GONE);
        llDetail.setVisibility(View.VISIBLE);

        reportRecordModel = (ReportRecordModel) getIntent.getSerializableExtra("reportRecordModel");

        Integer rpid = reportRecordModel.getRpid();
        Integer rptp = reportRecordModel.getRptp();
        String sttp = reportRecordModel.getSttp();

        //拼接视图
        addContent(rptp,sttp);

        //获取上报单记录
        getReportData(rpid,rptp,sttp);


        //报送编辑
        String smunm = reportRecordModel.getSmunm();//上报人
        String smtm = reportRecordModel.getSmtm();//上报时间
        String smnt = reportRecordModel.getSmnt();//上报签名


        //审核信息
        Integer rvst = reportRecordModel.getRvst();//审核状态
        String rvunm = reportRecordModel.getRvunm();//审核人
        String rvtm = reportRecordModel.getRvtm();//审核时间
        String rvnt = reportRecordModel.getRvnt();//审核注记

        // Empty or null values are shown as " - " so no row is left blank.
        tvReportPerson.setText(TextUtils.isEmpty(smunm) ? " - " : smunm);
        tvReportTime.setText(TextUtils.isEmpty(smtm) ? " - " : smtm);
        tvReportSign.setText(TextUtils.isEmpty(smnt) ? " - " : smnt);
        tvReportCheckPerson.setText(TextUtils.isEmpty(rvunm) ? " - " : rvunm);
        tvReportCheckTime.setText(TextUtils.isEmpty(rvtm) ? " - " : rvtm);
        tvReportCheckSign.setText(TextUtils.isEmpty(rvnt) ? " - " : rvnt);

        //审核状态 ：-1,未审核；0，不通过；1，通过
        if (rvst!=null){
            if (rvst == -1){
                tvReportCheckState.setText("待审核");
                tvReportCheckState.setTextColor(mActivity.getResources().getColor(R.color.theme_orange));
            }
            else if(rvst == 0){
                tvReportCheckState.setText("未通过");
                tvReportCheckState.setTextColor(mActivity.getResources().getColor(R.color.theme_red));
            }
            else if (rvst == 1){
                tvReportCheckState.setText("通过");
                tvReportCheckState.setTextColor(mActivity.getResources().getColor(R.color.theme_green));
            }
        }

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Caches the launching intent and reads the mode before anything else needs it.
        getIntent = getIntent();
        currentReportType = (ReportType) getIntent.getSerializableExtra("ReportType");


        // initData later sets the title again to suit the mode.
        initTitlebar("创建报送", true);

        reportManager = new ReportManager();
        paramsMap = new HashMap<>();

        tvTelemetryCenter = (TextView) findViewById(R.id.tv_telemetry_center);
        tvCenterSwitch = (TextView) findViewById(R.id.tv_telemetry_center_switch);
        tvSelectStation = (TextView) findViewById(R.id.tv_select_station);
        tvSelectItem = (TextView) findViewById(R.id.tv_select_item);
        tvSmnt = (TextView) findViewById(R.id.tv_smnt);
        contentView = (LinearLayout) findViewById(R.id.ll_content);
        tvReportPerson = (TextView) findViewById(R.id.tv_report_person);
        tvReportTime = (TextView) findViewById(R.id.tv_report_time);
        tvReportSign = (TextView) findViewById(R.id.tv_report_sign);
        tvReportCheckState = (TextView) findViewById(R.id.tv_report_check_state);
        tvReportCheckPerson = (TextView) findViewById(R.id.tv_report_check_person);
        tvReportCheckTime = (TextView) findViewById(R.id.tv_report_check_time);
        tvReportCheckSign = (TextView) findViewById(R.id.tv_report_check_sign);
        tvReportCheckHandle = (TextView) findViewById(R.id.tv_report_check_handle);
        // Hidden by default; only CHECK mode with a pending record makes it visible.
        tvReportCheckHandle.setVisibility(View.GONE);


        llAddData = (LinearLayout) findViewById(R.id.ll_addData);
        llDetail = (LinearLayout) findViewById(R.id.ll_detail);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_telemetry_center_switch://遥测站管
                // Ignored until centers have loaded. The station, station type, item, content view
                // and rptp are cleared as soon as the dialog opens, before the user picks a
                // center.
                if (reportCenterList != null){
                    selectReportCenterDialog();

                    //清除已选测站和报汛项目
                    tvSelectStation.setText("选择测站");
                    selectReportTmst = null;
                    selectSttp = "";
                    tvSelectItem.setText("选择报汛项目");

                    contentView.removeAllViews();
                    selectRptp = null;
                }
                break;
            case R.id.tv_select_station://选择测站
                // Opens station selection for the current center with request code 0;
                // onActivityResult acts on the result code, not this request code.
                if (selectTcid != -1) {
                    Intent intent = new Intent(mActivity, ReportSelectStationActivity.class);
                    intent.putExtra("tcid", selectTcid);
                    intent.putExtra("tcName", selectTcName);
                    startActivityForResult(intent, 0);

                    //删除上一个站的数据
                    tvSelectItem.setText("选择报汛项目");
                    contentView.removeAllViews();
                    selectRptp = null;
                }

                break;
            case R.id.tv_select_item://选择报汛项目
                // The item sheet needs a chosen station that has at least one report item;
                // otherwise a toast explains what is missing.
                if (selectReportTmst != null) {
                    ArrayList<ReportTmstItemModel> items = selectReportTmst.getITEMs();
                    if (items != null && items.size() > 0) {//有报汛项目
                        showSelectReportItemActionSheet();
                    } else {
                        makeToast("该测站没有报汛项目");
                    }


                } else {
                    makeToast("请选择测站");
                }


                break;
            case R.id.tv_smnt:
                // Opens the text dialog for the submission note, with an empty unit label.
                addDialog("smnt", "报送注记", "", tvSmnt);
                break;
            case R.id.tv_report_check_handle:
                // Opens the review screen with request code 1; its result code 200 closes this
                // activity.
                Intent intent = new Intent(mActivity, ReportCheckHandleActivity.class);
                intent.putExtra("reportRecordModel", reportRecordModel);
                startActivityForResult(intent, 1);

                break;
            default:
                break;
        }
    }

    /**
     * 获取当前用户拥有的所有测中心
     */
    private void getPermittedTelemetryCenter()  {

        // On success the first center in the list becomes the default selection. Failure is
        // ignored, so selectTcid stays -1 and station selection stays disabled.
        reportManager.getPermittedTelemetryCenter(new ViewCallBack() {
            @Override
            public void onSuccess() {
                reportCenterList = reportManager.reportCenterList;
                if (reportCenterList != null && reportCenterList.size() > 0) {
                    ReportCenterModel reportCenterModel = reportCenterList.get(0);
                    String tcnm = reportCenterModel.getTcnm();
                    selectTcName = tcnm;
                    tvTelemetryCenter.setText(TextUtils.isEmpty(tcnm) ? " - " : tcnm);
                    selectTcid = reportCenterModel.getTcid();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });


    }

    /**
     * 选择遥测站管
     */
    private void selectReportCenterDialog() {
        // The dialog cannot be cancelled, so it closes only when a center is picked; its content
        // view is set after show().
        final Dialog dialog = new Dialog(this, R.style.YCDialogStyle);

        LinearLayout contentLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_select_report_center,null);
        ListView listView = (ListView) contentLinearLayout.findViewById(R.id.dialog_list);
        DialogReportCenterAdapter adapter = new DialogReportCenterAdapter(reportCenterList);
        listView.setAdapter(adapter);

        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(contentLinearLayout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws its rows from this same list, so position maps straight to a
                // list index.
                ReportCenterModel reportCenterModel = reportCenterList.get(position);
                String tcnm = reportCenterModel.getTcnm();
                selectTcName = tcnm;
                tvTelemetryCenter.setText(TextUtils.isEmpty(tcnm) ? " - " : tcnm);
                selectTcid = reportCenterModel.getTcid();

                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 100 carries the chosen station (ReportTmstModel); its code, name and type go
        // into paramsMap, and sttp is kept for addContent.
        if (resultCode == 100) {//选择测站
            selectReportTmst = (ReportTmstModel) data.getSerializableExtra("selectReportTmst");
            String stnm = selectReportTmst.getSTNM();
            tvSelectStation.setText(TextUtils.isEmpty(stnm) ? " - " : stnm);

            selectSttp = selectReportTmst.getSTTP();

            //添加参数
            String stcd = selectReportTmst.getSTCD();
            paramsMap.put("stcd",stcd);
            paramsMap.put("stnm",stnm);
            paramsMap.put("sttp",selectSttp);

        } else if (resultCode == 200) {//报送加载审核信息数据
            // Result code 200 comes back from the review flow and closes this screen.
            mActivity.finish();
        }

    }

    /**
     * 显示报汛项目选择
     */
    private void showSelectReportItemActionSheet() {
        // Labels are added in the same order as items, so the index the sheet returns maps back to
        // the same item.
        ArrayList<String> actionSheetText = new ArrayList<>();
        ArrayList<ReportTmstItemModel> items = selectReportTmst.getITEMs();
        for (ReportTmstItemModel model : items) {
            String itemnm = model.getITEMNM();
            itemnm = TextUtils.isEmpty(itemnm) ? " - " : itemnm;
            actionSheetText.add(itemnm);
        }

        selectReportItem = new YCActionSheet(this);
        selectReportItem.addItems(actionSheetText);
        selectReportItem.setYCActionSheetCallBack(this);
        selectReportItem.show();

    }

    /**
     * 上报项目选择回调
     *
     * @param actionSheet
     * @param index
     */
    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        ArrayList<ReportTmstItemModel> items = selectReportTmst.getITEMs();
        // Checks the index against the current item list before reading from it.
        if (items != null && items.size() > 0 && index < items.size()){
            ReportTmstItemModel reportTmstItemModel = items.get(index);
            String itemnm = reportTmstItemModel.getITEMNM();
            tvSelectItem.setText(TextUtils.isEmpty(itemnm) ? " - " : itemnm);

            //填充数据
            selectRptp = reportTmstItemModel.getRPTP();
            paramsMap.put("rptp",selectRptp);

            addContent(selectRptp,selectSttp);
        }

    }


    /**
     * 文本编辑框
     *
     * @param key
     * @param title
     * @param symbol
     * @param textView
     */
    private void addDialog(final String key, final String title, final String symbol, final TextView textView) {
        // Single field edit dialog; title labels both the dialog and the field, and symbol fills
        // the second label.
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);

        final LinearLayout ll_edit = (LinearLayout) View.inflate(mActivity, R.layout.dialog_report_edit_data, null);
        TextView tv_title = (TextView) ll_edit.findViewById(R.id.tv_title);
        TextView tv_lable1 = (TextView) ll_edit.findViewById(R.id.tv_lable1);
        TextView tv_lable2 = (TextView) ll_edit.findViewById(R.id.tv_lable2);
        tv_title.setText(title);
        tv_lable1.setText(title);
        tv_lable2.setText(symbol);

        final EditText etValue1 = (EditText) ll_edit.findViewById(R.id.et_value1);
        etValue1.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView cancel = (TextView) ll_edit.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) ll_edit.findViewById(R.id.tv_ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString();

                // Only the key "smnt" writes its value into the TextView and paramsMap; other keys
                // just close the dialog.
                if (!TextUtils.isEmpty(value1)) {
                    if (key.equals("smnt")) {//填入报送注记
                        textView.setText(value1);
                        paramsMap.put("smnt",value1);
                    }

                    dialog.cancel();

                } else {
                    // Empty input sets smnt to null and restores the "点击输入" + title prompt.
                    paramsMap.put("smnt",null);
                    textView.setText("点击输入" + title);
                    dialog.cancel();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without changing paramsMap or the TextView.
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        dialog.show();
        // Not cancelable, so only the OK or Cancel buttons can close it.
        dialog.setCancelable(false);
        dialog.setContentView(ll_edit);

    }

    /**
     * 根据上报单编号获取该报送单数据
     */
    private void getReportData(Integer rpid,final int rptp,final String sttp) {

        // On success the result is read from reportManager.reportDetailDataModel and routed by the
        // same rptp and sttp rules as addContent; if the matching view was never built, nothing is
        // filled. Failure is ignored.
        reportManager.getReportData(rpid,rptp,sttp, new ViewCallBack() {
            @Override
            public void onSuccess() {
                ReportDetailDataModel reportDetailDataModel = reportManager.reportDetailDataModel;

                if (rptp == 1){//雨量
                    if (reportRainfallView != null){
                        reportRainfallView.setDetailData(reportDetailDataModel);
                    }


                }
                else if (rptp == 2){//水位
                    if ("ZQ".equals(sttp) || "ZZ".equals(sttp)){
                        if (reportWaterLevelView != null){
                            reportWaterLevelView.setDetailData(reportDetailDataModel);
                        }
                    }
                    else if ("RZ".equals(sttp) || "RR".equals(sttp)){
                        if (reservoirWaterLevelView != null){
                            reservoirWaterLevelView.setDetailData(reportDetailDataModel);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    /**
     * 根据项目拼接视图
     * @param rptp
     */
    private void addContent(int rptp, String sttp) {

        // rptp 1 builds the rainfall view. rptp 2 builds the river view for ZQ or ZZ and the
        // reservoir view for RZ or RR. Each branch clears contentView first so only one view is
        // shown; any other combination leaves contentView as it was.
        if (rptp == 1) {//雨量
            contentView.removeAllViews();
            reportRainfallView = new ReportRainfallView(this);
            contentView.addView(reportRainfallView.rootView);

        } else if (rptp == 2) {//水位
            if ("ZQ".equals(sttp) || "ZZ".equals(sttp)){//河道
                contentView.removeAllViews();
                reportWaterLevelView = new ReportRiverWaterLevelView(this);
                contentView.addView(reportWaterLevelView.rootView);
            }
            else if ("RZ".equals(sttp) || "RR".equals(sttp)){//水库
                contentView.removeAllViews();
                reservoirWaterLevelView = new ReportReservoirWaterLevelView(this);
                contentView.addView(reservoirWaterLevelView.rootView);
            }

        }
    }

    /**
     * 遥测中心
     */
    class DialogReportCenterAdapter extends BaseAdapter {

        /**
         * Holds the same list reference the activity passes in, with no copy made.
         */
        private ArrayList<ReportCenterModel> reportCenterList;

        public DialogReportCenterAdapter(ArrayList<ReportCenterModel> reportCenterList) {
            this.reportCenterList = reportCenterList;
        }

        @Override
        public int getCount() {
            // Row count equals the number of permitted centers.
            return reportCenterList.size();
        }

        @Override
        public Object getItem(int postion) {
            // Returns the position number, not the model; the item click handler reads the model
            // from the list itself.
            return postion;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {


            // Inflates a new row on each call and shows the center name, or " - " when it is
            // empty.
            View view = View.inflate(mActivity, R.layout.item_dialog_select_report_center, null);
            TextView tv_text = YCViewHolder.get(view, R.id.text1);
            ReportCenterModel reportCenterModel = reportCenterList.get(postion);

            //测站名称
            String tcnm = reportCenterModel.getTcnm();
            tv_text.setText(TextUtils.isEmpty(tcnm) ? " - " : tcnm);

            return view;
        }

    }

}
