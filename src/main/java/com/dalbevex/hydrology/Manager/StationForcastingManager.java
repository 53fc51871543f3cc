/*
 * Fetches forecast data through the sTFORECASTFApi interfaces. Each method sends one YCRequest
 * over a new Conn and stores the parsed result in a public field before calling onSuccess.
 * getLastSDate yields a list of strings for a unit and time. getDetail expands each station row
 * into one or two StationForcastingModel entries according to its sttp code. getDzqjyyb and
 * getYsqjyyb both write dzqjyybBaseMobel, so whichever response arrives last decides its content.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.StationForcastingModel;
import com.dalbevex.hydrology.Model.forecast.DzqjyybBaseMobel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class StationForcastingManager extends BaseManager {

    /**
     * Rebuilt by getDetail. Rows with sttp "ZQ" or "RR" add two entries here, so its size can
     * exceed the row count.
     */
    public List<StationForcastingModel> stationForcastingList;
    /**
     * Set by getLastSDate from the response data parsed as a string array.
     */
    public List<String> lastTimeList;
    /**
     * Shared by getDzqjyyb and getYsqjyyb; read it in the onSuccess of the call that filled it.
     */
    public DzqjyybBaseMobel dzqjyybBaseMobel;

    public void getLastSDate(String unitname, String fymdh, ViewCallBack callBack){
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("sTFORECASTFApi.getLastSDate");
        request.addProperty("UNITNAME", unitname);
        request.addProperty("FYMDH", fymdh);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                // A missing response for this interface is reported as onFailure with an empty
                // message instead of being parsed.
                if (response != null){
                    // The fresh list is replaced at once by the parse result on the next line, so
                    // the field holds whatever parseArray returns.
                    lastTimeList = new ArrayList<>();
                    lastTimeList = JSON.parseArray(response.getData(), String.class);
                    callBack.onSuccess();
                }else {
                    callBack.onFailure("");
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    public void getDetail(String unitname, String fymdh, ViewCallBack callBack){
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("sTFORECASTFApi.getDetail");
        request.addProperty("UNITNAME", unitname);
        request.addProperty("FYMDH", fymdh);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                // The list is reset first, so a response with no rows leaves it empty instead of
                // keeping the previous unit's entries.
                stationForcastingList = new ArrayList<>();
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONArray jsonArray = response == null ? null : JSONObject.parseArray(response.getData());
                // A null or empty array leads to onFailure with a fixed message. An array whose
                // rows all have other sttp codes still succeeds, with an empty list.
                if(jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sttp = jsonObject.getString("sttp");
                        // Rows with a missing or empty sttp, or with a code other than ZZ, ZQ or
                        // RR, are skipped.
                        if (!TextUtils.isEmpty(sttp)) {
                            if ("ZZ".equals(sttp)) {
                                StationForcastingModel forcastingModel = JSONObject.parseObject(jsonObject.toString(), StationForcastingModel.class);
                                // ZZ rows give a single entry with station type 2.
                                forcastingModel.setStationType(2);
                                stationForcastingList.add(forcastingModel);
                            } else if ("ZQ".equals(sttp)|| "RR".equals(sttp)){
                                StationForcastingModel forcastingModel = JSONObject.parseObject(jsonObject.toString(), StationForcastingModel.class);
                                forcastingModel.setStationType(2);
                                stationForcastingList.add(forcastingModel);
                                StationForcastingModel forcastingModel1 = JSONObject.parseObject(jsonObject.toString(), StationForcastingModel.class);
                                forcastingModel1.setStationType(1);
                                stationForcastingList.add(forcastingModel1);
                            }
                        }
                    }
                    callBack.onSuccess();
                }else {
                    callBack.onFailure("数据为空");
                }
            }
            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    public void getDzqjyyb(String sttm, ViewCallBack callBack){
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("sTFORECASTFApi.getDzqjyyb");
        request.addProperty("sttm", sttm);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                if (response != null){
                    // The whole data string is bound to DzqjyybBaseMobel, and a null response is
                    // reported with an empty failure message.
                    dzqjyybBaseMobel = JSON.parseObject(response.getData(), DzqjyybBaseMobel.class);
                    callBack.onSuccess();
                }else {
                    callBack.onFailure("");
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Same request and handling as getDzqjyyb, differing only in the interface name, and it writes
     * the same dzqjyybBaseMobel field.
     */
    public void getYsqjyyb(String sttm, ViewCallBack callBack){
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("sTFORECASTFApi.getYsqjyyb");
        request.addProperty("sttm", sttm);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                if (response != null){
                    dzqjyybBaseMobel = JSON.parseObject(response.getData(), DzqjyybBaseMobel.class);
                    callBack.onSuccess();
                }else {
                    callBack.onFailure("");
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

}
