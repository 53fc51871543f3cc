/*
 * Loads the warning river station list and the warning reservoir station list in one batched
 * request and keeps each as a sorted list for the view to read. getAboveWarningStation queues both
 * requests on a single Conn. The ModelCallback matches each response back to its request by
 * interface name, parses the values of the returned JSON object into IndexFragmentItemModel items
 * and stores them in the two public fields. Only after that does it call onSuccess, so callers
 * should read the fields only from that callback.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class AboveWarningManager extends BaseManager {

    // 热点水情站
    public List<IndexFragmentItemModel> listHotspotRiverStations; // 报警河道站
    /**
     * Both lists are replaced, not appended to, on each successful reply. A reply without its
     * matching response leaves that list as it was, which is null before the first load, and
     * onSuccess still fires.
     */
    public List<IndexFragmentItemModel> listHotspotReservoirStations; // 报警水库站

    public void getAboveWarningStation(final ViewCallBack viewCallBack) {
        StationManager stationManager = new StationManager();
        Conn conn = new Conn();
        final YCRequest request1 = new YCRequest();
        request1.setInterface("warningApi.queryWarningRiver");
        conn.addRequest(request1);
        final YCRequest request2 = new YCRequest();
        request2.setInterface("warningApi.queryWarningRsvr");
        conn.addRequest(request2);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp1 = AboveWarningManager.this.getResponse(request1.getInterfaceName(), respListOK);
                YCResponse resp2 = AboveWarningManager.this.getResponse(request2.getInterfaceName(), respListOK);
                if (resp1 != null) {
                    listHotspotRiverStations = new ArrayList<IndexFragmentItemModel>();
                    JSONObject joData = JSONObject.parseObject(resp1.getData());
                    // Only the values of the returned object are kept and its keys are dropped, so
                    // data {"x":{...},"y":{...}} adds two items.
                    for (String key : joData.keySet( )) {
                        IndexFragmentItemModel requestData = 
                                JSONObject.parseObject(joData.get(key).toString( ), IndexFragmentItemModel.class);
                        listHotspotRiverStations.add(requestData);
                    }
                    // The key order of the parsed object does not matter because the sort sets the
                    // final order. River stations use sortStations, and reservoir stations below
                    // use sortStatinsOnIndexOrHotSpot.
                    BaseSort.sortStations(listHotspotRiverStations);
                }
                if (resp2 != null) {
                    listHotspotReservoirStations = new ArrayList<IndexFragmentItemModel>();
                    JSONObject joData = JSONObject.parseObject(resp2.getData());
                    for (String key : joData.keySet( )) {
                        IndexFragmentItemModel requestData = 
                                JSONObject.parseObject(joData.get(key).toString( ), IndexFragmentItemModel.class);
                        listHotspotReservoirStations.add(requestData);
                    }
                    BaseSort.sortStatinsOnIndexOrHotSpot(listHotspotReservoirStations);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The error path reports one fixed message and leaves both lists unchanged.
                viewCallBack.onFailure("热点水情站点信息获取失败");
            }
        });
    }
}
