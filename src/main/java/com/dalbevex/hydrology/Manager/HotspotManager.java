/*
 * Fetches hydrological station readings, hotspot configurations and hydrological events from named
 * server interfaces, and keeps each result in a public field of the manager for callers to read.
 * Every public method builds one or more YCRequest objects, queues them on a new Conn and starts
 * them with a ModelCallback, which parses the JSON data with fastjson into model objects. The
 * parsed result replaces the matching field before the ViewCallBack hears onSuccess, so a caller
 * reads the field only after that signal. Several methods write the same field, so whichever
 * response is handled last decides its contents.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.Model.HotspotModel;
import com.dalbevex.hydrology.Model.HydrologicalEventHTMLContent;
import com.dalbevex.hydrology.Model.HydrologicalEventModel;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no request state between calls: each method makes its own Conn. Only the public result
 * fields persist, and each is replaced as a whole when a new response is parsed.
 */
public class HotspotManager extends BaseManager {

    /**
     * 热点站点数据列表
     */
    public List<IndexFragmentItemModel> listHotspotRiverStations;
    /**
     * Reservoir counterpart of listHotspotRiverStations. Both getHotspotStation variants fill it
     * from the queryHotspotRsvrR response and sort it with BaseSort.sortStatinsOnIndexOrHotSpot.
     */
    public List<IndexFragmentItemModel> listHotspotReservoirStations;
    /**
     * Favorite stations keyed by getStcd(), rebuilt by queryHotspotWithFC(int, ViewCallBack).
     * getHotspotStation_PUB reads its own map argument, not this field, so a caller hands this map
     * in after that query succeeds.
     */
    public HashMap<String,StationDetailModel> mapFavorite;

    /**
     * queryHotspotWithFC(ViewCallBack) rebuilds all four stationDetail lists together. Each list
     * holds the stations of its STTP codes, in the order set by SortByOrderNumber.
     */
    public ArrayList<StationDetailModel> stationDetailRiverList;
    public ArrayList<StationDetailModel> stationDetailReservoirList;
    public ArrayList<StationDetailModel> stationDetailTideList;
    public ArrayList<StationDetailModel> stationDetailGateDamList;
    /**
     * 热点配置列表
     */
    public List<HotspotModel> hotspotModels;
    /**
     * 水文事件列表
     */
    public List<HydrologicalEventModel> hEventModelList;
    /**
     * riverMap, tideMap, reservoirMap, gateDamMap, dPMap and pPMap each belong to one
     * getqueryHotspotBy method and are keyed by the keys of that method's response object. A map
     * keeps its previous value, possibly null, until its method receives data.
     */
    public HashMap<String,StationDetailRiverZQModel> riverMap;
    public HashMap<String,StationDetailModel> tideMap;
    public HashMap<String,StationDetailReservoirZQModel> reservoirMap;
    public HashMap<String,StationDetailModel> gateDamMap;
    public HashMap<String,StationDetailModel> dPMap;
    public HashMap<String,StationDetailModel> pPMap;
    /**
     * Only getqueryHotspotByHydrologicalEvent fills RRStationList and ZZStationList. They keep the
     * response's values in key order, and the keys themselves are dropped.
     */
    public List<StationDetailReservoirZQModel> RRStationList;
    public List<StationDetailRiverZQModel> ZZStationList;
    /**
     * getHydrologicalEventHTMLContent sets this field. It holds the last event content fetched,
     * whichever heid that was.
     */
    public HydrologicalEventHTMLContent contentEvent;


