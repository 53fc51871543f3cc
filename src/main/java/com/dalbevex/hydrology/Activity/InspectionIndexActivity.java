/*
 * Hosts four inspection tab pages in a view pager, switched by a tab bar whose tab index is passed
 * straight to the pager as the page index. It also starts repeated location updates and pushes
 * each fix to the map and team pages through static fragment fields on FragmentInspectionAdapter.
 * A timer reports failure to the map page and stops the client if no fix has come within ten
 * seconds. Going back clears the shared list of all events and resets its paging, and a static
 * flag makes the next resume re-send the location and reload that list from its first page.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Adapter.FragmentInspectionAdapter;
import com.dalbevex.hydrology.Adapter.InspectionEventAdapter1;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.SurroundingStationGroupModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.util.ArrayList;
import java.util.List;

public class InspectionIndexActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback,BDLocationListener{

    YCViewPager                     viewPager;
    public YCTabBar tabBar;
    FragmentInspectionAdapter       fragmentAdapter;
    LocationClient                  locationClient;
    Handler                         locationTimeout = new Handler();
    public BDLocation                      myBdLoc;
    /**
     * Fallback position that is kept until the first fix arrives; onReceiveLocation replaces it
     * with the reported latitude and longitude.
     */
    public LatLng                   myLoc = new LatLng(30.616514, 114.313210);
    public boolean                  isGetMyLoc                  = false;
    /**
     * Static, so it is shared by every instance of this activity; raised by InspectionEditActivity
     * after a record is published and cleared by the resume that refreshes.
     */
    public static boolean refreshForPushEvent = false;
    public ArrayList<String> relatedSTCDs;//在地图中搜索周边站点
    public SurroundingStationGroupModel surroundingStationGroupModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_index);
        
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(refreshForPushEvent){
            refreshForPushEvent = false;
            // With no fix yet the map page gets the failure callback, otherwise it gets the last
            // stored fix again; the all-events page then reloads from its first page either way.
            if(myBdLoc==null)
                FragmentInspectionAdapter.inspectionMapFragment.onGetMyLocationFailure();
            else
                FragmentInspectionAdapter.inspectionMapFragment.onGetMyLocationSuccess(myBdLoc);
            FragmentInspectionAdapter.inspectionAllFragment.onRefresh(null);
        }
    }

    private void initUI(){
        fragmentAdapter = new FragmentInspectionAdapter(getSupportFragmentManager());
        
        viewPager = null;
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps every page alive, so the static fragment fields
        // that receive location callbacks stay attached while another tab is shown.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.setCurrentItem(0, false);
        
        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MainActivity_tabbar);
        // Tabs are cleared and then added in the adapter's page order, because
        // selectedYCTabBarIndex uses the tab index directly as the pager index.
        tabBar.removeAllTabItems();
        tabBar.addTabItem("巡查动态", R.drawable.tab_xunchadongtai_n, R.drawable.tab_xunchadongtai_s);
        tabBar.addTabItem("巡查组", R.drawable.tab_xunchazu_n, R.drawable.tab_xunchazu_s);
        tabBar.addTabItem("巡查地图", R.drawable.tab_xunchaditu_n, R.drawable.tab_xunchaditu_s);
        tabBar.addTabItem("我的记录", R.drawable.tab_wodejilu_n, R.drawable.tab_wodejilu_s);
        tabBar.setYCTabBarCallback(this);

        /* 位置定位client的配置以及开启 */
        locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        // A 10000 ms span makes the client report a fix every ten seconds while it runs, so
        // onReceiveLocation is called repeatedly, not once.
        option.setScanSpan(10000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);// 可选，默认false,设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false,设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(option);
        // The listener is registered before start so that the first fix is delivered to this
        // activity.
        locationClient.registerLocationListener(this);// 综合定位监听
        makeToast("正在定位中...");
        locationClient.start();
        
        /* 判断是否获取到登陆用户点的信息 */
       locationTimeout.postDelayed(new Runnable() {
            public void run() {
                if(myBdLoc == null){
                    makeToast("获取用户位置信息失败");
                    isGetMyLoc = false;
                    FragmentInspectionAdapter.inspectionMapFragment.onGetMyLocationFailure();

                    if(locationClient != null && locationClient.isStarted())
                        locationClient.stop(); // 如果定位没有成功，那么就结束定位，减少资源的损耗
                }
            }
        }, 10000);
       
    }
    

    @Override
    public void onClick(View view) {

    }
    

    @Override
    public void selectedYCTabBarIndex(int index) {
        viewPager.setCurrentItem(index, false);
        
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each fix overwrites the stored one, and both pages are told on every update, so they
        // receive a new position about every ten seconds.
        if (bdLocation == null)
            return;
        int locType = bdLocation.getLocType();
        if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                && locType != BDLocation.TypeOffLineLocation)
            return;
        myBdLoc = bdLocation;
        myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        isGetMyLoc = true;
        
        FragmentInspectionAdapter.inspectionMapFragment.onGetMyLocationSuccess(myBdLoc);
        FragmentInspectionAdapter.inspectionTeamFragment.onGetMyLocationSuccess(myBdLoc);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client would go on reporting a fix every ten seconds to the shared pages, and the
        // ten-second check would load them without a screen.
        if (locationClient != null && locationClient.isStarted())
            locationClient.stop();
        locationTimeout.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The shared list and adapter are cleared only when both exist; pageNumber goes back to 1
        // so the next load of that page starts from the first page.
        super.onBackPressed();
        List<InspectionEventModel> eventAll = FragmentInspectionAdapter.inspectionAllFragment.eventAll;
        InspectionEventAdapter1  inspectionEventAdapter = FragmentInspectionAdapter.inspectionAllFragment.inspectionEventAdapter;
        if(eventAll!=null&&inspectionEventAdapter!=null){
        	eventAll.clear();
        	inspectionEventAdapter.notifyDataSetChanged();
        	FragmentInspectionAdapter.inspectionAllFragment.pageNumber=1;
        }
    }
    
    

}
