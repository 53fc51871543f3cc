/*
 * Shows the user's favorite stations as six swipeable lists under a tab bar and fills each row
 * with recent readings. When a global flag asks for it on resume, initData fetches the favorite
 * lists through favoriteManager. processData then binds those lists to adapters and starts one
 * hotspotManager query per station type; each query's callback copies the latest values onto the
 * same row objects and redraws that list. Pull-to-refresh reruns one type's query, and
 * stopPullRefresh closes any pulls still pending when a query ends. Tapping a row's favorite
 * control removes the row locally and asks favoriteManager to unfollow it; the left title button
 * sends the current tab's names and codes to SortActivity.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalbevex.hydrology.Activity.AllStationOnLineActivity;
import com.dalbevex.hydrology.Activity.LoginActivity;
import com.dalbevex.hydrology.Activity.SortActivity;
import com.dalbevex.hydrology.Adapter.StationDetailListAdapter;
import com.dalbevex.hydrology.Adapter.StationDetailListDDTTAdapter;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Manager.IndexManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

/**
 * Acts as its own tab bar callback, title button click listener and pull-to-refresh listener for
 * all six lists. Each handler tells its sources apart by comparing object identity against the
 * stored views.
 */
public class FavoriteListFragment extends BaseFragment implements YCTabBar.YCTabBarCallback,View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

    /**
     * Only favoriteManager and the hotspotManager created in initUI are used in this class.
     * favoriteManager owns the favorite lists that every other part reads.
     */
    IndexManager indexManager;
    FavoriteManager favoriteManager;
    StationManager stationManager;

    /**
     * The tab index is the key that selectedYCTabBarIndex and goSort both use: 0 river, 1
     * reservoir, 2 pump (the DP list), 3 rainfall (the PP list), 4 tide, 5 gate/dam.
     */
    YCTabBar tabBar;
    SimpleStorageUtil sp;

    // List - 0
    RelativeLayout rlList1;
    /**
     * The container numbers do not follow the tab order. Tabs 2 and 3 show rlList5 and rlList6,
     * while tabs 4 and 5 show rlList3 and rlList4.
     */
    RelativeLayout rlList2;
    RelativeLayout rlList3;
    RelativeLayout rlList4;

    RelativeLayout rlList5;//泵站
    RelativeLayout rlList6;//雨量

    /**
     * Captured in initUI and passed to every adapter built in processData, so initUI must run
     * before processData.
     */
    Activity mActivity;

    // List - 0
    PullToRefreshLayout prRefreshLayoutRiver;
    /**
     * Each station type has the same four-part group: refresh layout, list view, adapter and a
     * flag. The flag is true only between a user pull and the next call to stopPullRefresh.
     */
    PullableListView lvListViewRiver;
    /**
     * Built fresh in processData each time favorites load; the query callbacks call
     * notifyDataSetChanged on whichever adapter is current.
     */
    StationDetailListAdapter adapterRiver;
    boolean isPullRefreshRiver;

    // List - 1
    PullToRefreshLayout prRefreshLayoutReservoir;
    PullableListView lvListViewReservoir;
    StationDetailListAdapter adapterReservoir;
    boolean isPullRefreshReservoir;

    // List - 4
    PullToRefreshLayout prRefreshLayoutTide;
    PullableListView lvListViewTide;
    StationDetailListDDTTAdapter adapterTide;
    boolean isPullRefreshTide;

    // List - 5
    PullToRefreshLayout prRefreshLayoutGateDam;
    PullableListView lvListViewGateDam;
    StationDetailListDDTTAdapter adapterGateDam;
    boolean isPullRefreshGateDam;

    // List - 2
    PullToRefreshLayout prRefreshLayoutDP;
    PullableListView lvListViewDP;
    StationDetailListDDTTAdapter adapterDP;
    boolean isPullRefreshDP;

    // List - 3
    PullToRefreshLayout prRefreshLayoutPP;
    PullableListView lvListViewPP;
    StationDetailListDDTTAdapter adapterPP;
    boolean isPullRefreshPP;

    // 水位请求
    Date dateStart;
    /**
     * Window for the river, reservoir, tide, gate/dam and DP queries. initTime sets it once at
     * creation, so later pull refreshes reuse the same start and end.
     */
    Date dateEnd;

    /**
     * Rainfall window. getqueryHotspotByPP recomputes it on every call, and its success callback
     * reads it again to label the rows.
     */
    Date dateEndpp = null;
    Date dateStartpp = null;


    /**
     * These fields hold the same list objects as favoriteManager, assigned in processData.
     * Removing a row here also removes it from the lists goSort reads, and the hotspot callbacks
     * write readings into these shared row objects.
     */
    ArrayList<StationDetailModel> stationDetailRiverList;//河道站
    ArrayList<StationDetailModel> stationDetailReservoirList;//水库站
    ArrayList<StationDetailModel> stationDetailTideList;//潮位站
    ArrayList<StationDetailModel> stationDetailGateDamList;//闸坝站
    ArrayList<StationDetailModel> stationDetailDPList;// 电排站
    ArrayList<StationDetailModel> stationDetailPPList;// 雨量站

    boolean showLoading;

    /**
     * Holds the result maps (riverMap, reservoirMap and so on) that each query callback reads once
     * its request succeeds.
     */
    HotspotManager hotspotManager;

    ///////////////////////////////////////////////////////////////////////////
    // Override View
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected int setContentView()
    {
        // The findViewById calls in initUI look up their views in this layout.
        return R.layout.fragment_favorite_list;
    }

    /**
     * Order matters here. favoriteManager must exist before initData can run from onResume, and
     * initUI must bind the views and create hotspotManager before processData uses them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        indexManager = new IndexManager();
        favoriteManager = new FavoriteManager();
        stationManager = new StationManager();
        sp = new SimpleStorageUtil();

        initTitlebar("我的关注");
        // initTime runs before initUI so that dateStart and dateEnd are set before any query can
        // start.
        initTime();
        initUI();

        showLoading = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Favorites load only when the shared flag is exactly 1. A null flag, or any other value,
        // leaves the current lists on screen.
        if (HydrologyApplication.isNeedRefreshFavorList != null && HydrologyApplication.isNeedRefreshFavorList == 1)
        {
            // The flag is cleared before loading starts, so one request to refresh causes one load
            // even if onResume fires again.
            HydrologyApplication.isNeedRefreshFavorList = null;
            initData();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Init //////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    private void initUI()
    {
        // The right button opens the all-stations screen through onClick. The left "edit order"
        // button is added only after favorites load, in initData.
        setTitlebarRightButton("搜索", this);


        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_FavoriteListFragment_tabbar);
        // Old tabs are removed first so the six items always sit at indexes 0 to 5, which the rest
        // of this class relies on.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("河道站");
        tabBar.addTabItemNoIcon("水库站");
        tabBar.addTabItemNoIcon("泵站");
        tabBar.addTabItemNoIcon("雨量站");

        tabBar.addTabItemNoIcon("潮位站");
        tabBar.addTabItemNoIcon("闸坝站");

        tabBar.setYCTabBarCallback(this);
        // Tab 0 (river) starts selected, matching the index-to-container switch in
        // selectedYCTabBarIndex.
        tabBar.setSelectedItem(0);

        // 各列表容器
        rlList1 = (RelativeLayout) findViewById(R.id.rl_list1);
        rlList2 = (RelativeLayout) findViewById(R.id.rl_list2);
        rlList3 = (RelativeLayout) findViewById(R.id.rl_list3);
        rlList4 = (RelativeLayout) findViewById(R.id.rl_list4);
        rlList5 = (RelativeLayout) findViewById(R.id.rl_list5);
        rlList6 = (RelativeLayout) findViewById(R.id.rl_list6);


        // 获取Activity
        mActivity = getActivity();

        // Create HotspotManager
        hotspotManager = new HotspotManager();


        // Every list gets the same setup: this fragment as its refresh listener, a cleared pull
        // flag, and setCanUp(false). onLoadMore is left empty.
        prRefreshLayoutRiver = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_RiverStationFragment_list);
        lvListViewRiver = (PullableListView) findViewById(R.id.ListView_RiverStationFragment_list);
        // All six layouts share this one listener; onRefresh compares the layout it receives with
        // each stored field to choose which query to rerun.
        prRefreshLayoutRiver.setOnRefreshListener(this);
        isPullRefreshRiver = false;
        lvListViewRiver.setCanUp(false);



        // 水库
        prRefreshLayoutReservoir = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_ReservoirStationFragment_list);
        lvListViewReservoir = (PullableListView) findViewById(R.id.ListView_ReservoirStationFragment_list);

        prRefreshLayoutReservoir.setOnRefreshListener(this);
        isPullRefreshReservoir = false;
        lvListViewReservoir.setCanUp(false);


        // 潮位
        prRefreshLayoutTide = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_TideStationFreament_list);
        lvListViewTide = (PullableListView) findViewById(R.id.ListView_TideStationFreament_list);

        prRefreshLayoutTide.setOnRefreshListener(this);
        isPullRefreshTide = false;
        lvListViewTide.setCanUp(false);


        // 闸坝
        prRefreshLayoutGateDam = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_GateDamStationFragmrnt_list);
        lvListViewGateDam = (PullableListView) findViewById(R.id.ListView_GateDamStationFragmrnt_list);
        prRefreshLayoutGateDam.setOnRefreshListener(this);
        isPullRefreshGateDam = false;
        lvListViewGateDam.setCanUp(false);

        // 电排
        prRefreshLayoutDP = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_DPStationFragmrnt_list);
        lvListViewDP = (PullableListView) findViewById(R.id.ListView_DPStationFragmrnt_list);
        prRefreshLayoutDP.setOnRefreshListener(this);
        isPullRefreshDP = false;
        lvListViewDP.setCanUp(false);


        prRefreshLayoutPP = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_PPStationFragmrnt_list);
        lvListViewPP = (PullableListView) findViewById(R.id.ListView_PPStationFragmrnt_list);
        prRefreshLayoutPP.setOnRefreshListener(this);
        isPullRefreshPP = false;
        lvListViewPP.setCanUp(false);
    }

    /**
     * Runs from onResume. The blocking progress dialog stays up until the favorites request
     * answers either way.
     */
    private void initData()
    {
        progressShow("加载中", true);


        favoriteManager.queryFavoriteListWithFC(new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                // On success, the favorite lists are ready on favoriteManager, so processData can
                // bind them and start the per-type reading queries.
                progressHide();

                Set<String> STCDs = favoriteManager.STCDs;

                processData();
                // The sort button is added only once lists exist, because goSort iterates
                // favoriteManager's lists without checking for null.
                setTitlebarLeftButton("编辑顺序", FavoriteListFragment.this);

            }

            @Override
            public void onFailure(String errorMsg)
            {
                progressHide();
                makeToast(errorMsg);

                // Matches an expired-login message or an anonymous-access-refused message anywhere
                // in the error text. Both cases send the user to the login dialog after the toast.
                if (errorMsg.contains("登陆已失效") || errorMsg.contains("禁止匿名访问"))
                {
                    showLoginDialog();
                }
            }
        });

    }

    /**
     * Builds the shared query window, running from 08:00 yesterday up to the next whole hour, in
     * GMT+8. For example, at 14:37 on day D the window is D-1 08:00:00 to D 15:00:00.
     */
    private void initTime()
    {
        // 0800 (昨天) 至 下一个整点
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The day is moved back before the hour is set to 8, so the start is yesterday's 08:00 no
        // matter what the current hour is.
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        dateStart = c.getTime();

        Calendar c2 = Calendar.getInstance();
        c2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Adding one hour and then clearing minutes and seconds rounds up to the next hour. At
        // 14:37 this gives 15:00:00; at 23:10 it gives 00:00:00 the next day.
        c2.add(Calendar.HOUR_OF_DAY, 1);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        dateEnd = c2.getTime();
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////Click.Event/////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v)
    {
        // The title buttons are fields of the base class; comparing by identity routes right to
        // the all-stations screen and left to sorting.
        if (v == btnTitlebarRight)
        {
            // 全站在线
            Intent intent = new Intent(getActivity(), AllStationOnLineActivity.class);
            startActivity(intent);
        }
        else if (v == btnTitlebarLeft)
        {
            goSort();
        }
    }

    // 登陆
    private void showLoginDialog()
    {
        // The dialog cannot be cancelled and has one right button. The user must press it, which
        // clears the stored user state and opens LoginActivity.
        final YCDialog dialog = new YCDialog(getActivity());
        dialog.setTitleAndMessage(null, "登录已经失效，请重新登录。");
        dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
        dialog.setCancelable(false);
        dialog.setRightButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // User data is cleared before LoginActivity starts, so the login screen opens with
                // no old session.
                UserManager.clear();

                // 切换到登陆界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overide YCTabBarCallback
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void selectedYCTabBarIndex(int index)
    {
        // All six containers are hidden first, so exactly one is visible after the switch. An
        // index outside 0 to 5 leaves all of them hidden.
        rlList1.setVisibility(View.GONE);
        rlList2.setVisibility(View.GONE);
        rlList3.setVisibility(View.GONE);
        rlList4.setVisibility(View.GONE);
        rlList5.setVisibility(View.GONE);
        rlList6.setVisibility(View.GONE);


        // Cases follow the tab labels added in initUI, not the container numbers; for example, tab
        // 2 (pump) shows rlList5, which holds the DP list.
        switch (index)
        {
            case 0:
                rlList1.setVisibility(View.VISIBLE);//河道
                break;
            case 1:
                rlList2.setVisibility(View.VISIBLE);//水库
                break;
            case 2:
                rlList5.setVisibility(View.VISIBLE);//泵站
                break;

            case 3:
                rlList6.setVisibility(View.VISIBLE);//雨量站
                break;
            case 4:
                rlList3.setVisibility(View.VISIBLE);//潮位
                break;
            case 5:
                rlList4.setVisibility(View.VISIBLE);//闸坝
                break;
        }
    }
    /**
     * 数据处理
     */
    private void processData() {

        // These are plain reference assignments, so these fields and favoriteManager share the
        // list objects. DP and PP come from fields named stationDPList and stationPPList.
        stationDetailRiverList = favoriteManager.stationDetailRiverList;
        stationDetailReservoirList = favoriteManager.stationDetailReservoirList;
        stationDetailTideList = favoriteManager.stationDetailTideList;
        stationDetailGateDamList = favoriteManager.stationDetailGateDamList;
        stationDetailDPList = favoriteManager.stationDPList;
        stationDetailPPList = favoriteManager.stationPPList;

        // 河道
        adapterRiver = new StationDetailListAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_RIVER, stationDetailRiverList);
        // The adapter is set before the query starts because the query callback calls
        // notifyDataSetChanged on adapterRiver.
        lvListViewRiver.setAdapter(adapterRiver);
        // No pull flag is set at this point, so when this first load finishes, its stopPullRefresh
        // call only closes a pull the user may have started meanwhile.
        getqueryHotspotByRiver();
        adapterRiver.setStationDetailListAdapterCallback(new MyStationDetailListAdapterCallback());
        adapterRiver.setSwipeEnable(true);

        // 水库
        adapterReservoir = new StationDetailListAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_RESERVOIR, stationDetailReservoirList);
        // The reservoir, tide, gate/dam, DP and PP blocks below follow the same order as river:
        // build the adapter, attach it, query readings, register the favorite callback, enable
        // swipe.
        lvListViewReservoir.setAdapter(adapterReservoir);
        getqueryHotspotByReservoir();
        adapterReservoir.setStationDetailListAdapterCallback(new MyStationDetailListAdapterCallback());
        adapterReservoir.setSwipeEnable(true);

        // 潮位
        adapterTide = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_TT, stationDetailTideList);
        // Tide, gate/dam, DP and PP use the DDTT adapter and its callback class; river and
        // reservoir use StationDetailListAdapter.
        lvListViewTide.setAdapter(adapterTide);
        getqueryHotspotByTide();
        adapterTide.setStationDetailListDDTTAdapterCallback(new MyStationDetailListDDTTAdapterCallback());
        adapterTide.setSwipeEnable(true);

        // 闸坝
        adapterGateDam = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_DD, stationDetailGateDamList);
        lvListViewGateDam.setAdapter(adapterGateDam);
        getqueryHotspotByGateDam();
        adapterGateDam.setStationDetailListDDTTAdapterCallback(new MyStationDetailListDDTTAdapterCallback());
        adapterGateDam.setSwipeEnable(true);

        // 电排
        adapterDP = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_DP, stationDetailDPList);
        lvListViewDP.setAdapter(adapterDP);
        getqueryHotspotByDP();
        adapterDP.setStationDetailListDDTTAdapterCallback(new MyStationDetailListDDTTAdapterCallback());
        adapterDP.setSwipeEnable(true);

        // 雨量
        adapterPP = new StationDetailListDDTTAdapter(mActivity, IndexFragmentItemModel.STATION_TYPE_PP, stationDetailPPList);
        lvListViewPP.setAdapter(adapterPP);
        getqueryHotspotByPP();
        adapterPP.setStationDetailListDDTTAdapterCallback(new MyStationDetailListDDTTAdapterCallback());
        adapterPP.setSwipeEnable(true);
    }


    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////  PullRefresh //////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    private void stopPullRefresh(int result)
    {
        // Closes every layout whose pull flag is set, not only the one whose query finished.
        // Result 0 is passed on success and 1 on failure. If two lists are pulled at once, the
        // first query to answer ends both pulls.
        if (isPullRefreshRiver)
        {
            isPullRefreshRiver = false;
            prRefreshLayoutRiver.refreshFinish(result);
        }

        if (isPullRefreshReservoir)
        {
            isPullRefreshReservoir = false;
            prRefreshLayoutReservoir.refreshFinish(result);
        }

        if (isPullRefreshTide)
        {
            isPullRefreshTide = false;
            prRefreshLayoutTide.refreshFinish(result);
        }

        if (isPullRefreshGateDam) {
            isPullRefreshGateDam = false;
            prRefreshLayoutGateDam.refreshFinish(result);
        }

        if (isPullRefreshDP)
        {
            isPullRefreshDP = false;
            prRefreshLayoutDP.refreshFinish(result);
        }

        if (isPullRefreshPP) {
            isPullRefreshPP = false;
            prRefreshLayoutPP.refreshFinish(result);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // Only the flag for the pulled layout is set before its query reruns; the query's callback
        // then clears it through stopPullRefresh.
        if (pullToRefreshLayout == prRefreshLayoutRiver)
        {
            isPullRefreshRiver = true;
            getqueryHotspotByRiver();//更新河道站
        }

        if (pullToRefreshLayout == prRefreshLayoutReservoir)
        {
            isPullRefreshReservoir = true;
            getqueryHotspotByReservoir();//更新水库站
        }

        if (pullToRefreshLayout == prRefreshLayoutTide)
        {
            isPullRefreshTide = true;
            getqueryHotspotByTide();//更新潮位站
        }

        if (pullToRefreshLayout == prRefreshLayoutGateDam)
        {
            isPullRefreshGateDam = true;
            getqueryHotspotByGateDam();//更新闸坝站
        }

        if (pullToRefreshLayout == prRefreshLayoutDP) {
            isPullRefreshDP = true;
            getqueryHotspotByDP();//更新电排
        }

        if (pullToRefreshLayout == prRefreshLayoutPP) {
            isPullRefreshPP = true;
            getqueryHotspotByPP();//更新雨量站
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    // 请求河道站数据
    private void getqueryHotspotByRiver()
    {
        // A null list means favorites have not loaded yet, and no request is sent.
        if (stationDetailRiverList!=null)
        {
            // 获取所有河道站STCD
            ArrayList<String> STCDs = new ArrayList<String>();

            // Each row's code comes from getStcd, or from getSTCD when that is empty or null. The
            // success callback rebuilds the key the same way so that lookups match what was sent.
            for (StationDetailModel mode : stationDetailRiverList)
            {
                String stcd = mode.getStcd();
                // TextUtils.isEmpty treats null and "" alike, so either value falls back to the
                // upper-case field.
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }

            // 开始请求
            hotspotManager.getqueryHotspotByRiver(STCDs, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {

                    // 获取所有河道站最新的数据
                    HashMap<String, StationDetailRiverZQModel> riverMap = hotspotManager.riverMap;

                    // 更新List
                    for (StationDetailModel mode : stationDetailRiverList) {
                        // The rows are iterated again rather than the map, so the list order and
                        // length never change; only field values are updated.
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }
                        // A station missing from riverMap keeps its previous values.
                        StationDetailRiverZQModel stationDetailRiverZQModel = riverMap.get(stcd);

                        // Q, Z, TM and WPTN are copied, and STCD is overwritten with the value
                        // from the result.
                        if (stationDetailRiverZQModel != null) {
                            mode.setQ(stationDetailRiverZQModel.getQ());
                            mode.setSTCD(stationDetailRiverZQModel.getSTCD());
                            mode.setTM(stationDetailRiverZQModel.getTM());
                            mode.setWPTN(stationDetailRiverZQModel.getWPTN());
                            mode.setZ(stationDetailRiverZQModel.getZ());
                        }
                    }

                    // 更新UI
                    adapterRiver.notifyDataSetChanged();
                    // The adapter is notified before pull state is cleared, so the refreshed rows
                    // are in place when the pull indicator closes.
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // On failure the rows are left as they were, and any pending pulls close with
                    // result 1.
                    stopPullRefresh(1);
                }
            });
        }

    }

    // 请求水库站数据
    private void getqueryHotspotByReservoir() {
        // Same flow as the river query, using reservoirMap and the reservoir row fields.
        if (stationDetailReservoirList!=null)
        {
            // 获取所有水库站STCD
            ArrayList<String> STCDs = new ArrayList<String>();
            for (StationDetailModel mode : stationDetailReservoirList) {
                String stcd = mode.getStcd();
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }

            // 开始请求
            hotspotManager.getqueryHotspotByReservoir(STCDs, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // 获取所有水库站最新的数据
                    HashMap<String, StationDetailReservoirZQModel> reservoirMap = hotspotManager.reservoirMap;

                    // 更新List
                    for (StationDetailModel mode : stationDetailReservoirList) {
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }
                        // The key comes from getStcd with a getSTCD fallback, the same as when the
                        // code list was built.
                        StationDetailReservoirZQModel reservoirZQModel = reservoirMap.get(stcd);

                        // Copies RZ, INQ, OTQ, W, RWPTN and TM onto the row when the station is in
                        // the result.
                        if (reservoirZQModel != null) {
                            mode.setSTCD(reservoirZQModel.getSTCD());
                            mode.setRZ(reservoirZQModel.getRZ());
                            mode.setINQ(reservoirZQModel.getINQ());
                            mode.setOTQ(reservoirZQModel.getOTQ());
                            mode.setW(reservoirZQModel.getW());
                            mode.setRWPTN(reservoirZQModel.getRWPTN());
                            mode.setTM(reservoirZQModel.getTM());
                        }
                    }

                    // 更新UI
                    adapterReservoir.notifyDataSetChanged();
                    // Success closes any pending pulls with result 0.
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Failure closes any pending pulls with result 1 and leaves the reservoir rows
                    // unchanged.
                    stopPullRefresh(1);
                }
            });
        }
    }

    // 请求潮位站数据
    private void getqueryHotspotByTide() {
        // Same flow as the river query; here the result map holds full StationDetailModel values.
        if (stationDetailTideList!=null)
        {
            // 获取所有潮位站站STCD
            ArrayList<String> STCDs = new ArrayList<String>();
            for (StationDetailModel mode : stationDetailTideList) {
                String stcd = mode.getStcd();
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }
            // 开始请求
            hotspotManager.getqueryHotspotByTide(STCDs, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // tideMap is read only after success, from the manager field the request
                    // filled.
                    HashMap<String, StationDetailModel> tideMap = hotspotManager.tideMap;
                    // 更新List
                    for (StationDetailModel mode : stationDetailTideList) {
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }
                        StationDetailModel stationDetailModel = tideMap.get(stcd);

                        // Copies AIRP, TDPTN, TDZ and TM, plus STCD, for matched stations; rows
                        // not in the map are left as they were.
                        if (stationDetailModel != null) {
                            mode.setAIRP(stationDetailModel.getAIRP());
                            mode.setSTCD(stationDetailModel.getSTCD());
                            mode.setTDPTN(stationDetailModel.getTDPTN());
                            mode.setTDZ(stationDetailModel.getTDZ());
                            mode.setTM(stationDetailModel.getTM());
                        }
                    }

                    // 更新UI
                    adapterTide.notifyDataSetChanged();
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    stopPullRefresh(1);
                }
            });
        }
    }

    // 请求闸坝站数据
    private void getqueryHotspotByGateDam() {
        // Same flow as the river query, using gateDamMap.
        if (stationDetailGateDamList!=null)
        {
            // 获取所有闸坝站站STCD
            ArrayList<String> STCDs = new ArrayList<String>();
            for (StationDetailModel mode : stationDetailGateDamList) {
                String stcd = mode.getStcd();
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }

            // 开始请求
            hotspotManager.getqueryHotspotByGateDam(STCDs, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // gateDamMap is keyed by the same codes that were sent in the request.
                    HashMap<String, StationDetailModel> gateDamMap = hotspotManager.gateDamMap;

                    // 更新List
                    for (StationDetailModel mode : stationDetailGateDamList) {
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }
                        StationDetailModel stationDetailModel = gateDamMap.get(stcd);
                        // Copies the upstream and downstream levels and their trend fields, TGTQ,
                        // TM and STCD onto the row.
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

                    // 更新UI
                    adapterGateDam.notifyDataSetChanged();
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    stopPullRefresh(1);
                }
            });
        }
    }

    // 请求电排站数据
    private void getqueryHotspotByDP() {
        // Same flow as the river query, using dPMap and the dateStart/dateEnd window.
        if (stationDetailDPList!=null)
        {
            // 获取所有电排站站STCD
            ArrayList<String> STCDs = new ArrayList<String>();
            for (StationDetailModel mode : stationDetailDPList) {
                String stcd = mode.getStcd();
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }

            // 开始请求
            hotspotManager.getqueryHotspotByDP(STCDs, dateStart, dateEnd, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // Values in dPMap are full row models; only the fields copied below are moved
                    // across.
                    HashMap<String, StationDetailModel> dPMap = hotspotManager.dPMap;

                    // 更新List
                    for (StationDetailModel mode : stationDetailDPList) {
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }

                        StationDetailModel stationDetailModel = dPMap.get(stcd);
                        if (stationDetailModel != null) {
                            mode.setSTCD(stationDetailModel.getSTCD());
                            mode.setTM(stationDetailModel.getTM());
                            // PPUPZ, PPDWZ and PMPQ are assigned directly as fields, while STCD
                            // and TM use their setters.
                            mode.PPUPZ = stationDetailModel.PPUPZ;
                            mode.PPDWZ = stationDetailModel.PPDWZ;
                            mode.PMPQ = stationDetailModel.PMPQ;
                        }
                    }

                    // 更新UI
                    adapterDP.notifyDataSetChanged();
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg)
                {
                    stopPullRefresh(1);
                }
            });
        }
    }

    // 请求雨量站数据
    private void getqueryHotspotByPP() {
        // Computes the rainfall window on each call, so every pull refresh moves the end time
        // forward. The hour is read after the zone is set to GMT+8.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int hours = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The end time is the next whole hour. At 10:25 this gives 11:00:00; at 15:40 it gives
        // 16:00:00.
        c.add(Calendar.HOUR_OF_DAY, 1);
        // The end time is stored before the calendar is moved again to build the start time.
        dateEndpp = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        // Before noon the window starts at 08:00 yesterday; from noon on it starts at 08:00 today.
        // At 10:25 on day D this gives D-1 08:00 to D 11:00; at 15:40 it gives D 08:00 to D 16:00.
        if (hours < 12) {
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStartpp = c.getTime();
        } else {
            // The calendar still holds today's date here, so setting the hour alone yields today's
            // 08:00.
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStartpp = c.getTime();
        }
        // The window is set even when the list is null; only the request itself is skipped.
        if (stationDetailPPList!=null)
        {
            // 获取所有雨量站站STCD
            ArrayList<String> STCDs = new ArrayList<String>();
            for (StationDetailModel mode : stationDetailPPList) {
                String stcd = mode.getStcd();
                if(TextUtils.isEmpty(stcd)){
                    stcd = mode.getSTCD();
                }
                STCDs.add(stcd);
            }

            // 开始请求
            hotspotManager.getqueryHotspotByPP(STCDs, dateStartpp, dateEndpp, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // The window is formatted again inside the callback, from the fields, to label
                    // each row.
                    String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStartpp);
                    String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEndpp);

                    // Characters 5 to 15 of each formatted time are kept. The row label is start
                    // and end joined by a tilde.
                    String s1 = startTime.substring(5,16);
                    String s2 = endTime.substring(5,16);
                    HashMap<String, StationDetailModel> pPMap = hotspotManager.pPMap;

                    // 更新List
                    for (StationDetailModel mode : stationDetailPPList) {
                        // Every row gets the window label and the window dates, even a station
                        // with no entry in pPMap.
                        mode.setTM(s1+"~"+s2);
                        // sttm and edtm carry the exact query window on each row, next to the
                        // display text in TM.
                        mode.sttm=dateStartpp;
                        mode.edtm=dateEndpp;
                        String stcd = mode.getStcd();
                        if(TextUtils.isEmpty(stcd)){
                            stcd = mode.getSTCD();
                        }

                        // The key is built the same way as the code list sent with the request.
                        StationDetailModel stationDetailModel = pPMap.get(stcd);
                        if (stationDetailModel != null) {
                            mode.setSTCD(stationDetailModel.getSTCD());
                            // Only the dp value and STCD are taken from the result.
                            mode.dp = stationDetailModel.dp;
                        }
                    }

                    // 更新UI
                    adapterPP.notifyDataSetChanged();
                    // The adapter is redrawn, then any pending pulls close with result 0.
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg) {
                    stopPullRefresh(1);
                }
            });
        }
    }


    //////////////////////////////////////////////////////////////////////////
    /////////////////////////////// GoSortActivity ////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    private void goSort()
    {
        // 读取数据
        ArrayList<StationDetailModel> stationDetailRiverList = favoriteManager.stationDetailRiverList;
        // Reads the lists straight from favoriteManager; these are the same objects processData
        // bound, so rows unfollowed here are already gone.
        ArrayList<StationDetailModel> stationDetailReservoirList = favoriteManager.stationDetailReservoirList;
        ArrayList<StationDetailModel> stationDetailTideList = favoriteManager.stationDetailTideList;
        ArrayList<StationDetailModel> stationDetailGateDamList = favoriteManager.stationDetailGateDamList;
        ArrayList<StationDetailModel> stationDPList = favoriteManager.stationDPList;
        ArrayList<StationDetailModel> stationPPList = favoriteManager.stationPPList;


        // Go
        Intent intent = new Intent(getActivity(), SortActivity.class);

        // The names and codes are parallel lists: index i in each refers to the same station, in
        // the order shown in the current tab.
        ArrayList<String> stationName = new ArrayList<String>();
        ArrayList<String> stationCode = new ArrayList<String>();

        // Tab indexes map to lists the same way as selectedYCTabBarIndex: 2 is DP and 3 is PP.
        // Codes come from getStcd only, with no getSTCD fallback.
        if (tabBar.getCurrentSelectedIndex() == 0)
        {
            for (StationDetailModel stationDetailModel : stationDetailRiverList)
            {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        }
        else if (tabBar.getCurrentSelectedIndex() == 1)
        {
            for (StationDetailModel stationDetailModel : stationDetailReservoirList)
            {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        }
        else if (tabBar.getCurrentSelectedIndex() == 4)
        {
            for (StationDetailModel stationDetailModel : stationDetailTideList)
            {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        }
        else if (tabBar.getCurrentSelectedIndex() == 5) {
            for (StationDetailModel stationDetailModel : stationDetailGateDamList) {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        } else if (tabBar.getCurrentSelectedIndex() == 2) {
            for (StationDetailModel stationDetailModel : stationDPList) {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        } else if (tabBar.getCurrentSelectedIndex() == 3) {
            for (StationDetailModel stationDetailModel : stationPPList) {
                stationName.add(stationDetailModel.getSTNM());
                stationCode.add(stationDetailModel.getStcd());
            }
        }

        // Both lists are passed as extras under these keys; an index outside 0 to 5 sends two
        // empty lists.
        intent.putExtra("stationName", stationName);
        intent.putExtra("stationCode", stationCode);
        startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// ListItemSubClick//////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    class MyStationDetailListAdapterCallback implements StationDetailListAdapter.StationDetailListAdapterCallback
    {
        /**
         * Handles river and reservoir rows. A stationType that matches neither branch removes
         * nothing locally but still sends the unfollow request.
         */
        @Override
        public void onStationDetailFavoriteClick(String stcd, int stationType, int postion)
        {
            // 移除本地数据
            if (IndexFragmentItemModel.STATION_TYPE_RIVER == stationType)
            {
                // remove(int) removes by index, so postion must be the row's current index in this
                // shared list. The same row also disappears from favoriteManager's list.
                stationDetailRiverList.remove(postion);
                adapterRiver.notifyDataSetChanged();
            }
            else if (IndexFragmentItemModel.STATION_TYPE_RESERVOIR == stationType)
            {
                stationDetailReservoirList.remove(postion);
                adapterReservoir.notifyDataSetChanged();
            }

            // 网络取消站点关注
            deleteFavorite(stcd);
        }
    }

    /**
     * Handles the tide, gate/dam, DP and PP lists, matching each stationType to its own list and
     * adapter.
     */
    class MyStationDetailListDDTTAdapterCallback implements StationDetailListDDTTAdapter.StationDetailListDDTTAdapterCallback
    {
        @Override
        public void onStationDetailFavoriteClick(String stcd, int stationType, int postion) {
            // 移除本地数据
            if (IndexFragmentItemModel.STATION_TYPE_TT == stationType)
            {
                // This is an index-based removal on the shared list, followed by an adapter redraw
                // so the row disappears at once.
                stationDetailTideList.remove(postion);
                adapterTide.notifyDataSetChanged();
            }
            else if (IndexFragmentItemModel.STATION_TYPE_DD == stationType)
            {
                stationDetailGateDamList.remove(postion);
                adapterGateDam.notifyDataSetChanged();
            }
            else if (IndexFragmentItemModel.STATION_TYPE_DP == stationType)
            {
                stationDetailDPList.remove(postion);
                adapterDP.notifyDataSetChanged();
            }
            else if (IndexFragmentItemModel.STATION_TYPE_PP == stationType)
            {
                stationDetailPPList.remove(postion);
                adapterPP.notifyDataSetChanged();
            }

            // 网络取消站点关注
            deleteFavorite(stcd);
        }
    }

    /**
     * Sends the unfollow through favoriteManager after the row has already been removed locally.
     * On failure the error is shown and the favorite lists are loaded again.
     */
    private void deleteFavorite(String stcd)
    {
        favoriteManager.removeStation(stcd, new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {

            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                initData();
            }
        });
    }
}
