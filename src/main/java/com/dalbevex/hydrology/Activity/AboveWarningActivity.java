/*
 * Lists the stations above their warning levels, opened from an over-warning message. One request
 * through AboveWarningManager loads the river and the reservoir lists together; a two-item tab bar
 * switches between them, and each is shown by AboveWarningAdapter, whose rows open the station.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalbevex.hydrology.Adapter.AboveWarningAdapter;
import com.dalbevex.hydrology.Manager.AboveWarningManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar reports taps through selectedYCTabBarIndex, which switches which of the two lists is
 * visible.
 */
public class AboveWarningActivity extends BaseActivity implements YCTabBar.YCTabBarCallback {

    /**
     * Results arrive in the manager's public lists listHotspotRiverStations and
     * listHotspotReservoirStations, which are read only after onSuccess.
     */
    AboveWarningManager manager;
    YCTabBar tabBar;
    ListView lvRiver, lvReservoir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_above_warning);
        initTitlebar("超警站点", true);
        manager = new AboveWarningManager();

        lvRiver = (ListView) findViewById(R.id.ListView_AboveWarningActivity_river);
        lvReservoir = (ListView) findViewById(R.id.ListView_AboveWarningActivity_reservoir);
        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_AboveWarningActivity_tabbar);
        // Clearing first means exactly two tabs exist, so index 0 is the river list and index 1
        // the reservoir list, as selectedYCTabBarIndex expects.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("河道站");
        tabBar.addTabItemNoIcon("水库站");
        tabBar.setYCTabBarCallback(this);
        tabBar.setSelectedItem(0);

        initData();
    }

    private void initData() {
        progressShow("加载中", true);
        manager.getAboveWarningStation(new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // Either list may be null, and nonNull turns that into an empty list so the
                // adapters and the emptiness check below never see null.
                List<IndexFragmentItemModel> river = nonNull(manager.listHotspotRiverStations);
                List<IndexFragmentItemModel> reservoir = nonNull(manager.listHotspotReservoirStations);
                lvRiver.setAdapter(new AboveWarningAdapter(mActivity, StationModel.STATION_TYPE_RIVER, river));
                lvReservoir.setAdapter(new AboveWarningAdapter(mActivity, StationModel.STATION_TYPE_RESERVOIR, reservoir));
                // The toast appears only when both lists are empty; a single empty list simply
                // shows as an empty tab.
                if (river.isEmpty() && reservoir.isEmpty()) {
                    makeToast("当前没有超警站点");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure no adapter is set, so both lists stay blank behind the error toast.
                progressHide();
                makeToast(errorMsg);
            }
        });
    }

    /**
     * A non-null list is returned as the same instance; null becomes a fresh empty list.
     */
    private static List<IndexFragmentItemModel> nonNull(List<IndexFragmentItemModel> list) {
        return list == null ? new ArrayList<IndexFragmentItemModel>() : list;
    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        // Index 0 shows the river list and hides the reservoir list, and index 1 does the reverse;
        // any other index would hide both.
        lvRiver.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        lvReservoir.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }
}
