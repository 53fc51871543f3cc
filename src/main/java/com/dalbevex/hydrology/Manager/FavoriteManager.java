/*
 * Keeps the signed-in user's favourite stations, which live on the server. Both queries call
 * favoritesApi.queryFavoriteWithFC, whose data is an array of StationDetailModel (each station's
 * metadata with its flood-control tables, fid and orderNumber). queryFavoriteWithFC keys them by
 * station code in mapFavorite; queryFavoriteListWithFC orders them by orderNumber and splits them
 * into one list per station type. Both refresh HydrologyApplication.favoriteStations, the ordered
 * codes IndexManager follows. addStation and removeStation change one favourite on the server and
 * raise isNeedRefreshFavorList so the favourites screen reloads on its next resume. Results are
 * valid only once the caller's onSuccess runs.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.dalbevex.hydrology.Activity.SortActivity;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.FavoriteObject;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every list, map and set field stays null until its query first succeeds. Later queries assign
 * new objects rather than clearing the old ones, so a caller holding an earlier list keeps that
 * list's old contents.
 */
public class FavoriteManager extends BaseManager {

    /**
     * Favourites keyed by getStcd(), rebuilt by queryFavoriteWithFC.
     */
    public HashMap<String, StationDetailModel> mapFavorite;
    /**
     * Codes of all favourites in order, rebuilt by queryFavoriteListWithFC.
     */
    public Set<String> STCDs;

    /**
     * Rebuilt together by queryFavoriteListWithFC, each in orderNumber order: ZQ and ZZ go to the
     * river list, RR reservoir, TT tide, DD gate/dam, DP pump and PP rainfall.
     */
    public ArrayList<StationDetailModel> stationDetailRiverList;
    public ArrayList<StationDetailModel> stationDetailReservoirList;
    public ArrayList<StationDetailModel> stationDetailTideList;
    public ArrayList<StationDetailModel> stationDetailGateDamList;
    public ArrayList<StationDetailModel> stationDPList;
    public ArrayList<StationDetailModel> stationPPList;

    /**
     * 获取关注站点（含防洪特征值），按站码存入mapFavorite
     */
    public void queryFavoriteWithFC(final ViewCallBack viewCallBack) {
        // Fills only mapFavorite. The split lists and STCDs keep whatever an earlier call left in
        // them.
        queryFavorites(viewCallBack, false);
    }

    /**
     * 获取关注站点（含防洪特征值），按顺序号排序后按站类分到各列表
     */
    public void queryFavoriteListWithFC(final ViewCallBack viewCallBack) {
        // Fills only the split lists and STCDs. mapFavorite is left as it was.
        queryFavorites(viewCallBack, true);
    }

