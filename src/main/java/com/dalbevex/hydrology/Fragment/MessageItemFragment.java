/*
 * Shows a paged list of message events for one category code, evtp, fetched through
 * MessageManager.getUserMsgEvent. Category "4" is not paged: each row is a WebView loading the
 * message's detail_url. Other categories append each page to messageListAll and update the
 * MainActivity unread badge from the manager's msgEventModel. Tapping a row opens
 * MessageDetailActivity for result 981; that result lowers the badge and marks the tapped row
 * opened. pageno, messageListAll and messageListAdapter are reset together by initUI and
 * onRefresh.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.MessageDetailActivity;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.Model.MsgEventModel;
import com.dalbevex.hydrology.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MessageItemFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener  {

	View rootView;
	PullableListView lvMessageList;
	MessageManager messageManager;
	List<MessageModel> messageListAll;
	MessageListAdapter messageListAdapter;
	/**
	 * One-based page number: initUI and onRefresh reset it to 1, and onLoadMore increments it
	 * before the request.
	 */
	public int pageno = 1;
	boolean isPullRefresh;
	PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Category code, set only through getInstance; it is sent to the server and "4" chooses the
	 * WebView rows.
	 */
	String evtp;
	MainActivity mainActivity;
	/**
	 * Starts from the server's unread count and is lowered locally by onActivityResult.
	 */
	int unreadInt = 0;
	ImageLoader imageLoader;
	/**
	 * Position of the last tapped row in messageListAll, read by onActivityResult.
	 */
	int onClickIndex = 0;
	public static MessageItemFragment getInstance(String evtp) {
		MessageItemFragment sf = new MessageItemFragment();
		sf.evtp = evtp;
		return sf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent and returned to the fragment manager to attach.
		rootView = inflater.inflate(R.layout.fragment_message_item, null);
		initUI();
		return rootView;
	}
	
	private void initUI(){
		mainActivity = (MainActivity) getActivity();
		messageManager = new MessageManager();
		imageLoader = ImageLoader.getInstance();
		lvMessageList = (PullableListView) rootView.findViewById(R.id.PullableListView_MessageFragment_list);
		pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.PullToRefreshLayout_MessageListActivity_pullToRefresh);
		pullToRefreshLayout.setOnRefreshListener(this);
		pageno = 1;
		isPullRefresh = false;
		// An empty list and a null adapter make the first fillUI create and bind a new adapter.
		messageListAll = new ArrayList<MessageModel>();
		messageListAdapter = null;
		getUserMsgEvent();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh drops the pages gathered so far. The adapter is nulled because the old one still
		// holds the old list.
		messageListAll = new ArrayList<MessageModel>();
		isPullRefresh = true;
		messageListAdapter = null;
		pageno = 1;
		getUserMsgEvent();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The flag also serves pull-up loading, so stopPullRefresh ends that animation too.
		isPullRefresh = true;
		pageno++;
		getUserMsgEvent();
	}

	// 停止刷新动画
	private void stopPullRefresh(int result) {
		if(isPullRefresh) {
			isPullRefresh = false;
			pullToRefreshLayout.refreshFinish(result);
		}
	}

	private void fillUI(){
		// Category "4" replaces the adapter with the manager's latest list on each load, with no
		// paging and no badge update.
		if("4".equals(evtp)){
			lvMessageList.setCanUp(false);
			List<MessageModel> messageList = messageManager.messageNewList;
			if(messageList!=null&&messageList.size()>0){
				MessageListAdapter myadapter = new MessageListAdapter(messageList);
				lvMessageList.setAdapter(myadapter);
			}
		}else{
			List<MessageModel> messageList = messageManager.messageNewList;
			MsgEventModel msgEventModel = messageManager.msgEventModel;
			if(messageList!=null&&messageList.size()>0){
				// Pages accumulate: after two pages of 10, messageListAll holds 20 rows.
				messageListAll.addAll(messageList);
				if(messageListAdapter==null){
					messageListAdapter = new MessageListAdapter(messageListAll);
					lvMessageList.setAdapter(messageListAdapter);
				}else{
					// The adapter holds messageListAll by reference, so notifying is enough to
					// show the appended rows.
					messageListAdapter.notifyDataSetChanged();
				}
			}
			if(msgEventModel!=null){
			    String unread =	msgEventModel.unread;
			    try{
			    // A null or non-numeric unread string throws here; it is caught and the badge
			    // keeps its old value.
			    unreadInt = Integer.valueOf(unread);
			    mainActivity.setMessageNumber(unreadInt);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 981 to count as an opened message.
		if(requestCode==981&&resultCode==981){
			// The count never goes below zero.
			if(unreadInt<=0){
				return;
			}
			unreadInt--;
			mainActivity.setMessageNumber(unreadInt);
			
			if(messageListAdapter!=null){
				// isopen "1" makes getView hide the unread dot for that row.
				messageListAll.get(onClickIndex).isopen = "1";
				messageListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * 
	 * 获取用户消息事件
	 */
	private void getUserMsgEvent(){
		// The manager fills messageNewList and msgEventModel before onSuccess. Any exception from
		// fillUI is swallowed.
		messageManager.getUserMsgEvent(evtp,pageno,new ViewCallBack() {
			@Override
			public void onSuccess() {
				stopPullRefresh(0);
				try {
					fillUI();
				} catch (Exception e) {

				}
			}
			@Override
			public void onFailure(String errorMsg) {
				if (pageno > 1) {
					pageno--;
				}
				stopPullRefresh(1);

			}
		});
	}
	
	/**
	 * 
	 * 更新消息状态
	 */
	private void updateMsgStatus(Integer msgid){
		// Both outcomes are ignored, so local state stays the same whatever the server returns.
		messageManager.updateMsgStatus(msgid,new ViewCallBack() {
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onFailure(String errorMsg) {
				

			}
		});
	}
	
	/**
	 * 消息的适配器
	 */
	public class MessageListAdapter extends BaseAdapter {

		/**
		 * Held by reference, so changes to the list show after notifyDataSetChanged.
		 */
		List<MessageModel> messageList;

		public MessageListAdapter(List<MessageModel> messageList) {
			this.messageList = messageList;
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public  View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call; convertView is never reused.
			if("4".equals(evtp)){
				View view = null;
				view = View.inflate(getActivity(), R.layout.message_headview, null);
				WebView wWebView =(WebView) view.findViewById(R.id.wv_news_content);
				MessageModel messageModel = messageList.get(position);
				String url = messageModel.detail_url;
				// DOM storage and JavaScript are enabled so the page at detail_url can run its
				// scripts.
				wWebView.getSettings().setDomStorageEnabled(true);
				wWebView.getSettings().setJavaScriptEnabled(true);
				wWebView.setHorizontalScrollBarEnabled(false); // 水平不显示小方块
				wWebView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
				wWebView.loadUrl(url);
				return view;
			}else{
			View view = null;
			view = View.inflate(getActivity(), R.layout.item_new_message_list, null);
			final MessageModel data = messageList.get(position);
			// 信息列表简便列表Holder
			View vIsread= YCViewHolder.get(view, R.id.View_MessageItem_isread);
			TextView tvTitle = YCViewHolder.get(view, R.id.TextView_MessageItem_title);
			TextView tvTime = YCViewHolder.get(view, R.id.TextView_MessageItem_time);
			TextView tvContent = YCViewHolder.get(view, R.id.TextView_MessageItem_content);
			ImageView ivMesg = YCViewHolder.get(view, R.id.iv_mesg);
			
			String isopen= data.isopen;
			// Only "0" shows the unread dot; any other value, null included, hides it. INVISIBLE
			// keeps the row layout unchanged.
			if("0".equals(isopen)){
			 vIsread.setVisibility(View.VISIBLE);
			}else{
				vIsread.setVisibility(View.INVISIBLE);
			}
			
			final String title = data.title;
			String time = data.he_time;// 发送与处理时间
			final String content = data.content;
			String icon_url = data.icon_url;
			final String  detail_url = data.detail_url;
			final Integer msgid = data.msgid;
			
			// Fields that YCTool.isStringNull flags keep the layout's default text.
			if(!YCTool.isStringNull(title)) tvTitle.setText(title);
			if(!YCTool.isStringNull(time)) tvTime.setText(time);
			if(!YCTool.isStringNull(content)) tvContent.setText(content);
			imageLoader.displayImage(icon_url,ivMesg);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
					intent.putExtra("url",detail_url);
					intent.putExtra("title",title);
					intent.putExtra("content",content);
					intent.putExtra("msgid",msgid);
					intent.putExtra("data",data);
					// Started from the fragment so this fragment's onActivityResult gets code 981.
					// For categories other than "4", position also indexes messageListAll.
					startActivityForResult(intent, 981);
					onClickIndex = position;
				}
			});
			return view;
		}
	}
  }
}
