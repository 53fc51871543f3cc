/*
 * Shows a paged feed of inspection events fetched through InspectionManager, with a tab bar that
 * switches between the full pull-to-refresh list and three lists filtered by event tag. initData
 * asks for page pageNumber, and on success fillUI appends the manager's eventModelList to
 * eventAll, re-splits all of eventAll by tag and rebinds the adapters. Item clicks and comment
 * clicks record currentList and currentPosition, so onActivityResult can replace that entry with
 * the returned event and refresh every adapter. Picture clicks open a gallery over every
 * attachment of the clicked list, or a video viewer.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Activity.GalleryActivity1;
import com.dalbevex.hydrology.Activity.InspectionCommentActivity;
import com.dalbevex.hydrology.Activity.InspectionEditActivity;
import com.dalbevex.hydrology.Activity.InspectionEventDetailActivity;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Activity.InspectionMapActivity;
import com.dalbevex.hydrology.Adapter.InspectionEventAdapter1;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.SharePreferenceUtils;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCTabBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InspectionAllFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, InspectionEventAdapter1.InspectionEventAdapterCallback, YCTabBar.YCTabBarCallback , View.OnClickListener {
	/**
	 * Page requested by initData; onRefresh resets it to 1 and onLoadMore increments it before
	 * fetching.
	 */
	public int pageNumber = 1;
	InspectionManager inspectionManager;

	public InspectionEventAdapter1 inspectionEventAdapter;
	InspectionEventAdapter1 inspectionRecordAdapter;
	List<InspectionEventModel> listData;
	private List<InspectionEventModel> inspectionRecordList;
	/**
	 * Accumulates every page loaded since the last refresh; onRefresh replaces it with a new empty
	 * list rather than clearing it.
	 */
	public List<InspectionEventModel> eventAll = new ArrayList<InspectionEventModel>();
	private List<InspectionEventModel> urgentEventList;
	private List<InspectionEventModel> dailyRecordList;
	PullableListView lvEventList;
	InspectionIndexActivity inspectionActivity;
	Date dateStart, dateEnd;
	PullToRefreshLayout pullToRefreshLayout;
	/**
	 * isPullRefresh marks a fetch started by a gesture, so stopPullRefresh finishes the layout
	 * only then; isLoadMore tells fillUI to notify the existing adapter instead of binding a new
	 * one.
	 */
	boolean isPullRefresh, isLoadMore;
	InspectionEventAdapter1 dailyRecordAdapter, currenAdater;
	ListView list1, list2, list3;
	ArrayList<View> lvList;
	YCTabBar tabBar;
	/**
	 * Set by an item click or a comment click and read by onActivityResult to know which entry to
	 * replace.
	 */
	int currentPosition;
	List<InspectionEventModel> currentList;
	ArrayList<HashMap<String, String>> inspectionPicMap;
	InspectionEventAdapter1 urgentEventAdapter;
	/**
	 * Extensions are matched with String.contains against these semicolon-joined strings, so
	 * ".png" matches imgType and ".mov" matches vidoType.
	 */
	String imgType = ".jpg;.png;.jpeg;.gif";
	String vidoType = ".mp4;.avi;.mov";

	@Override
	protected int setContentView() {
		return R.layout.fragment_inspection_all;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be InspectionIndexActivity; its myLoc and surroundingStationGroupModel are
		// read when other screens are opened.
		inspectionActivity = (InspectionIndexActivity) getActivity();
		inspectionManager = new InspectionManager(getActivity());

		initTitlebar("巡查动态");
		setTitlebarRightButton("添加记录", this);
		btnTitlebarBack.setVisibility(View.VISIBLE);
		btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// initUI must run before initData, because the fetch callback uses the tab bar, lists and
		// refresh layout found there.
		initTime();
		initUI();
		initData();
		
	}

	private void initUI() {
		lvList = new ArrayList<View>();
		tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MessageFragment_tabbar);
		tabBar.removeAllTabItems();
		tabBar.addTabItemNoIcon("全部");
		tabBar.addTabItemNoIcon("巡查记录");
		tabBar.addTabItemNoIcon("紧急事件");
		tabBar.addTabItemNoIcon("日常记录");
		tabBar.setYCTabBarCallback(this);

		lvEventList = (PullableListView) findViewById(R.id.ListView_InspectionAllFragment_eventList);
		lvEventList.setCanUp(true);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_InspectionAllFragment_pullToRefresh);
		
		// These three are plain lists; only index 0, the refresh layout, supports pull to refresh
		// and load more.
		list1 = (ListView) findViewById(R.id.list1);
		list2 = (ListView) findViewById(R.id.list2);
		list3 = (ListView) findViewById(R.id.list3);
		// Views switched by tab index: all, inspection records, urgent events, daily records
		lvList.add(pullToRefreshLayout);
		lvList.add(list1);
		lvList.add(list2);
		lvList.add(list3);
		
		pullToRefreshLayout.setOnRefreshListener(this);
		isPullRefresh = false;
		isLoadMore = false;

	}

	public void initData() {
		progressShow("正在加载事件列表", true);
		// Success stops the refresh gesture with result 0 and failure with result 1;
		// stopPullRefresh ignores both unless a gesture started the fetch.
		inspectionManager.getEventsAll(pageNumber, new ViewCallBack() {

			@Override
			public void onSuccess() {
				progressHide();
				fillUI();
				stopPullRefresh(0);
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				if (isLoadMore) {
					pageNumber--;
				}
				stopPullRefresh(1);
				makeToast(errorMsg);
			}
		});
	}

	private void fillUI() {
		// Each load returns the tab bar to the first tab.
		tabBar.setSelectedItem(0);
		listData = inspectionManager.eventModelList;
		if (listData != null) {
			if (!isLoadMore && listData != null && listData.size() > 0) {
				String eventTime = listData.get(0).getEventTime();
				// Stores the event time of the first event in the first page under this key.
				SharePreferenceUtils.setString(getActivity(), "UnreadEventCount", eventTime);
			}
			// The page is appended, then the per-tag lists are rebuilt from all of eventAll, so
			// they cover every loaded page; events with any other tag appear only in the full
			// list.
			eventAll.addAll(listData);
			inspectionRecordList = new ArrayList<>();
			urgentEventList = new ArrayList<>();
			dailyRecordList = new ArrayList<>();
			for (InspectionEventModel events : eventAll) {
				String eventType = events.getEventTags();
				if (eventType.equals("巡查记录")) {
					inspectionRecordList.add(events);
				} else if (eventType.equals("紧急事件")) {
					urgentEventList.add(events);
				} else if (eventType.equals("日常记录")) {
					dailyRecordList.add(events);
				}
			}
			// On load more the existing adapter is notified; on the first load or after a refresh,
			// where eventAll is a new list, a new adapter is bound.
			if (isLoadMore && inspectionEventAdapter != null) {

				inspectionEventAdapter.notifyDataSetChanged();
			} else {
				inspectionEventAdapter = new InspectionEventAdapter1(inspectionActivity, eventAll, this,false);
				lvEventList.setAdapter(inspectionEventAdapter);
			}
			
			// The filtered lists are new objects on every load, so their adapters are always
			// recreated.
			inspectionRecordAdapter = new InspectionEventAdapter1(inspectionActivity, inspectionRecordList, this,false);
			urgentEventAdapter = new InspectionEventAdapter1(inspectionActivity, urgentEventList, this,false);
			dailyRecordAdapter = new InspectionEventAdapter1(inspectionActivity, dailyRecordList, this,false);
			list1.setAdapter(inspectionRecordAdapter);
			list2.setAdapter(urgentEventAdapter);
			list3.setAdapter(dailyRecordAdapter);

			// Each listener keeps the list its view shows, so the clicked position indexes the
			// right list.
			lvEventList.setOnItemClickListener(new MyOnItemClickListener(eventAll));
			list1.setOnItemClickListener(new MyOnItemClickListener(inspectionRecordList));
			list2.setOnItemClickListener(new MyOnItemClickListener(urgentEventList));
			list3.setOnItemClickListener(new MyOnItemClickListener(dailyRecordList));


		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// If no result intent comes back, data is null, the call throws and the empty catch
			// leaves everything unchanged.
			InspectionEventModel event = (InspectionEventModel) data.getSerializableExtra("event");
			if (event != null) {
				// All four adapters are notified because currentList may be any of the four lists.
				int allIndex = eventAll.indexOf(currentList.get(currentPosition));
				if (allIndex >= 0) {
					eventAll.set(allIndex, event);
				}
				currentList.set(currentPosition, event);
				inspectionEventAdapter.notifyDataSetChanged();
				inspectionRecordAdapter.notifyDataSetChanged();
				urgentEventAdapter.notifyDataSetChanged();
				dailyRecordAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * dateEnd is now and dateStart is the same moment one year earlier.
	 */
	private void initTime() {
		Calendar c = Calendar.getInstance();
		dateEnd = c.getTime();
		c.add(Calendar.YEAR, -1);
		dateStart = c.getTime();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A new list is used and isLoadMore stays false, so fillUI binds a fresh adapter for page
		// 1.
		eventAll = new ArrayList<>();
		isPullRefresh = true;
		pageNumber = 1;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isPullRefresh = true;
		isLoadMore = true;
		// isPullRefresh is set too, so the load-more footer is finished when the fetch ends.
		pageNumber++;
		initData();
	}

	/**
	 * Both flags are cleared only here, after a gesture-started fetch completes.
	 */
	private void stopPullRefresh(int result) {
		if (isPullRefresh) {
			isPullRefresh = false;
			isLoadMore = false;
			pullToRefreshLayout.refreshFinish(result);
		}
	}

	@Override
	public void onInspectionEventPictureClick(int postion, int curIndex, List<InspectionEventModel> listData) {
		// The type of the first attachment of the clicked event decides between the gallery and
		// the video viewer.
		if (listData.size() > 0) {
			ArrayList<InspectionAttachmentModel> atts = listData.get(postion).getAttachments();
			if (atts != null && atts.size() > 0) {
				String url_raw = atts.get(0).getUrl_raw();
				// The extension is taken from the last dot, e.g. "x/y.jpeg" gives ".jpeg".
				String substring = url_raw.substring(url_raw.lastIndexOf('.'));
				if (imgType.contains(substring)) {
					inspectionPicMap = new ArrayList<HashMap<String, String>>();
					// Flattens every attachment of every event in the clicked list into one
					// gallery, copying the owning event's fields into each entry.
					for (int i = 0; i < listData.size(); i++) {
						InspectionEventModel model = listData.get(i);
						ArrayList<InspectionAttachmentModel> attachments = model.getAttachments();
						if (attachments.size() > 0) {
							for (InspectionAttachmentModel inspectionAttachmentModel : attachments) {
								HashMap<String, String> map = new HashMap<String, String>();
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
					// Gallery index: attachments of all preceding events plus the clicked index
					int currentIndex = 0;
					// Example: with attachment counts 2, 3 and 1, clicking picture 1 of the event
					// at position 2 gives 2 + 3 + 1 = 6, its index in the flattened gallery.
					for (int i = 0; i < listData.size(); i++) {
						if (i < postion) {
							InspectionEventModel inspectionEventModel = listData.get(i);
							int size = inspectionEventModel.getAttachments().size();
							currentIndex = currentIndex + size;
						}

					}
					currentIndex = currentIndex + curIndex;
					Intent intent = new Intent(getActivity(), GalleryActivity1.class);
					intent.putExtra("curIndex", currentIndex);
					intent.putExtra("inspectionPicMap", inspectionPicMap);
					startActivity(intent);

				} else if (vidoType.contains(substring)) {
					// The viewer intent always declares video/mp4, whatever the extension.
					Uri uri = Uri.parse(url_raw);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);
				}

			}
		}
	}

	@Override
	public void onInspectionEventAddressClick(LatLng latLng, InspectionEventModel eventModel) {
		// Mode 1 opens the map centred on the event's point, passing the host's current location
		// and using the author as the title.
		Intent intent = new Intent(getActivity(), InspectionMapActivity.class);
		intent.putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT);
		intent.putExtra("centerPoint", latLng);
		intent.putExtra("myLoc", inspectionActivity.myLoc);
		intent.putExtra("InspectionEventModel", eventModel);
		intent.putExtra("title", eventModel.getAuthor());
		startActivity(intent);
	}

	@Override
	public void onInspectionEventDeleteClick(int curIndex, InspectionEventModel eventModel) {

	}

	@Override
	public void onInspectionEventCommentClick(int curIndex, InspectionEventModel eventModel, List<InspectionEventModel> listData) {
		// Recorded so the comment screen's result can replace this entry in the list it came from.
		currentList = listData;
		currentPosition = curIndex;
		Intent intent = new Intent(getActivity(), InspectionCommentActivity.class);
		intent.putExtra("eid", eventModel.getEid());
		intent.putExtra("data", eventModel);
		InspectionAllFragment.this.startActivityForResult(intent, 0);

	}

	@Override
	public void selectedYCTabBarIndex(int index) {
		// Shows only the view at the selected index; the order of lvList must match the order of
		// the tabs added in initUI.
		for (int i = 0; i < lvList.size(); i++) {
			lvList.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		// The edit screen is started without a result, so returning from it does not reload the
		// feed.
		if (view == btnTitlebarRight) {
			Intent intent = new Intent(inspectionActivity, InspectionEditActivity.class);
			intent.putExtra("surroundingStationGroupModel", inspectionActivity.surroundingStationGroupModel);
			startActivity(intent);
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		List<InspectionEventModel> list;

		public MyOnItemClickListener(List<InspectionEventModel> list) {
			super();
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			currenAdater = (InspectionEventAdapter1) parent.getAdapter();
			// The clicked list and position are kept so onActivityResult can put the edited event
			// back in place.
			currentList = list;
			currentPosition=position;
			InspectionEventModel inspectionEventModel = list.get(position);
			Intent intent = new Intent(getActivity(), InspectionEventDetailActivity.class);
			intent.putExtra("event", inspectionEventModel);
			intent.putExtra("myLoc", inspectionActivity.myLoc);
			startActivityForResult(intent, 0);

		}

	}


}