    /**
     * Shared by both public queries: fetch, apply any saved order, sort, then publish
     * favoriteStations before filling the map or the lists.
     */
    private void queryFavorites(final ViewCallBack viewCallBack, final boolean splitByType) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("favoritesApi.queryFavoriteWithFC");
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // A missing reply for this interface is reported as a failure and leaves every
                // field and favoriteStations unchanged.
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response == null) {
                    viewCallBack.onFailure("关注站点获取失败");
                    return;
                }
                // fastjson gives null for empty text. Turning that into an empty list means an
                // empty reply still replaces the lists with empty ones.
                List<StationDetailModel> data = JSONArray.parseArray(response.getData(), StationDetailModel.class);
                if (data == null) {
                    data = new ArrayList<>();
                }
                // SortActivity保存的顺序（站码 -> 顺序号）优先
                Object saved = new SimpleStorageUtil().load(SortActivity.KEY_FAVORITE_ORDER);
                if (saved instanceof Map) {
                    for (StationDetailModel model : data) {
                        Object n = ((Map<?, ?>) saved).get(model.getStcd());
                        if (n instanceof Double) model.setOrderNumber((Double) n);
                    }
                }
                // 按顺序号从小到大，没有顺序号的排在最后
                Collections.sort(data, new Comparator<StationDetailModel>() {
                    @Override
                    public int compare(StationDetailModel o1, StationDetailModel o2) {
                        Double n1 = o1.getOrderNumber();
                        Double n2 = o2.getOrderNumber();
                        if (n1 == null || n2 == null) {
                            // Missing numbers sort after present ones. For example, orders 2.0,
                            // null, 1.0 come out as 1.0, 2.0, null, and two nulls compare as
                            // equal.
                            return n1 == null ? (n2 == null ? 0 : 1) : -1;
                        }
                        return Double.compare(n1, n2);
                    }
                });

                // Built from the sorted data, so favoriteStations follows the same order the lists
                // use.
                List<FavoriteObject> favorites = new ArrayList<>();
                for (StationDetailModel model : data) {
                    FavoriteObject fo = new FavoriteObject();
                    fo.setStcd(model.getStcd());
                    fo.setFid(model.getFid());
                    fo.setOrderNumber(model.getOrderNumber());
                    favorites.add(fo);
                }
                // Assigned before the branch, so both query paths publish the new order.
                HydrologyApplication.favoriteStations = favorites;

                if (splitByType) {
                    splitList(data);
                } else {
                    // If two stations share a code, the later one in sorted order replaces the
                    // earlier one.
                    mapFavorite = new HashMap<>();
                    for (StationDetailModel model : data) {
                        mapFavorite.put(model.getStcd(), model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "关注站点获取失败" : response.getMsg());
            }
        });
    }

    private void splitList(List<StationDetailModel> data) {
        stationDetailRiverList = new ArrayList<>();
        stationDetailReservoirList = new ArrayList<>();
        stationDetailTideList = new ArrayList<>();
        stationDetailGateDamList = new ArrayList<>();
        stationDPList = new ArrayList<>();
        stationPPList = new ArrayList<>();
        // LinkedHashSet keeps the sorted order and drops repeated codes. A repeated station still
        // lands in its type list once for each time it appears.
        STCDs = new LinkedHashSet<>();
        for (StationDetailModel model : data) {
            STCDs.add(model.getStcd());
            // A station whose type is null or not one of the listed codes goes into no list,
            // though its code is still in STCDs.
            String sttp = model.getSTTP();
            if ("ZQ".equals(sttp) || "ZZ".equals(sttp)) {
                stationDetailRiverList.add(model);
            } else if ("RR".equals(sttp)) {
                stationDetailReservoirList.add(model);
            } else if ("TT".equals(sttp)) {
                stationDetailTideList.add(model);
            } else if ("DD".equals(sttp)) {
                stationDetailGateDamList.add(model);
            } else if ("DP".equals(sttp)) {
                stationDPList.add(model);
            } else if ("PP".equals(sttp)) {
                stationPPList.add(model);
            }
        }
    }

    /**
     * 关注站点
     */
    public void addStation(String stcd, final ViewCallBack viewCallBack) {
        changeFavorite("favoritesApi.addFavorite", stcd, "关注失败，请稍后再试", viewCallBack);
    }

    /**
     * 取消关注站点
     */
    public void removeStation(String stcd, final ViewCallBack viewCallBack) {
        changeFavorite("favoritesApi.deleteFavorite", stcd, "取消关注失败，请稍后再试", viewCallBack);
    }

    /**
     * Shared by addStation and removeStation; only the interface name and the failure message
     * differ between them.
     */
    private void changeFavorite(String interfaceName, String stcd, final String failMsg, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface(interfaceName);
        request.addProperty("stcd", stcd);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Success needs a reply for this interface. mapFavorite and the lists are not
                // changed here; they reflect the change only after the next query.
                if (getResponse(request.getInterfaceName(), respListOK) != null) {
                    // Setting the flag to 1 asks the favourites screen to reload on its next
                    // resume.
                    HydrologyApplication.isNeedRefreshFavorList = 1;
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure(failMsg);
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                // The server's message is shown when the reply has one; otherwise the caller's
                // fixed message is used.
                viewCallBack.onFailure(response == null ? failMsg : response.getMsg());
            }
        });
    }
}
