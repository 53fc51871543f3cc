/*
 * Loads the consult documents of a category (ccid) and keeps them per category. The query goes
 * through the generic consult-file table, sYSCONSULTFILEApi.query4MapList, filtered by CCID and
 * grouped by it under "keys", so the data is an object whose key is the ccid text and whose value
 * is that category's array of files, newest FTM first. Every group in a reply is cached, ordered by
 * node name as BaseSort.sortConsultFileOnDailyFirst does; getFileList then reads a category back
 * and gives an empty list for a category not loaded.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultManager extends BaseManager {

    /**
     * 会商文件缓存：ccid -> 文件列表
     */
    private Map<Integer, List<ConsultFileModel>> fileMap = new HashMap<>();

    /**
     * 按分类获取会商文件
     */
    public void queryConsultFiles(final int ccid, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sYSCONSULTFILEApi.query4MapList");

        JSONObject joCriterias = new JSONObject();
        joCriterias.put("CCID", ccid);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("FTM_1");
        JSONArray jaKeys = new JSONArray();
        jaKeys.add("CCID");
        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);
        joConditions.put("keys", jaKeys);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                JSONObject joRoot = response == null ? null : JSONObject.parseObject(response.getData());
                if (joRoot == null) {
                    viewCallBack.onFailure("会商文件获取失败");
                    return;
                }
                fileMap.put(ccid, new ArrayList<ConsultFileModel>());
                for (String key : joRoot.keySet()) {
                    JSONArray jaData = joRoot.getJSONArray(key);
                    List<ConsultFileModel> list = jaData == null ? null
                            : JSONArray.parseArray(jaData.toJSONString(), ConsultFileModel.class);
                    if (list == null) {
                        continue;
                    }
                    List<ConsultFileModel> named = new ArrayList<>();
                    for (ConsultFileModel cfm : list) {
                        if (cfm.getNODENAME() != null) {
                            named.add(cfm);
                        }
                    }
                    BaseSort.sortConsultFileOnDailyFirst(named);
                    try {
                        fileMap.put(Integer.valueOf(key), named);
                    } catch (NumberFormatException e) {
                        // 分组键不是ccid时忽略
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "会商文件获取失败" : response.getMsg());
            }
        });
    }

    /**
     * 读取已获取的某分类文件列表，未获取时为空列表
     */
    public List<ConsultFileModel> getFileList(int ccid) {
        List<ConsultFileModel> list = fileMap.get(ccid);
        return list == null ? new ArrayList<ConsultFileModel>() : list;
    }
}
