/*
 * Shows a two-level expandable list of area rainfall under one parent area, like the older list
 * but richer. Groups are the sub-area models themselves, and child rows also carry the record time
 * and id. setData gets the sub-areas of QYID and their own sub-areas from AreaRainManager and
 * turns each child with rainfall data into a string map. It hands the maps, the manager, the time
 * flag and the data type to AreaPrecipitationAdapterNew, then expands every group. QYID, QYMZ and
 * getData let callers map what is shown back to areas.
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalbevex.hydrology.Adapter.AreaPrecipitationAdapterNew;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.Model.AreaRainDataModel;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.galbenia.Utils.YCTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：降水列表
 * 包名com.economy.hydrology.Widget。
 */
public class AreaPrecipitationListNew extends ExpandableListView {
    
    Context mContext;
    
    AreaRainManager areaRainManager;
    AreaPrecipitationAdapterNew adapter;
    
    List<AreaRainModel> areaModelsGroup;
    /**
     * Child area models per group, parallel to listGroup.
     */
    List<List<AreaRainModel>> areaModelsChild;
    
    // 第二层是否是时间
    private boolean isTime = false;
    
    /**
     * The group area models themselves, rather than only their names.
     */
    List<AreaRainModel> listGroup;
    /**
     * Row maps per group with the keys name, areaPrecipitation, topStationName, topPrecipitation,
     * TMTime, qyid and hasChild.
     */
    List<List<Map<String, String>>> listChilds;
    
    
    /**
     * Passed unchanged to the adapter on each successful setData.
     */
    int dataType;  //区域数据类型
    
    
    String QYMZ;
    String QYID;
    
    public AreaPrecipitationListNew(Context context) {
        super(context);
        mContext = context;
        initSelf();
    }
    
    public AreaPrecipitationListNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSelf();
    }
    
    
    public AreaPrecipitationListNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initSelf();
    }
    
    /**
     * Setup shared by all constructors: no dividers, no group arrow, a transparent cache hint, a
     * white background and fill-parent layout params.
     */
    private void initSelf(){
        setChildDivider(null);
        setDivider(null);
        setCacheColorHint(Color.parseColor("#00000000"));
        setGroupIndicator(null);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }
    
    /**
     * isTime and dataType are stored before the sub-area check, so they change even when this
     * returns false. The adapter, the lists, QYID and QYMZ change only on success.
     */
    public boolean setData(AreaRainManager areaRainManager,String QYID,String QYMZ,boolean isTime,int dataType){
        this.areaRainManager = areaRainManager;
        this.isTime = isTime;
        
        this.dataType = dataType;
        
        areaModelsGroup = this.areaRainManager.getSubArea(QYID);
        
        
        if(areaModelsGroup==null||areaModelsGroup.size()<1){
            return false;
        }
        
        this.QYID = QYID;
        this.QYMZ = QYMZ;
        
        listGroup = new ArrayList<>();
        listChilds = new ArrayList<>();
        // New lists on each successful call replace all earlier groups and rows.
        areaModelsChild = new ArrayList<>();
        
        for (int i = 0; i < areaModelsGroup.size(); i++) {
            AreaRainModel group = areaModelsGroup.get(i);
            listGroup.add(group);
    
            // 子数据在这一步执行
            List<AreaRainModel> childList = this.areaRainManager.getSubArea(group.getQYID());
    
    
            // Only the children that get a row below are stored, so positions match the rows.
            List<AreaRainModel> shownChildList = new ArrayList<>();
            areaModelsChild.add(shownChildList);
    
            ArrayList<Map<String, String>> childListData = new ArrayList<>();
            // 获取数据
            for (int j = 0; j < childList.size(); j++) {
                AreaRainModel child = childList.get(j);
        
                // A row is built only when the child and the manager's rainfall map exist and the
                // map has a record for the child's id.
                if (child != null && areaRainManager != null && areaRainManager.areaRainDataModelMap != null) {
            
                    AreaRainDataModel childDataModel = areaRainManager.areaRainDataModelMap.get(child.getQYID());
    
                    if(childDataModel == null){
                        continue;
                    }
                    
                    Double P = childDataModel.getP();
                    String PString = BaseData.getRainP(P);
            
                    String maxStationName = childDataModel.getMAXSTNM();
                    // An empty top station name is shown as "-".
                    if (YCTool.isStringNull(maxStationName)) {
                        maxStationName = "-";
                    }
            
                    Double maxP = childDataModel.getMAXP();
                    String maxPString = BaseData.getRainP(maxP);
    
                    // The qyid key comes from the rainfall record, while the name and hasChild use
                    // the area model's id and name.
                    String qyid = childDataModel.getQYID();

                    boolean hasChild = areaRainManager.hasChild(child.getQYID());
            
                    Map<String, String> childMap = new HashMap<String, String>();
                    childMap.put("name", child.getQYMZ());
                    childMap.put("areaPrecipitation", PString + "mm");
                    childMap.put("topStationName", maxStationName);
                    childMap.put("topPrecipitation", maxPString + "mm");
                    // TMTime holds the record's getTM value.
                    childMap.put("TMTime", childDataModel.getTM());
                    childMap.put("qyid", qyid);
                    // Stored as the text "true" or "false", since the row maps hold only strings.
                    childMap.put("hasChild", (hasChild == true ? "true" : "false"));
                    childListData.add(childMap);
                    shownChildList.add(child);
                }
            }
            listChilds.add(childListData);
        }
        // Besides the row lists, the adapter receives the manager, the time flag and the data
        // type.
        adapter = new AreaPrecipitationAdapterNew(mContext, listGroup, listChilds,areaRainManager,this.isTime,dataType);
        setAdapter(adapter);
        // Groups are expanded after setAdapter, because the count is read from the adapter.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
        return true;
    }
    
    
    /**
     * @description 获取当前Qymz
     */
    public String getQYMZ() {
        return QYMZ;
    }
    
    
    public String getQYID() {
        return QYID;
    }
    
    public AreaRainModel getData(int groupPosition,int childPosition){
        // Before a successful setData, areaModelsChild is null and this throws
        // NullPointerException.
        return areaModelsChild.get(groupPosition).get(childPosition);
    }
    
}