    /**
     * Convenience overload that sends both hotspot queries with hgid set to null.
     */
    public void getHotspotStation(ViewCallBack viewCallBack){
        getHotspotStation(null,viewCallBack);
    }
    /**
     * 获取热点站点信息
     *
     * @param viewCallBack 回调
     */
    public void getHotspotStation(final Integer hgid, final ViewCallBack viewCallBack) {
        // Supplies the locally held JSON description of each station. Server readings are merged
        // onto these objects rather than used alone.
        final StationManager stationManager = new StationManager();
        final Conn conn = new Conn();

        // Both queries go on the same Conn, so one callback sees both responses. Each response is
        // later found in that list by its interface name.
        final YCRequest request1 = new YCRequest();
        request1.setInterface("hotspotApi.queryHotspotRiverR");
        request1.addProperty("hgid", hgid);
        conn.addRequest(request1);

        final YCRequest request2 = new YCRequest();
        request2.setInterface("hotspotApi.queryHotspotRsvrR");
        request2.addProperty("hgid", hgid);
        conn.addRequest(request2);

        // The ViewCallBack is given to the connection as well. The ModelCallback below reports to
        // it through onSuccess or onFailure.
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Either response may be missing from the list, so each is null-checked. A missing
                // response leaves its list field as it was, and onSuccess is still called.
                YCResponse response1 = getResponse(request1.getInterfaceName(), respListOK);
                YCResponse response2 = getResponse(request2.getInterfaceName(), respListOK);

                if (response1 != null) {
                    // The new list is assigned before parsing, so the old contents are lost even
                    // if every key is skipped afterwards.
                    listHotspotRiverStations = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(response1.getData());

                    for (String key : joData.keySet())
                    {
                        // Stations for which StationManager returns null are dropped. For example,
                        // a response with keys A and B, where only A is known locally, gives a
                        // one-element list.
                        JSONObject joStationModel = stationManager.getStationModelJSONObject(key);
                        if (joStationModel != null) {
                            // The model starts from the local description, and only Z, Q and TM
                            // are copied from the server entry. Every other field comes from the
                            // local data.
                            IndexFragmentItemModel stationModel = JSONObject.parseObject(joStationModel.toString(), IndexFragmentItemModel.class);
                            IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(key).toString(), IndexFragmentItemModel.class);

                            stationModel.setZ(requestData.getZ());
                            stationModel.setQ(requestData.getQ());
                            stationModel.setTM(requestData.getTM());

                            listHotspotRiverStations.add(stationModel);
                        }
                    }
                    // Sorting runs after all entries are added, so the list order never follows
                    // the response's key order.
                    BaseSort.sortStatinsOnIndexOrHotSpot(listHotspotRiverStations);
                }

