/*
 * Shows a list of tide stations and refreshes their readings. The station list is pushed in from
 * outside through initData, which must run after onActivityCreated because the views, the adapter
 * host and hotspotManager are set up there. Each load collects the station codes and asks
 * HotspotManager for tide data over a window that runs from 08:00 on the previous day to the next
 * whole hour. Matching results are copied onto the existing models in place. Pull-down refresh
 * repeats the same request, and pull-up loading is turned off.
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

public class TideStationFreament extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    // 布局
    PullToRefreshLayout prRefreshLayout;
    PullableListView lvListView;

    Activity mActivity;

    /**
     * Owned copy of the stations. initData replaces its contents but never the list object, so the
     * adapter keeps pointing at it.
     */
    ArrayList<StationDetailModel> data = new ArrayList<StationDetailModel>();
    StationDetailListDDTTAdapter adapter;
    boolean isPullRefresh;

    HotspotManager hotspotManager;
    Date dateStart, dateEnd;

    @Override
    protected int setContentView() {
        return R.layout.fragment_tide_station;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initTime();
    }

    /**
     * Window in GMT+8 computed once at start and reused by every refresh. The end is the next
     * whole hour and the start is 08:00 one day earlier; for example, at 14:25 the end is 15:00
     * and the start is yesterday's 08:00.
     */
    private void initTime() {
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

    private void initUI() {
        mActivity = getActivity();
        hotspotManager = new HotspotManager();

        prRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_TideStationFreament_list);
        lvListView = (PullableListView) findViewById(R.id.ListView_TideStationFreament_list);
        prRefreshLayout.setOnRefreshListener(this);
        isPullRefresh = false;
        // Disables pull-up, which matches the empty onLoadMore.
        lvListView.setCanUp(false);


    }


    public void initData(ArrayList<StationDetailModel> data) {
        this.data.clear();
        this.data.addAll(data);
        // The adapter is created on the first call only; later calls just notify it of the
        // replaced contents.
        if (adapter == null) {
            adapter = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_TT, this.data);
            lvListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        getqueryHotspotByReservoir();
    }


    /**
     * Finishes the refresh animation only when a pull started this load, so loads triggered by
     * initData never call refreshFinish. 0 is passed on success and 1 on failure.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            prRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        getqueryHotspotByReservoir();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    private void getqueryHotspotByReservoir() {
        if (data == null)
            return;
        ArrayList<String> stcds = new ArrayList<String>();
        // Prefers getStcd and falls back to getSTCD, so the code can be empty or null when both
        // are.
        for (StationDetailModel mode : data) {
            String stcd = mode.getStcd();
            if (TextUtils.isEmpty(stcd))
                stcd = mode.getSTCD();
            stcds.add(stcd);
        }
        hotspotManager.getqueryHotspotByTide(stcds, dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                HashMap<String, StationDetailModel> tideMap = hotspotManager.tideMap;
                for (StationDetailModel mode : data) {
                    String stcd = mode.getStcd();
                    if (TextUtils.isEmpty(stcd))
                        stcd = mode.getSTCD();
                    // Uses the same code rule as above to find each station's result. Stations
                    // missing from the response keep their old values.
                    StationDetailModel stationDetailModel = tideMap.get(stcd);
                    if (stationDetailModel == null)
                        continue;
                    // 重置数据
                    mode.setAIRP(stationDetailModel.getAIRP());
                    mode.setSTCD(stationDetailModel.getSTCD());
                    mode.setTDPTN(stationDetailModel.getTDPTN());
                    mode.setTDZ(stationDetailModel.getTDZ());
                    mode.setTM(stationDetailModel.getTM());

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
