/*
 * Shows the user's followed stations on two tabs, river and reservoir, each in its own
 * pull-to-refresh list. On every resume, on a pull, and every 30 seconds when auto-refresh is on,
 * initData asks FavoriteManager for the favorites and then passes that favorite map to
 * IndexManager. processData then binds IndexManager's river and reservoir lists to fresh adapters.
 * Each load ends by finishing any pull gesture still pending, and a session-expired error opens a
 * login dialog. The right title button opens the full favorites screen; the left one, added only
 * after a successful load, sends the current tab's stations to sorting.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.Activity.AllStationFavoriteActivity;
import com.dalbevex.hydrology.Activity.LoginActivity;
import com.dalbevex.hydrology.Activity.SortActivity;
import com.dalbevex.hydrology.Adapter.StationListAdapter;
import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.Manager.IndexManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexFragment extends BaseFragment implements YCTabBar.YCTabBarCallback, View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	
	YCTabBar tabBar;
	PullableListView lvStationRiver;
	PullableListView lvStationReservoir;
	
	IndexManager indexManager;
	StationManager stationManager;
	FavoriteManager favoriteManager;
	
	List<IndexFragmentItemModel> listDataRiver;
	List<IndexFragmentItemModel> listDataReservoir;
	
	StationListAdapter adapterRiver;
	StationListAdapter adapterReservoir;
	
	PullToRefreshLayout prRiver;
	PullToRefreshLayout prReservoir;
	
	/**
	 * Set by onRefresh when the river list was pulled (pullRefresh2 is the same for the reservoir
	 * list); stopPullRefresh clears it, so refreshFinish runs once per gesture.
	 */
	boolean pullRefresh1;
	boolean pullRefresh2;
	
	CountDownTimer cdTimer;
	SimpleStorageUtil sp;
	
	LinearLayout llLoading;
	
	/**
	 * Starts true once the fragment's activity is created; loadingShow clears it, so the loading
	 * overlay shows only for the first load and later refreshes rely on the pull indicator.
	 */
	boolean showLoading;
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_index;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		indexManager = new IndexManager();
		favoriteManager = new FavoriteManager();
		stationManager = new StationManager();
		sp = new SimpleStorageUtil();
		
		initTitlebar("我的关注");
		
		initUI();
		
		showLoading = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not only at creation, lets changes made in the favorites or sort screens
		// appear when the user comes back.
		initData();
		autoRefreshStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling on stop keeps the 30 s timer from reloading while the fragment is not
		// visible; onResume starts it again.
		autoRefreshStop();
	}
	
	private void initUI(){
		setTitlebarRightButton("搜索", this);
        
        tabBar = (YCTabBar)findViewById(R.id.YCTabBar_IndexFragment_tabbar);
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("河道站");
        tabBar.addTabItemNoIcon("水库站");
        tabBar.setYCTabBarCallback(this);
        
        lvStationRiver = (PullableListView)findViewById(R.id.ListView_IndexFragment_StationList_river);
        // Pulling up is turned off on both lists, which matches onLoadMore doing nothing.
        lvStationRiver.setCanUp(false);
        
        lvStationReservoir = (PullableListView)findViewById(R.id.ListView_IndexFragment_StationList_reservoir);
        lvStationReservoir.setCanUp(false);
        
        prRiver = (PullToRefreshLayout)findViewById(R.id.PullToRefreshLayout_IndexFragment_river);
        prRiver.setOnRefreshListener(this);
        
        prReservoir = (PullToRefreshLayout)findViewById(R.id.PullToRefreshLayout_IndexFragment_reservoir);
        prReservoir.setOnRefreshListener(this);
        
        // No pull gesture is pending at start, so a stopPullRefresh from the first automatic load
        // finishes neither layout.
        pullRefresh1 = pullRefresh2 = false;
        
        llLoading = (LinearLayout)findViewById(R.id.LinearLayout_IndexFragment_loading);
	}
	
	private void initData(){
		
		loadingShow();
		
		// The two requests are chained: the station query needs the favorite map that the first
		// callback leaves in favoriteManager.mapFavorite.
		favoriteManager.queryFavoriteWithFC(new ViewCallBack(){

			@Override
			public void onSuccess() {
				loadingDismiss();
				HashMap<String, StationDetailModel> mapFavorite = favoriteManager.mapFavorite;
				
				mapFavorite.keySet();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
					}
				}).start();
				
				loadingShow();
				
				indexManager.getIndexStation_PUB(mapFavorite, new ViewCallBack() {

					@Override
					public void onSuccess() {
						loadingDismiss();
						// The sort button is added only after stations have loaded, so goSort
						// normally has lists to send.
						setTitlebarLeftButton("编辑顺序", IndexFragment.this);
						processData();
						// 0 and 1 are passed to refreshFinish as the result code, 0 after success
						// and 1 after failure.
						stopPullRefresh(0);
					}

					@Override
					public void onFailure(String errorMsg) {
						loadingDismiss();
						makeToast(errorMsg);
						stopPullRefresh(1);
						// Either session-expiry phrase in the server message makes the user log in
						// again; any other error only shows a toast.
						if(errorMsg.contains("登陆已失效") || errorMsg.contains("禁止匿名访问")){
							showLoginDialog();
						}
					}
					
				});
			}

			@Override
			public void onFailure(String errorMsg) {
				loadingDismiss();
				makeToast(errorMsg);
				stopPullRefresh(1);
				if(errorMsg.contains("登陆已失效") || errorMsg.contains("禁止匿名访问")){
					showLoginDialog();
				}
			}
			
		});
	}
	
	private void processData() {
		// Keeps references to IndexManager's lists, so goSort later reads whatever these lists
		// hold.
		listDataRiver = indexManager.listIndexRiverStations;
		listDataReservoir = indexManager.listIndexReservoirStations;
		
		// A null list leaves that tab's previous adapter in place and only shows a toast.
		if(listDataRiver != null){
			adapterRiver = new StationListAdapter(getActivity(), StationDetailModel.STATION_TYPE_RIVER, listDataRiver);
			lvStationRiver.setAdapter(adapterRiver);
		}else{
			makeToast("首页暂无河道站数据");
		}
		
		if(listDataReservoir != null){
			adapterReservoir = new StationListAdapter(getActivity(), StationDetailModel.STATION_TYPE_RESERVOIR, listDataReservoir);
			lvStationReservoir.setAdapter(adapterReservoir);
		}else{
			makeToast("首页暂无水库站数据");
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by reference against the title bar buttons set up in initUI and after a
		// successful load.
		if(v == btnTitlebarRight){
			Intent intent = new Intent(getActivity(), AllStationFavoriteActivity.class);
			startActivity(intent);
		}
		
		else if(v == btnTitlebarLeft){
			goSort();
		}
	}
	
	private void showLoginDialog(){
		final YCDialog dialog = new YCDialog(getActivity());
		dialog.setTitleAndMessage(null, "登录已经失效，请重新登录。");
		dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
		// The dialog cannot be dismissed by back or an outside tap; its only button clears the
		// user data and swaps this screen's activity for the login screen.
		dialog.setCancelable(false);
		dialog.setRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserManager.clear();
				//跳转登录界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Finishing the host activity keeps the user from returning to this screen with
				// the expired session.
				getActivity().finish();
				
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void goSort(){
		Intent intent = new Intent(getActivity(), SortActivity.class);
		
		ArrayList<String> stationName = new ArrayList<String>();
		ArrayList<String> stationCode = new ArrayList<String>();
		// Tab index 0 is the river tab and 1 the reservoir tab, as added in initUI; with no data
		// for that tab, SortActivity gets two empty lists.
		if (tabBar.getCurrentSelectedIndex() == 0) {
			if (listDataRiver != null) {
				for (IndexFragmentItemModel model : listDataRiver) {
					StationDetailModel detailModel = model.getStationDetailModel();
					stationName.add(detailModel.getSTNM());
					// Names and codes are added in pairs, so position i in both extras refers to
					// the same station.
					stationCode.add(detailModel.getStcd());
				}
			}
		} else if (tabBar.getCurrentSelectedIndex() == 1) {
			if (listDataReservoir != null) {
				for (IndexFragmentItemModel model : listDataReservoir) {
					StationDetailModel detailModel = model.getStationDetailModel();
					stationName.add(detailModel.getSTNM());
					stationCode.add(detailModel.getStcd());
				}
			}
		}
		
		intent.putExtra("stationName", stationName);
		intent.putExtra("stationCode", stationCode);
		startActivity(intent);
	}
	
	/************************************ YCTabBarCallback 回调 ***********************************/
	@Override
	public void selectedYCTabBarIndex(int index) {
		if(index == 0){
			prRiver.setVisibility(View.VISIBLE);
			prReservoir.setVisibility(View.GONE);
		}else if(index == 1){
			prRiver.setVisibility(View.GONE);
			prReservoir.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/************************************ 下拉刷新回调 ***********************************/
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Both layouts share this listener, so the layout passed in decides which flag to set;
		// either pull reloads both tabs.
		if(pullToRefreshLayout == prRiver){
			pullRefresh1 = true;
		}else if(pullToRefreshLayout == prReservoir){
			pullRefresh2 = true;
		}
		
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	
	/**
	 * 刷新完成
	 */
	private void stopPullRefresh(int result){
		if(pullRefresh1){
			pullRefresh1 = false;
			prRiver.refreshFinish(result);
		}
		
		if(pullRefresh2){
			pullRefresh2 = false;
			prReservoir.refreshFinish(result);
		}
	}
	
	/**
	 * 自动刷新开始
	 */
	private void autoRefreshStart(){
		// The setting is read at each start, so turning auto-refresh off takes effect at the next
		// resume or cycle; a missing value counts as off.
		Boolean isAutoRefresh = (Boolean)sp.load("isAutoRefresh");
		if(isAutoRefresh != null && isAutoRefresh == true){	//允许自动跟新
			
			// The null check prevents a second timer when onResume runs again while one is already
			// counting.
			if(cdTimer == null){
				// A single 30 000 ms countdown with unused 1 s ticks, so it acts as a one-shot
				// delay.
				cdTimer = new CountDownTimer(30000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					
					@Override
					public void onFinish() {
						makeToast("“我的关注”正在自动刷新");
						initData();
						// Stopping first sets cdTimer to null; without that, the null check in
						// autoRefreshStart would block the next 30 s cycle and refreshing would
						// stop after one run.
						autoRefreshStop();
						autoRefreshStart();
					}
				};
				cdTimer.start();
			}
			
		}
		
	}
		
	/**
	 * 自动刷新结束
	 */
	private void autoRefreshStop(){
		if(cdTimer != null){
			cdTimer.cancel();
			cdTimer = null;
		}
	}
	
	private void loadingShow(){
		if(showLoading){
			llLoading.setVisibility(View.VISIBLE);
			showLoading = false;
		}
	}
	
	private void loadingDismiss(){
		llLoading.setVisibility(View.GONE);
	}

}
