/*
 * Fetches measured, forecast, rainfall, approval and curve data for one station from a remote
 * interface layer, and keeps each result in a public field for the view layer to read. Every fetch
 * builds a YCRequest, usually with STCD plus a two-element TM_12 start/end range ordered by TM,
 * and sends it through Conn. Its ModelCallback then picks the matching YCResponse, parses it into
 * model lists and signals the ViewCallBack, so callers should read a field only after onSuccess.
 * The methods share state: the river and reservoir ZQ fetches provide the data for intervalInMS,
 * and getForecast stores joForecast. getForeCastZQList pads the first forecast series with filler
 * points spaced by intervalInMS and records forecastList, which the line-offset methods compare
 * against the measured lists. The working order is therefore measured data, then forecast, then
 * padding and offsets.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.Model.ForecastsAvaliableModel;
import com.dalbevex.hydrology.Model.OriginalRainfallModel;
import com.dalbevex.hydrology.Model.StationDetail.ApprovalModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirWModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverBaselineModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailSluiceDamDDModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailTideGaugeTTModel;
import com.dalbevex.hydrology.Model.StationDetail.ZQRelationModel;
import com.dalbevex.hydrology.Utils.DoubleUtil;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.ConnGET;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 站点详情的数据管理器
 * 河段提供zq水位流量为主要信息，水库提供zq水库断面库容为主要信息，闸坝提供zq闸下水位，过闸流量提供主要信息，详情需要注意
 */

public class StationDetailManager extends BaseManager {
    /**
     * Interface names passed as the type argument of getDataFnm; the same string is sent as the
     * request interface and compared with equals to decide which field receives the parsed rows.
     */
    public static String RIVER_INTERFACE = "sTRIVERRApi.getDataFnm";
    public static String RESERVOIR_INTERFACE = "sTRSVRRApi.getDataFnm";
    public static String STWASRAPI_INTERFACE = "sTWASRApi.query";//闸坝基本信息
    public static String STTIDERAPI_INTERFACE = "sTTIDERApi.query";//潮位站基本信息
    public static String TPUMPR_DP = "sTPUMPRApi.getDataFnm";//单个泵站实测抽排
    public static String TSEDR="sTSEDRApi.getDataFnm";//获取单个泥监站实测信息
    public static String TTMPR="sTTMPRApi.getDataFnm";//单个墒情站实测信息
    public static int HIGH_DENSITY = 1;//高密度
    public static int STANDARD_DENSITY = 60;//标准密度

    /**
     * Replaced wholesale by getRiverStationZQ and by getDataFnm with RIVER_INTERFACE. getForecast
     * divides by its size, and getRiverStationLineOffset scans it backwards, which assumes it is
     * ordered by TM as requested.
     */
    public List<StationDetailRiverZQModel> riverZQModels;/*河道站的水位流量*/
    /**
     * Filled by getReservoirtationZQ and by the RESERVOIR_INTERFACE branch of getDataFnm. Both of
     * those also recompute intervalInMS from its size.
     */
    public List<StationDetailReservoirZQModel> reservoirZQModels;/*水库站的水位水库库容*/
    public List<StationDetailSluiceDamDDModel> sluiceDamStationDDModels;/*闸坝基本信息*/
    public List<StationDetailTideGaugeTTModel> tideGaugeTTModels;/*潮位站基本信息*/
    public List<StationDetailSluiceDamDDModel> dPStationDDModels;/*泵站站基本信息*/
    public List<StationDetailSluiceDamDDModel> sedStationDDModels;//单个泥监站实测信息
    public List<StationDetailSluiceDamDDModel> ttmprStationDDModels;//单个墒情站实测信息
    /**
     * Holds only the rows whose FTYPE is "PF", in the order the server returned them after sorting
     * by UPTIME.
     */
    public List<ApprovalModel> approvalList;/*调度批复数据*/
    public List<ReservoirWModel> reservoirWModels;/*水库站的库容曲线*/
    public ZQRelationModel zqRelationModel;//水位流量关系横纵表
    public StationDetailRiverBaselineModel riverBaselineModel;/*参考线模型*/
    public ApprovalModel approvalModel;
    public List<Map<String,Object>> precipitationList;//分时降雨
    /**
     * Shared by every writer, so the last successful river forecast or reservoir fetch wins. It
     * stays 0 until one of them sees at least one row. For example, a 24-hour range with 24 rows
     * gives 86,400,000 / 24 = 3,600,000 ms.
     */
    private long intervalInMS = 0;/*在ZQ对的情况下，平均每两对ZQ中的间隔的毫秒数*/
    public List<OriginalRainfallModel> originalRainfallList;/*降雨量*/
    /**
     * Set only by getForecast. The key set feeds getForecastSet, and getForeCastZQList reads one
     * array from it, so both need getForecast to have succeeded first.
     */
    JSONObject joForecast;
    /**
     * The unpadded series chosen by getForeCastZQList. Its first element supplies the reference
     * time for both line-offset methods.
     */
    List<StationDetailRiverZQModel> forecastList;
    public ForecastsAvaliableModel forecastsAvaliableModel;
    /**
     * Rebuilt on every getForecastByUnit success and left empty when the reply has no forecastdata
     * array.
     */
    public ArrayList<StationDetailRiverZQModel> forecastdataList;

