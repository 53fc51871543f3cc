/*
 * Shows area rainfall information. On creation it checks the static area list on
 * HydrologyApplication. If that list is empty, it asks AreaRainManager to load the area tree
 * behind a progress indicator and builds the pager and tab bar only after the load succeeds. If
 * the load fails, a dialog offers to retry or to close the screen. Tab selections switch pager
 * pages without animation. Back presses go to the current page's fragment first.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;

import com.dalbevex.hydrology.Adapter.AreaPrecipitationFragmentAdapter;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

public class AreaPrecipitationActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback {

    AreaPrecipitationFragmentAdapter fragmentAdapter;
    YCViewPager viewPager;
    AreaRainManager areaRainManager;
    YCDialog areaTreeDialog;
    YCTabBar tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_precipitation);
        areaRainManager = new AreaRainManager();

        initTitlebar("面雨量信息", true);

        //检查全局内存中缓存的areaTree是否存在
        if(HydrologyApplication.areaRainList == null || HydrologyApplication.areaRainList.size() < 1) {
            requestAreaTree();
        }else {
            initUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        fragmentAdapter = new AreaPrecipitationFragmentAdapter(getSupportFragmentManager());
        viewPager = (YCViewPager)findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        //初始化ViewPager
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.setCurrentItem(0, false);
        tabBar = (YCTabBar)findViewById(R.id.YCTabBar_AreaPrecipitationActivity_tabbar);
        // Tab order must match the adapter's page order, because selectedYCTabBarIndex passes the
        // tab index straight to the pager.
        tabBar.addTabItemNoIcon("日雨量");
        tabBar.addTabItemNoIcon("时段雨量");
        tabBar.addTabItemNoIcon("旬雨量");
        tabBar.addTabItemNoIcon("月雨量");
        tabBar.setYCTabBarCallback(this);
    }

    private void requestAreaTree() {
        progressShow("加载中", true);
        // UI setup waits for this callback. On failure the views stay unbuilt and fragmentAdapter
        // stays null.
        areaRainManager.getArea(new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                initUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                showAreaTreeDialog("数据加载失败，是否重新加载？");
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        viewPager.setCurrentItem(index, false);
    }

    private void showAreaTreeDialog(String msg) {
        areaTreeDialog = new YCDialog(this);
        areaTreeDialog.setTitleAndMessage(null, msg);
        areaTreeDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaTreeDialog.dismiss();
                // Clearing the field means every retry or failure builds a fresh dialog. A retry
                // that fails again shows a new one.
                areaTreeDialog = null;
                requestAreaTree();
            }
        });
        areaTreeDialog.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaTreeDialog.dismiss();
                areaTreeDialog = null;
                finish();
            }
        });
        areaTreeDialog.show();
    }

    @Override
    public void onBackPressed() {
        //数据尚未加载完成时页面还未初始化
        if(fragmentAdapter == null || viewPager == null) {
            super.onBackPressed();
            return;
        }
        // Assumes the adapter's items are BaseFragment instances. The fragment returns true when
        // it consumed the back press itself.
        BaseFragment curFragment = (BaseFragment)fragmentAdapter.getItem(viewPager.getCurrentItem());
        if(!curFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
