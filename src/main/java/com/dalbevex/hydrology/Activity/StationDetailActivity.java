/*
 * Station detail screen. It reads the station type, code, name, extra-tab flags and a bypass time
 * range from the Intent, then builds a tab bar and a view pager whose pages come from
 * StationDetailFragmentAdapter. Selecting a tab moves the pager to the same index. In parallel it
 * queries the station record; only on success does a "more" title button appear, and it opens
 * MenuDialog. The dialog's tags launch related activities with the station's parameters, and its
 * favorite item toggles membership through FavoriteManager. A temp extra fixes one panel and hides
 * the tab bar, while a tab extra only preselects a tab.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalbevex.hydrology.Adapter.StationDetailFragmentAdapter;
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

/**
 * 站信息界面 用 FragmentAdapter切换数据面板<br>
 * 传过来Temp参数时 隐藏标签栏 且 固定面板<br>
 * 传过来Tab参数 直接显示固定面板tab<br>
 */
public class StationDetailActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback,MenuDialog.MenuDialogCallback
{
	/**
	 * Falls back to the river type when the Intent carries no stationType.
	 */
	public int stationType = StationModel.STATION_TYPE_RIVER;
	public String stationCode = "";
	public String stationName="";
	/**
	 * The value "1" adds an extra tab and is also passed to the adapter; onCreate replaces these
	 * defaults with the Intent extras, which may be null.
	 */
	public String showsed = "0";
	public String showtmp = "0";
	/**
	 * -1 means the extra was not supplied.
	 */
	int temp = -1;
	int tab = -1;
	MenuDialog menuDialog;
	DisplayUtil displayUtil;
	StationDetailFragmentAdapter fragmentAdapter;
	public StationDetailManager manager;
	private FavoriteManager favoriteManager;
	private StationManager stationManager;

	StationModel oneStationModel;
	YCTabBar tabBar;
	YCViewPager viewPager;
	/**
	 * Mirrors stationManager.isFav == 1, and is also set by the favorite callbacks.
	 */
	boolean isInFavorate;
	public Date byPassStartTime;
	public Date byPassEndTime;
	