    /**
     * 获取河段站的水位流量
     */
    public void getRiverStationZQ(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        // Both ends of the range go into the TM_12 array below as strings produced by YCTool.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sTRIVERRApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // The criteria combine the station code, a two-element [start, end] range under TM_12 and
        // a fixed TM_8 value of "00", all sent as-is.
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        joCriterias.put("TM_8", "00");
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        // Ordering by TM gives the time-ordered list that getRiverStationLineOffset walks from the
        // end.
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        // The request runs asynchronously. The fields below change only inside these callbacks, so
        // nothing should read them right after this call returns.
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // getResponse selects, from the returned list, the response whose interface name
                // matches this request.
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // Only the list is stored here. The river average interval is computed later
                    // in getForecast from this list's size, so this call must finish before
                    // getForecast if padding is wanted.
                    riverZQModels = JSONArray.parseArray(response.getData(), StationDetailRiverZQModel.class);
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                // The server's own message is passed through unchanged as the failure text.
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取分时降雨
     * @param STCD 站点
     * @param StartTime
     * @param EndTime
     * @param DurationTime
     * @param viewCallBack
     */
    public void getStationPrecipitation(String STCD, String StartTime, String EndTime, int DurationTime, ViewCallBack viewCallBack) {
        // The rainfall series comes from a separate plain-text GET service rather than the
        // Conn/YCRequest layer, so the reply is parsed by hand in onSuccess.
        ConnGET connGet = new ConnGET();
        connGet.setUrl("http://203.0.113.10:2345/Service1.svc/GetRainForeGraph?");
        connGet.addParam("stcd", STCD);
        try{
            // StartTime is parsed and re-formatted with the same GMT+8 pattern, which normalises
            // its text. DateFormat.parse ignores trailing text, so "2020-04-01 08:00:00" is sent
            // as "2020-04-01 08:00". The Calendar round trip leaves the instant unchanged.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            java.util.Date parse = simpleDateFormat.parse(StartTime);
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTime(parse);
            Date dateStart = c.getTime();

            connGet.addParam("st", simpleDateFormat.format(dateStart));
        }catch (Exception e){
            // If StartTime cannot be parsed, it is sent as the caller gave it instead of failing
            // the request.
            connGet.addParam("st", StartTime);
        }

        // EndTime is not normalised like StartTime and is sent exactly as passed.
        connGet.addParam("et", EndTime);
        connGet.addParam("dt", "" + DurationTime);
        connGet.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                // The list is replaced before parsing, so an earlier result is dropped even if
                // this reply turns out to be short.
                precipitationList = new ArrayList<>();
                YCDebug.Print(this, resultStr);
                JSONObject jo = JSONObject.parseObject(resultStr);
                JSONArray joHQ = jo.getJSONArray("HQ");
                JSONArray joTM = jo.getJSONArray("TM");
                int loopFlag;

                // Only as many entries as the shorter of HQ and TM are built, so every value is
                // paired with a time. For example, 5 HQ values and 4 TM strings give 4 entries.
                if (joHQ.size() < joTM.size()) {
                    loopFlag = joHQ.size();
                }else {
                    loopFlag = joTM.size();
                }
                // The running total starts at 0.0 for each reply, so "count" in entry i is the sum
                // of BaseData.getP over entries 0..i. "P" keeps the raw value.
                double count = 0.0;
                // Additions go through DoubleUtil rather than the plain + operator.
                DoubleUtil doubleUtil = new DoubleUtil();
                for (int i = 0; i < loopFlag; i++) {
                    Map<String, Object> map = new HashMap<>();
                    Double p = joHQ.getDouble(i);
                    count = doubleUtil.add(count, BaseData.getP(p));
                    map.put("count", count);
                    map.put("P", p);
                    map.put("TM", joTM.getString(i));
                    precipitationList.add(map);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure() {
                // Any failure of the GET call is reported with the same no-rainfall message,
                // whatever the cause.
                viewCallBack.onFailure("所选择时段内没有降雨信息");
            }
        });
    }

