/*
 * Shows one rain-gauge station's detail screen: a two-tab pager plus a title-bar "more" menu that
 * opens related screens and toggles the station's favorite state. onCreate reads the station
 * identity and time range from the launching Intent, builds the title, and then runs initUI and
 * initData. When the caller is one of two known screens, a station lookup runs first; its success
 * callback records the favorite flag and adds the menu button. The flag array used by the menu and
 * the isInFavorate field are shared state that the lookup, the menu and the favorite callbacks all
 * read or write.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalbevex.hydrology.Adapter.StationDetailPPFragmentAdapter;
import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.MenuDialog;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.util.Date;

public class StationDetailPPActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback, MenuDialog.MenuDialogCallback {

    DisplayUtil displayUtil;
    YCViewPager viewPager;
    StationDetailPPFragmentAdapter fragmentAdapter;
    YCTabBar tabBar;
    MenuDialog menuDialog;

    /**
     * Tag naming the launching screen; initUI compares it with two exact strings to decide whether
     * the station lookup runs.
     */
    public String form;
    public String stationCode = "";
    public String stationName = "";
    public String bsnm = "";
    public String rvnm = "";
    /**
     * Defaults to 1 here, and onCreate also uses 1 when the Intent has no "timeSystem" extra.
     */
    public int timeSystem = 1;
    public int dataType;
    public Date byPassStartTime;
    public Date byPassEndTime;
    public StationDetailManager manager;
    private FavoriteManager favoriteManager;
    private StationManager stationManager;
    boolean isInFavorate;
    StationModel oneStationModel;
    /**
     * Enabled state for the eight menu entries, indexed the same way as the tags in
     * onMenuDialogClick; it stays null until queryOneStation allocates it.
     */
    boolean[] filterButtonEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);

        displayUtil = new DisplayUtil(this);
        manager = new StationDetailManager();
        favoriteManager = new FavoriteManager();
        stationManager = new StationManager();

        Intent getIntent = getIntent();
        form = getIntent.getStringExtra("form");
        stationCode = getIntent.getStringExtra("stationCode");
        stationName = getIntent.getStringExtra("stationName");
        bsnm = getIntent.getStringExtra("bsnm");
        rvnm = getIntent.getStringExtra("rvnm");
        dataType = getIntent.getIntExtra("dataType", -1);
        // Missing name parts become empty strings so the title never contains "null". stationCode
        // is not normalized and may stay null.
        stationName = YCTool.isStringNull(stationName) ? "" : stationName;
        bsnm = YCTool.isStringNull(bsnm) ? "" : bsnm;
        rvnm = YCTool.isStringNull(rvnm) ? "" : rvnm;
        // These casts yield null when the extras are absent; the nulls are passed on unchanged to
        // the screens opened from the menu.
        byPassStartTime = (Date) getIntent.getSerializableExtra("byPassStartTime");
        byPassEndTime = (Date) getIntent.getSerializableExtra("byPassEndTime");
        timeSystem = getIntent.getIntExtra("timeSystem", 1);

        // Joins the parts with single spaces, so an empty part leaves a doubled or edge space; for
        // example, an empty bsnm gives " river station".
        String titlename = bsnm+" "+rvnm+" "+stationName;
        initTitlebar(titlename, true);
        initUI();
        initData();
    }

    private void initUI() {
        // Only these two callers trigger the lookup, so for any other caller filterButtonEnable
        // stays null and the menu button is not added here.
        if ("StationDetailListDDTTAdapter".equals(form) || "AllStationOnLineActivity".equals(form)) {
            queryOneStation();
        }

        fragmentAdapter = new StationDetailPPFragmentAdapter(getSupportFragmentManager());
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // rebuild fragments.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.setCurrentItem(0, false);

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_StationDetailActivity_tabbar);
        // Tab order must match the adapter's page order, because selectedYCTabBarIndex passes the
        // tab index straight to the pager.
        tabBar.addTabItemNoIcon("雨量");
        tabBar.addTabItemNoIcon("站点信息");
        tabBar.setYCTabBarCallback(this);
    }

    public void queryOneStation() {
        // Allocated here before the request, so showMenuDialog, which writes into this array,
        // depends on this method having run first.
        filterButtonEnable =new boolean[]{false,false,false,false,false,false,true,true};
        progressShow("加载中", true);
        stationManager.queryOneStation(stationCode, new ViewCallBack(){
            @Override
            public void onSuccess() {
                StationDetailPPActivity.this.progressHide();
                // The result is read from the manager's field after the callback rather than from
                // a callback argument; a null model leaves the screen without the menu button.
                oneStationModel =stationManager.oneStationModel;
                if (oneStationModel!=null) {
                    fillData();
                }
            }
            @Override
            public void onFailure(String errorMsg) {
                StationDetailPPActivity.this.progressHide();
                makeToast(errorMsg);
            }
        });
    }
    private void fillData() {
        setTitlebarRightButton("更多", this);
        // isFav is a nullable number: only the value 1 means the station is already a favorite,
        // and null or any other value means it is not.
        if (stationManager.isFav!=null && stationManager.isFav==1) {
            isInFavorate =true;
        }else {
            isInFavorate =false;
        }
    }

    private void initData() {
        if (!YCTool.isStringNull(stationCode)) {
            fillUI();
        }
    }

    private void fillUI() {
        // 隐藏更多选项
        if (oneStationModel == null) { btnTitlebarRight.setVisibility(View.GONE); }
        if (menuDialog!=null) { menuDialog.setFavorite(isInFavorate); }
    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onBackPressed() {
        // The visible fragment handles Back first. The activity closes only when the fragment
        // returns false.
        BaseFragment curFragment =(BaseFragment)fragmentAdapter.getItem(viewPager.getCurrentItem());
        if (!curFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTitlebarRight) {
            showMenuDialog();
        }
    }

    private void showMenuDialog() {
        // The dialog is built once and reused, but its flags and favorite mark are re-applied on
        // every open.
        if (menuDialog==null) {
            menuDialog = new MenuDialog(this, StationModel.STATION_TYPE_TT);
            menuDialog.setMenuDialogCallback(this);;
        }
        filterButtonEnable[0]=true;
        filterButtonEnable[1]=true;
        filterButtonEnable[2]=true;
        filterButtonEnable[3]=true;
        filterButtonEnable[4]=true;
        // Entry 5 is disabled, which matches case 5 in onMenuDialogClick, where that entry only
        // shows a toast.
        filterButtonEnable[5]=false;
        filterButtonEnable[6]=true;
        filterButtonEnable[7]=true;
        // The favorite mark comes from isInFavorate, which the lookup and the favorite callbacks keep current.
        menuDialog.setFavorite(isInFavorate);
        menuDialog.setButtonEnable(filterButtonEnable);
        menuDialog.show();
    }

    @Override
    public void onMenuDialogClick(int tag) {
        // Each tag is an index into filterButtonEnable. Most targets take the station under
        // "stationCode" and "stationName", while case 6 passes them under "STCD" and "STNM".
        switch (tag) {
            case 0: {// 降水量
                Intent intent = new Intent(mActivity, StationOriginalPrecipitationActivity.class);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("stationName", stationName);
                intent.putExtra("byPassStartTime", byPassStartTime);
                intent.putExtra("byPassEndTime", byPassEndTime);
                startActivity(intent);
                break;
            }
            case 1: {// 审批
                Intent intent = new Intent(mActivity, ApprovalActivity.class);
                intent.putExtra("stationCode", stationCode);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(mActivity, WChartActivity.class);
				intent.putExtra("stationCode", stationCode);
                startActivity(intent);
                break;
            }
            case 3: {// 水位流量关系曲线
                Intent intent = new Intent(mActivity, ZQRelationCurveActivity.class);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("stationName", stationName);
                startActivity(intent);
                break;
            }
            case 4: {// 多站数据对比
                Intent intent = new Intent(mActivity, StationComparisonActivity.class);
                intent.putExtra("stationCode", stationCode);
                startActivity(intent);
                break;
            }
            case 5: {
                makeToast("功能正在开发");
                break;
            }
            case 6: {// 雨强
                Intent intent = new Intent(mActivity, RainfallIntensityActivity.class);
                intent.putExtra("STCD", stationCode);
                intent.putExtra("STNM", stationName);
                intent.putExtra("byPassStartTime", byPassStartTime);
                intent.putExtra("byPassEndTime", byPassEndTime);
                startActivity(intent);
                break;
            }
            case 7: {// 时段内对比
                Intent intent = new Intent(mActivity, StationIntervalCompareActivity.class);
                intent.putExtra("stationName", stationName);
                intent.putExtra("stationCode", stationCode);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onMenuFavoriteClick() {
        // Chooses the request from the locally cached flag, so a second tap after a success
        // reverses the first.
        if (isInFavorate) {
            favoriteRemove();
        } else {
            favoriteAdd();
        }
    }

    private void favoriteAdd() {
        favoriteManager.addStation(stationCode, new ViewCallBack(){
            @Override
            public void onSuccess() {
                isInFavorate =true;
                makeToast("收藏成功");
                fillUI();
            }
            @Override
            public void onFailure(String errorMsg) {
                // On failure the flag is reset to its value before the request, since this method
                // is only reached when the station was not a favorite.
                isInFavorate =false;
                makeToast(errorMsg);
                fillUI();
            }
        });
    }
    private void favoriteRemove() {
        favoriteManager.removeStation(stationCode, new ViewCallBack(){
            @Override
            public void onSuccess() {
                isInFavorate = false;
                makeToast("取消成功");
                fillUI();
            }
            @Override
            public void onFailure(String errorMsg) {
                // Failure restores the favorite state held before the remove request, and fillUI
                // then puts the dialog's mark back.
                isInFavorate =true;
                makeToast(errorMsg);
                fillUI();
            }
        });
    }
}
