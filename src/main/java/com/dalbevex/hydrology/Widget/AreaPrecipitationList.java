/*
 * Shows a two-level expandable list of area rainfall under one parent area. The manager's
 * sub-areas of the given QYID become the groups, and each group's own sub-areas become child rows.
 * setData reads areas and rainfall records from AreaRainManager and turns each child into a string
 * map for AreaPrecipitationAdapter. It then installs the adapter and opens every group. The parent
 * id and name are kept so callers can read back which area is shown, and getData maps a list
 * position back to its area model.
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalbevex.hydrology.Adapter.AreaPrecipitationAdapter;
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
 */
public class AreaPrecipitationList extends ExpandableListView {
    
    Context mContext;
    
    AreaRainManager areaRainManager;
    AreaPrecipitationAdapter adapter;
    
    List<AreaRainModel> areaModelsGroup;
    /**
     * One list of child area models per group, in the same order as areaModelsGroup.
     */
    List<List<AreaRainModel>> areaModelsChild;
    
    
    /**
     * Group titles, parallel to areaModelsGroup.
     */
    List<String> listGroup;
    /**
     * Display rows per group. Each map holds the keys name, areaPrecipitation, topStationName,
     * topPrecipitation and hasChild.
     */
    List<List<Map<String, String>>> listChilds;
    
    
    String QYMZ;
    String QYID;
    
    public AreaPrecipitationList(Context context) {
        super(context);
        mContext = context;
        initSelf();
    }
    
    public AreaPrecipitationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSelf();
    }
    
    
    public AreaPrecipitationList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initSelf();
    }
    
    /**
     * Setup shared by all constructors: no dividers, no group arrow, a transparent cache hint, a
     * white background and layout params that fill the parent.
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
     * When the area has no sub-areas, this returns false and leaves the adapter, the lists, QYID
     * and QYMZ as they were. Only the manager reference is replaced in that case.
     */
    public boolean setData(AreaRainManager areaRainManager,String QYID,String QYMZ){
        this.areaRainManager = areaRainManager;
        areaModelsGroup = this.areaRainManager.getSubArea(QYID);
        
        
        if(areaModelsGroup==null||areaModelsGroup.size()<1){
            return false;
        }
        
        this.QYID = QYID;
        this.QYMZ = QYMZ;
        
        // Fresh lists are made on each successful call, so a later call replaces all earlier
        // groups and rows.
        listGroup = new ArrayList<>();
        listChilds = new ArrayList<>();
        areaModelsChild = new ArrayList<>();
        
        for (int i = 0; i < areaModelsGroup.size(); i++) {
            AreaRainModel group = areaModelsGroup.get(i);
            listGroup.add(group.getQYMZ());
    
            // 子数据在这一步执行
            List<AreaRainModel> childList = this.areaRainManager.getSubArea(group.getQYID());
    
    
            // Only the children that get a row below are stored, so positions match the rows.
            List<AreaRainModel> shownChildList = new ArrayList<>();
            areaModelsChild.add(shownChildList);
    
            ArrayList<Map<String, String>> childListData = new ArrayList<>();
            // 获取数据
            for (int j = 0; j < childList.size(); j++) {
                AreaRainModel child = childList.get(j);
        
                // A row is built only when the child and the manager's rainfall map both exist.
                // Children whose id has no rainfall record are skipped.
                if (child != null && areaRainManager != null && areaRainManager.areaRainDataModelMap != null) {
            
                    AreaRainDataModel childDataModel = areaRainManager.areaRainDataModelMap.get(child.getQYID());
    
                    if(childDataModel == null){
                        continue;
                    }
            
                    Double P = childDataModel.getP();
                    // The formatted value gets an "mm" suffix when the row map is filled below.
                    String PString = BaseData.getRainP(P);
            
                    String maxStationName = childDataModel.getMAXSTNM();
                    // An empty top station name is shown as "-".
                    if (YCTool.isStringNull(maxStationName)) {
                        maxStationName = "-";
                    }
            
                    Double maxP = childDataModel.getMAXP();
                    String maxPString = BaseData.getRainP(maxP);
            
                    // The row maps hold only strings, so hasChild is stored as the text "true" or
                    // "false".
                    boolean hasChild = areaRainManager.hasChild(child.getQYID());
            
                    Map<String, String> childMap = new HashMap<String, String>();
                    childMap.put("name", child.getQYMZ());
                    childMap.put("areaPrecipitation", PString + "mm");
                    childMap.put("topStationName", maxStationName);
                    childMap.put("topPrecipitation", maxPString + "mm");
                    childMap.put("hasChild", (hasChild == true ? "true" : "false"));
                    childListData.add(childMap);
                    shownChildList.add(child);
                }
            }
            listChilds.add(childListData);
        }
        adapter = new AreaPrecipitationAdapter(mContext, listGroup, listChilds);
        setAdapter(adapter);
        // Groups are expanded after setAdapter, because the group count is read from the adapter.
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
        // The positions index areaModelsChild directly. Before a successful setData the list is
        // null, so this throws NullPointerException.
        return areaModelsChild.get(groupPosition).get(childPosition);
    }
    
}
