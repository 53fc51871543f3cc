/*
 * Shows a list of gate-dam stations supplied by the caller and fills in their latest readings for
 * a fixed time window. initData replaces the station list and queries HotspotManager with every
 * station code. On success, readings from gateDamMap are copied onto the models with matching
 * codes and the adapter is redrawn. Pull-down repeats the same query over the same window, and
 * pull-up is disabled. initData must be called after onActivityCreated, since it uses the manager,
 * views and window set up there.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalbevex.hydrology.Adapter.StationDetailListDDTTAdapter;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GateDamStationFragmrnt extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    PullToRefreshLayout prRefreshLayout;
    PullableListView lvListView;
    Activity mActivity;

    Date dateStart, dateEnd; // 时间段
    HotspotManager hotspotManager;
    StationDetailListDDTTAdapter adapter;
    ArrayList<StationDetailModel> data = new ArrayList<>();

    /**
     * True only between a pull-down and the end of its request, so the initial query never closes
     * the refresh header.
     */
    boolean isPullRefresh;

    @Override
    protected int setContentView() {
        return R.layout.fragment_gatedam_station;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initTime();
    }

    /**
     * The window runs from 08:00 of the previous day to the next whole hour, in GMT+8. At 14:25
     * that gives 08:00 yesterday to 15:00 today. At 23:40 it gives 08:00 yesterday to 00:00
     * tomorrow: the added hour is taken back before stepping back a day.
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime(); // 结束时间是：下一个整点

        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime(); // 开始时间是前一天的8点
    }

    private void initUI() {
        mActivity = getActivity();
        hotspotManager = new HotspotManager();
        prRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_GateDamStationFragmrnt_list);
        lvListView = (PullableListView) findViewById(R.id.ListView_GateDamStationFragmrnt_list);
        prRefreshLayout.setOnRefreshListener(this);
        isPullRefresh = false;
        // Pull-up is turned off, which matches the empty onLoadMore.
        lvListView.setCanUp(false);
    }

    public void initData(ArrayList<StationDetailModel> data) {
        // Copies the caller's models into the field list, which the query and the result merge
        // both iterate.
        this.data.clear();
        this.data.addAll(data);
        if (adapter == null) {
            adapter = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_DD, this.data);
            lvListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // 请求接口，获取对应的测站的信息
        getqueryHotspotByGateDam();
    }

    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            prRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        getqueryHotspotByGateDam();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    // 获取测站信息
    private void getqueryHotspotByGateDam() {
        // Each code comes from getStcd, falling back to getSTCD when that is empty. The merge
        // below uses the same rule, so request codes and lookup keys match.
        if (data != null) {
            ArrayList<String> stcds = new ArrayList<>();
            for (StationDetailModel mode : data) {
                String stcd = mode.getStcd();
                if (TextUtils.isEmpty(stcd)) {
                    stcd = mode.getSTCD();
                }
                stcds.add(stcd);
            }
            hotspotManager.getqueryHotspotByGateDam(stcds, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    HashMap<String, StationDetailModel> gateDamMap = hotspotManager.gateDamMap;
                    for (StationDetailModel mode : data) {
                        String stcd = mode.getStcd();
                        if (TextUtils.isEmpty(stcd)) {
                            stcd = mode.getSTCD();
                        }
                        // Models with no entry in the map keep their previous readings.
                        StationDetailModel stationDetailModel = gateDamMap.get(stcd);
                        if (stationDetailModel != null) {
                            mode.setDWZ(stationDetailModel.getDWZ());
                            mode.setSDWWPTN(stationDetailModel.getSDWWPTN());
                            mode.setSTCD(stationDetailModel.getSTCD());
                            mode.setSUPWPTN(stationDetailModel.getSUPWPTN());
                            mode.setTGTQ(stationDetailModel.getTGTQ());
                            mode.setTM(stationDetailModel.getTM());
                            mode.setUPZ(stationDetailModel.getUPZ());
                        }
                    }
                    // Models are updated in place, so a redraw is enough and no new list is
                    // needed.
                    adapter.notifyDataSetChanged();
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    stopPullRefresh(1);
                }
            });
        }
    }
}
