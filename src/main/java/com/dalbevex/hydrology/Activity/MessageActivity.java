/*
 * Shows the user's pushed messages as a pull-to-refresh list with four tabs: one for all messages
 * and three lists split by message type. Each resume registers a push receiver and reloads
 * messages through MessageManager, and the push callback, a pull-down refresh and a successful
 * delete also reload. After loading, fillUI reads the shared static MessageManager.messageList,
 * builds the three filtered lists and rebuilds all four adapters. Tapping an item opens
 * MessageReadActivity with that message, while a long press asks for confirmation, deletes the
 * message by id and reloads.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbevex.hydrology.Adapter.MessageListAdapter;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Receiver.YCPushReceiver;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
	YCPushReceiver.YCPushReceiverCallback, YCTabBar.YCTabBarCallback, AdapterView.OnItemLongClickListener,
	PullToRefreshLayout.OnRefreshListener{

	/** 下拉刷新控件 */
	PullableListView lvMessageList;
	PullToRefreshLayout pullToRefreshLayout;
	/** 消息管理器 */
	MessageManager messageManager;
	/** 推送消息广播接收器 */
	YCPushReceiver receiver;
	/** 消息类型分类控件 */
	YCTabBar tabBar;
	/**
	 * One container per tab, indexed in the same order as the tab items added in initUI;
	 * selectedYCTabBarIndex makes only the container whose index matches the selected tab visible.
	 */
	LinearLayout[] llLayout;
	
	/**
	 * List views for the three filtered tabs; lvMessageList serves the all tab.
	 */
	ListView lvActual;
	ListView lvWarning;
	ListView lvCustomized;
	
	/** 根据类型，列表上显示的数据不同 */
	List<MessageModel> listDataAll;
	/**
	 * Each filtered list is created anew on every fillUI, so entries do not pile up across
	 * reloads.
	 */
	List<MessageModel> listDataActual;
	List<MessageModel> listDataWarning;
	List<MessageModel> listDataCustomized;
	
	/**
	 * All four adapters are replaced on each fillUI rather than updated in place.
	 */
	MessageListAdapter adapterAll;
	MessageListAdapter adapterActual;
	MessageListAdapter adapterWarning;
	MessageListAdapter adapterCustomized;
	
	/**
	 * 标记是否下拉刷新
	 */
	boolean isPullRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message);

		// 初始化功能模块
		messageManager = new MessageManager();
		// The receiver is created once here but registered in onResume and unregistered in
		// onPause, so pushes trigger reloads only while this screen is in the foreground.
		receiver = new YCPushReceiver(this);
		
		// 初始化标题栏
		initTitlebar("消息中心", true);
	
		// 初始化控件
		initUI();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 注册广播接收器
		IntentFilter filter = new IntentFilter("com.dalbevex.hydrology.INCOMING_MESSAGE");
		// Only broadcasts with this exact action string reach onYCPushIncoming; registering on
		// every resume pairs with the unregister in onPause.
		registerReceiver(receiver, filter);
		
		// 加载数据
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
	}
	
	
	
	private void initUI() {
		tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MessageFragment_tabbar);
		
		// Clearing first keeps tabs from being appended twice, and the order of the four adds
		// defines the indices later passed to selectedYCTabBarIndex.
		tabBar.removeAllTabItems();
		tabBar.addTabItemNoIcon("全部");
		tabBar.addTabItemNoIcon("实况 ");
		
		tabBar.addTabItemNoIcon("超警");
		tabBar.addTabItemNoIcon("定制 ");
		tabBar.setYCTabBarCallback(this);
		
		// 初始化ListView及其点击事件
		lvMessageList = (PullableListView) findViewById(R.id.PullableListView_MessageFragment_list);
		lvMessageList.setCanUp(false); // 底部不显示上拉图标
		lvMessageList.setOnItemClickListener(this);
		lvMessageList.setOnItemLongClickListener(this);

		// 初始化下拉刷新控件
		isPullRefresh = false; // 初始为非下拉刷新状态
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_MessageListActivity_pullToRefresh);
		// The layout reports the pull gesture back through onRefresh.
		pullToRefreshLayout.setOnRefreshListener(this);
		
		
		llLayout = new LinearLayout[4];
		llLayout[0] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_listAll);
		llLayout[1] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_water);
		llLayout[2] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_weather);
		llLayout[3] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_warning);
		lvActual = (ListView) findViewById(R.id.ListView_MessageFragment_listWater);
		lvWarning = (ListView) findViewById(R.id.ListView_MessageFragment_listWeather);
		lvCustomized = (ListView) findViewById(R.id.ListView_MessageFragment_listWarning);
		
		// All four lists share this activity's click and long-click handlers, which read the item
		// from whichever AdapterView fired, so the handlers need no tab check.
		lvActual.setOnItemClickListener(this);
		lvWarning.setOnItemClickListener(this);
		lvCustomized.setOnItemClickListener(this);
		
		lvActual.setOnItemLongClickListener(this);
		lvWarning.setOnItemLongClickListener(this);
		lvCustomized.setOnItemLongClickListener(this);

	}
	
	private void initData() {
		// 数据加载完毕后，关闭刷新状态
		messageManager.getMessages(new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// Result 0 reports success; stopPullRefresh does nothing unless this load was
				// started by a pull, so loads from resume, push or delete leave the layout alone.
				stopPullRefresh(0);
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				// Result 1 reports failure; fillUI is skipped, so the previous adapters stay on
				// screen.
				stopPullRefresh(1);
				makeToast(errorMsg);
			}
		});
		
	}
	
	/**
	 * Reads from the static MessageManager.messageList rather than from the callback, so it
	 * depends on getMessages having stored its list there. A null list leaves every adapter as it
	 * was.
	 */
	private void fillUI() {
		listDataAll = MessageManager.messageList;
		if (listDataAll == null) {
			return;
		}
		
		listDataActual = new ArrayList<MessageModel>();
		listDataWarning = new ArrayList<MessageModel>();
		listDataCustomized = new ArrayList<MessageModel>();
		
		adapterAll = new MessageListAdapter(this, listDataAll);
		lvMessageList.setAdapter(adapterAll); // 全部页面
		
		
		// Counts messages whose isread flag is 0; a null flag is not counted as unread.
		int unRead = 0;
		for (int i = 0; i < listDataAll.size(); i++) {
			MessageModel element = listDataAll.get(i);
			// 2-定制信息 3-超警 4-实况
			String type = element.getType();
			
			// Example: a message of type "3" is added to listDataWarning and still appears under
			// the all tab. Types other than 2, 3 and 4 appear only under the all tab.
			if (type.equals("4")) {
				listDataActual.add(element);
			}
			else if(type.equals("3")){
				listDataWarning.add(element);
			}
			else if(type.equals("2")){
				// 定制信息
				listDataCustomized.add(element);
			}
			
			Integer isRead = element.getIsread();
			if (isRead != null && isRead == 0) {
				unRead++;
			}
		}
		
		
		adapterActual = new MessageListAdapter(this, listDataActual);
		adapterWarning = new MessageListAdapter(this, listDataWarning);
		adapterCustomized =new MessageListAdapter(this, listDataCustomized);
		
		lvActual.setAdapter(adapterActual); // 实况页面
		lvWarning.setAdapter(adapterWarning);
		lvCustomized.setAdapter(adapterCustomized);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the adapter of the list that was tapped, so one handler
		// serves all four tabs. The key "MessageModel" is the one MessageReadActivity reads.
		MessageModel data = (MessageModel) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, MessageReadActivity.class);
		intent.putExtra("MessageModel", data);
		startActivity(intent);
	}

	// PullableListView的重写接口
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		//调用初始化数据的方法
		isPullRefresh = true; // 指定本次刷新为下拉刷新
		// The flag is set before loading so that the callback's stopPullRefresh finishes the pull
		// animation.
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// no use
	}
	
	/** 
	 * 刷新状态显示
	 * @param result 这次下拉刷新的结果，0为成功，1为失败
	 */
	private void stopPullRefresh(int result) {
		// Clearing the flag before finishing means the animation is finished only once per pull.
		if (isPullRefresh == true) {
			isPullRefresh = false;
			pullToRefreshLayout.refreshFinish(result);
		}
	}

	/**
	 * YCPushReceiver的回调函数
	 * 收到推送广播时，通知当前页面更新。
	 */
	@Override
	public void onYCPushIncoming() {
		YCDebug.Print("MessageFragment 更新UI");
		// Reloads the whole list rather than inserting the pushed item.
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == btnTitlebarRight) {
			
		}
		
	}

	@Override
	public void selectedYCTabBarIndex(int index) {
		// Example: index 2 shows llLayout[2] and hides the other three.
		for (int i=0; i<llLayout.length; i++) {
			llLayout[i].setVisibility(i==index ? View.VISIBLE : View.GONE);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		MessageModel data = (MessageModel) parent.getItemAtPosition(position);
		
		Integer msgid = data.getMsgid();
		YCDebug.Print("长按，消息删除");
		// Messages without an id get no dialog. Returning true in every case consumes the long
		// press, so onItemClick does not also fire.
		if (msgid != null) {
			showDeleteDialog(msgid);
		}
		return true;
	}

	
	private void showDeleteDialog(final Integer mid) {
		// Declared final so the button listener can dismiss it.
		final YCDialog ycDialog = new YCDialog(this);
		
		ycDialog.setTitleAndMessage("提示", "确定要删除这条消息？");

		ycDialog.setRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ycDialog.dismiss();
				// Only the right button, labelled for deletion, starts the delete, and the dialog
				// is closed before the request begins.
				deleteMsg(mid);
			}
		});
		
		ycDialog.setRightButtonText("删除");
		ycDialog.show();
		
	}
	
	private void deleteMsg(Integer mid) {
		// Both callbacks hide the progress indicator; on success the list reloads so the deleted
		// item disappears.
		progressShow("正在删除消息", true);
		messageManager.deleteMessage(mid, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				progressHide();
				makeToast("删除成功");
				initData();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
		
	}
	
	
}