	/**
	 * Eight flags, one for each menu tag from 0 to 7.
	 */
	boolean[] filterButtonEnable;//保存菜单各按钮的可用状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_detail);
		displayUtil = new DisplayUtil(this);
		manager = new StationDetailManager();
		favoriteManager = new FavoriteManager();
		stationManager = new StationManager();
		Intent getintent = getIntent();
		temp = getintent.getIntExtra("temp", -1);
		stationType = getintent.getIntExtra("stationType", StationModel.STATION_TYPE_RIVER);
		stationCode = getintent.getStringExtra("stationCode");
		stationName = getintent.getStringExtra("stationName");
		this.showsed = getintent.getStringExtra("showsed");
		this.showtmp = getintent.getStringExtra("showtmp");
		stationName= YCTool.isStringNull(stationName) ? "" : stationName;
		tab = getintent.getIntExtra("tab", -1);
		// Null when the extra is absent; the value is only passed on to child activities.
		byPassStartTime = (Date)getintent.getSerializableExtra("byPassStartTime");
		byPassEndTime = (Date)getintent.getSerializableExtra("byPassEndTime");
		this.initTitlebar(stationName, true);
		this.initUI();
		this.initData();
	}

	/**
	 * 通過傳進來的stationCode，查到這個站具體信息
	 */
	private void initUI(){
		// Initial state with only tags 6 and 7 enabled; showMenuDialog overwrites every flag
		// before each show.
		filterButtonEnable = new boolean[]{false,false,false,false,false,false,true,true};
		progressShow("加载中", true);
		// The query runs asynchronously, and the pager and tabs below are set up without waiting
		// for it; fillData runs only when a non-null model comes back.
		stationManager.queryOneStation(stationCode, new ViewCallBack() {

			@Override
			public void onSuccess() {
				progressHide();
				oneStationModel=stationManager.oneStationModel;
				if(oneStationModel!=null){
					fillData();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});

		this.fragmentAdapter = new StationDetailFragmentAdapter(getSupportFragmentManager(), this.stationType , showsed, showtmp);
		this.viewPager = (YCViewPager)findViewById(R.id.ViewPager_Fragment_container);
		viewPager.setAdapter(this.fragmentAdapter);
		// An offscreen limit equal to the page count keeps every page's fragment alive, so
		// switching tabs does not recreate it.
		viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
		viewPager.setCurrentItem(0,false);

		String stationProperty = "基础信息";
		// Label for the third tab: river and ZZ stations get one label, reservoirs another, and
		// all other types keep the default.
		if(this.stationType == StationModel.STATION_TYPE_RIVER || this.stationType==StationModel.STATION_TYPE_ZZ)
		{
			stationProperty = "测站特性";
		}
		else if(this.stationType == StationModel.STATION_TYPE_RESERVOIR)
		{
			stationProperty = "工程特性";
		}

		this.tabBar = (YCTabBar) findViewById(R.id.YCTabBar_StationDetailActivity_tabbar);
		// Tab order is first tab, rain, property, then optional sediment and temperature;
		// selectedYCTabBarIndex passes the index unchanged, so this order must match the adapter's
		// page order.
		if(stationType==StationModel.STATION_TYPE_TT){
			tabBar.addTabItemNoIcon("潮位");
		}else{
			tabBar.addTabItemNoIcon("水位流量");
		}

		tabBar.addTabItemNoIcon("雨量");
		tabBar.addTabItemNoIcon(stationProperty);
		// Comparing from the literal handles a null showsed or showtmp without throwing.
		if(("1").equals(this.showsed)){
			tabBar.addTabItemNoIcon("含沙量");
			}
		if(("1").equals(this.showtmp)){
			tabBar.addTabItemNoIcon("气温水温");
		}
		tabBar.setYCTabBarCallback(this);
		// temp selects a panel and hides the bar; if tab is also given, it is applied last and its
		// selection wins.
		if(this.temp != -1){
			tabBar.setSelectedItem(this.temp);
			tabBar.setVisibility(View.GONE);
		}
		if(this.tab != -1){
			tabBar.setSelectedItem(this.tab);
		}
	}

	private void fillData(){
		// The button is added only after a successful query, so the menu cannot open before isFav
		// is known.
		this.setTitlebarRightButton("更多", this);
		Integer isFav= stationManager.isFav;
		// A null isFav, or any value other than 1, counts as not a favorite.
		if(isFav!=null&&isFav==1){
			isInFavorate=true;
		}else{
			isInFavorate=false;
		}
		
	}
	private void initData()
	{
		if(!YCTool.isStringNull(this.stationCode)){
			this.fillUI();
		}
	}

	private void fillUI(){
		// menuDialog stays null until showMenuDialog first runs; after that this pushes the
		// current favorite state into it.
		if(this.menuDialog != null){
			this.menuDialog.setFavorite(this.isInFavorate);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == this.btnTitlebarRight)
		{
			this.showMenuDialog();
		}
	}

	private void showMenuDialog()
	{
		if(this.menuDialog == null)
		{
			this.menuDialog = new MenuDialog(this , this.stationType);
			this.menuDialog.setMenuDialogCallback(this);
			}
		// Flags are reset on every open; tag 5 is disabled, matching its placeholder toast.
		filterButtonEnable[0]=true;
		filterButtonEnable[1]=true;
		filterButtonEnable[2]=true;
		filterButtonEnable[3]=true;
		filterButtonEnable[4]=true;
		filterButtonEnable[5]=false;
		filterButtonEnable[6]=true;
		filterButtonEnable[7]=true;

		// Recomputed from stationManager.isFav on each open; successful favorite callbacks keep
		// that value current.
		Integer isFav= stationManager.isFav;
		if(isFav!=null&&isFav==1){
			isInFavorate=true;
		}else{
			isInFavorate=false;
		}

		this.menuDialog.setFavorite(this.isInFavorate);
		this.menuDialog.setButtonEnable(filterButtonEnable);
		this.menuDialog.show();
	}

	@Override
	public void onMenuDialogClick(int tag)
	{
		// tag is the menu item index; tag 6 passes the station as STCD and STNM rather than
		// stationCode and stationName.
		switch (tag)
		{
		case 0:
			Intent intent=new Intent(this.mActivity,StationOriginalPrecipitationActivity.class);
			intent.putExtra("stationCode",stationCode);
			intent.putExtra("stationName",stationName);
			intent.putExtra("byPassStartTime", byPassStartTime);
			intent.putExtra("byPassEndTime", byPassEndTime);
			startActivity(intent);
			break;
		case 1://文件批文
			Intent intent1=new Intent(this.mActivity, ApprovalActivity.class);
			intent1.putExtra("stationCode",stationCode);
			startActivity(intent1);
			break;
		case 2://过程线
			Intent intent2=new Intent(this.mActivity,WChartActivity.class);
			intent2.putExtra("stationCode",stationCode);
			startActivity(intent2);
			break;
		case 3://z~Q关系
			Intent intent3=new Intent(this.mActivity,ZQRelationCurveActivity.class);
			intent3.putExtra("stationCode",stationCode);
			intent3.putExtra("stationName",stationName);
			startActivity(intent3);
			break;
		case 4:
			Intent intent4=new Intent(this.mActivity,StationComparisonActivity.class);
			intent4.putExtra("stationCode",stationCode);
			startActivity(intent4);
			break;
		case 5:
			this.makeToast("功能正在开发");
			break;
		case 6:// 降雨历时曲线
			Intent intent6=new Intent(this.mActivity,RainfallIntensityActivity.class);
			intent6.putExtra("STCD",stationCode);
			intent6.putExtra("STNM",stationName);
			intent6.putExtra("byPassStartTime", byPassStartTime);
			intent6.putExtra("byPassEndTime", byPassEndTime);
			startActivity(intent6);
			break;
		case 7:
			Intent intent5=new Intent(this.mActivity,StationIntervalCompareActivity.class);
			intent5.putExtra("stationName",stationName);
			intent5.putExtra("stationCode",stationCode);
			intent5.putExtra("stationType",stationType);
		    startActivity(intent5);
			break;
		default:
			break;
		}

	}


	@Override
	public void onMenuFavoriteClick()
	{
		// Chooses add or remove from the cached flag rather than querying the server.
		if(this.isInFavorate)
		{
			this.favoriteRemove();
		}
		else
		{
			this.favoriteAdd();
		}
	}

	@Override
	public void selectedYCTabBarIndex(int index){
		this.viewPager.setCurrentItem(index,false);
	}

	@Override
	public void onBackPressed()
	{
		if(this.fragmentAdapter != null)
		{
			// Back is first offered to the visible fragment, and the activity handles it only when
			// the fragment returns false; with no adapter, back does nothing.
			BaseFragment curFragment = (BaseFragment)this.fragmentAdapter.getItem(this.viewPager.getCurrentItem());
			if(!curFragment.onBackPressed())
			{
				super.onBackPressed();
			}
		}
	}

	private void favoriteAdd(){
		favoriteManager.addStation(stationCode, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// On success the new state is kept; on failure the previous state is restored.
				// Both paths refresh the dialog.
				isInFavorate=true;
				stationManager.isFav=1;
				makeToast("收藏成功");
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				isInFavorate=false;
				makeToast(errorMsg);
				fillUI();
			}
		});
	}
	private void favoriteRemove(){
		favoriteManager.removeStation(stationCode, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// Mirror of favoriteAdd: success clears the flag, and failure keeps the station
				// marked as a favorite.
				isInFavorate=false;
				stationManager.isFav=0;
				makeToast("取消成功");
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				isInFavorate=true;
				makeToast(errorMsg);
				fillUI();
			}
		});
	}
}
