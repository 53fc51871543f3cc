/*
 * Key-station screen that splits stations into four tabs (river, reservoir, tide and gate/dam),
 * each shown as a fragment in a ViewPager. initUI must run before initData, because processData
 * reaches into the adapter's fragments. After HotspotManager's query succeeds, each of its four
 * lists is pushed into the matching fragment. The tab bar drives the pager through
 * selectedYCTabBarIndex.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalbevex.hydrology.Adapter.StationTypeFragmentAdapter;
import com.dalbevex.hydrology.Fragment.GateDamStationFragmrnt;
import com.dalbevex.hydrology.Fragment.ReservoirStationFragment;
import com.dalbevex.hydrology.Fragment.RiverStationFragment;
import com.dalbevex.hydrology.Fragment.TideStationFreament;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class HotspotActivity extends BaseFragmentActivity implements YCTabBar.YCTabBarCallback{
    public HotspotManager hotspotManager;
    StationTypeFragmentAdapter fragmentAdapter;
    YCViewPager viewPager;
    YCTabBar tabBar;
    public HashMap<String, StationDetailModel> mapFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotsport);
        hotspotManager = new HotspotManager();
        initTitlebar("重点关注站",true);
        initUI();
        initData();
    }

    private void initUI(){
        fragmentAdapter = new StationTypeFragmentAdapter(getSupportFragmentManager());
        viewPager = null;
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);

        viewPager.setAdapter(fragmentAdapter);
        // The offscreen limit equals the page count, so all four fragments stay alive and can take
        // data even when they are not visible.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_HotspotFragment_tabbar);
        // Tabs are cleared first so the only labels are the four added below. Their order must
        // match the fragment order, because the tab index goes straight to setCurrentItem.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("河道站");
        tabBar.addTabItemNoIcon("水库站");
        tabBar.addTabItemNoIcon("潮位站");
        tabBar.addTabItemNoIcon("闸坝站");
        tabBar.setYCTabBarCallback(this);
        tabBar.setSelectedItem(0);
    }

    private void initData(){
        progressShow("正在加载水情列表",true);
        hotspotManager.queryHotspotWithFC(new ViewCallBack() {
            @Override
            public void onSuccess() {
               processData();
                progressHide();
            }

            // On failure, the progress dialog is hidden and the manager's error text is shown; the
            // fragments keep whatever they had, which on first load is nothing.
            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
            }
        });
    }
    private void processData(){
        ArrayList<StationDetailModel> stationDetailRiverList = hotspotManager.stationDetailRiverList;
        ArrayList<StationDetailModel> stationDetailReservoirList = hotspotManager.stationDetailReservoirList;
        ArrayList<StationDetailModel> stationDetailTideList = hotspotManager.stationDetailTideList;
        ArrayList<StationDetailModel> stationDetailGateDamList = hotspotManager.stationDetailGateDamList;

        // The casts use fixed indexes: 0 must be RiverStationFragment, 1 ReservoirStationFragment,
        // 2 TideStationFreament and 3 GateDamStationFragmrnt, or a ClassCastException is thrown.
        Fragment[] fragments = fragmentAdapter.fragments;
        RiverStationFragment riverFragment = (RiverStationFragment) fragments[0];
        ReservoirStationFragment reservoirFragment = (ReservoirStationFragment) fragments[1];
        TideStationFreament tideFragment = (TideStationFreament) fragments[2];
        GateDamStationFragmrnt gateFragment = (GateDamStationFragmrnt) fragments[3];

        riverFragment.initData(stationDetailRiverList);//河道站数据源
        reservoirFragment.initData(stationDetailReservoirList);//水库站数据源
        tideFragment.initData(stationDetailTideList);//潮位站数据源
        gateFragment.initData(stationDetailGateDamList);//闸坝站数据源
    }

    @Override
    public void selectedYCTabBarIndex(int selectedIndex) {
        viewPager.setCurrentItem(selectedIndex);
    }
}
