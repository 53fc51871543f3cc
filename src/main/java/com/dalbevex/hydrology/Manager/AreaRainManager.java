/*
 * Fetches area rainfall from the rainningApi endpoints and holds the results in public fields that
 * views read after a callback fires. getArea loads the area list into
 * HydrologyApplication.areaRainList, which getSubArea and hasChild then search by matching each
 * entry's SJFQ to a QYID. The four summary calls (day, ten days, month, time period) share one
 * parse path that fills rainList, areaRainDataModelMap, queryModel, dataTime and paramtext. The
 * four detail calls fill rainDetailList for one QYID, and getDrpByStcd searches that list. Each
 * call builds its own Conn with a single request and reports through the ViewCallBack it is given.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.AreaRainDataModel;
import com.dalbevex.hydrology.Model.AreaRainDetailDataModel;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.dalbevex.hydrology.Model.AreaRainQuery;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaRainManager extends BaseManager{
    public static final int EARLY_MONTH=1;
    public static final int MID_MONTH=2;
    public static final int LATE_MONTH=3;

    /**
     * Holds the latest summary list. Each successful summary call replaces it, so day, ten-day,
     * month and period results never exist side by side.
     */
    List<AreaRainDataModel> rainList;
    /**
     * Index of rainList by QYID, rebuilt only when the new list parsed to non-null. Entries whose
     * QYID fails YCTool.isStringNull are left out, and for a duplicate QYID the later element
     * overwrites the earlier one.
     */
    public Map<String,AreaRainDataModel> areaRainDataModelMap;
    /**
     * Per-station rows from the most recent detail call, which getDrpByStcd reads.
     */
    public List<AreaRainDetailDataModel> rainDetailList;
    public AreaRainQuery queryModel;
    public String paramtext;
    public String dataTime;

    /**
     * Returns, in areaRainList order, every area whose SJFQ equals QYID. For example, QYID "A"
     * with entries (B, SJFQ A), (C, SJFQ B) and (D, SJFQ A) gives [B, D]. Only direct matches are
     * returned, not matches found by following SJFQ further. getArea must have succeeded first so
     * that areaRainList is set, and an empty result means nothing matched.
     */
    public List<AreaRainModel> getSubArea(String QYID ){
        List<AreaRainModel> result=new ArrayList<AreaRainModel>();
        AreaRainModel ar=null;
        for(int i=0;i<HydrologyApplication.areaRainList.size();i++){
            ar=HydrologyApplication.areaRainList.get(i);
            String SJFQ=ar.getSJFQ();
            if (YCTool.isStringNull(SJFQ)) continue;
            if(SJFQ!=null&&SJFQ.equals(QYID)){
                result.add(ar);
            }
        }
        return result;
    }
    /**
     * Scans rainDetailList in order and returns the DRP of the first entry whose STCD equals stcd,
     * or null when none matches. A detail call must have succeeded first so that the list is set.
     */
    public Double getDrpByStcd(String stcd){
        for(AreaRainDetailDataModel ard :rainDetailList){
            if(ard.getSTCD().equals(stcd)){
                return ard.getDRP();
            }
        }
        return null;
    }
    /**
     * Loads the area list into the application-wide HydrologyApplication.areaRainList, which
     * getSubArea and hasChild depend on.
     */
    public void getArea(final ViewCallBack viewCallBack){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryQyxx");
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack ,new ModelCallback()  {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response= AreaRainManager.this.getResponse(request.getInterfaceName(), respListOK);
                if(response!=null){
                    HydrologyApplication.areaRainList= JSONArray.parseArray(response.getData(),AreaRainModel.class);
                    // A null parse and an empty array report the same failure, so onSuccess
                    // guarantees at least one area.
                    if(HydrologyApplication.areaRainList==null||HydrologyApplication.areaRainList.size()<=0){
                        viewCallBack.onFailure("面雨量基础站点未取得");
                    }else{
                        viewCallBack.onSuccess();
                    }
                }else{
                    viewCallBack.onFailure("面雨量基础站点未取得");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("面雨量基础站点未取得");
            }
        });
    }
    //获取面雨量日数据
    public void getRainByDay(String day, final ViewCallBack viewCallback){
        // day is sent only when it is non-empty; with an empty or null day the request goes out
        // with no day property.
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryDayRainwithDataTime");
        if(!TextUtils.isEmpty(day)){
            request.addProperty("day",day);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback ,new ModelCallback()  {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(resp==null){
                    viewCallback.onFailure("未取得日雨量数据");
                }else if(resp.getCode()!=1){
                    viewCallback.onFailure(resp.getMsg());
                }else{
                    // data must parse to an object holding arearain, query, datatime and
                    // paramtext. A missing key leaves the matching field null instead of causing a
                    // failure.
                    JSONObject joData= JSON.parseObject(resp.getData());
                    if(joData==null){
                        viewCallback.onFailure("获取数据失败，请稍后再试");
                    }else{
                        rainList =JSON.parseArray(joData.getString("arearain"),AreaRainDataModel.class);
                        queryModel=JSON.parseObject(joData.getString("query"),AreaRainQuery.class);
                        dataTime=joData.getString("datatime");
                        paramtext=joData.getString("paramtext");
                        // When arearain is absent, rainList becomes null but areaRainDataModelMap
                        // keeps the previous call's entries, and onSuccess is still called.
                        if(rainList!=null){
                            areaRainDataModelMap=new HashMap<>();
                            for (AreaRainDataModel element : rainList) {
                                String QYID= element.getQYID();
                                if(YCTool.isStringNull(QYID)) continue;
                                areaRainDataModelMap.put(element.getQYID(),element);
                            }
                        }
                        viewCallback.onSuccess();
                    }
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("未取得日雨量数据");
            }
        });

    }
    //获取面雨量旬数据
    public void getRainByTenDays(String month,int type, final ViewCallBack viewCallback){
        // month and type travel together: type is sent only when month is non-empty, so with month
        // "" the request carries neither. The response is then parsed the same way as the daily
        // call.
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryTenRainwithDataTime");
        if(!TextUtils.isEmpty(month)){
            request.addProperty("month",month);
            request.addProperty("type",type);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback ,new ModelCallback()  {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(resp==null){
                    viewCallback.onFailure("未取得旬雨量数据");
                }else if(resp.getCode()!=1){
                    viewCallback.onFailure(resp.getMsg());
                }else{
                    JSONObject joData= JSON.parseObject(resp.getData());
                    if(joData==null){
                        viewCallback.onFailure("获取数据失败，请稍后再试");
                    }else{
                        rainList =JSON.parseArray(joData.getString("arearain"),AreaRainDataModel.class);
                        dataTime=joData.getString("datatime");
                        queryModel=JSON.parseObject(joData.getString("query"),AreaRainQuery.class);
                        paramtext=joData.getString("paramtext");
                        if(rainList!=null){
                            areaRainDataModelMap=new HashMap<>();
                            for (AreaRainDataModel element : rainList) {
                                String QYID= element.getQYID();
                                if(YCTool.isStringNull(QYID)) continue;
                                areaRainDataModelMap.put(element.getQYID(),element);
                            }
                        }
                        viewCallback.onSuccess();
                    }
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("未取得旬雨量数据");
            }
        });
    }
    //获取面雨量月数据
    public void getRainByMonth( String month,ViewCallBack viewCallback){
        // month is optional in the same way as day in getRainByDay, and the parse and the failure
        // messages follow the same pattern.
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryMonthRainwithDataTime");
        if(!TextUtils.isEmpty(month)){
            request.addProperty("month",month);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback ,new ModelCallback()  {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(resp==null){
                    viewCallback.onFailure("未取得月雨量数据");
                }else if(resp.getCode()!=1){
                    viewCallback.onFailure(resp.getMsg());
                }else{
                    JSONObject joData= JSON.parseObject(resp.getData());
                    if(joData==null){
                        viewCallback.onFailure("获取数据失败，请稍后再试");
                    }else{
                        rainList =JSON.parseArray(joData.getString("arearain"),AreaRainDataModel.class);
                        dataTime=joData.getString("datatime");
                        queryModel=JSON.parseObject(joData.getString("query"),AreaRainQuery.class);
                        paramtext=joData.getString("paramtext");
                        if(rainList!=null){
                            areaRainDataModelMap=new HashMap<>();
                            for (AreaRainDataModel element : rainList) {
                                String QYID= element.getQYID();
                                if(YCTool.isStringNull(QYID)) continue;
                                areaRainDataModelMap.put(element.getQYID(),element);
                            }
                        }
                        viewCallback.onSuccess();
                    }
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("未取得月雨量数据");
            }
        });
    }
    //获取面雨量时段数据
    public void getRainByHour(String startTime,String EndTime, ViewCallBack viewCallback){
        // startTime decides whether the range is sent. EndTime is added alongside it even when
        // empty, and with an empty startTime neither bound is sent.
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryHourRainwithDataTime");
        if(!TextUtils.isEmpty(startTime)){
            request.addProperty("startTime",startTime);
            request.addProperty("endTime",EndTime);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback()  {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(resp==null){
                    viewCallback.onFailure("未取得时段雨量数据");
                }else if(resp.getCode()!=1){
                    viewCallback.onFailure(resp.getMsg());
                }else{
                    JSONObject joData= JSON.parseObject(resp.getData());
                    if(joData==null){
                        viewCallback.onFailure("获取数据失败，请稍后再试");
                    }else{
                        rainList =JSON.parseArray(joData.getString("arearain"),AreaRainDataModel.class);
                        dataTime=joData.getString("datatime");
                        queryModel=JSON.parseObject(joData.getString("query"),AreaRainQuery.class);
                        paramtext=joData.getString("paramtext");
                        if(rainList!=null){
                            areaRainDataModelMap=new HashMap<>();
                            for (AreaRainDataModel element : rainList) {
                                String QYID= element.getQYID();
                                if(YCTool.isStringNull(QYID)) continue;
                                areaRainDataModelMap.put(element.getQYID(),element);
                            }
                        }
                        viewCallback.onSuccess();
                    }
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("未取得时段雨量数据");
            }
        });
    }

    /**
     * Uses the same SJFQ match as getSubArea, but also skips null entries and stops at the first
     * hit. It returns true when areaRainList holds at least one entry under this QYID.
     */
    public Boolean hasChild(String QYID){
        for (AreaRainModel ar :HydrologyApplication.areaRainList) {
            if(ar==null) continue;
            String SJFQ=ar.getSJFQ();
            if(YCTool.isStringNull(SJFQ)) continue;
            if (SJFQ.equals(QYID)){
                return true;
            }
        }
        return false;
    }
    /**
     * Detail calls always send their parameters, even null ones, and replace rainDetailList.
     * Unlike the summary calls, they ignore the response code and judge success only by a
     * non-empty parsed list.
     */
    public void getRainDetailByDay(String QYID, String day, final ViewCallBack viewCallBack){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryDayRainDetail");
        request.addProperty("qyid",QYID);
        request.addProperty("day",day);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack ,new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(response!=null){
                    rainDetailList = JSON.parseArray(response.getData(),AreaRainDetailDataModel.class);
                    if(rainDetailList ==null||rainDetailList.size()<=0){
                        viewCallBack.onFailure("未取得日雨量信息");
                    }else{
                        viewCallBack.onSuccess();
                    }
                }else{
                    viewCallBack.onFailure("未取得日雨量信息");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("未取得日雨量信息");
            }
        });

    }
    /**
     * Sends QYID, month and type unconditionally, whereas the ten-day summary call sends month and
     * type only when month is set.
     */
    public void getRainDetailByTenDay(String QYID, String month,int type, final ViewCallBack viewCallBack){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryTenRainDetail");
        request.addProperty("qyid",QYID);
        request.addProperty("month",month);
        request.addProperty("type",type);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack ,new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(response!=null){
                    rainDetailList = JSON.parseArray(response.getData(),AreaRainDetailDataModel.class);
                    if(rainDetailList ==null||rainDetailList.size()<=0){
                        viewCallBack.onFailure("未取得旬雨量信息");
                    }else{
                        viewCallBack.onSuccess();
                    }
                }else{
                    viewCallBack.onFailure("未取得旬雨量信息");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("未取得旬雨量信息");
            }
        });

    }
    /**
     * Same detail flow keyed by QYID and month; its failure message names the month granularity.
     */
    public void getRainDetailByMonth(String QYID, String month, final ViewCallBack viewCallBack){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryMonthRainDetail");
        request.addProperty("qyid",QYID);
        request.addProperty("month",month);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack ,new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(response!=null){
                    rainDetailList = JSON.parseArray(response.getData(),AreaRainDetailDataModel.class);
                    if(rainDetailList ==null||rainDetailList.size()<=0){
                        viewCallBack.onFailure("未取得月雨量信息");
                    }else{
                        viewCallBack.onSuccess();
                    }
                }else{
                    viewCallBack.onFailure("未取得月雨量信息");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("未取得月雨量信息");
            }
        });

    }
    /**
     * Both bounds and QYID are always sent here, unlike getRainByHour, where the range depends on
     * startTime being set.
     */
    public void getRainDetailByHour(String QYID, String startTime,String endTime, final ViewCallBack viewCallBack){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("rainningApi.queryHourRainDetail");
        request.addProperty("qyid",QYID);
        request.addProperty("startTime",startTime);
        request.addProperty("endTime",endTime);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack ,new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=AreaRainManager.this.getResponse(request.getInterfaceName(),respListOK);
                if(response!=null){
                    rainDetailList = JSON.parseArray(response.getData(),AreaRainDetailDataModel.class);
                    if(rainDetailList ==null||rainDetailList.size()<=0){
                        viewCallBack.onFailure("未取得时段雨量信息");
                    }else{
                        viewCallBack.onSuccess();
                    }
                }else{
                    viewCallBack.onFailure("未取得时段雨量信息");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("未取得时段雨量信息");
            }
        });

    }

}
