/*
 * Wraps three remote calls about comparison station groups and hands their results to the caller
 * through public fields and a ViewCallBack. Each method builds one YCRequest on a new Conn, and
 * its ModelCallback parses the response and stores the result before calling onSuccess. Callers
 * should read stationGroupList or stationGroupDataModel only after onSuccess, because each new
 * successful response replaces the previous value. getCSGsExist stores nothing and only turns the
 * server's flag into success or failure.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.StationGroupDataModel;
import com.dalbevex.hydrology.Model.StationGroupModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 对比站数据
 */
public class StationGroupManager extends BaseManager {
    /**
     * Filled by getCSGsBySTCD and replaced with a new list on every successful response; it stays
     * empty, not null, when the response carries no "stgroup" array.
     */
    public ArrayList<StationGroupModel> stationGroupList;
    /**
     * Set by getCSGData; it holds a blank model when the response has no data, so after onSuccess
     * it is never the earlier result.
     */
    public StationGroupDataModel stationGroupDataModel;

    /**
     * 判断某站有无对比站
     * @param STCD
     * @param viewCallBack
     */
    public void getCSGsExist(String STCD,final ViewCallBack viewCallBack){
        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("stGroupApi.getCSGsExist");
        request.addProperty("STCD",STCD);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The response is looked up by the interface name set on this request, so the
                // lookup depends on that name staying unchanged.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = resp == null ? null : JSONObject.parseObject(resp.getData());
                Integer exist = getData == null ? null : getData.getInteger("exist");
                // The null check has to come before the unboxing comparison; a missing "exist"
                // key, or any value other than 1 (for example 0), is reported as a failure.
                if(exist != null && exist == 1){
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("没有对比站站组");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                // Server errors pass the response message straight to the view instead of a local
                // text.
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取站组
     * @param STCD for station
     * @param viewCallBack
     */
    public void getCSGsBySTCD(String STCD,final ViewCallBack viewCallBack){
        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("stGroupApi.getCSGsBySTCD");
        request.addProperty("STCD",STCD);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // A new list is created before parsing, so groups from an earlier call never mix
                // with the new ones.
                stationGroupList = new ArrayList<>();

                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = resp == null ? null : JSONObject.parseObject(resp.getData());
                JSONArray stgroups = getData == null ? null : getData.getJSONArray("stgroup");
                if(stgroups != null){
                    for(int i = 0; i < stgroups.size();i ++){
                        JSONObject element = stgroups.getJSONObject(i);
                        // Each array element is turned back into a string and bound to
                        // StationGroupModel by fastjson, so the field mapping follows that class.
                        StationGroupModel model = JSONObject.parseObject(element.toString(),StationGroupModel.class);
                        stationGroupList.add(model);
                    }
                }
                // onSuccess is called even when no groups came back, so callers must handle an
                // empty list.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });

    }

    /**
     * 查询对比站相关数据
     * @param ID
     * @param STTM
     * @param EDTM
     * @param viewCallBack
     */
    public void getCSGData(int ID, String STTM, String EDTM, final ViewCallBack viewCallBack){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("stGroupApi.getCSGData");

        // ID, STTM and EDTM are sent exactly as given; this method does no format or range check
        // on them.
        request.addProperty("ID",ID);
        request.addProperty("STTM",STTM);
        request.addProperty("EDTM",EDTM);


        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The blank model is assigned before the response is checked, so a null response
                // or null data still leaves a non-null model.
                stationGroupDataModel = new StationGroupDataModel();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                if(resp != null){
                    JSONObject getData = JSONObject.parseObject(resp.getData());
                    if(getData != null){
                        String s = getData.toString();
                        // The whole data object is serialized and bound in one step, so every
                        // field of StationGroupDataModel comes from the top level of the response
                        // data.
                        stationGroupDataModel = JSONObject.parseObject(s,StationGroupDataModel.class);
                    }
                }
                viewCallBack.onSuccess();

            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }
}
