/*
 * Hosts two tab pages for station inspection and supplies them with the user's location. initUI
 * binds a pager to InspectionFragmentAdapter, links tab indexes to page indexes, and starts a
 * Baidu LocationClient. Each fix is stored in public fields and pushed to the adapter's static map
 * fragment. A ten-second timer reports failure to that fragment if no fix has come by then. The
 * static refreshForPushEvent flag makes onResume replay the location outcome and reload the list
 * page, and the title-bar button opens InspectionEditActivity with relatedSTCDs.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Adapter.InspectionFragmentAdapter;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.util.ArrayList;

public class InspectionActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback,BDLocationListener
{

    public YCTabBar tabBar;
    YCViewPager viewPager;
    InspectionFragmentAdapter fragmentAdapter;
    /**
     * A fixed starting coordinate that stands until the first fix replaces it.
     */
    public LatLng myLoc = new LatLng(30.616514, 114.313210);
    public BDLocation myBdLoc;
    public boolean isGetMyLoc = false;//是否获取到了定位点
    LocationClient locationClient;
    /**
     * Never assigned in this class, so unless set from outside, the edit screen receives a null
     * list.
     */
    public ArrayList<String> relatedSTCDs;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspection);

        // The flag is static and so shared by every instance; it is cleared on each create so a
        // value left by an earlier instance does not trigger a refresh.
        refreshForPushEvent = false;
        initTitlebar("站点巡查", true);
        setTitlebarRightButton("添加记录", this);

        initUI();
    }
    public static boolean refreshForPushEvent = false;
    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is not cleared here, so while it stays true every resume repeats the location
        // callback and calls initData on the list page.
        if(refreshForPushEvent){
            if (myBdLoc == null){
                InspectionFragmentAdapter.inspectionMapFragment.onGetMyLocationFailure();
            }else{
                InspectionFragmentAdapter.inspectionMapFragment.onGetMyLocationSuccess(myBdLoc);
            }
            InspectionFragmentAdapter.inspectionAllFragment.initData();
        }
    }
    private void initUI()
    {
        fragmentAdapter = new InspectionFragmentAdapter(this.getSupportFragmentManager());

        viewPager = null;
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // The limit equals the page count, so switching tabs never destroys a page, and the static
        // fragment references in the adapter stay attached.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.setCurrentItem(0, false);

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MainActivity_tabbar);
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("动态");
        tabBar.addTabItemNoIcon("巡查");
        tabBar.setYCTabBarCallback(this);

        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式为低功耗

        option.setCoorType("bd09ll");//返回百度经纬度坐标

        // The request repeats every 10000 ms, and each fix calls onReceiveLocation again.
        option.setScanSpan(10000);//发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);//需要地址信息

        option.setIsNeedLocationDescribe(true);//需要位置描述

        option.setIsNeedLocationPoiList(true);//需要周边的POI信息
        option.setIgnoreKillProcess(false);//stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);//不使用模拟定位数据

        locationClient.setLocOption(option);
        //注册监听函数
        locationClient.registerLocationListener(this);
        makeToast("正在定位中...");
        locationClient.start();
        // 超时仍未定位成功则提示失败并停止定位
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myBdLoc == null){
                    makeToast("获取用户位置信息失败");
                    isGetMyLoc = false;
                    InspectionFragmentAdapter.inspectionMapFragment.onGetMyLocationFailure();
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                    }
                }
            }
        }, 10000);
    }


    public void onClick(View v)
    {
        if(v == this.btnTitlebarRight) {
            Intent intent = new Intent(this,InspectionEditActivity.class);
            intent.putStringArrayListExtra("relatedSTCDs",relatedSTCDs);
            startActivity(intent);
        }

    }


    @Override
    public void selectedYCTabBarIndex(int index)
    {
        // Tab indexes map directly to page indexes, so the tab order must match the adapter's page
        // order.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onBackPressed()
    {
        //当前fragment
        BaseFragment curFragment = (BaseFragment)fragmentAdapter.getItem(viewPager.getCurrentItem());
        //若返回false，则说明当前的fragment不处理返回事件
        if(!curFragment.onBackPressed()){
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy()
    {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }
    /**
     * 定位回调
     * @param bdLocation
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only a successful fix overwrites the previous one and is passed on.
        int locType = bdLocation.getLocType();
        if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                && locType != BDLocation.TypeOffLineLocation) {
            return;
        }
        myBdLoc = bdLocation;
        myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        isGetMyLoc = true;
        InspectionFragmentAdapter.inspectionMapFragment.onGetMyLocationSuccess(myBdLoc);
    }
}
