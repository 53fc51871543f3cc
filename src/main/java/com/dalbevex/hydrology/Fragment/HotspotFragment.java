/*
 * Shows hot-spot river and reservoir station lists in two pull-to-refresh lists, and a two-item
 * tab bar switches which one is visible. HotspotManager fetches both lists in one request; on
 * success they are read from its fields and wrapped in StationListAdapter instances. Success and
 * failure both end any pull-refresh animation that a pull actually started. A 30-second
 * CountDownTimer can reload the data; it runs only while a stored "isAutoRefresh" flag is true and
 * the fragment is between onResume and onStop.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalbevex.hydrology.Adapter.StationListAdapter;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCTabBar;

import java.util.List;

/**
 * 热点水情
 */
public class HotspotFragment extends BaseFragment implements YCTabBar.YCTabBarCallback, PullToRefreshLayout.OnRefreshListener {

    /**
     * Read only in autoRefreshStart, once per start, so a changed setting takes effect on the next
     * resume or timer cycle.
     */
    SimpleStorageUtil sp;

    /**
     * Created before initData runs, because the success callback reads its
     * listHotspotRiverStations and listHotspotReservoirStations fields.
     */
    HotspotManager hotspotManager;

    YCTabBar tabBar;

    PullToRefreshLayout prRiver;
    PullableListView lvStationRiver;
    StationListAdapter adapterRiver;
    List<IndexFragmentItemModel> listDataRiver;

    PullToRefreshLayout prReservoir;
    PullableListView lvStationReservoir;
    StationListAdapter adapterReservoir;
    List<IndexFragmentItemModel> listDataReservoir;

    /**
     * Null means no countdown is running; autoRefreshStart depends on this to avoid starting a
     * second timer.
     */
    CountDownTimer cdTimer;
    /**
     * Set in onRefresh for the river and reservoir layouts respectively, and cleared again by
     * stopPullRefresh.
     */
    boolean pullRefresh1, pullRefresh2;

    @Override
    protected int setContentView() {
        return R.layout.fragment_hotspot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hotspotManager = new HotspotManager();
        sp = new SimpleStorageUtil();

        initTitlebar("热点水情");
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairing start with onResume and stop with onStop keeps the timer from reloading while
        // the fragment is not shown.
        autoRefreshStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        autoRefreshStop();
    }

    private void initUI() {

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_HotspotFragment_tabbar);
        // Tab order fixes index 0 as river and index 1 as reservoir, which selectedYCTabBarIndex
        // relies on.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("河道站");
        tabBar.addTabItemNoIcon("水库站");
        tabBar.setYCTabBarCallback(this);

        lvStationRiver = (PullableListView) findViewById(R.id.ListView_HotspotFragment_StationList_river);
        lvStationRiver.setCanUp(false);

        lvStationReservoir = (PullableListView) findViewById(R.id.ListView_HotspotFragment_StationList_reservoir);
        lvStationReservoir.setCanUp(false);

        prRiver = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_HotspotFragment_river);
        prRiver.setOnRefreshListener(this);

        prReservoir = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_HotspotFragment_reservoir);
        prReservoir.setOnRefreshListener(this);

        pullRefresh1 = false;
        pullRefresh2 = false;
    }

    private void initData() {

        // The station request is always made with a null hgid.
        Integer hgid = null ;
        hotspotManager.getHotspotStation(hgid,new ViewCallBack() {

            @Override
            public void onSuccess() {
                processData();
                // Loads started at creation or by the timer set no pull flag, so no layout
                // animation is finished for them.
                stopPullRefresh(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                stopPullRefresh(1);
            }
        });

    }

    private void processData() {
        listDataRiver = hotspotManager.listHotspotRiverStations;
        listDataReservoir = hotspotManager.listHotspotReservoirStations;

        // Each non-empty result gets a new adapter; a null or empty list keeps the previously
        // shown adapter and only shows a toast.
        if (listDataRiver != null && listDataRiver.size() > 0) {
            adapterRiver = new StationListAdapter(getActivity(), IndexFragmentItemModel.STATION_TYPE_RIVER,listDataRiver);
            lvStationRiver.setAdapter(adapterRiver);
        } else {
            makeToast("热点水情暂无河道站数据");
        }

        if (listDataReservoir != null && listDataReservoir.size() > 0) {
            adapterReservoir = new StationListAdapter(getActivity(), IndexFragmentItemModel.STATION_TYPE_RESERVOIR,listDataReservoir);
            lvStationReservoir.setAdapter(adapterReservoir);
        } else {
            makeToast("热点水情暂无水库站数据");
        }
    }

    private void fillUI() {

    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        // Any index other than 0 or 1 leaves visibility unchanged.
        if (index == 0) {
            prRiver.setVisibility(View.VISIBLE);
            prReservoir.setVisibility(View.GONE);
        } else if (index == 1) {
            prRiver.setVisibility(View.GONE);
            prReservoir.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Layouts are matched by reference. If both are pulled before a response arrives, both
        // flags are set and that one response finishes both animations.
        if (pullToRefreshLayout == prRiver) {
            pullRefresh1 = true;
        } else if (pullToRefreshLayout == prReservoir) {
            pullRefresh2 = true;
        }
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * 停止刷新动画
     * @param result 0成功, 1失败
     */
    private void stopPullRefresh(int result) {
        // The result value, 0 on success or 1 on failure, is passed unchanged to refreshFinish.
        if (pullRefresh1) {
            pullRefresh1 = false;
            prRiver.refreshFinish(result);
        }
        if (pullRefresh2) {
            pullRefresh2 = false;
            prReservoir.refreshFinish(result);
        }
    }

    private void autoRefreshStart() {

        // A missing key or a stored false means no timer is started.
        Boolean isAutoRefresh = (Boolean)sp.load("isAutoRefresh");
        if (isAutoRefresh != null && isAutoRefresh.booleanValue()) {
            if (cdTimer == null) {
                // Counts down 30000 ms with 1000 ms ticks; onTick does nothing, so only onFinish
                // has an effect.
                cdTimer = new CountDownTimer(30000L, 1000L) {
                    @Override public void onTick(long millisUntilFinished) {
                    }
                    @Override public void onFinish() {
                        makeToast("“热点水情”正在自动刷新");
                        initData();
                        // Stopping sets cdTimer to null, so the start below passes its null check
                        // and builds a new timer. Without this the finished timer would block a
                        // restart. The stored flag is read again, so turning it off ends the
                        // cycle.
                        autoRefreshStop();
                        autoRefreshStart(); // 重新开始计时
                    }
                };
                cdTimer.start();
            }
        }

    }

    private void autoRefreshStop() {

        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }

    }

}
