/*
 * Screen that searches all stations and lets the user mark favorites, once the "SWLL" permission
 * check passes. onCreate builds the StationListPermission check, and only its granted callback
 * runs initData, which creates the station list, shows a progress indicator and starts a
 * background thread. When mHandler gets a message it shows the whole list and only then attaches
 * the search-box watcher. Each keystroke either restores the full list or filters it through
 * doSearch. Rows check the "CZSC" permission on a favorite tap and open StationDetailActivity on a
 * row tap.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.Base.PermissionChecker;
import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共版
 * 此界面用以实现搜索功能，搜索所有站点，并提供收藏功能
 */
public class AllStationFavoriteActivity extends BaseActivity {
	
	// 界面控件
	ListView lvStationList; // 站点列表
	/**
	 * Gets its text listener only inside mHandler, so text typed before the first list is shown
	 * starts no search.
	 */
	TextView etSearch; // 搜索栏输入框
	
	// 列表适配器
	MyAdapter adapter;
	
	StationManager stationManager;
	FavoriteManager favoriteManager;
	/**
	 * Stays null until initData runs; doSearch only reads it and never changes it, and every
	 * adapter shows either this list or a filtered copy of it.
	 */
	List<StationBaseModel> stations;
	
	
	/**
	 * Keeps this activity so the adapter and anonymous listeners can pass it as a Context.
	 */
	Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_station_favorite_pub);
		mActivity = this;
		stationManager = new StationManager();
		favoriteManager = new FavoriteManager();
		
		// 初始化界面
		initTitlebar("搜索", true);
		// The views are looked up before the permission check, because the granted path may lead
		// to mHandler using lvStationList and etSearch.
		initUI();
		
		// 对当前用户权限进行判断
		new StationListPermission("SWLL");
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initUI(){
		lvStationList = (ListView)findViewById(R.id.ListView_AllStationActivity_stationlist);
		etSearch = (TextView)findViewById(R.id.AutoCompleteTextView_AllStationActivity_search);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		// The indicator stays up until mHandler calls progressHide.
		progressShow("正在获取站点信息", false);
		
		// A fresh list on every call, so a second grant does not add entries to an older list.
		stations = new ArrayList<>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
								
			}
		}).start();
		
	}
	
	/**
	 * 站点列表加载完成时侦听器
	 */
	private Handler mHandler = new Handler(){

		// Ignores what the message holds: any message shows the full list, closes the progress
		// indicator and then adds the watcher, so no search runs before a list is shown.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			adapter = new MyAdapter(stations);
			lvStationList.setAdapter(adapter);
			
			progressHide();
			
			// 初始化完成才设置搜索框的监听器
			etSearch.addTextChangedListener(watcher); 
		}
	};
	
	
	/**
	 * 搜索框内容改变时侦听器，根据输入文字搜索符合条件的站点并显示
	 */
	private TextWatcher watcher = new TextWatcher(){


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {		
			String str = s.toString();

			// When YCTool.isStringNull accepts the text, the full list is shown again; for
			// example, deleting the last character brings every station back.
			if(YCTool.isStringNull(str)){
				// 重新设置列表
				adapter = new MyAdapter(stations);
				lvStationList.setAdapter(adapter);
			}else{
				doSearch(str);
			}
		}
	};
	
	/**
	 * 根据条件查询站点数据
	 * @param searchStr
	 */
	private void doSearch(String searchStr){
		// Case-sensitive substring test on code, name and spelling; for example "12" matches a
		// station whose code is "61012000".
		List<StationBaseModel> searchResult = new ArrayList<>();
		for (StationBaseModel sm : stations) {
			// 判定条件，目前针对：区站号、站名、全拼，进行搜索
			if(sm.getStcd().contains(searchStr) 
					|| sm.getStnm().contains(searchStr)
					|| sm.getStnmSpell().contains(searchStr)){
				searchResult.add(sm);
			}
		}
		// Each keystroke gets a new adapter over only the matches.
		adapter = new MyAdapter(searchResult);
		lvStationList.setAdapter(adapter);
		
	}

	/**
	 * 站点列表的适配器
	 */
	class MyAdapter extends BaseAdapter{
		
		/** 可见（即满足搜索条件）的站点 */
		List<StationBaseModel> visibledStation;
		public MyAdapter(List<StationBaseModel> visibledStation){
			this.visibledStation = visibledStation;
		}

		@Override
		public int getCount() {
			return visibledStation.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the station, so callers must index visibledStation
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call; convertView is not reused.
			View inflate = View.inflate(mActivity, R.layout.item_station_favorite, null);
			TextView text1 = (TextView) inflate.findViewById(R.id.text1);
			TextView text2 = (TextView) inflate.findViewById(R.id.text2);
			TextView text3 = (TextView) inflate.findViewById(R.id.text3);
			TextView text4 = (TextView) inflate.findViewById(R.id.text4);
			TextView text5 = (TextView) inflate.findViewById(R.id.text5);
			final ImageView ivFavorite = (ImageView) inflate.findViewById(R.id.iv_favorite);
			
			final StationBaseModel stationBaseModel = visibledStation.get(position);
			
			// A null type shows "未知类型"; any code not listed leaves the label empty, so text5 shows
			// "()".
			String sttp = stationBaseModel.getSttp();
			String STTPString = "";
			if (sttp == null) {
				STTPString = "未知类型";
			} else if (sttp.equals("ZQ")) {
				STTPString = "水文站";
			} else if (sttp.equals("RR")) {
				STTPString  = "水库站";
			} else if (sttp.equals("ZZ")) {
				STTPString  = "水位站";
			} else if (sttp.equals("TT")) {
				STTPString  = "潮位站";
			} else if (sttp.equals("DD")) {
				STTPString  = "闸坝站";
			} else if (sttp.equals("PP")) {
				STTPString  = "雨量站";
			}
			text1.setText(stationBaseModel.getStnm());//站名
			text2.setText(stationBaseModel.getStcd());//区站号
			text4.setText(stationBaseModel.getRvnm());//河流名称
			text5.setText("("+STTPString+")");//站点类型
			// Read once when the row is built; both the icon and the add-or-delete choice use this
			// captured value, so a row shows a change only after it is built again.
			final Integer favorite = stationBaseModel.getFavorite();//该条目默认是否为收藏站点
			if (favorite == 0){
				ivFavorite.setImageResource(R.drawable.icon_disfavorited_pub);
			}else {
				ivFavorite.setImageResource(R.drawable.icon_favorited_pub);
			}
			
			ivFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap makes a new "CZSC" check; its callbacks lead to the login dialog, a
					// toast, or the add or delete call chosen by the captured favorite value.
					new PermissionChecker("CZSC"){

						@Override
						public void onNotLogin() {
							notLogin("站点收藏");
						}

						@Override
						public void onNoPermission() {
							noPermission("站点收藏");
						}

						@Override
						public void onHasPermission() {
							if (favorite == 0){
								addFavorite(stationBaseModel);								
							}else{
								deleteFavorite(stationBaseModel);
							}
						}
						
					};
				
				}

			});
			// Passes the station's name, code, type, river and getHnnm (as "bsnm") to the detail
			// screen, with fixed extras temp = -1 and tab = 0.
			inflate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
			        Intent intent = new Intent();

					intent.setClass(
							AllStationFavoriteActivity.this, StationDetailActivity.class);

					intent.putExtra("temp", -1);

					intent.putExtra("stationName",
							stationBaseModel.getStnm());
					intent.putExtra("stationCode",
							stationBaseModel.getStcd());
					intent.putExtra("stationType",
							stationBaseModel.getStationType());
					intent.putExtra("bsnm",
							stationBaseModel.getHnnm());
					
					intent.putExtra("rvnm",
							stationBaseModel.getRvnm());
					
					intent.putExtra("tab", 0);
					startActivity(intent);
				}

			});
			return inflate;
		}
		
	}


	/**
	 * 添加新的收藏
	 * @param model
	 */
	private void addFavorite(StationBaseModel model){
		
	}
	
	/**
	 * 删除取消收藏的站点
	 * @param model
	 */
	private void deleteFavorite(StationBaseModel model){
		
	}
	
	
	/**
	 * 该功能未登录，弹出是否登录的对话框
	 */
	private String stationListFunctionName = "水位流量过程";
	/**
	 * The left button only closes the dialog; the right button starts LoginActivity and then
	 * closes it.
	 */
	private void notLogin(String functionName){
		YCDebug.Print(this, "NOT_LOGIN");
		final YCDialog dialog = new YCDialog(mActivity);
		dialog.setTitleAndMessage("注意", "登录后才可以使用查看 [" + functionName + "]功能，现在去登录吗？");
		dialog.setLeftButtonText("取消");
		dialog.setRightButtonText("去登录");
		dialog.setLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, LoginActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 该功能无权限
	 */
	private void noPermission(String functionName){
		YCDebug.Print(this, "NO_PERMISSION");
		// A short toast only; the screen stays as it is.
		Toast.makeText(mActivity, "抱歉， [" + functionName + "] 功能暂未开放", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 当前版本站点列表，权限判断类
	 */
	class StationListPermission extends PermissionChecker{


		/**
		 * Its callbacks show stationListFunctionName in the login dialog or the toast, and only
		 * the granted callback loads data through initData.
		 */
		public StationListPermission(String permissionKW) {
			super(permissionKW);
		}

		@Override
		public void onNotLogin() {
			// 未登录
			notLogin(stationListFunctionName);
		}

		@Override
		public void onNoPermission() {
			// 无权限
			noPermission(stationListFunctionName);
		}

		@Override
		public void onHasPermission() {
			// 有权限
			// 初始化当前版本的数据加载
			initData();
		}
	};

}