    /**
     * 获取参考线数据
     * @param stationCode
     * @param viewCallback [success: riverBaselineModel != null; failure: message]
     */
    @Deprecated
    public void getRiverStationBaseline(String stationCode, ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Unlike the query fetches, this one sends the station code under a "data" property with
        // no time range and expects a single object back.
        request.setInterface("sTRVFCCHBApi.fetch");
        JSONObject joData = new JSONObject();
        joData.put("STCD", stationCode);
        request.addProperty("data", joData);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // The reply is parsed as one object, not a list, into riverBaselineModel.
                    riverBaselineModel = JSONObject.parseObject(response.getData(), StationDetailRiverBaselineModel.class);
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("参考线数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取预报数据
     * @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback [success: joForecast != null; failure: message]
     */
    public void getForecast(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // This interface returns forecast rows grouped under keys, which getForeCastZQList later
        // sorts to choose one series.
        request.setInterface("sTFORECASTFApi.query4MapList");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        // The forecast query is always limited to one fixed unit name, so forecasts from other
        // units never appear here.
        joCriterias.put("UNITNAME", "长江委");//TODO: 现在这里指定“长江委”
        // Here the start/end range filters on FYMDH instead of TM.
        JSONArray FYMDH_12 = new JSONArray();
        FYMDH_12.add(startTime);
        FYMDH_12.add(endTime);
        joCriterias.put("FYMDH_12", FYMDH_12);
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        // Rows are ordered by YMDH and keyed by FYMDH. getForeCastZQList relies on each key's
        // array being in time order when it measures gaps between neighbours.
        jaOrders.add("YMDH");
        joConditions.put("orders", jaOrders);
        JSONArray jaKeys = new JSONArray();
        jaKeys.add("FYMDH");
        joConditions.put("keys", jaKeys);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                // Both the response and its data must be present. A missing payload goes to the
                // generic failure and does not touch joForecast.
                if (response != null && response.getData() != null){
                    joForecast = JSON.parseObject(response.getData());
                    if (joForecast != null){
                        // The average measured interval is the chosen span divided by the number
                        // of river rows already loaded. For example, 72 rows over 3 days give
                        // 259,200,000 / 72 = 3,600,000 ms. With no river rows, intervalInMS keeps
                        // its previous value.
                        long durationInMS = dateEnd.getTime() - dateStart.getTime(); //客户端选择的时段，起始和终止的毫秒数之差
                        if (riverZQModels != null && riverZQModels.size() > 0){
                            //如果选择时段内有水文测报数据，取得平均时间间隔（毫秒）
                            intervalInMS = durationInMS / riverZQModels.size();
                        }
                        // Logs the span and the interval in whole minutes. Integer division drops
                        // any remainder below a minute.
                        YCDebug.Print(this, "Duration = " + durationInMS / 1000 / 60 + " minutes, " +
                                "Interval = " + intervalInMS / 1000 / 60 + " minutes");
                        viewCallback.onSuccess();
                    }else {
                        viewCallback.onFailure("指定的时间没有预报数据");
                    }
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 取得两对Z-Q的序号（zqList中需是有序的）
     * @param S1
     * @param S2
     * @return
     */
    private long getIntervalCount(StationDetailRiverZQModel S1, StationDetailRiverZQModel S2){
        // Counts how many average intervals fit between the two TM times, with truncating
        // division. For example, rows 150 minutes apart with a 60-minute interval give 2. S1 must
        // not be later than S2, or the result is negative.
        long durationInMS = S2.getTMDate().getTime() - S1.getTMDate().getTime();
        return durationInMS / intervalInMS;
    }

    public Set<String> getForecastSet(){
        // Returns null rather than an empty set when no forecast has been stored.
        return joForecast == null ? null : joForecast.keySet();
    }

    /**
     * 取排序后首个预报，并在相邻预报之间按平均间隔补空
     * @return 补空后的列表，无预报时为null
     */
    public List<StationDetailRiverZQModel> getForeCastZQList(Date endDate){
        // joForecast must already be set by a successful getForecast. The keys are copied into a
        // list so they can be sorted.
        List<String> list = new ArrayList();
        for (String str : joForecast.keySet()){
            list.add(str);
        }
        List<StationDetailRiverZQModel> cloneList = null;
        if (list.size() > 0){
            // After BaseSort.sortString, only the first key is used and every other forecast
            // series is ignored.
            BaseSort.sortString(list);
            String key = list.iterator().next();
            JSONArray ja = joForecast.getJSONArray(key);

            // The chosen array goes through a string round trip to become typed rows.
            List<StationDetailRiverZQModel> rawList = JSONArray.parseArray(ja.toString(),
                    StationDetailRiverZQModel.class);
            // forecastList keeps the unpadded rows, so the offset methods compare against real
            // forecast times, never against filler entries.
            forecastList = rawList;
            /*增量补缺*/
            cloneList = new ArrayList();
            // Each real point is copied, then filler entries are added for the gap up to the next
            // point. Only pairs of neighbours are considered, so nothing follows the last point.
            for (int i = 0; i < rawList.size(); i++){
                /*当前值*/
                cloneList.add(rawList.get(i));

                /*补空 (当前值，小于下一值，取差，作为补空区间)*/
                if (i + 1 < rawList.size() && intervalInMS > 0){
                    // The gap in milliseconds between neighbouring YMDH times. The filler count is
                    // that gap divided by intervalInMS, truncated, less one for the next real
                    // point. For example, a 6-hour gap with a 1-hour interval adds 5 entries, and
                    // a 90-minute gap adds none. Padding is skipped while intervalInMS is zero,
                    // that is, until a ZQ fetch with rows has run.
                    long toInsert = rawList.get(i + 1).getYMDHDate().getTime() - rawList.get(i).getYMDHDate().getTime();
                    for (int j = 0; j < (int) (toInsert / intervalInMS) - 1; j++){
                        // Filler entries carry no time, only the not-real flag and the sentinel Z
                        // and Q values, so any consumer must check one of these before plotting.
                        StationDetailRiverZQModel zqm = new StationDetailRiverZQModel();
                        zqm.setIsReal(false); //避免Presenter中再次补空
                        zqm.setZ(-99999.0); //将其设置为补空数值
                        zqm.setQ(-99999.0); //将其设置为补空数值
                        cloneList.add(zqm);
                    }
                }
            }
        }

        // Returns null when joForecast has no keys. Otherwise the list holds the real points
        // interleaved with fillers.
        return cloneList;
    }

    /**
     * 获取水库站的水位、库容
     * @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback
     */
    public void getReservoirtationZQ(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Same request shape as the river fetch, aimed at the reservoir query interface.
        request.setInterface("sTRSVRRApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        joCriterias.put("TM_8", "00");
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // The rows are stored and the average interval is recomputed from the chosen
                    // span. This overwrites any interval set by a river forecast fetch.
                    reservoirZQModels = JSONArray.parseArray(response.getData(), StationDetailReservoirZQModel.class);
                    long durationInMS = dateEnd.getTime() - dateStart.getTime(); //客户端选择的时段，起始和终止的毫秒数之差
                    if (reservoirZQModels != null && reservoirZQModels.size() > 0){
                        //如果选择时段内有水文测报数据，取得平均时间间隔（毫秒）
                        intervalInMS = durationInMS / reservoirZQModels.size();
                    }
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Returns how many river rows from the end of the list lie at the last row whose TM is not
     * later than the first forecast time. For example, with 10 rows where index 7 is that row, it
     * returns 10 - 7 = 3. It needs riverZQModels loaded and getForeCastZQList already run.
     */
    public Integer getRiverStationLineOffset(){
        if (forecastList == null || forecastList.size() < 1){
            return null;
        }
        StationDetailRiverZQModel firstObject = forecastList.get(0);
        StationDetailRiverZQModel cursor;

        /*倒序查找不晚于首个预报时刻的实测点*/
        for (int i = riverZQModels.size() - 1; i > -1; i--){
            cursor = riverZQModels.get(i);
            if (cursor.getTMDate().getTime() <= firstObject.getYMDHDate().getTime()){
                return riverZQModels.size() - i;
            }
        }
        // Returns null when every measured row is later than the first forecast time, or when
        // riverZQModels is empty.
        return null;
    }

    /**
     * Same backward search as the river version, but over reservoir rows, still measured against
     * the first river-model forecast row in forecastList.
     */
    public Integer getReservoirStationLineOffset(){
        if (forecastList == null || forecastList.size() < 1){
            return null;
        }
        StationDetailRiverZQModel firstObject = forecastList.get(0);
        StationDetailReservoirZQModel cursor;

        /*倒序查找不晚于首个预报时刻的实测点*/
        for (int i = reservoirZQModels.size() - 1; i > -1; i--){
            cursor = reservoirZQModels.get(i);
            if (cursor.getTMDate().getTime() <= firstObject.getYMDHDate().getTime()){
                return reservoirZQModels.size() - i;
            }
        }
        return null;
    }

    /**
     * 获取调度批复数据，查找FTYPE=PF，并去最新即可。如无，则approvalList为空
     * @param stationCode
     * @param viewCallback
     */
    public void getReservoirApproval(String stationCode, ViewCallBack viewCallback){
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Fetches every scheme file for the station, ordered by UPTIME, with no time range.
        request.setInterface("sTSCHEMEFILEApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("UPTIME");
        joConditions.put("orders", jaOrders);
        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // The data is parsed once untyped just to test for emptiness, then again into
                    // ApprovalModel.
                    JSONArray ja = JSON.parseArray(response.getData());
                    if (ja != null && ja.size() > 0){
                        List<ApprovalModel> tempList = JSONArray.parseArray(response.getData(), ApprovalModel.class);
                        approvalList = new ArrayList<>();
                        for (ApprovalModel a : tempList){
                            String ftype = a.getFTYPE();
                            // Keeps only entries whose FTYPE is exactly "PF". A null FTYPE is
                            // skipped instead of being compared.
                            if (ftype != null && ftype.equals("PF")){
                                approvalList.add(a);
                            }
                        }
                        // approvalModel becomes the last PF entry in UPTIME order. When no PF
                        // entry exists, approvalList is empty, approvalModel keeps whatever value
                        // it held before, and onSuccess still fires.
                        if (approvalList.size() > 0){
                            approvalModel = approvalList.get(approvalList.size() - 1);
                        }
                        viewCallback.onSuccess();
                    }else {
                        // A reply with no rows at all is reported as a failure, unlike the case of
                        // rows with no PF entry.
                        viewCallback.onFailure("无调度批复文件");
                    }
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取水库站水库库容曲线
     * @param stationCode
     * @param viewCallback
     */
    public void getReservoirW(String stationCode, ViewCallBack viewCallback){
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Ordering by PTNO keeps the points of each curve in point-number order, which
        // getCorrectRsvrW preserves inside each group.
        request.setInterface("sTZVARLBApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("PTNO");
        joConditions.put("orders", jaOrders);
        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // The list is reset before the emptiness check, so an empty reply leaves an
                    // empty list rather than an older curve.
                    reservoirWModels = new ArrayList<>();
                    JSONArray ja = JSON.parseArray(response.getData());
                    if (ja != null && ja.size() > 0) {
                        List<ReservoirWModel> rawRsvrModels = JSONArray.parseArray(response.getData(), ReservoirWModel.class);
                        // The server may return several curves; only the group with the greatest
                        // MSTM is kept.
                        reservoirWModels = getCorrectRsvrW(rawRsvrModels);
                        viewCallback.onSuccess();
                    }else {
                        viewCallback.onFailure("获取水库站库容曲线失败，请稍后再试");
                    }
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Groups points by their MSTM string and returns the group whose key sorts last. For example,
     * keys "A" and "B" return the "B" points. This picks the newest curve only while MSTM strings
     * sort in time order. Returns null for null or empty input.
     */
    private List<ReservoirWModel> getCorrectRsvrW(List<ReservoirWModel> rsvrModels){
        if (rsvrModels == null){
            return null;
        }
        /*生成时间索引*/
        Map<String, List<ReservoirWModel>> dateLineMap = new HashMap<>();
        for (ReservoirWModel rsvrModel : rsvrModels){
            String MSTM = rsvrModel.getMSTM();
            // The first sighting of an MSTM creates its list, and later points with the same MSTM
            // append to it, keeping their input order.
            if (dateLineMap.keySet().contains(MSTM)){
                dateLineMap.get(MSTM).add(rsvrModel);
            }else {
                dateLineMap.put(MSTM, new ArrayList<>());
                dateLineMap.get(MSTM).add(rsvrModel);
            }
        }
        /*如果索引中有元素，获取最新日期的曲线数据*/
        if (dateLineMap.keySet().size() > 0){
            List<String> dateStr = new ArrayList<>(dateLineMap.keySet());
            // The sort is plain String natural order, not a date comparison.
            Collections.sort(dateStr);
            return dateLineMap.get(dateStr.get(dateStr.size() - 1));
        }
        return null;
    }
    /**
     * 获取单个闸坝实测站的实测信息
     *
     * @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback
     */
    public void getSluiceDamDD(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Same request shape as the river and reservoir fetches, aimed at the sluice/dam query
        // interface, with the rows parsed into StationDetailSluiceDamDDModel.
        request.setInterface("sTWASRApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        joCriterias.put("TM_8", "00");
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    sluiceDamStationDDModels = JSONArray.parseArray(response.getData(), StationDetailSluiceDamDDModel.class);
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取单个潮位站的实测信息
     *
     * @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback
     */
    public void getTideGaugeTT(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Same request shape again for the tide-gauge query interface, with the rows parsed into
        // StationDetailTideGaugeTTModel.
        request.setInterface("sTTIDERApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        joCriterias.put("TM_8", "00");
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    tideGaugeTTModels = JSONArray.parseArray(response.getData(), StationDetailTideGaugeTTModel.class);
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取单个站点实测信息通用
     *
     * @param type 类别
     * @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback
     */
    public void getDataFnm(final String type, int N, String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface(type);
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        // Unlike the query methods, no TM_8 criterion is added here.
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);
        request.addProperty("N", N);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // Dispatches on the interface constant. A type matching none of the constants
                    // still reaches onSuccess without storing anything.
                    if (RIVER_INTERFACE.equals(type)) {
                        // The river branch stores rows only. The average interval is left for
                        // getForecast to compute.
                        riverZQModels = JSONArray.parseArray(response.getData(), StationDetailRiverZQModel.class);
                    } else if (RESERVOIR_INTERFACE.equals(type)) {
                        // The reservoir branch recomputes intervalInMS the same way
                        // getReservoirtationZQ does.
                        reservoirZQModels = JSONArray.parseArray(response.getData(), StationDetailReservoirZQModel.class);
                        long durationInMS = dateEnd.getTime() - dateStart.getTime(); //客户端选择的时段，起始和终止的毫秒数之差
                        if (reservoirZQModels != null && reservoirZQModels.size() > 0){
                            //如果选择时段内有水文测报数据，取得平均时间间隔（毫秒）
                            intervalInMS = durationInMS / reservoirZQModels.size();
                        }
                    } else if (STWASRAPI_INTERFACE.equals(type)) {
                        String data = response.getData();
                        sluiceDamStationDDModels = JSONArray.parseArray(data, StationDetailSluiceDamDDModel.class);
                    } else if (STTIDERAPI_INTERFACE.equals(type)) {
                        String data = response.getData();
                        tideGaugeTTModels = JSONArray.parseArray(data, StationDetailTideGaugeTTModel.class);
                    }else if (TPUMPR_DP.equals(type)) {
                        String data = response.getData();
                        // The pump, sediment and soil-moisture branches all parse into
                        // StationDetailSluiceDamDDModel and differ only in the field that is
                        // written.
                        dPStationDDModels = JSONArray.parseArray(data,StationDetailSluiceDamDDModel.class);
                    }
                    else if (TSEDR.equals(type)) {
                        String data = response.getData();
                        sedStationDDModels = JSONArray.parseArray(data,StationDetailSluiceDamDDModel.class);
                    } else if (TTMPR.equals(type)) {
                        String data = response.getData();
                        ttmprStationDDModels = JSONArray.parseArray(data,StationDetailSluiceDamDDModel.class);
                    }
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }


    /**
     * 获取原始降雨
     *  @param stationCode
     * @param dateStart
     * @param dateEnd
     * @param viewCallback
     */
    public void getOriginalRainfall(String stationCode, Date dateStart, Date dateEnd, ViewCallBack viewCallback){
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Same query shape as the measured-data fetches but without TM_8, aimed at the rainfall
        // interface.
        request.setInterface("sTPPTNRApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);
        joConditions.put("criterias", joCriterias);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                // The list is reset before the response check, so a failed lookup leaves an empty
                // list rather than stale rows.
                originalRainfallList = new ArrayList<>();
                if (response != null){
                    originalRainfallList = JSONArray.parseArray(response.getData(), OriginalRainfallModel.class);
                    viewCallback.onSuccess();
                }else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取可用预报（详情请参考模型类ForecastsAvaliableModel）
     * @param STCD
     * @param viewCallBack
     */
    public void getForecastsAvaliable(String STCD, ViewCallBack viewCallBack) {
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Sends STCD as a top-level property, with no conditions object.
        request.setInterface("sTFORECASTFApi.getForecastsAvaliable");
        request.addProperty("STCD", STCD);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                // The data is parsed to a JSONObject and then re-serialised to be bound to
                // ForecastsAvaliableModel.
                JSONObject getData = JSONObject.parseObject(resp.getData());
                forecastsAvaliableModel = getData == null ? null : JSONObject.parseObject(getData.toString(), ForecastsAvaliableModel.class);
                if (forecastsAvaliableModel != null) {
                    viewCallBack.onSuccess();
                }else {
                    // A null model is reported with an empty message, unlike the other failures
                    // here.
                    viewCallBack.onFailure("");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 通过站点,机构名称获取预报
     * @param STCD
     * @param UNITNAME
     * @param FYMDH
     * @param viewCallBack
     */
    public void getForecastByUnit(String STCD, String UNITNAME, String FYMDH, ViewCallBack viewCallBack) {
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Station, unit name and forecast issue time go as top-level properties. The reply holds a
        // "forecastdata" array of rows with TM, Z and Q.
        request.setInterface("sTFORECASTFApi.getForecast");
        request.addProperty("STCD", STCD);
        request.addProperty("UNITNAME", UNITNAME);
        request.addProperty("FYMDH", FYMDH);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                /*{"forecastdata":[{"TM":"2020/4/10 0:00:00","Z":511.25,"Q":-99999},{"TM":"2020/4/10 1:00:00","Z":515.36,"Q":-99999},{"TM":"2020/4/10 2:00:00","Z":519.39,"Q":-99999},{"TM":"2020/4/10 3:00:00","Z":523.35,"Q":-99999},{"TM":"2020/4/10 4:00:00","Z":527.25,"Q":-99999},{"TM":"2020/4/10 5:00:00","Z":531.08,"Q":-99999},{"TM":"2020/4/10 6:00:00","Z":534.87,"Q":-99999},{"TM":"2020/4/10 7:00:00","Z":538.58,"Q":-99999},{"TM":"2020/4/10 8:00:00","Z":542.24,"Q":-99999},{"TM":"2020/4/10 9:00:00","Z":545.85,"Q":-99999},{"TM":"2020/4/10 10:00:00","Z":549.4,"Q":-99999},{"TM":"2020/4/10 11:00:00","Z":552.91,"Q":-99999},{"TM":"2020/4/10 12:00:00","Z":556.37,"Q":-99999},{"TM":"2020/4/10 13:00:00","Z":559.78,"Q":-99999},{"TM":"2020/4/10 14:00:00","Z":563.15,"Q":-99999},{"TM":"2020/4/10 15:00:00","Z":566.47,"Q":-99999},{"TM":"2020/4/10 16:00:00","Z":569.75,"Q":-99999},{"TM":"2020/4/10 17:00:00","Z":572.99,"Q":-99999},{"TM":"2020/4/10 18:00:00","Z":576.18,"Q":-99999},{"TM":"2020/4/10 19:00:00","Z":579.34,"Q":-99999}]}*/
                JSONArray forecastdatas = getData == null ? null : JSONObject.parseObject(getData.toString()).getJSONArray("forecastdata");
                forecastdataList = new ArrayList<StationDetailRiverZQModel>();
                // A missing array leaves forecastdataList empty and still calls onSuccess, so
                // callers must treat an empty list as no forecast.
                if (forecastdatas != null) {
                    for (int i = 0; i < forecastdatas.size(); i++) {
                        // Each element is bound to StationDetailRiverZQModel through its string
                        // form, in server order.
                        JSONObject element = forecastdatas.getJSONObject(i);
                        /*{"TM":"2020/4/10 0:00:00","Z":511.25,"Q":-99999},*/
                        StationDetailRiverZQModel model = JSONObject.parseObject(element.toString(), StationDetailRiverZQModel.class);
                        forecastdataList.add(model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 获取水位流量关系曲线是否存在
     * @param STCD
     * @param viewCallBack
     */
    public void getZQRLExist(String STCD, ViewCallBack viewCallBack) {
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("stationApi.getZQRLExist");
        request.addProperty("STCD", STCD);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                // Only an "exist" value of exactly 1 counts as success. A missing key or any other
                // value goes to onFailure.
                JSONObject getData = JSONObject.parseObject(resp.getData());
                Integer exist = getData == null ? null : getData.getInteger("exist");
                if (exist != null && exist == 1) {
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("水流关系曲线数据不存在");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 根据站点获取最新的水位流量关系曲线（详情请参考模型类ZQRelationModel）
     * @param STCD
     * @param viewCallBack
     */
    public void getZQRLbySTCD(String STCD, ViewCallBack viewCallBack) {
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("stationApi.getZQRLbySTCD");
        request.addProperty("STCD", STCD);
        // latest=1 is sent so that a single current relation comes back as one object for
        // ZQRelationModel.
        request.addProperty("latest", 1);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = StationDetailManager.this.getResponse(request.getInterfaceName(), respListOK);
                if (response != null){
                    // The relation is stored as one object, replacing any relation fetched before.
                    zqRelationModel = JSONObject.parseObject(response.getData(), ZQRelationModel.class);
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = StationDetailManager.this.getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

}
