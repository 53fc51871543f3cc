/*
 * Lets a report form pick coded values from action sheets and edit numeric fields, holding the
 * results in a shared reportDataMap. Each show...Sheet wrapper passes one label/code array pair to
 * showSheet, which shows the labels and stores the code of the tapped item under the given key.
 * initEditView attaches a watcher, focus handling and a clear icon to one numeric field, and keeps
 * its parsed value in dataValue at the same index. cleanAllData, getFormData and initEditData are
 * hooks that subclasses override. Subclasses fill editViewList, ivDeleteList, placeholders and
 * dataValue before calling initEditView.
 */
package com.dalbevex.hydrology.ModularView;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.HydroData;
import com.dalbevex.hydrology.Model.Report.ReportDataModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Widget.YCActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ReportViewBase {
    public final String timeFormat="yyyy-MM-dd HH:mm:ss";
    public HashMap<String,Object> reportDataMap;
    public View rootView;
    /**
     * Shared formatter for report times that subclasses use both to format and to parse, so any
     * time zone set on it applies to every later call.
     */
    SimpleDateFormat sdf=new SimpleDateFormat(timeFormat);
    /**
     * Each ...Str array lists the labels a sheet shows, and the ...Type array below it holds the
     * code stored for the label at the same index. Each pair must keep the same length and order:
     * picking index 2 of the weather sheet shows the third label and stores "7".
     */
    String[] weatherStr={"雪","雨夹雪","雨","阴","晴"};
    String[] weatherType={"5","6","7","8","9"};

    String[] waterPotentialStr={"落","涨","平"};
    String[] waterPotentialType={"4","5","6"};

    String[] riverWaterSignatureStr={"干涸","断流","流向不定","逆流","起涨","洪峰","水电厂发电流量"};
    String[] riverWaterSignatureType={"1","2","3","4","5","6","P"};

    String[] flowMethodStr={"水位流量关系曲线","浮标及溶液测流法","流速仪及量水建筑物","估算法","ADCP","电功率反推法","其它方法"};
    String[] flowMethodType={"1","2","3","4","5","6","9"};

    String[] volumeMethodStr={"水位面积关系曲线","测深杆或测深锤、铅鱼","回声测深仪","ADCP","其它方法"};
    String[] volumeMethodType={"1","2","3","5","9"};

    String[] speedMethodStr={"流速仪","浮标法","声学法","ADCP","其它方法"};
    String[] speedMethodType={"1","2","3","5","9"};

    String[] equipmentTypeStr={"非常溢洪道","正常溢洪道","泄洪洞","灌溉设备","发电设备","供水设备","排沙孔","船闸","调水","其他设备"};
    String[] equipmentTypeType={"0","1","2","3","4","5","6","7","8","9"};

    String[] sedSignatureStr={"沙峰","日均含沙量"};
    String[] sedSignatureType={"*","1"};

    String[] sedMethodStr={"混合法","单沙法","单位水样推估法","实测断面平均含沙量","其他方法"};
    String[] sedMethodType={"1","2","3","4","9"};

    String[] drainageSignatureStr={"引水","排水"};
    String[] drainageSignatureType={"1","0"};

    /**
     * Parsed value of each numeric field, indexed like editViewList, ivDeleteList and
     * placeholders; null means the text is empty or not a number.
     */
    Double[] dataValue;
    String[] placeholders;
    ArrayList<EditText> editViewList;
    ArrayList<ImageView> ivDeleteList;

    /**
     * The sheet wrappers only choose the label/code pair for showSheet; key is the report field
     * that receives the chosen code.
     */
    public void showSelectWeatherSheet(Activity mActivity, TextView tvReportWeather, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportWeather,reportDataMap,key,weatherStr,weatherType);
    }

    public void showWaterPotentialSheet(Activity mActivity, TextView tvReportWaterPotential, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportWaterPotential,reportDataMap,key,waterPotentialStr,waterPotentialType);
    }
    public void showRiverWaterSignatureSheet(Activity mActivity, TextView tvReportRiverWaterSignature, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportRiverWaterSignature,reportDataMap,key,riverWaterSignatureStr,riverWaterSignatureType);
    }
    public void showFlowMethodSheet(Activity mActivity, TextView tvReportFlowMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportFlowMethod,reportDataMap,key,flowMethodStr,flowMethodType);
    }
    public void showVolumeMethodSheet(Activity mActivity, TextView tvReportVolumeMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportVolumeMethod,reportDataMap,key,volumeMethodStr,volumeMethodType);
    }

    public void showSpeedMethodSheet(Activity mActivity, TextView tvReportSpeedMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportSpeedMethod,reportDataMap,key,speedMethodStr,speedMethodType);
    }

    public void showEquipmentTypeSheet(Activity mActivity, TextView tvReportSpeedMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportSpeedMethod,reportDataMap,key,equipmentTypeStr,equipmentTypeType);
    }

    public void showSedSignatureSheet(Activity mActivity, TextView tvReportSpeedMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportSpeedMethod,reportDataMap,key,sedSignatureStr,sedSignatureType);
    }

    public void showSedMethodSheet(Activity mActivity, TextView tvReportSpeedMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportSpeedMethod,reportDataMap,key,sedMethodStr,sedMethodType);
    }

    public void showDrainageSignatureSheet(Activity mActivity, TextView tvReportSpeedMethod, HashMap<String,Object> reportDataMap, String key){
        showSheet(mActivity,tvReportSpeedMethod,reportDataMap,key,drainageSignatureStr,drainageSignatureType);
    }

    /**
     * The tapped index selects both the label shown in tvView, which switches to the normal text
     * colour, and the code written under key. The code goes into the map passed in here, even if
     * the caller's field is later replaced by another map.
     */
    public void showSheet(final Activity mActivity, final TextView tvView, final HashMap<String,Object> reportDataMap, final String key, final String[] strArray, final String[] typeArray){
        ArrayList<String> actionSheetText=new ArrayList<>();
        for(String weather:strArray){
            actionSheetText.add(weather);
        }
        YCActionSheet speedMethodSheet=new YCActionSheet(mActivity);
        speedMethodSheet.addItems(actionSheetText);
        speedMethodSheet.setYCActionSheetCallBack(new YCActionSheet.YCActionSheetCallBack() {
            @Override
            public void onYCActionSheetItemClick(YCActionSheet actionSheet, int which) {
                String str=strArray[which];
                tvView.setText(str);
                tvView.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                String smType=typeArray[which];
                reportDataMap.put(key,smType);
            }
        });
        speedMethodSheet.show();
    }

    /**
     * The field and icon at index must already be in editViewList and ivDeleteList, and
     * placeholders and dataValue must cover index. Input is limited to signed decimal numbers.
     */
    public void initEditView(final int index){
        final EditText editText=editViewList.get(index);
        final ImageView imgDelete=ivDeleteList.get(index);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every edit, so dataValue tracks the current text. Typing "-1.5"
                // gives null after "-", then -1.0, -1.0 and -1.5. Empty text also gives null,
                // because Double.valueOf throws on it.
                String text=editable.toString();
                try{
                    dataValue[index]=Double.valueOf(text);
                }catch (Exception err){
                    dataValue[index]=null;
                }
            }
        });
        editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the field has focus the clear icon is visible and the hint is emptied;
                // losing focus hides the icon and restores placeholders[index].
                if(b){
                    imgDelete.setVisibility(View.VISIBLE);
                    editText.setHint("");
                }else{
                    imgDelete.setVisibility(View.GONE);
                    editText.setHint(placeholders[index]);
                    // The value is rewritten through HydroData.getFormatData3 and parsed back, so
                    // dataValue matches the displayed text. setText fires afterTextChanged again,
                    // which parses the same string. Any failure clears the field, and the watcher
                    // then sets the value to null.
                    try{
                        if(dataValue[index]!=null){
                            String valueStr= HydroData.getFormatData3(dataValue[index]);
                            dataValue[index]=Double.valueOf(valueStr);
                            editText.setText(valueStr);
                        }else{
                            editText.setText("");
                        }
                    }catch (Exception err){
                        editText.setText("");
                    }
                }
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through afterTextChanged, which sets dataValue[index] to
                // null.
                editText.setText("");
            }
        });
    }

    /**
     * Empty in the base class; subclasses override it to reset their widgets and state.
     */
    public void cleanAllData(){}

    /**
     * Returns the map held in the field itself, so later changes made through it are visible to
     * the caller.
     */
    public HashMap<String,Object> getFormData(){ return reportDataMap; }

    /**
     * Only resets the form, and cleanAllData dispatches to the subclass override. Subclasses call
     * this first and then fill their fields.
     */
    public void initEditData(ReportDataModel reportDataModel){ this.cleanAllData(); }

    /**
     * map translates a stored code into its label. A non-empty code is shown as its label and
     * written under key. A null or empty code leaves key untouched and shows the "请选择" prompt in
     * the hint colour.
     */
    public void setSelectReportDataMap(Activity mActivity, String key, String value, HashMap<String,String> map, TextView textView){
        if(!TextUtils.isEmpty(value)){
            textView.setText(map.get(value));
            reportDataMap.put(key,value);
            textView.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        }else{
            textView.setText("请选择");
            textView.setTextColor(mActivity.getResources().getColor(R.color.text_color_hint));
        }
    }

}
