/*
 * Requests area rainfall sequences from four rainningApi operations and stores each reply in one
 * shared AreaPrecipitationModel field. The query methods differ only in interface name and in the
 * INTV value that queryHourRainSeq alone sends; each queues one YCRequest on a new Conn, and its
 * callback binds the whole data object to the model before calling onSuccess. Because the field is
 * shared, whichever response is handled last decides what the view reads.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.AreaPrecipitationModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;

public class RainningManager extends BaseManager {


    /**
     * Set to an empty model first on each success response, then replaced when the data parses to
     * an object.
     */
    public AreaPrecipitationModel areaPrecipitationModel;

    public void queryHourRainSeq(String QYID, Integer INTV, String STTM, String EDTM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("rainningApi.queryHourRainSeq");
        // QYID is sent on every query; the time range is optional.
        request.addProperty("QYID", QYID);//区域id
        // INTV is passed as given; only this hourly query carries an interval.
        request.addProperty("INTV", INTV);
        // The range is sent only when STTM has text; EDTM then goes along even if empty, and an
        // EDTM given without STTM is dropped. Example: empty STTM with a set EDTM sends only QYID
        // and INTV.
        if (!TextUtils.isEmpty(STTM)) {
            request.addProperty("STTM", STTM);
            request.addProperty("EDTM", EDTM);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                if (resp == null) {
                    viewCallBack.onFailure("");
                    return;
                }
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // The empty model is the fallback when the data does not parse to an object, so
                // the view gets defaults rather than the previous result.
                areaPrecipitationModel = new AreaPrecipitationModel();
                if (getData != null) {
                    // The whole data object is bound at once, so only keys matching
                    // AreaPrecipitationModel fields are kept.
                    areaPrecipitationModel = JSONObject.parseObject(getData.toString(), AreaPrecipitationModel.class);
                }
                // Called on every success response, with or without data.
                viewCallBack.onSuccess();
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp != null ? resp.getMsg() : "");
            }
        });
    }

    public void queryDayRainSeq(String QYID, String STTM, String EDTM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("rainningApi.queryDayRainSeq");
        // Same request shape as the hourly query, without INTV.
        request.addProperty("QYID", QYID);//区域id
        // Same rule: both bounds are sent only when STTM is non-empty.
        if (!TextUtils.isEmpty(STTM)) {
            request.addProperty("STTM", STTM);
            request.addProperty("EDTM", EDTM);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                if (resp == null) {
                    viewCallBack.onFailure("");
                    return;
                }
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // Reset per response, as in the hourly query, so a reply without data clears the
                // earlier result.
                areaPrecipitationModel = new AreaPrecipitationModel();
                if (getData != null) {
                    areaPrecipitationModel = JSONObject.parseObject(getData.toString(), AreaPrecipitationModel.class);
                }
                viewCallBack.onSuccess();
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp != null ? resp.getMsg() : "");
            }
        });
    }


    public void queryTenRainSeq(String QYID, String STTM, String EDTM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("rainningApi.queryTenRainSeq");
        // Same request shape as the daily query; only the interface name differs.
        request.addProperty("QYID", QYID);//区域id
        if (!TextUtils.isEmpty(STTM)) {
            request.addProperty("STTM", STTM);
            request.addProperty("EDTM", EDTM);
        }

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                if (resp == null) {
                    viewCallBack.onFailure("");
                    return;
                }
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // Fallback empty model, replaced below only when the data parses.
                areaPrecipitationModel = new AreaPrecipitationModel();
                if (getData != null) {
                    areaPrecipitationModel = JSONObject.parseObject(getData.toString(), AreaPrecipitationModel.class);
                }
                viewCallBack.onSuccess();
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp != null ? resp.getMsg() : "");
            }
        });
    }

    public void queryMonthRainSeq(String QYID, String STTM, String EDTM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("rainningApi.queryMonthRainSeq");
        // Same request shape as the daily query; only the interface name differs.
        request.addProperty("QYID", QYID);//区域id
        if (!TextUtils.isEmpty(STTM)) {
            request.addProperty("STTM", STTM);
            request.addProperty("EDTM", EDTM);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                if (resp == null) {
                    viewCallBack.onFailure("");
                    return;
                }
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // Fallback empty model, replaced below only when the data parses.
                areaPrecipitationModel = new AreaPrecipitationModel();
                if (getData != null) {
                    areaPrecipitationModel = JSONObject.parseObject(getData.toString(), AreaPrecipitationModel.class);
                }


                // Signals the view after the shared field is set, whatever the data held.
                viewCallBack.onSuccess();
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp != null ? resp.getMsg() : "");
            }
        });
    }

}
