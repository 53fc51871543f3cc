/*
 * Requests rainfall-intensity counts for one station over a time span and stores the reply as a
 * header list plus data rows. countRainfallIntensity clears both public lists, formats the two
 * dates as text and sends a rainningApi.countRFIT request; the callback fills COLUMNs and COUNT
 * before signalling the view.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 降雨量强度
 */
public class RainfallIntensityManager extends BaseManager {

    /**
     * Column headers from the COLUMNs array, in the order the server sends them.
     */
    public List<String> COLUMNs;
    /**
     * One list of text values per COUNT entry that has a DATA array; entries without one are
     * skipped, so row positions can shift.
     */
    public List<List<String>> COUNT;

    public RainfallIntensityManager() {
    }

    /**
     * 统计降雨量强度
     */
    public void countRainfallIntensity(String STCD, Date STTM, Date EDTM, final ViewCallBack viewCallBack) {
        // Cleared at call time, before the request is sent, so readers see empty lists while it is
        // in flight and after any failure.
        final List<String> columns = new ArrayList<>();
        final List<List<String>> count = new ArrayList<>();
        COLUMNs = columns;
        COUNT = count;
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("rainningApi.countRFIT");
        request.addProperty("STCD", STCD);
        // Both dates go out as text through DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss, so the time
        // of day is sent along with the date.
        String startTime = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(STTM);
        request.addProperty("STTM", startTime);
        String endTime = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(EDTM);
        request.addProperty("EDTM", endTime);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                // Checks run in order: missing response, code other than 1, unparsable data; each
                // reports failure and returns before the lists are touched.
                if (null == response) {
                    viewCallBack.onFailure("未连接到服务器，请稍后再试");
                    return;
                }

                if (response.getCode() != 1) {
                    viewCallBack.onFailure(response.getMsg());
                    return;
                }

                JSONObject joData = JSONObject.parseObject(response.getData());
                if (null == joData) {
                    viewCallBack.onFailure("获取数据失败，请稍后再试");
                    return;
                }
                JSONArray jaCOLUMNs = joData.getJSONArray("COLUMNs");
                if (null != jaCOLUMNs) {
                    for (int i = 0; i < jaCOLUMNs.size(); i++) {
                        String column = jaCOLUMNs.getString(i);
                        columns.add(column);
                    }
                }
                JSONArray jaCOUNT = joData.getJSONArray("COUNT");
                if (null != jaCOUNT) {
                    // Example: COUNT [{DATA:["1","2"]}, {}, {DATA:["3"]}] yields
                    // [["1","2"],["3"]]; the middle entry has no DATA and adds no row.
                    for (int i = 0; i < jaCOUNT.size(); i++) {
                        JSONObject element = jaCOUNT.getJSONObject(i);
                        if (null != element) {
                            JSONArray DATA = element.getJSONArray("DATA");
                            if (null != DATA) {
                                List<String> values = new ArrayList<>();
                                for (int j = 0; j < DATA.size(); j++) {
                                    String v = DATA.getString(j);
                                    values.add(v);
                                }
                                count.add(values);
                            }

                        }
                    }
                }

                // Reached even when COLUMNs or COUNT is absent, so success can come with empty
                // lists.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                if (null == response) {
                    viewCallBack.onFailure("未连接到服务器，请稍后再试");
                    return;
                }
                viewCallBack.onFailure(response.getMsg());
            }
        });

    }


}
