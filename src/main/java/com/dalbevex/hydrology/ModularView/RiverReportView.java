/*
 * Builds the river report form from view_report_river, with a report time, five numeric fields and
 * five coded selections, all gathered in reportDataMap. The constructor inflates and wires the
 * views, and clicks on the time and selection labels land in onClick, which opens the time picker
 * or the matching action sheet. Selections and the time go into the map right away. Numeric values
 * stay in dataValue and are copied into the map only when getFormData runs. initEditData loads a
 * saved ReportDataModel by first resetting everything through cleanAllData and then filling the
 * fields and selections.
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

public class RiverReportView extends ReportViewBase implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {
    /**
     * These three arrays are parallel: index i names the input, its clear icon and the map key its
     * value is stored under. The same i indexes dataValue, editViewList and ivDeleteList.
     */
    int[] editValueID={R.id.et_report_water_level,R.id.et_report_flow,R.id.et_report_surface_water_area,R.id.et_report_average_section_flow,R.id.et_report_max_section_flow};
    int[] deleteID={R.id.iv_report_water_level_delete,R.id.iv_report_flow_delete,R.id.iv_report_surface_water_area_delete,R.id.iv_report_average_section_flow_delete,R.id.iv_report_max_section_flow_delete};
    String[] formKey={"z","q","xsa","xsavv","xsmxv"};

    private ReportManager reportManager;
    public WaterInformationReportActivity mActivity;
    private TextView tvReportTime,tvReportWaterPotential,tvReportRiverWaterSignature,tvReportFlowMethod,tvReportVolumeMethod,tvReportSpeedMethod;
    private FloatTimePickerView timePickerView;
    private Date dateStart;
    private String strDateStart;

    /**
     * Code-to-label lookups that initEditData uses to show saved selections; they are filled from
     * the base class arrays on every load.
     */
    private HashMap<String,String> waterPotentialMap=new HashMap<>();
    private HashMap<String,String> riverWaterSignatureMap=new HashMap<>();
    private HashMap<String,String> flowMethodMap=new HashMap<>();
    private HashMap<String,String> volumeMethodMap=new HashMap<>();
    private HashMap<String,String> speedMethodMap=new HashMap<>();

    /**
     * initView must run before anything else, because every other method reads the views, the
     * picker and the map it sets up.
     */
    public RiverReportView(WaterInformationReportActivity mActivity){
        this.mActivity=mActivity;
        this.initView();
        this.initData();
    }

    private void initView(){
        reportManager=new ReportManager();
        rootView=View.inflate(mActivity,R.layout.view_report_river,null);
        tvReportTime=(TextView)rootView.findViewById(R.id.tv_report_time);
        tvReportWaterPotential=(TextView)rootView.findViewById(R.id.tv_report_water_potential);
        tvReportRiverWaterSignature=(TextView)rootView.findViewById(R.id.tv_report_river_water_signature);
        tvReportFlowMethod=(TextView)rootView.findViewById(R.id.tv_report_flow_method);
        tvReportVolumeMethod=(TextView)rootView.findViewById(R.id.tv_report_volume_method);
        tvReportSpeedMethod=(TextView)rootView.findViewById(R.id.tv_report_speed_method);

        tvReportTime.setOnClickListener(this);
        tvReportWaterPotential.setOnClickListener(this);
        tvReportRiverWaterSignature.setOnClickListener(this);
        tvReportFlowMethod.setOnClickListener(this);
        tvReportVolumeMethod.setOnClickListener(this);
        tvReportSpeedMethod.setOnClickListener(this);

        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        timePickerView.setOnTimeSelectListener(this);
        // The default time is now with the seconds forced to zero. A formatted time ending in
        // 14:37:52 loses its last three characters and gets ":00", giving 14:37:00.
        dateStart=new Date();
        strDateStart=sdf.format(dateStart);
        strDateStart=strDateStart.substring(0,strDateStart.length()-3)+":00";
        tvReportTime.setText(strDateStart);
        tvReportTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));

        // The map is created here and seeded with the time, so the form always carries "tm".
        reportDataMap=new HashMap<>();
        reportDataMap.put("tm",strDateStart);

        placeholders=new String[]{"请输入","请输入","请输入","请输入","请输入"};
        editViewList=new ArrayList<>();
        ivDeleteList=new ArrayList<>();
        dataValue=new Double[]{null,null,null,null,null};
        // Each listener is set before initEditView, which replaces the clear icon's listener with
        // its own clearing handler. Clicks on the EditText still reach onClick but match no case.
        for(int i=0;i<editValueID.length;i++){
            EditText etValue=(EditText)rootView.findViewById(editValueID[i]);
            etValue.setOnClickListener(this);
            ImageView ivDelete=(ImageView)rootView.findViewById(deleteID[i]);
            ivDelete.setOnClickListener(this);
            editViewList.add(etValue);
            ivDeleteList.add(ivDelete);
            this.initEditView(i);
        }
    }

    private void initData(){

    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        long currentTime=new Date().getTime();
        long selectTime=dateStart.getTime();
        if(selectTime>currentTime){
            mActivity.makeToast("报送时间不能超出当前时间，请重新选择。");
        }else{
            YCDebug.Print(this,"dateStart = "+dateStart);
            this.dateStart=dateStart;
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDateStart=sdf.format(dateStart);
            String strStart=strDateStart;
            tvReportTime.setText(strStart);
            reportDataMap.put("tm",strDateStart);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_report_time:
                // The picker opens at the last accepted, loaded or reset time.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            case R.id.tv_report_water_potential: // 水势
                this.showWaterPotentialSheet(mActivity,tvReportWaterPotential,reportDataMap,"wptn");
                break;
            case R.id.tv_report_river_water_signature: // 河流水情特征
                this.showRiverWaterSignatureSheet(mActivity,tvReportRiverWaterSignature,reportDataMap,"flwchrcd");
                break;
            case R.id.tv_report_flow_method: // 流量测验方法
                this.showFlowMethodSheet(mActivity,tvReportFlowMethod,reportDataMap,"msqmt");
                break;
            case R.id.tv_report_volume_method: // 面积测验方法
                this.showVolumeMethodSheet(mActivity,tvReportVolumeMethod,reportDataMap,"msamt");
                break;
            case R.id.tv_report_speed_method: // 流速测量方法
                this.showSpeedMethodSheet(mActivity,tvReportSpeedMethod,reportDataMap,"msvmt");
                break;
        }
    }

    /**
     * dataValue is replaced before the texts are cleared, so the watchers write null into the new
     * array. reportDataMap is replaced by a new map that holds only the fresh time, so a map
     * obtained earlier from getFormData keeps its old entries.
     */
    public void cleanAllData(){
        super.cleanAllData();
        dataValue=new Double[]{null,null,null,null,null};
        for(int i=0;i<editValueID.length;i++){
            editViewList.get(i).setText("");
        }
        tvReportWaterPotential.setText("请选择");
        tvReportRiverWaterSignature.setText("请选择");
        tvReportFlowMethod.setText("请选择");
        tvReportVolumeMethod.setText("请选择");
        tvReportSpeedMethod.setText("请选择");
        tvReportWaterPotential.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportRiverWaterSignature.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportFlowMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportVolumeMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        tvReportSpeedMethod.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        dateStart=new Date();
        strDateStart=sdf.format(dateStart);
        strDateStart=strDateStart.substring(0,strDateStart.length()-3)+":00";
        tvReportTime.setText(strDateStart);

        reportDataMap=new HashMap<>();
        reportDataMap.put("tm",strDateStart);
    }


    /**
     * Only non-null values are copied, so a field that is empty or not a number adds no key. A key
     * written by an earlier call is removed once its field no longer holds a value.
     */
    public HashMap<String,Object> getFormData(){
        for(int i=0;i<formKey.length;i++){
            if(dataValue[i]!=null){
                reportDataMap.put(formKey[i],dataValue[i]);
            }else{
                reportDataMap.remove(formKey[i]);
            }
        }
        return reportDataMap;
    }

    /**
     * The super call runs cleanAllData first, so any field missing from the model ends up empty
     * instead of keeping earlier input.
     */
    public void initEditData(ReportDataModel reportDataModel){
        super.initEditData(reportDataModel);
        String tm=reportDataModel.tm;
        String z=reportDataModel.z;
        String q=reportDataModel.q;
        String xsa=reportDataModel.xsa;
        String xsavv=reportDataModel.xsavv;
        String xsmxv=reportDataModel.xsmxv;
        String wptn=reportDataModel.wptn;
        String flwchrcd=reportDataModel.flwchrcd;
        String msqmt=reportDataModel.msqmt;
        String msamt=reportDataModel.msamt;
        String msvmt=reportDataModel.msvmt;
        // tm is parsed so that the picker opens at the saved time. On a ParseException the label
        // and the map keep the reset time from cleanAllData.
        try{
            strDateStart=tm;
            dateStart=sdf.parse(tm);
            tvReportTime.setText(strDateStart);
            reportDataMap.put("tm",strDateStart);
        }catch (ParseException err){
            err.printStackTrace();
        }

        // The order matches formKey, so each value lands in its own field. setText also fires that
        // field's watcher, which parses the same string again.
        String[] valueStr=new String[]{z,q,xsa,xsavv,xsmxv};
        for(int i=0;i<valueStr.length;i++){
            String value=valueStr[i];
            if(!TextUtils.isEmpty(value)){
                dataValue[i]=Double.valueOf(value);
                editViewList.get(i).setText(value);
            }
        }

        // Rebuilding these maps on each load only overwrites the same keys, so repeated loads
        // leave one entry per code.
        for(int i=0;i<waterPotentialStr.length;i++){
            String value=waterPotentialStr[i];
            String type=waterPotentialType[i];
            waterPotentialMap.put(type,value);
        }

        for(int i=0;i<riverWaterSignatureStr.length;i++){
            String value=riverWaterSignatureStr[i];
            String type=riverWaterSignatureType[i];
            riverWaterSignatureMap.put(type,value);
        }

        for(int i=0;i<flowMethodStr.length;i++){
            String value=flowMethodStr[i];
            String type=flowMethodType[i];
            flowMethodMap.put(type,value);
        }

        for(int i=0;i<volumeMethodStr.length;i++){
            String value=volumeMethodStr[i];
            String type=volumeMethodType[i];
            volumeMethodMap.put(type,value);
        }

        for(int i=0;i<speedMethodStr.length;i++){
            String value=speedMethodStr[i];
            String type=speedMethodType[i];
            speedMethodMap.put(type,value);
        }

        // Each saved code is shown by its label and copied back into the fresh reportDataMap; an
        // empty code keeps the prompt.
        this.setSelectReportDataMap(mActivity,"wptn",wptn,waterPotentialMap,tvReportWaterPotential);

        this.setSelectReportDataMap(mActivity,"flwchrcd",flwchrcd,riverWaterSignatureMap,tvReportRiverWaterSignature);

        this.setSelectReportDataMap(mActivity,"msqmt",msqmt,flowMethodMap,tvReportFlowMethod);

        this.setSelectReportDataMap(mActivity,"msamt",msamt,volumeMethodMap,tvReportVolumeMethod);

        this.setSelectReportDataMap(mActivity,"msvmt",msvmt,speedMethodMap,tvReportSpeedMethod);
    }
}
