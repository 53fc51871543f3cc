/*
 * Shows one inspection team: the leader's name from the intent, the other members in a grid, and
 * the team's event list. initUI reads the extras and creates the manager, then initData sends two
 * requests: the member request stores userList and the event request calls fillUI. fillUI reads
 * userList as it is when called, so if the event response came first the member request calls
 * fillUI again. Taps on an event or its comments open a screen for result, and
 * currentList with currentPosition record which item to replace when the screen returns. The
 * title's right button opens all loaded events on a map.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Adapter.InspectionEventAdapter1;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.UserModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 巡查组详情界面
 */
public class InspectionTeamActivity extends BaseFragmentActivity implements InspectionEventAdapter1.InspectionEventAdapterCallback,View.OnClickListener{
	/**
	 * Zero means no team id was passed, and initData then sends no request.
	 */
	int itId;
	/**
	 * currentPosition, together with currentList, records the event that was opened for result, so
	 * onActivityResult knows which entry to replace.
	 */
	int leaderUid,currentPosition;
	String leaderUsername;
	GridView mGvMember;
	LatLng myLoc;
	private List<Map<String, Object>> mapList;
	private List<UserModel> userList;
	List<InspectionEventModel> eventModelList,currentList;
	ListView lv_events;
	InspectionEventAdapter1 inspectionEventAdapter;
	InspectionManager inspectionManager;//管理类
	/**
	 * Matched with String.contains against an extension that includes its dot, for example ".png"
	 * found in this list.
	 */
	String imgType = ".jpg;.png;.jpeg;.gif";
	String vidoType = ".mp4;.avi;.mov";
	//向图片放大界面传递的图片信息列表，每项包含图片url及所属事件的描述、作者、位置、类型和时间
	ArrayList<HashMap<String, String>> inspectionPicMap;
	Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_team);
        initTitlebar("巡查组详情", true);
        btnTitlebarRight.setVisibility(View.VISIBLE);
        btnTitlebarRight.setText("巡查轨迹");
        btnTitlebarRight.setOnClickListener(this);
        initUI();
        initData();
        
    }
    
    /**
     * 获取巡查组成员数据与巡查动态数据
     */
    private void initData(){
    	if(itId!=0){
    		inspectionManager.getInspectionTeamMember(itId, new ViewCallBack() {
				@Override
				public void onSuccess() {
					userList = inspectionManager.userList;
					if(eventModelList!=null){
						fillUI();
					}
				}
				
				@Override
				public void onFailure(String errorMsg) {
					
				}
			});
    		// Only page 1 of the team's events is requested.
    		inspectionManager.getEventsByInspectionTeam(1, itId, new ViewCallBack() {
				
				@Override
				public void onSuccess() {
					fillUI();
				}
				
				@Override
				public void onFailure(String errorMsg) {
					
				}
			});
    	}
    }
    private void fillUI(){
    	//设置成员信息
    	mapList = new ArrayList<>();
    	// The grid is built only from a non-empty member list; otherwise it keeps no adapter and
    	// no click handler.
    	if(userList!=null&&userList.size()>0){
    		for(UserModel user:userList){
    			String userName = user.getUserName();
    			Integer uid = user.getUid();
    			// The leader is left out by a trimmed name comparison, since the leader is shown
    			// in the header instead; with leader "B" and members "A" and "B ", only "A" is
    			// added.
    			if(!leaderUsername.trim().equals(userName.trim())){
    				HashMap<String, Object> map = new HashMap<>();
    			    map.put("userName", userName);
    			    map.put("uid", uid);
    			    mapList.add(map);
    			}
    		}
    		// Only userName is bound to the cell's text; uid stays in the map so the click handler
    		// can pass it on.
    		SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.item_inspection_users, new String[]{"userName"}, new int[]{R.id.text_item});
	    	mGvMember.setAdapter(adapter);
	        mGvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int i, long id) {
					Intent intent = new Intent(InspectionTeamActivity.this,InspectionEventActivity.class);
					Map<String, Object> map = mapList.get(i);
		            Integer uid = (Integer) map.get("uid");
		            String userName = (String) map.get("userName");
		            intent.putExtra("uid", uid);
		            intent.putExtra("title", userName);
		            startActivity(intent);
				}

			});
    	}
    	//巡查事件动态
    	
    	eventModelList = inspectionManager.eventModelList;
    	// The manager's list is used by reference, so this activity and the title-button handler
    	// see the same list the manager filled.
    	if(eventModelList.size()>0){
			lv_events.setFocusable(false);
		    inspectionEventAdapter = new InspectionEventAdapter1(mActivity, eventModelList,this,false);
		    // One entry is added per attachment, across events in list order, so the gallery index
		    // worked out in onInspectionEventPictureClick lines up with this flat list.
		    inspectionPicMap = new ArrayList<>();
		    for(int i=0;i<eventModelList.size();i++){
		    	InspectionEventModel model = eventModelList.get(i);
		    	ArrayList<InspectionAttachmentModel> attachments = model.getAttachments();
		    	if(attachments.size()>0){
		    		for(InspectionAttachmentModel inspectionAttachmentModel :attachments){
		    			HashMap<String, String> map = new HashMap<>();
		    			map.put("description", model.getDescription());
		    			map.put("url", inspectionAttachmentModel.getUrl_raw());
		    			map.put("author", model.getAuthor());
		    			map.put("locationText", model.getLocationText());
		    			map.put("eventType", model.getEventTags());
		    			map.put("eventTime", model.getEventTime());
		    			inspectionPicMap.add(map);
		    		}
		    	}
		    }
		    lv_events.setAdapter(inspectionEventAdapter);
		    lv_events.setOnItemClickListener(new MyOnItemClickListener(eventModelList)); 
    	}
    }
    
    private void initUI(){
    	mActivity = this;
    	TextView tvLeaderUsername = (TextView) findViewById(R.id.tv_leader_username);
        mGvMember = (GridView) findViewById(R.id.gv_member);
        lv_events = (ListView) findViewById(R.id.lv_events);
        inspectionManager = new InspectionManager(this);
        Intent getIntent = getIntent();
        itId = getIntent.getIntExtra("itId", 0);
        leaderUsername = getIntent.getStringExtra("leaderUsername");
        leaderUid = getIntent.getIntExtra("leaderUid", 0);
        tvLeaderUsername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InspectionTeamActivity.this,InspectionEventActivity.class);
				intent.putExtra("uid", leaderUid);
				intent.putExtra("title", leaderUsername);
				startActivity(intent);
			}
		});
        myLoc = getIntent.getParcelableExtra("myLoc");
        tvLeaderUsername.setText(leaderUsername);
    }

	@Override
	public void onClick(View v) {
		if (v == btnTitlebarRight) {
			// The map screen opens only when events were loaded; mode 4 passes the whole list.
			if (eventModelList != null && eventModelList.size() > 0) {
				Intent intent = new Intent(this, InspectionMapActivity.class);
				intent.putExtra("mode", InspectionMapActivity.MODE_ONE_CONTRAIL);
				intent.putExtra("title", "巡查组");
				intent.putExtra("InspectionEventModelList",
						(ArrayList<InspectionEventModel>) eventModelList);
				startActivity(intent);
			}
		}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the child screen returns without an intent, data is null, the exception is caught,
		// and the list stays unchanged.
		try {
			InspectionEventModel event = (InspectionEventModel) data.getSerializableExtra("event");
			if(event!=null){
				// Both the detail and comment screens use request code 0, so a returned event from
				// either replaces the entry recorded before launch.
				currentList.set(currentPosition, event);
				inspectionEventAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		
	}
	/* 点击监听 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		List<InspectionEventModel> list;
		public MyOnItemClickListener(List<InspectionEventModel> list){
			this.list=list;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			// The list and position are stored before launching so that the result can be written
			// back to the same entry.
			currentList = list;
			currentPosition = position;
			InspectionEventModel inspectionEventModel = list.get(position);
			Intent intent = new Intent(mActivity, InspectionEventDetailActivity.class);
			intent.putExtra("event", inspectionEventModel);
			intent.putExtra("myLoc", myLoc);
			startActivityForResult(intent, 0);
	}
	}
	
	@Override
	public void onInspectionEventPictureClick(int postion, int curIndex,List<InspectionEventModel> listData) {

		if (listData.size() > 0) {
			ArrayList<InspectionAttachmentModel> atts = listData.get(postion).getAttachments();
			if (atts != null&&atts.size() > 0) {
				// 按第一个附件的扩展名判断是图片还是视频
				String url_raw = atts.get(0).getUrl_raw();
				// Only the first attachment's extension decides whether the event is treated as
				// pictures or video; "x/clip.mp4" gives ".mp4".
				String substring = url_raw.substring(url_raw.lastIndexOf('.'));
				if (imgType.contains(substring)) {
					// The index is the number of attachments on all earlier events plus curIndex;
					// with events of 2 and 3 attachments before it, tapping picture 1 of the third
					// event gives 2 + 3 + 1 = 6.
					int currentIndex = 0;//点击的图片在全部图片中的索引
					for (int i = 0; i < listData.size(); i++) {
						if (i < postion) {
							InspectionEventModel inspectionEventModel = listData.get(i);
							int size = inspectionEventModel.getAttachments().size();
							currentIndex = currentIndex + size;
						}
					}
					currentIndex = currentIndex + curIndex;
					Intent intent = new Intent(mActivity, GalleryActivity1.class);
					intent.putExtra("curIndex", currentIndex);
					intent.putExtra("inspectionPicMap", inspectionPicMap);
					startActivity(intent);
				}else if(vidoType.contains(substring)){
				    // Every listed video extension is opened with the "video/mp4" type.
				    Uri uri = Uri.parse(url_raw);  
				    Intent intent = new Intent(Intent.ACTION_VIEW);  
				    intent.setDataAndType(uri , "video/mp4");  
				    startActivity(intent);
				}

			}
		}
	}

	@Override
	public void onInspectionEventAddressClick(LatLng latLng,InspectionEventModel eventModel) {
		 Intent intent = new Intent(mActivity, InspectionMapActivity.class);
		 // Mode 1 centers the map on the tapped point and passes the single event, with its author
		 // as the title.
		 intent.putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT);
	     intent.putExtra("centerPoint", latLng);
	     intent.putExtra("myLoc", myLoc);
	     intent.putExtra("InspectionEventModel", eventModel);
	     intent.putExtra("title", eventModel.getAuthor());
	     startActivity(intent);
		
	}

	@Override
	public void onInspectionEventDeleteClick(int curIndex,
			InspectionEventModel eventModel) {

		
	}

	@Override
	public void onInspectionEventCommentClick(int curIndex,
			InspectionEventModel eventModel,List<InspectionEventModel> listData) {
		// Records the list and position so the comment screen's returned event replaces this entry
		// in onActivityResult.
		currentList = listData;
		currentPosition = curIndex;
		Intent intent = new Intent(mActivity, InspectionCommentActivity.class);
		intent.putExtra("eid", eventModel.getEid());
		intent.putExtra("data", eventModel);
		startActivityForResult(intent, 0);
	}
}
