/*
 * Shows the message centre: it loads every message through MessageManager and shows them in one
 * pull-to-refresh list and in three lists split by type code, with the tab bar choosing which
 * container is visible. onResume registers the push receiver and calls initData. On success,
 * fillUI reads the static MessageManager.messageList, rebuilds all four adapters and sends the
 * unread count to MainActivity. A push, a pull, clearing or marking all read, and a confirmed
 * long-press delete all reload through initData, so the lists are always rebuilt from the
 * manager's latest list.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.MessageReadActivity;
import com.dalbevex.hydrology.Adapter.MessageListAdapter;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Receiver.YCPushReceiver;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCActionSheet;
import com.galbenia.Widget.YCDialog;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, YCActionSheet.YCActionSheetCallBack, PullToRefreshLayout.OnRefreshListener, YCPushReceiver.YCPushReceiverCallback, View.OnClickListener, YCTabBar.YCTabBarCallback, AdapterView.OnItemLongClickListener {
	
	/**
	 * Created in onActivityCreated with this fragment as its callback, registered in onResume and
	 * unregistered in onPause, so pushes arrive only while the fragment is resumed.
	 */
	YCPushReceiver receiver;
	YCTabBar tabBar;
	PullToRefreshLayout pullToRefreshLayout;
	/**
	 * True only while a pull gesture's load is pending, so loads started by resume, push or delete
	 * never call refreshFinish.
	 */
	boolean isPullRefresh;
	MainActivity activity;
	
	ListView lvActual;	// 实况 
	ListView lvWarning;		// 超警
	ListView lvCustomized;	// 定制
	/**
	 * Indexes follow the order of the tabs added in initUI, so selectedYCTabBarIndex can show the
	 * container at the tapped tab's index.
	 */
	LinearLayout llLayout[];	// 全部、实况、超警、定制

	PullableListView lvMessageList;
	MessageListAdapter adapterAll;
	MessageListAdapter adapterActual;
	MessageListAdapter adapterWarning;
	MessageListAdapter adapterCustomized;
	
	MessageManager messageManager;
	YCActionSheet actionSheetChooseMode;
	/**
	 * listDataAll is the manager's static list itself, not a copy; the other three are rebuilt on
	 * every fillUI.
	 */
	List<MessageModel> listDataAll, listDataActual, listDataWarning, listDataCustomized;
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_message;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageManager = new MessageManager();
		receiver = new YCPushReceiver(this);
		// The cast assumes the host is MainActivity; fillUI relies on it to update the unread
		// badge.
		activity = ((MainActivity)getActivity());
		
		initTitlebar("消息中心");
		// The right button routes to onClick, which opens the clear or mark-read sheet.
		setTitlebarRightButton("编辑", this);

		initUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume refreshes the lists whenever the fragment comes back to the
		// front.
		getActivity().registerReceiver(receiver, new IntentFilter("com.dalbevex.hydrology.INCOMING_MESSAGE"));
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	private void initUI() {
		tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MessageFragment_tabbar);
		tabBar.removeAllTabItems();
		tabBar.addTabItemNoIcon("全部");
		tabBar.addTabItemNoIcon("实况 ");
		tabBar.addTabItemNoIcon("超警");
		tabBar.addTabItemNoIcon("定制 ");
		tabBar.setYCTabBarCallback(this);
		
		lvMessageList = (PullableListView) findViewById(R.id.PullableListView_MessageFragment_list);
		// Pull-up loading is disabled because onLoadMore does nothing and all messages arrive in
		// one request.
		lvMessageList.setCanUp(false);
		lvMessageList.setOnItemClickListener(this);
		lvMessageList.setOnItemLongClickListener(this);
		isPullRefresh = false;
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_MessageListActivity_pullToRefresh);
		pullToRefreshLayout.setOnRefreshListener(this);
		
		llLayout = new LinearLayout[4];
		llLayout[0] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_listAll);
		llLayout[1] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_water);
		llLayout[2] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_weather);
		llLayout[3] = (LinearLayout) findViewById(R.id.LinearLayout_MessageFragment_warning);
		
		lvActual = (ListView) findViewById(R.id.ListView_MessageFragment_listWater);
		lvWarning = (ListView) findViewById(R.id.ListView_MessageFragment_listWeather);
		lvCustomized = (ListView) findViewById(R.id.ListView_MessageFragment_listWarning);
		
		lvActual.setOnItemClickListener(this);
		lvWarning.setOnItemClickListener(this);
		lvCustomized.setOnItemClickListener(this);
		lvActual.setOnItemLongClickListener(this);
		lvWarning.setOnItemLongClickListener(this);
		lvCustomized.setOnItemLongClickListener(this);
	}
	
	/**
	 * The manager fills MessageManager.messageList before onSuccess runs. The result passed to
	 * refreshFinish is 0 on success and 1 on failure.
	 */
	private void initData() {
		messageManager.getMessages(new ViewCallBack() {
			@Override
			public void onSuccess() {
				stopPullRefresh(0);
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				stopPullRefresh(1);
				makeToast(errorMsg);
			}
		});
	}
	
	// 显示数据
	private void fillUI() {
		listDataAll = MessageManager.messageList;
		
		// A null list means nothing has loaded yet, so the previous adapters stay in place.
		if(listDataAll != null) {
			listDataActual = new ArrayList<>();	// 实况
			listDataWarning = new ArrayList<>();	// 超警
			listDataCustomized = new ArrayList<>();	// 定制
			
			adapterAll = new MessageListAdapter(getActivity(), listDataAll);
			lvMessageList.setAdapter(adapterAll);
			
			int unRead = 0;	// 未读消息
			// One pass both sorts by type code and counts unread. For types "4","2","1" with
			// isread 0,1,null you get one actual, one customized and unRead 1. Types other than
			// "4", "3" and "2" appear only in the All list. getType() must be non-null here, or
			// equals throws.
			for(int i = 0; i < listDataAll.size(); i++) {
				MessageModel element = listDataAll.get(i);
				String type = element.getType();
				if(type.equals("4")) {	// 实况
					listDataActual.add(element);
				} else if(type.equals("3")) {	// 超警
					listDataWarning.add(element);
				} else if(type.equals("2")) {	// 定制
					listDataCustomized.add(element);
				}
				
				Integer isRead = element.getIsread();
				
				// A null isread counts as read; only an explicit 0 is unread.
				if(isRead != null && isRead == 0) {
					unRead++;
				}
			}
			
			activity.setMessageNumber(unRead);
			
			// New adapters are built each time instead of notifying the old ones, because the
			// three lists are new objects.
			adapterActual = new MessageListAdapter(getActivity(), listDataActual);
			adapterWarning = new MessageListAdapter(getActivity(), listDataWarning);
			adapterCustomized = new MessageListAdapter(getActivity(), listDataCustomized);
			
			lvActual.setAdapter(adapterActual);
			lvWarning.setAdapter(adapterWarning);
			lvCustomized.setAdapter(adapterCustomized);
		}
	}
	
	@Override	// 消息点击
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All four lists share this listener, and getItemAtPosition returns the row from whichever
		// list was tapped.
		MessageModel data = (MessageModel) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), MessageReadActivity.class);
		intent.putExtra("MessageModel", data);
		startActivity(intent);
	}
	
	@Override	// 刷新动作
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The flag must be set before initData so that its callback ends the pull animation.
		isPullRefresh = true;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}

	// 停止刷新动画
	private void stopPullRefresh(int result) {
		if(isPullRefresh) {
			isPullRefresh = false;
			pullToRefreshLayout.refreshFinish(result);
		}
	}

	@Override // 有新的推送消息	
	public void onYCPushIncoming() {
		YCDebug.Print("MessageFragment 更新UI");
		// Reloads the lists through initData.
		initData();
	}
	
	@Override	// 显示消息列表点击、选择消息显示模式
	public void onClick(View v) {
		// btnTitlebarRight comes from BaseFragment and is the button set up by
		// setTitlebarRightButton.
		if(v == btnTitlebarRight) {
			showChooseModeActionSheet();
		}
	}

	// 消息列表、选择显示消息模式
	private void showChooseModeActionSheet() {
		ArrayList<String> actionSheetText = new ArrayList<>();
		actionSheetText.add("清空消息");
		actionSheetText.add("全部已读");
		actionSheetChooseMode = new YCActionSheet(getActivity());
		actionSheetChooseMode.addItems(actionSheetText);
		actionSheetChooseMode.setYCActionSheetCallBack(this);
		actionSheetChooseMode.show();
	}
	
	@Override	// 消息列表、选择选择模式确认
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
		// The index follows the order of the items in showChooseModeActionSheet: 0 clears all, 1
		// marks all read. Failures are ignored and the list stays as it was.
		if(index == 0) {	// 清空消息
			messageManager.deleteAll(new ViewCallBack() {
				@Override
				public void onSuccess() {
					initData();
				}
				
				@Override
				public void onFailure(String errorMsg) {}
			});
		} else if(index == 1) {	// 全部已读
			messageManager.isReadAll(new ViewCallBack() {
				@Override
				public void onSuccess() {
					initData();
				}
				@Override
				public void onFailure(String errorMsg) {}
			});
		}
	}

	@Override	// 切换消息分类
	public void selectedYCTabBarIndex(int index) {
		// For example, index 2 makes only llLayout[2] visible and hides the other three.
		for(int i = 0; i < llLayout.length; i++)
			llLayout[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
	}

	@Override	// 长按消息
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MessageModel data = (MessageModel) parent.getItemAtPosition(position);
		final Integer msgid = data.getMsgid();
		YCDebug.Print("长按，消息删除");
		// A message without an id cannot be deleted, but returning true still consumes the long
		// press so no item click follows.
		if(msgid != null)
			showDeleteDialog(msgid);
		
		return true;
	}
	
	// 删除消息提示
	private void showDeleteDialog(final Integer mid) {
		final YCDialog ycDialog = new YCDialog(getActivity());
		ycDialog.setTitleAndMessage("提示", "确定要删除这条消息？");
		ycDialog.setRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request, and deleteMsg shows its own progress
				// indicator.
				ycDialog.dismiss();
				deleteMsg(mid);
			}
		});
		ycDialog.setRightButtonText("删除");
		ycDialog.show();
	}
	
	// 删除单条消息
	private void deleteMsg(Integer mid) {
		// The progress indicator stays up until either callback hides it; success reloads the list
		// to drop the deleted row.
		progressShow("正在删除消息", true);
		messageManager.deleteOne(mid, new ViewCallBack() {
			@Override
			public void onSuccess() {
				progressHide();
				makeToast("删除成功");
				initData();	// 刷新消息列表
			}
			
			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
	}
}
