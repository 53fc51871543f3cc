/*
 * Shows a list of river stations and refreshes their readings, like TideStationFreament does for
 * tide stations. The station list is pushed in through initData, which must run after
 * onActivityCreated because the views and hotspotManager are set up there. Each load sends every
 * station code to HotspotManager.getqueryHotspotByRiver over the window from 08:00 on the previous
 * day to the next whole hour, and copies the matching readings onto the existing models in place.
 * Pull-down repeats the same request; pull-up is turned off.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalbevex.hydrology.Adapter.StationDetailListAdapter;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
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

public class RiverStationFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    PullToRefreshLayout prRefreshLayout;
    PullableListView lvListView;

    /**
     * Owned copy of the stations; initData replaces its contents, never the list object, so the
     * adapter keeps pointing at it.
     */
    ArrayList<StationDetailModel> data = new ArrayList<StationDetailModel>();
    StationDetailListAdapter adapter;
    boolean isPullRefresh;

    HotspotManager hotspotManager;
    Date dateStart, dateEnd;

    @Override
    protected int setContentView() {
        return R.layout.fragment_river_station;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hotspotManager = new HotspotManager();
        prRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_RiverStationFragment_list);
        lvListView = (PullableListView) findViewById(R.id.ListView_RiverStationFragment_list);
        prRefreshLayout.setOnRefreshListener(this);
        lvListView.setCanUp(false);
        // 昨天8点 至 下一个整点 (GMT+8)
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime();
    }

    public void initData(ArrayList<StationDetailModel> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (adapter == null) {
            adapter = new StationDetailListAdapter(getActivity(), IndexFragmentItemModel.STATION_TYPE_RIVER, this.data);
            lvListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        queryReadings();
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
        queryReadings();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    private static String getCode(StationDetailModel mode) {
        String stcd = mode.getStcd();
        return TextUtils.isEmpty(stcd) ? mode.getSTCD() : stcd;
    }

    private void queryReadings() {
        ArrayList<String> stcds = new ArrayList<String>();
        for (StationDetailModel mode : data) {
            stcds.add(getCode(mode));
        }
        hotspotManager.getqueryHotspotByRiver(stcds, dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                HashMap<String, StationDetailRiverZQModel> riverMap = hotspotManager.riverMap;
                for (StationDetailModel mode : data) {
                    StationDetailRiverZQModel zq = riverMap == null ? null : riverMap.get(getCode(mode));
                    // Stations missing from the result keep their old values.
                    if (zq == null)
                        continue;
                    mode.setSTCD(zq.getSTCD());
                    mode.setZ(zq.getZ());
                    mode.setQ(zq.getQ());
                    mode.setWPTN(zq.getWPTN());
                    mode.setTM(zq.getTM());
                }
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