                if (response2 != null) {
                    listHotspotReservoirStations = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(response2.getData());
                    for (String key : joData.keySet())
                    {
                        JSONObject joStationModel = stationManager.getStationModelJSONObject(key);
                        if (joStationModel != null) {
                            IndexFragmentItemModel stationModel = JSONObject.parseObject(joStationModel.toString(), IndexFragmentItemModel.class);
                            IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(key).toString(), IndexFragmentItemModel.class);
                            // Reservoir readings copy RZ, INQ, OTQ, TM and W instead of the
                            // river's Z, Q and TM. Any other field in the server entry is ignored.
                            stationModel.setRZ(requestData.getRZ());
                            stationModel.setINQ(requestData.getINQ());
                            stationModel.setOTQ(requestData.getOTQ());
                            stationModel.setTM(requestData.getTM());
                            stationModel.setW(requestData.getW());

                            listHotspotReservoirStations.add(stationModel);
                        }
                    }
                    BaseSort.sortStatinsOnIndexOrHotSpot(listHotspotReservoirStations);
                }
                // Reached even when both responses were missing, so onSuccess alone does not prove
                // that either list was refreshed.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Reports one fixed message and leaves both lists unchanged.
                viewCallBack.onFailure("热点水情站点信息获取失败");
            }
        });
    }

    /**
     * Variant of getHotspotStation that keeps every server entry instead of merging onto local
     * descriptions. The parsed entry itself becomes the list item, and the matching detail from
     * the given map is attached when there is one. mapFavorite here is the parameter, which hides
     * the field of the same name; it must be non-null because get is called on it for every entry.
     */
    public void getHotspotStation_PUB(final HashMap<String,StationDetailModel> mapFavorite, final Integer hgid, final ViewCallBack viewCallBack) {
        new StationManager();
        final Conn conn = new Conn();

        final YCRequest request1 = new YCRequest();
        request1.setInterface("hotspotApi.queryHotspotRiverR");
        request1.addProperty("hgid", hgid);
        conn.addRequest(request1);

        final YCRequest request2 = new YCRequest();
        request2.setInterface("hotspotApi.queryHotspotRsvrR");
        request2.addProperty("hgid", hgid);
        conn.addRequest(request2);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response1 = getResponse(request1.getInterfaceName(), respListOK);
                YCResponse response2 = getResponse(request2.getInterfaceName(), respListOK);

                if (response1 != null) {
                    // Rebuilt from scratch, the same way getHotspotStation does it, so the two
                    // methods overwrite each other's results in these shared fields.
                    listHotspotRiverStations = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(response1.getData());
                    for (String key : joData.keySet())
                    {
                        // Unlike getHotspotStation, this loop does not look up by the response
                        // key. The lookup uses the STCD carried inside the parsed entry.
                        IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(key).toString(), IndexFragmentItemModel.class);
                        StationDetailModel stationDetailModel = mapFavorite.get(requestData.getSTCD());
                        if (stationDetailModel!=null)
                        {
                            requestData.setStationDetailModel(stationDetailModel);
                        }
                        // Entries are added whether or not a detail was found, so the list length
                        // always equals the number of keys in the response.
                        listHotspotRiverStations.add(requestData);
                    }
                    BaseSort.sortStatinsOnIndexOrHotSpot(listHotspotRiverStations);
                }
                if (response2 != null) {
                    listHotspotReservoirStations = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(response2.getData());
                    for (String key : joData.keySet())
                    {
                        IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(key).toString(), IndexFragmentItemModel.class);
                        // Reservoir entries use the same favorite map as river entries, so one map
                        // serves both station types.
                        StationDetailModel stationDetailModel = mapFavorite.get(requestData.getSTCD());
                        if (stationDetailModel!=null)
                        {
                            requestData.setStationDetailModel(stationDetailModel);
                        }
                        listHotspotReservoirStations.add(requestData);
                    }
                    BaseSort.sortStatinsOnIndexOrHotSpot(listHotspotReservoirStations);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("热点水情站点信息获取失败");
            }
        });
    }

    /**
     * Builds mapFavorite from the hotspot station array for the given hgid. The overload below
     * calls the same interface but sorts the stations into per-type lists instead.
     */
    public void queryHotspotWithFC(int  hgid ,final ViewCallBack viewCallBack) {

        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hotspotApi.queryHotspotWithFC");
        request.addProperty("hgid", hgid);
        conn.addRequest(request);


        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The map is replaced before the response is read, so the earlier map is lost even
                // when the new array is empty.
                mapFavorite = new HashMap<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // The data is read as a JSON array of station objects. Each element is turned back
                // into text and parsed into StationDetailModel.
                JSONArray jsData = JSONObject.parseArray(resp.getData());
                if (jsData!=null &&jsData.size()>0)
                {
                    for (int i = 0; i < jsData.size(); i++) {
                        JSONObject element = jsData.getJSONObject(i);
                        StationDetailModel stationDetailModel = JSONObject.parseObject(element.toString(), StationDetailModel.class);
                        // If two elements share an stcd, only the later one stays in the map,
                        // because put overwrites.
                        mapFavorite.put(stationDetailModel.getStcd(),stationDetailModel);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("收藏站点未取得");
            }
        });
    }


    /**
     * Calls the same interface as the overload above, with hgid fixed at 1, and splits the
     * stations into four lists by station type code.
     */
    public void queryHotspotWithFC(final ViewCallBack viewCallBack) {

        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hotspotApi.queryHotspotWithFC");
        request.addProperty("hgid", 1);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // All four lists are recreated first, so an empty response leaves them empty
                // rather than holding old data.
                stationDetailRiverList = new ArrayList<>();
                stationDetailReservoirList = new ArrayList<>();
                stationDetailTideList = new ArrayList<>();
                stationDetailGateDamList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONArray jsData = JSONObject.parseArray(resp.getData());
                // Elements go into a temporary list first because sorting must happen before the
                // split; that way each type list inherits the sorted order.
                ArrayList<StationDetailModel> data = new ArrayList<>();
                if (jsData!=null &&jsData.size()>0)
                {
                    for (int i = 0; i < jsData.size(); i++) {
                        JSONObject element = jsData.getJSONObject(i);
                        StationDetailModel stationDetailModel = JSONObject.parseObject(element.toString(), StationDetailModel.class);
                        data.add(stationDetailModel);
                    }
                    // SortByOrderNumber puts smaller order numbers first and stations without
                    // one last.
                    Collections.sort(data, new SortByOrderNumber());
                    for (StationDetailModel stationDetailModel:data)
                    {
                        String sttp = stationDetailModel.getSTTP();
                        // Models with a null or empty STTP, or with any code other than ZZ, ZQ,
                        // RR, TT or DD, end up in none of the lists.
                        if (!TextUtils.isEmpty(sttp))
                        {
                            // ZZ and ZQ both count as river stations. For example, sorted codes
                            // ZZ, RR, ZQ give two river entries and one reservoir entry.
                            if ("ZZ".equals(sttp) || "ZQ".equals(sttp)){
                                stationDetailRiverList.add(stationDetailModel);
                            }else if ("RR".equals(sttp)){
                                stationDetailReservoirList.add(stationDetailModel);
                            }else if ("TT".equals(sttp)){
                                stationDetailTideList.add(stationDetailModel);
                            }else if ("DD".equals(sttp)){
                                stationDetailGateDamList.add(stationDetailModel);
                            }
                        }
                    }

                    viewCallBack.onSuccess();
                }else {
                    // A null or empty array is reported with the same message as a request error.
                    // By this point the lists have already been cleared.
                    viewCallBack.onFailure("站点未取得");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("站点未取得");
            }
        });
    }

    /**
     * 根据hgid获取热点站点配置信息
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByHgid(final Integer hgid, final ViewCallBack viewCallBack) {
        // Fetches the hotspot configuration for hgid and stores it in hotspotModels.
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hotspotApi.queryHotspot");
        request.addProperty("hgid", hgid);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                // parseArray maps the whole data text to HotspotModel objects in one step. The
                // field is overwritten on every success.
                hotspotModels = JSONObject.parseArray(response.getData(),HotspotModel.class);
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Failure carries an empty message, so the caller supplies its own text.
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * 获取水文事件列表数据
     * @param viewCallBack
     */
    public void getHydrologicalEvents(final ViewCallBack viewCallBack){
        // Always requests the first page of 30 events. getHydrologicalEventsHis is the paged
        // counterpart and writes the same field.
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hydrologicalEventApi.getHydrologicalEvents");
        request.addProperty("pageNumber", 1);
        request.addProperty("pageSize", 30);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The list is replaced before parsing. If the array is missing, the field is left
                // as an empty list and onFailure is sent.
                hEventModelList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // The data is an object whose hydrologicalEvents member holds the array. No other
                // member of that object is read.
                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONArray hydrologicalEvents = getData == null ? null : getData.getJSONArray("hydrologicalEvents");
                if (hydrologicalEvents!=null){
                    for (int i = 0; i < hydrologicalEvents.size(); i++) {
                        JSONObject element = hydrologicalEvents.getJSONObject(i);
                        // Each element is turned into text and parsed again into
                        // HydrologicalEventModel, keeping the array order.
                        HydrologicalEventModel model = JSONObject.parseObject(element.toString(), HydrologicalEventModel.class);
                        hEventModelList.add(model);
                    }
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("");
                }
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * 获取历史水文事件列表数据
     * @param viewCallBack
     */
    public void getHydrologicalEventsHis(final int pageNumber, final ViewCallBack viewCallBack){
        // Loads one page of historical events, 30 per page, into hEventModelList.
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hydrologicalEventApi.getHydrologicalEventsHis");
        request.addProperty("pageNumber", pageNumber);
        request.addProperty("pageSize", 30);
        conn.addRequest(request);


        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Each page replaces the list instead of adding to it. A caller paging through
                // history must collect each page before asking for the next one.
                hEventModelList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONArray hydrologicalEvents = getData == null ? null : getData.getJSONArray("hydrologicalEvents");
                if (hydrologicalEvents!=null){
                    for (int i = 0; i < hydrologicalEvents.size(); i++) {
                        JSONObject element = hydrologicalEvents.getJSONObject(i);
                        HydrologicalEventModel model = JSONObject.parseObject(element.toString(), HydrologicalEventModel.class);
                        hEventModelList.add(model);
                    }
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("");
                }
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * 根据id获取热点站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByHydrologicalEvent(List<String> ZZSTCDList, List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Both bounds are formatted with YCTool once, and the same strings serve both queries, so
        // river and reservoir data cover exactly the same time window.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        // The request's conditions come out as {criterias:{STCD_7:[codes], TM_12:[start, end]},
        // orders:[TM_1], keys:[STCD]}. The reservoir request below repeats this shape with its own
        // code list.
        request.setInterface("sTRIVERRApi.query4Map");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        //站点编码为数组
        JSONArray STCDArray = JSONArray.parseArray(JSON.toJSONString(ZZSTCDList));
        //添加到参数
        joCriterias.put("STCD_7", STCDArray);
        //时间范围为数组
        JSONArray TM_12 = new JSONArray();
        // Start is added before end, matching the order of the two Date parameters.
        TM_12.add(startTime);
        TM_12.add(endTime);
        //添加到参数
        joCriterias.put("TM_12", TM_12);
        //查询条件参数
        joConditions.put("criterias", joCriterias);
        //排序参数
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM_1");
        joConditions.put("orders", jaOrders);
        //去重参数
        JSONArray jaKeys = new JSONArray();
        jaKeys.add("STCD");
        joConditions.put("keys", jaKeys);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        // The reservoir query goes on the same Conn, so one callback handles both results and can
        // report success twice.
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTRSVRRApi.query4Map");
        JSONObject joConditionsRR = new JSONObject();
        JSONObject joCriteriasRR = new JSONObject();
        //站点编码为数组
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        //添加到参数
        joCriteriasRR.put("STCD_7", STCDArrayRR);
        //时间范围为数组
        JSONArray TM_12RR = new JSONArray();
        TM_12RR.add(startTime);
        TM_12RR.add(endTime);
        //添加到参数
        joCriteriasRR.put("TM_12", TM_12RR);
        //查询条件参数
        joConditionsRR.put("criterias", joCriteriasRR);
        //排序参数
        JSONArray jaOrdersRR = new JSONArray();
        jaOrdersRR.add("TM_1");
        joConditionsRR.put("orders", jaOrdersRR);
        //去重参数
        JSONArray jaKeysRR = new JSONArray();
        jaKeysRR.add("STCD");
        joConditionsRR.put("keys", jaKeysRR);
        requestRR.addProperty("conditions", joConditionsRR);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // Each response is handled on its own. A missing response, or one without data,
                // skips its branch entirely.
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    ZZStationList = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(response.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            // Values are collected in key order, and the keys themselves are
                            // dropped.
                            StationDetailRiverZQModel stationDetailRiverZQModel = JSONObject.parseObject(jsonObject.toString(), StationDetailRiverZQModel.class);
                            ZZStationList.add(stationDetailRiverZQModel);
                        }
                        // onSuccess(0) marks the river list as ready and onSuccess(1) below marks
                        // the reservoir list. A caller can receive both and tells them apart by
                        // the argument.
                        viewCallBack.onSuccess(0);
                    } else {
                        // Failure is sent when parsing yields no object. The reservoir branch
                        // still runs afterwards and may send success for its own part.
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }
                // The reservoir response is looked up in the same list after the river branch,
                // however that branch ended.
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    RRStationList = new ArrayList<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailReservoirZQModel stationDetailReservoirZQModel = JSONObject.parseObject(jsonObject.toString(), StationDetailReservoirZQModel.class);
                            RRStationList.add(stationDetailReservoirZQModel);
                        }
                        viewCallBack.onSuccess(1);
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The error message comes only from the river request's response. If that response
                // is not in the error list, the message is empty.
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }

    /**
     * 根据id获取河道站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByRiver(List<String> ZZSTCDList, Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Sends the same river query as getqueryHotspotByHydrologicalEvent, but keeps the results
        // in riverMap under the response's keys instead of in a list.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("sTRIVERRApi.query4Map");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        //站点编码为数组
        JSONArray STCDArray = JSONArray.parseArray(JSON.toJSONString(ZZSTCDList));
        //添加到参数
        joCriterias.put("STCD_7", STCDArray);
        //时间范围为数组
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        //添加到参数
        joCriterias.put("TM_12", TM_12);
        //查询条件参数
        joConditions.put("criterias", joCriterias);
        //排序参数
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM_1");
        joConditions.put("orders", jaOrders);
        //去重参数
        JSONArray jaKeys = new JSONArray();
        jaKeys.add("STCD");
        joConditions.put("keys", jaKeys);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                // Only a response that has data replaces riverMap. Otherwise the earlier map
                // stays.
                if (response != null && response.getData() != null) {
                    riverMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(response.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailRiverZQModel stationDetailRiverZQModel = JSONObject.parseObject(jsonObject.toString(), StationDetailRiverZQModel.class);
                            // Keying by the response key lets callers look up a record directly
                            // instead of scanning a list.
                            riverMap.put(key,stationDetailRiverZQModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The message is taken from this request's entry in the error list, or is empty
                // when that entry is missing.
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }

    /**
     * 根据id获取水库站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByReservoir(List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Reservoir counterpart of getqueryHotspotByRiver. It sends the same conditions shape to
        // sTRSVRRApi.query4Map and keeps the results in reservoirMap as
        // StationDetailReservoirZQModel.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTRSVRRApi.query4Map");
        JSONObject joConditionsRR = new JSONObject();
        JSONObject joCriteriasRR = new JSONObject();
        //站点编码为数组
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        //添加到参数
        joCriteriasRR.put("STCD_7", STCDArrayRR);
        //时间范围为数组
        JSONArray TM_12RR = new JSONArray();
        TM_12RR.add(startTime);
        TM_12RR.add(endTime);
        //添加到参数
        joCriteriasRR.put("TM_12", TM_12RR);
        //查询条件参数
        joConditionsRR.put("criterias", joCriteriasRR);
        //排序参数
        JSONArray jaOrdersRR = new JSONArray();
        jaOrdersRR.add("TM_1");
        joConditionsRR.put("orders", jaOrdersRR);
        //去重参数
        JSONArray jaKeysRR = new JSONArray();
        jaKeysRR.add("STCD");
        joConditionsRR.put("keys", jaKeysRR);
        requestRR.addProperty("conditions", joConditionsRR);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    // The map is created only after data is confirmed, so a response without data
                    // leaves the previous reservoirMap in place.
                    reservoirMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailReservoirZQModel stationDetailReservoirZQModel = JSONObject.parseObject(jsonObject.toString(), StationDetailReservoirZQModel.class);
                            reservoirMap.put(key,stationDetailReservoirZQModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The message comes from this request's entry in the error list, falling back to
                // an empty string when that entry is not there.
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListError);
                viewCallBack.onFailure(responseRR == null ? "" : responseRR.getMsg());
            }
        });
    }
    /**
     * 根据id获取潮汐站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByTide(List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Sends the same conditions shape to sTTIDERApi.query4Map and parses each result into the
        // general StationDetailModel rather than a type-specific model.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTTIDERApi.query4Map");
        JSONObject joConditionsRR = new JSONObject();
        JSONObject joCriteriasRR = new JSONObject();
        //站点编码为数组
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        //添加到参数
        joCriteriasRR.put("STCD_7", STCDArrayRR);
        //时间范围为数组
        JSONArray TM_12RR = new JSONArray();
        TM_12RR.add(startTime);
        TM_12RR.add(endTime);
        //添加到参数
        joCriteriasRR.put("TM_12", TM_12RR);
        //查询条件参数
        joConditionsRR.put("criterias", joCriteriasRR);
        //排序参数
        JSONArray jaOrdersRR = new JSONArray();
        jaOrdersRR.add("TM_1");
        joConditionsRR.put("orders", jaOrdersRR);
        //去重参数
        JSONArray jaKeysRR = new JSONArray();
        jaKeysRR.add("STCD");
        joConditionsRR.put("keys", jaKeysRR);
        requestRR.addProperty("conditions", joConditionsRR);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    // tideMap is replaced only when data arrived, and it is keyed the same way as
                    // the other maps.
                    tideMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailModel stationDetailModel = JSONObject.parseObject(jsonObject.toString(), StationDetailModel.class);
                            tideMap.put(key,stationDetailModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListError);
                viewCallBack.onFailure(responseRR == null ? "" : responseRR.getMsg());
            }
        });
    }
    /**
     * 根据id获取水闸/枢纽站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByGateDam(List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Sends the same conditions shape to sTWASRApi.query4Map and stores each result in
        // gateDamMap as a StationDetailModel.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTWASRApi.query4Map");
        JSONObject joConditionsRR = new JSONObject();
        JSONObject joCriteriasRR = new JSONObject();
        //站点编码为数组
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        //添加到参数
        joCriteriasRR.put("STCD_7", STCDArrayRR);
        //时间范围为数组
        JSONArray TM_12RR = new JSONArray();
        TM_12RR.add(startTime);
        TM_12RR.add(endTime);
        //添加到参数
        joCriteriasRR.put("TM_12", TM_12RR);
        //查询条件参数
        joConditionsRR.put("criterias", joCriteriasRR);
        //排序参数
        JSONArray jaOrdersRR = new JSONArray();
        jaOrdersRR.add("TM_1");
        joConditionsRR.put("orders", jaOrdersRR);
        //去重参数
        JSONArray jaKeysRR = new JSONArray();
        jaKeysRR.add("STCD");
        joConditionsRR.put("keys", jaKeysRR);
        requestRR.addProperty("conditions", joConditionsRR);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    // A new gateDamMap is built only when the response has data, so an empty reply
                    // leaves the earlier map readable.
                    gateDamMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailModel stationDetailModel = JSONObject.parseObject(jsonObject.toString(), StationDetailModel.class);
                            gateDamMap.put(key,stationDetailModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListError);
                viewCallBack.onFailure(responseRR == null ? "" : responseRR.getMsg());
            }
        });
    }

    /**
     * 根据id获取电排站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByDP(List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Sends the same conditions shape to sTPUMPRApi.query4Map and stores each result in dPMap
        // as a StationDetailModel.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTPUMPRApi.query4Map");
        JSONObject joConditionsRR = new JSONObject();
        JSONObject joCriteriasRR = new JSONObject();
        //站点编码为数组
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        //添加到参数
        joCriteriasRR.put("STCD_7", STCDArrayRR);
        //时间范围为数组
        JSONArray TM_12RR = new JSONArray();
        TM_12RR.add(startTime);
        TM_12RR.add(endTime);
        //添加到参数
        joCriteriasRR.put("TM_12", TM_12RR);
        //查询条件参数
        joConditionsRR.put("criterias", joCriteriasRR);
        //排序参数
        JSONArray jaOrdersRR = new JSONArray();
        jaOrdersRR.add("TM_1");
        joConditionsRR.put("orders", jaOrdersRR);
        //去重参数
        JSONArray jaKeysRR = new JSONArray();
        jaKeysRR.add("STCD");
        joConditionsRR.put("keys", jaKeysRR);
        requestRR.addProperty("conditions", joConditionsRR);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    dPMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailModel stationDetailModel = JSONObject.parseObject(jsonObject.toString(), StationDetailModel.class);
                            dPMap.put(key,stationDetailModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListError);
                viewCallBack.onFailure(responseRR == null ? "" : responseRR.getMsg());
            }
        });
    }

    /**
     * 根据id获取雨量站点信息, 参数中是字段是stcds
     *
     * @param viewCallBack 回调
     */
    public void getqueryHotspotByPP(List<String> RRTCDList,Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        // Rain stations use a different request form. Instead of a conditions object, the codes
        // and both time strings go as three flat properties, with no sort or dedupe fields.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
        final Conn conn = new Conn();
        final YCRequest requestRR = new YCRequest();
        requestRR.setInterface("sTPPTNRApi.queryRainDetail");
        // The code list becomes a JSON array by serializing it to text and parsing that text back.
        JSONArray STCDArrayRR = JSONArray.parseArray(JSON.toJSONString(RRTCDList));
        requestRR.addProperty("stcds", STCDArrayRR);
        requestRR.addProperty("startTime", startTime);
        requestRR.addProperty("endTime", endTime);
        conn.addRequest(requestRR);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListOK);
                if (responseRR != null && responseRR.getData() != null) {
                    // pPMap is rebuilt from the response object's keys, just like the other
                    // station maps.
                    pPMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(responseRR.getData());
                    if (joData != null) {
                        for (String key : joData.keySet()) {
                            JSONObject jsonObject = joData.getJSONObject(key);
                            StationDetailModel stationDetailModel = JSONObject.parseObject(jsonObject.toString(), StationDetailModel.class);
                            pPMap.put(key,stationDetailModel);
                        }
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("数据请求失败，请稍后再试。");
                    }
                }

            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse responseRR = getResponse(requestRR.getInterfaceName(), respListError);
                viewCallBack.onFailure(responseRR == null ? "" : responseRR.getMsg());
            }
        });
    }

    /**
     * Fetches the content of one event by heid and stores the parsed object in contentEvent.
     */
    public void getHydrologicalEventHTMLContent(Integer heid,final ViewCallBack viewCallBack){
        final Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("hydrologicalEventApi.getHydrologicalEventHTMLContent");
        request.addProperty("heid", heid);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // A null parse result counts as failure. Otherwise the object is turned into text
                // and parsed again into HydrologicalEventHTMLContent.
                JSONObject getData = JSONObject.parseObject(resp.getData());
                if (getData!=null)
                {
                    contentEvent = JSONObject.parseObject(getData.toString(),HydrologicalEventHTMLContent.class);
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("");
                }
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * Orders stations by getOrderNumber() before queryHotspotWithFC(ViewCallBack) splits them by
     * type.
     */
    private class SortByOrderNumber implements Comparator<StationDetailModel> {
        @Override
        public int compare(StationDetailModel o1, StationDetailModel o2) {
            // Smaller order numbers come first, equal numbers compare as 0, and stations without
            // an order number come after all numbered stations.
            Double n1 = o1.getOrderNumber();
            Double n2 = o2.getOrderNumber();
            if (n1 == null) {
                return n2 == null ? 0 : 1;
            }
            if (n2 == null) {
                return -1;
            }
            return Double.compare(n1, n2);
        }
    }
}
