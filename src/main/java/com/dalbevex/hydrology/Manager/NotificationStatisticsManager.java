/*
 * Fetches telemetry-center and telemetry-station read statistics from a remote interface and keeps
 * the parsed results in public list fields for the view layer to read. Each method builds one
 * YCRequest naming a notificationStatisticsApi operation, queues it on a fresh Conn and starts it
 * with the caller's ViewCallBack plus a ModelCallback. The ModelCallback picks out its own
 * response by interface name, parses the data text as a JSON object, binds each array element to a
 * model and fills the matching field before calling onSuccess, so the view should read a field
 * only after that signal. Failures pass the matching response's message to onFailure.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.StationStatisticDetalModel;
import com.dalbevex.hydrology.Model.TelemetryCenterModel;
import com.dalbevex.hydrology.Model.TelemetryStationModel;
import com.dalbevex.hydrology.Model.TelestatisticsModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class NotificationStatisticsManager extends BaseManager {


    /**
     * Filled by getTelemetryCenters; a new list is created on every success response, even one
     * that has no telemetryCenters array.
     */
    public List<TelemetryCenterModel> telemetryCenterModelList;

    /**
     * Filled by getTelemetryStations; replaced only when the response holds a telemetryStations
     * array, otherwise the previous list stays.
     */
    public List<TelemetryStationModel> telemetryStationModelList;

    /**
     * Filled by getCountOfTeleReceivedOnTCs; like the center list, it is emptied before the array
     * check.
     */
    public List<TelestatisticsModel> telestatisticsModelList;

    /**
     * Filled by getTSDetialOfTC for one center and query time; replaced only when a stations array
     * is present.
     */
    public List<StationStatisticDetalModel> stationStatisticDetalModelList;

    public NotificationStatisticsManager() {
    }

    /*遥测-通读统计-获取遥测中心*/
    public void getTelemetryCenters(final ViewCallBack viewCallBack) {
        // A new Conn per call keeps each request's callbacks apart; the request is final so the
        // anonymous callback can look up its response by interface name.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("notificationStatisticsApi.getTelemetryCenters");
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                 telemetryCenterModelList = new ArrayList<>();
                // The callback receives a list of responses; getResponse selects the one whose
                // interface name matches this request.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject pExtend = JSONObject.parseObject(resp.getData());
                JSONArray telemetryCenters = pExtend.getJSONArray("telemetryCenters");
                // With no telemetryCenters key the list stays empty and neither onSuccess nor
                // onFailure is called.
                if (telemetryCenters != null) {
                    for (int i = 0; i < telemetryCenters.size(); i++) {
                        JSONObject element = telemetryCenters.getJSONObject(i);
                        // Each element is turned back into JSON text and bound to
                        // TelemetryCenterModel, so the element's keys decide which model fields
                        // get set.
                        TelemetryCenterModel telemetryCenterModel = JSONObject.parseObject(element.toString(), TelemetryCenterModel.class);
                        telemetryCenterModelList.add(telemetryCenterModel);
                    }
                    // Called once after every element is added, so the view always sees the
                    // complete list.
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The error path reports only the message of the error response matching this
                // interface.
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });

    }

    /*获取遥测站列表*/
    public void getTelemetryStations(int tcid, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("notificationStatisticsApi.getTelemetryStations");
        conn.addRequest(request);
        // tcid selects which telemetry center's stations the server returns.
        request.addProperty("tcid", tcid);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject pExtend = JSONObject.parseObject(resp.getData());
                JSONArray telemetryStations = pExtend.getJSONArray("telemetryStations");
                if (telemetryStations != null) {
                    // The list is created only inside the null check, unlike the center list, so a
                    // missing array leaves the earlier stations in place.
                    telemetryStationModelList = new ArrayList<>();
                    for (int i = 0; i < telemetryStations.size(); i++) {
                        JSONObject element = telemetryStations.getJSONObject(i);
                        TelemetryStationModel telemetryStationModel = JSONObject.parseObject(element.toString(), TelemetryStationModel.class);
                        telemetryStationModelList.add(telemetryStationModel);
                    }
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }
    /*遥测中心-通读统计*/
    public void getCountOfTeleReceivedOnTCs(String queryTime, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("notificationStatisticsApi.getCountOfTeleReceivedOnTCs");
        conn.addRequest(request);
        // queryTime is sent exactly as given, with no parsing or formatting here.
        request.addProperty("queryTime", queryTime);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Reset before parsing: a response without statistics leaves an empty list and
                // sends no callback to the view.
                telestatisticsModelList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject pExtend = JSONObject.parseObject(resp.getData());
                JSONArray statistics = pExtend.getJSONArray("statistics");
                if (statistics != null) {
                    for (int i = 0; i < statistics.size(); i++) {
                        JSONObject element = statistics.getJSONObject(i);
                        TelestatisticsModel telestatisticsModel = JSONObject.parseObject(element.toString(), TelestatisticsModel.class);
                        telestatisticsModelList.add(telestatisticsModel);
                    }
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }


    /*根据遥测中心获取遥测站通读结果*/
    public void getTSDetialOfTC(String queryTime,int tcid, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("notificationStatisticsApi.getTSDetialOfTC");
        conn.addRequest(request);
        // queryTime and tcid together narrow the result to one center at one time.
        request.addProperty("queryTime", queryTime);
        request.addProperty("tcid",tcid);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject pExtend = JSONObject.parseObject(resp.getData());
                JSONArray stations = pExtend.getJSONArray("stations");
                if (stations != null) {
                    // Same pattern as the station list: replaced only when stations is present,
                    // otherwise the earlier details remain.
                    stationStatisticDetalModelList=new ArrayList<>();
                    for (int i = 0;i<stations.size();i++){
                        JSONObject element = stations.getJSONObject(i);
                        StationStatisticDetalModel stationStatisticDetalModel = JSONObject.parseObject(element.toString(),StationStatisticDetalModel.class);
                        stationStatisticDetalModelList.add(stationStatisticDetalModel);

                    }
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }
}
