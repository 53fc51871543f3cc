/*
 * Fetches reservoir readings for a set of stations plus one river-wide model in a single batched
 * connection, then merges the station readings into the caller's map. requestReservorDataWithTime
 * builds a station query and a second query whose interface depends on mode, and both use the same
 * hour-truncated time. The callback fills riverWDFModel and updates the entries of dataMap in
 * place, so callers read both fields once viewCallBack.onSuccess fires.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Activity.StoreDischargeActivity;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.RiverWDFModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;
import java.util.Map;

public class StoreDischargeManager extends BaseManager {
    /**
     * Rebuilt on each response: it starts as an empty model and is replaced only when the second
     * request returns data, so it never keeps values from a previous call.
     */
    public RiverWDFModel riverWDFModel;
    /**
     * Same map object the caller passed in; the callback mutates its entries, so the caller sees
     * the updates without any copy being returned.
     */
    public Map<String,IndexFragmentItemModel> dataMap;

    public void requestReservorDataWithTime(List<String> stcdArray, final Map<String,IndexFragmentItemModel> indexFragmentMap, String time, final int mode, final ViewCallBack viewCallBack){
        dataMap = indexFragmentMap;

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sTRSVRRApi.query4Map");
        // 将时间的最后五位（分:秒）置为 00:00
        String s = time.substring(0,time.length()-5)+"00:00";
        // s keeps everything but the last five characters of time and appends "00:00", so a value
        // ending "08:47:15" becomes "08:00:00"; time must have at least five characters or
        // substring throws.
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // Station codes go in as a JSON array under STCD_7; an empty list still adds an empty
        // array to the criteria.
        JSONArray STCD_7 = new JSONArray();
        for (String stcd : stcdArray){
            STCD_7.add(stcd);
        }
        YCDebug.println("请求站点个数：" + STCD_7.size());
        joCriterias.put("STCD_7",STCD_7);
        joCriterias.put("TM",s);
        joConditions.put("criterias",joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("STCD");
        joConditions.put("orders",jaOrders);

        // The callback treats the reply as a JSON object keyed by station code, which matches the
        // STCD key requested here.
        JSONArray jaKeys = new JSONArray();
        jaKeys.add("STCD");
        joConditions.put("keys",jaKeys);
        request.addProperty("conditions",joConditions);



        final YCRequest request1 =new YCRequest();
        // MODE_STORE selects the normal-level interface; every other mode value falls to the
        // alternative one, and both are sent the same truncated time s.
        if(mode==StoreDischargeActivity.MODE_STORE){
            request1.setInterface("accountApi.getRiverNormWDF");
        }else {
            request1.setInterface("accountApi.getRiverFsltdWDF");
        }
        request1.addProperty("TM",s);
        // Both requests travel in one Conn, and the callback picks each response out of the shared
        // list by interface name.
        conn.addRequest(request);
        conn.addRequest(request1);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                YCResponse response1 = getResponse(request1.getInterfaceName(),respListOK);
                riverWDFModel = new RiverWDFModel();
                if(response1 != null && response1.getData() != null){
                    riverWDFModel = JSONObject.parseObject(response1.getData(),RiverWDFModel.class);
                }
                if(response!=null&&response.getData()!=null){
                    JSONObject jaData = JSON.parseObject(response.getData());
                    YCDebug.println("得到结果的站点个数：" + jaData.size());
                    // Codes absent from dataMap are skipped, so the reply can only update stations
                    // the caller already holds; six reading fields are copied onto the existing
                    // object rather than replacing it, which keeps any other fields it carries.
                    for(String stcd : jaData.keySet()){
                        IndexFragmentItemModel requestData = JSONObject.parseObject(jaData.get(stcd).toString(),IndexFragmentItemModel.class);
                        IndexFragmentItemModel stationModel = dataMap.get(stcd);
                        if(stationModel != null){
                            stationModel.setRZ(requestData.getRZ());
                            stationModel.setINQ(requestData.getINQ());
                            stationModel.setOTQ(requestData.getOTQ());
                            stationModel.setTM(requestData.getTM());
                            stationModel.setW(requestData.getW());
                            stationModel.setRWPTN(requestData.getRWPTN());
                            dataMap.put(stcd,stationModel);
                        }
                    }
                    // onSuccess is reached only when the station query returned data; a missing
                    // river model alone does not stop it.
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("获取站点数据出错，请稍后再试");
            }
        });
    }


    public void getRiverNormWDF(){

    }

    public void getRiverFsltdWDF(){

    }
}
