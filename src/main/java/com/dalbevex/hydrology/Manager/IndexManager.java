/*
 * Builds the index lists of favourite river and reservoir stations by merging live readings from
 * two favourites interfaces with station metadata. Both methods queue the two requests on one Conn
 * and parse each response as a JSON object keyed by station code. They gather merged
 * IndexFragmentItemModel entries in mapAllFavoriteStations, then split them by station type into
 * listIndexRiverStations and listIndexReservoirStations before calling onSuccess. getIndexStation
 * takes its metadata from StationManager and orders the lists by
 * HydrologyApplication.favoriteStations. getIndexStation_PUB takes metadata from a map the caller
 * passes in and orders by MyComparator.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.FavoriteObject;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexManager extends BaseManager {
    /**
     * Keyed by each model's STCD and rebuilt empty at the start of every request. If a code
     * appears in both responses, the reservoir entry wins because it is put second.
     */
    Map<String, IndexFragmentItemModel> mapAllFavoriteStations;
    /**
     * Both lists are new objects on each successful response, so a reference kept from an earlier
     * call still shows the old contents.
     */
    public List<IndexFragmentItemModel> listIndexRiverStations;
    public List<IndexFragmentItemModel> listIndexReservoirStations;

    /**
     * Merges live favourite readings with StationManager metadata and keeps the order of the
     * app-wide favourites list.
     */
    public void getIndexStation(ViewCallBack viewCallBack) {

        // Used only to look up the metadata JSON for each station code in the responses.
        StationManager stationManager = new StationManager();

        // Cleared before the request starts. After a failed request the map is therefore empty,
        // while both lists keep their previous contents.
        mapAllFavoriteStations = new HashMap<>();

        Conn conn = new Conn();

        final YCRequest request1 = new YCRequest();
        request1.setInterface("favoritesApi.queryFavoriteRiverR");

        conn.addRequest(request1);

        // Both requests go on the same Conn so one callback sees both responses. Either of them
        // may be missing from respListOK.
        final YCRequest request2 = new YCRequest();
        request2.setInterface("favoritesApi.queryFavoriteRsvrR");

        conn.addRequest(request2);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // Each response is looked up independently, and a null one just skips its block.
                YCResponse response1 = getResponse(request1.getInterfaceName(), respListOK);
                YCResponse response2 = getResponse(request2.getInterfaceName(), respListOK);

                // A missing river response does not fail the call. The method still succeeds with
                // whatever reservoir data arrived.
                if (response1 != null) {
                    JSONObject joData = JSONObject.parseObject(response1.getData());
                    // Each key is a station code whose value holds that station's latest reading.
                    for (String stcd : joData.keySet()) {
                        JSONObject joStationModel = stationManager.getStationModelJSONObject(stcd);
                        // Codes that StationManager cannot resolve are dropped, so a favourite
                        // without metadata never reaches either list.
                        if (joStationModel != null) {
                            IndexFragmentItemModel stationModel = JSONObject.parseObject(joStationModel.toString(),
                                    IndexFragmentItemModel.class);

                            IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(stcd).toString(),
                                    IndexFragmentItemModel.class);

                            // Only Z, Q, TM and W are copied from the live reading onto the
                            // metadata model. Every other field comes from StationManager.
                            stationModel.setZ(requestData.getZ());
                            stationModel.setQ(requestData.getQ());
                            stationModel.setTM(requestData.getTM());
                            stationModel.setW(requestData.getW());

                            // The map key is the metadata model's STCD, not the loop key stcd.
                            mapAllFavoriteStations.put(stationModel.getSTCD(), stationModel);

                        }
                    }
                }

                if (response2 != null) {
                    // Same merge as the river block, but the reservoir reading fields are copied
                    // instead.
                    JSONObject joData = JSONObject.parseObject(response2.getData());
                    for (String stcd : joData.keySet()) {
                        JSONObject joStationModel = stationManager.getStationModelJSONObject(stcd);
                        if (joStationModel != null) {
                            IndexFragmentItemModel stationModel = JSONObject.parseObject(joStationModel.toString(),
                                    IndexFragmentItemModel.class);

                            IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(stcd).toString(),
                                    IndexFragmentItemModel.class);

                            // Reservoir readings copy RZ, INQ, OTQ, TM and W. This block does not
                            // touch Z and Q.
                            stationModel.setRZ(requestData.getRZ());
                            stationModel.setINQ(requestData.getINQ());
                            stationModel.setOTQ(requestData.getOTQ());
                            stationModel.setTM(requestData.getTM());
                            stationModel.setW(requestData.getW());

                            mapAllFavoriteStations.put(stationModel.getSTCD(), stationModel);
                        }
                    }
                }

                // Built only after both responses are merged, so a station's type is read from its
                // final merged model.
                listIndexRiverStations = new ArrayList<>();
                listIndexReservoirStations = new ArrayList<>();

                // Looping over the favourites list rather than the map makes list order follow
                // favoriteStations. Favourites that have no merged entry are skipped.
                for (FavoriteObject element : HydrologyApplication.favoriteStations) {
                    String stcd = element.getStcd();

                    IndexFragmentItemModel stationModel = mapAllFavoriteStations.get(stcd);
                    if (stationModel!=null) {
                        int stationType = stationModel.getStationType();
                        // STATION_TYPE_ZZ is grouped with river stations. Any other type goes into
                        // neither list.
                        if (stationType==StationModel.STATION_TYPE_RIVER||stationType== StationModel.STATION_TYPE_ZZ) {
                            listIndexRiverStations.add(stationModel);
                        } else if (stationType==StationModel.STATION_TYPE_RESERVOIR) {
                            listIndexReservoirStations.add(stationModel);
                        }
                    }
                }

                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp1 = getResponse(request1.getInterfaceName(), respListError);
                // Only request1's error entry is consulted. If it is absent, a fixed message is
                // shown instead.
                viewCallBack.onFailure(resp1!=null?resp1.getMsg():"首页站点信息获取失败");
            }

        });

    }

    /**
     * Metadata here comes from mapFavorite, keyed by station code, instead of from StationManager.
     * Live entries are stored even without metadata, but only those with a StationDetailModel
     * reach the lists.
     */
    public void getIndexStation_PUB(HashMap<String, StationDetailModel> mapFavorite, ViewCallBack viewCallBack) {

        StationManager stationManager = new StationManager();

        mapAllFavoriteStations = new HashMap<>();

        Conn conn = new Conn();

        final YCRequest request1 = new YCRequest();
        request1.setInterface("favoritesApi.queryFavoriteRiverR");

        conn.addRequest(request1);

        final YCRequest request2 = new YCRequest();
        request2.setInterface("favoritesApi.queryFavoriteRsvrR");

        conn.addRequest(request2);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response1 = getResponse(request1.getInterfaceName(), respListOK);
                YCResponse response2 = getResponse(request2.getInterfaceName(), respListOK);

                if (response1 != null) {
                    JSONObject joData = JSONObject.parseObject(response1.getData());
                    for (String stcd : joData.keySet()) {
                        // Here the live reading itself becomes the model, and its own STCD field,
                        // not the loop key, is used for the lookups below.
                        IndexFragmentItemModel stationModel = JSONObject.parseObject(joData.get(stcd).toString(),
                                IndexFragmentItemModel.class);

                        // A code absent from mapFavorite leaves the detail unset, which later
                        // excludes that station from both lists.
                        StationDetailModel stationDetailModel = mapFavorite.get(stationModel.getSTCD());
                        if (stationDetailModel != null) {
                            stationModel.setStationDetailModel(stationDetailModel);
                        }
                        // Stored whether or not metadata was found, so the map can hold stations
                        // that appear in neither list.
                        mapAllFavoriteStations.put(stationModel.getSTCD(), stationModel);

                    }
                }

                if (response2 != null) {
                    JSONObject joData = JSONObject.parseObject(response2.getData());
                    for (String stcd : joData.keySet()) {
                        IndexFragmentItemModel stationModel = JSONObject.parseObject(joData.get(stcd).toString(),
                                IndexFragmentItemModel.class);

                        StationDetailModel stationDetailModel = mapFavorite.get(stationModel.getSTCD());
                        if (stationDetailModel != null) {
                            stationModel.setStationDetailModel(stationDetailModel);
                        }
                        mapAllFavoriteStations.put(stationModel.getSTCD(), stationModel);

                    }
                }

                listIndexRiverStations = new ArrayList<>();
                listIndexReservoirStations = new ArrayList<>();

                IndexFragmentItemModel stationModel;

                // HashMap key order is not defined, which is why both lists are sorted after they
                // are filled.
                Set<String> strings = mapAllFavoriteStations.keySet();

                for (String stcd : strings) {

                    stationModel = mapAllFavoriteStations.get(stcd);
                    if (stationModel!=null) {


                        StationDetailModel stationDetailModel = stationModel.getStationDetailModel();
                        // Both the station type and the sort key come from the StationDetailModel,
                        // so entries without one are skipped.
                        if (stationDetailModel!=null) {


                            int stationType = stationDetailModel.getStationType();
                            if (stationType==StationModel.STATION_TYPE_RIVER||stationType== StationModel.STATION_TYPE_ZZ) {
                                listIndexRiverStations.add(stationModel);
                            } else if (stationType==StationModel.STATION_TYPE_RESERVOIR) {
                                listIndexReservoirStations.add(stationModel);
                            }
                        }
                    }
                }
                // Each list is sorted separately by its detail order numbers.
                Collections.sort(listIndexRiverStations, new MyComparator());
                Collections.sort(listIndexReservoirStations, new MyComparator());

                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp1 = getResponse(request1.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp1!=null?resp1.getMsg():"首页站点信息获取失败");
            }

        });

    }

    /**
     * Orders entries by StationDetailModel.getOrderNumber. It reads the detail without a null
     * check, which holds here because only entries that have one are added to the lists.
     */
    class MyComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            IndexFragmentItemModel u1 = (IndexFragmentItemModel) object1; // 强制转换
            IndexFragmentItemModel u2 = (IndexFragmentItemModel) object2;
            StationDetailModel station1 = u1.getStationDetailModel();
            StationDetailModel station2 = u2.getStationDetailModel();
            Double orderNumber1 = station1.getOrderNumber();
            Double orderNumber2 = station2.getOrderNumber();
            // Orders by ascending order number, with equal numbers giving 0 and null numbers
            // placed after all non-null ones. For example, 3.0 against 1.0 gives a positive
            // value, 1.0 against 3.0 a negative one, and two nulls give 0.
            if (orderNumber1 == null || orderNumber2 == null) {
                return orderNumber1 == null ? (orderNumber2 == null ? 0 : 1) : -1;
            }
            return Double.compare(orderNumber1, orderNumber2);
        }
    }
}
