/*
 * Shows a paged, pull-to-refresh list of inspection events for the user id passed in the launching
 * intent. Each page is loaded through InspectionManager and appended to eventAll, which backs the
 * adapter, the item-click listener and the track map. After each load it rebuilds a flat list of
 * attachment maps across all loaded events, so a picture tap can be turned into one index into
 * that flat list for the gallery. Item and comment taps record currentPosition before starting a
 * screen for result, and onActivityResult writes a returned event back into eventAll at that
 * position.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Adapter.InspectionEventAdapter1;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡查事件
 *
 */
public class InspectionEventActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
        InspectionEventAdapter1.InspectionEventAdapterCallback {

    String title;
    int uid;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListView lvEventList;
    InspectionEventAdapter1 inspectionEventAdapter;
    InspectionManager inspectionManager;
    int currentPosition;// 当前选择项
    /**
     * True only when a pull gesture started the load, so stopPullRefresh finishes the layout for
     * gestures and not for the first load from onCreate.
     */
    boolean isPullRefresh;
    /**
     * Page passed to getEventsByUid, starting at 1; onRefresh resets it to 1 and onLoadMore
     * advances it.
     */
    int pageNumber = 1;
    List<InspectionEventModel> listData;
    /**
     * Accumulates every loaded page; the adapter and the item listener hold this same list, so it
     * is changed in place and never replaced.
     */
    public List<InspectionEventModel> eventAll = new ArrayList<InspectionEventModel>();
    Activity mActivity;
    /**
     * One map per attachment of every event in eventAll, in event order and then attachment order;
     * gallery indices count through this list.
     */
    ArrayList<HashMap<String, String>> inspectionPicMap;
    /**
     * Matched with contains against an extension that keeps its dot, so ".png" matches this
     * string.
     */
    String imgType = ".jpg;.png;.jpeg;.gif";// 图片格式
    String vidoType = ".mp4;.avi;.mov";//视频格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_event);
        mActivity=this;
        inspectionManager = new InspectionManager(this);
        // -1 when the intent carries no uid.
        uid = getIntent().getIntExtra("uid", -1);
        title = getIntent().getStringExtra("title");
        // The own-events title is used when uid equals the logged-in user's uid; otherwise the
        // passed title plus a suffix, or a default when title is empty.
        initTitlebar(uid == HydrologyApplication.userModel.getUid() ? "我的发布" : (YCTool.isStringNull(title) ? "巡查列表" : title + "的发布"), true);
        btnTitlebarRight.setVisibility(View.VISIBLE);
        btnTitlebarRight.setText("巡查轨迹");
        btnTitlebarRight.setOnClickListener(this);
        initUI();
        initData();
    }

    private void initUI() {
        lvEventList = (PullableListView) findViewById(R.id.ListView_InspectionEventActivity_eventList);
        lvEventList.setCanUp(true);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_InspectionEventActivity_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        isPullRefresh = false;
    }

    private void initData() {
        progressShow("正在加载事件列表", true);
        // On success fillUI reads the loaded page from inspectionManager.eventModelList rather
        // than from the callback.
        inspectionManager.getEventsByUid(pageNumber, uid,
                new ViewCallBack() {

                    @Override
                    public void onSuccess() {
                        progressHide();
                        // refreshFinish gets 0 on success and 1 on failure.
                        stopPullRefresh(0);
                        fillUI();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        progressHide();
                        stopPullRefresh(1);
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        makeToast(errorMsg);
                    }

                });
    }

    private void fillUI() {
        listData = inspectionManager.eventModelList;
        if (listData != null) {
            // Appends the new page, so the list grows by one page per load.
            eventAll.addAll(listData);
            // Rebuilt from scratch over all of eventAll on every load, so earlier pages are not
            // added twice.
            inspectionPicMap = new ArrayList<HashMap<String, String>>();
            //将巡查事件的照片提取出来
            for (int i = 0; i < eventAll.size(); i++) {
                InspectionEventModel model = eventAll.get(i);
                ArrayList<InspectionAttachmentModel> attachments = model
                        .getAttachments();
                // Events without attachments add no map, so they take no slot in the gallery.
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
            // The adapter is created once around eventAll; later loads only notify it of the
            // changed contents.
            if (inspectionEventAdapter == null) {
                inspectionEventAdapter = new InspectionEventAdapter1(this, eventAll, this, true);
                // The user name frame is hidden when the list shows the logged-in user's own
                // events.
                if (uid == HydrologyApplication.userModel.getUid()) {
                    inspectionEventAdapter.setEnableUserNameFrame(false);
                }
                lvEventList.setAdapter(inspectionEventAdapter);
            } else {
                inspectionEventAdapter.notifyDataSetChanged();
            }
            // A new listener is set on every load, but it always wraps the same eventAll list.
            lvEventList.setOnItemClickListener(new MyOnItemClickListener(eventAll));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null or holds no event, the list is left unchanged and the exception is
        // dropped.
        try {
            InspectionEventModel event = (InspectionEventModel) data.getSerializableExtra("event");
            if (event != null) {
                // Replaces the entry the user opened, using the position saved at the tap.
                eventAll.set(currentPosition, event);
                inspectionEventAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTitlebarRight) {
            // The track map opens only once at least one event is loaded; mode 4 hands it the
            // whole list.
            if (eventAll != null && eventAll.size() > 0) {
                Intent intent = new Intent(InspectionEventActivity.this, InspectionMapActivity.class);
                intent.putExtra("mode", InspectionMapActivity.MODE_ONE_CONTRAIL);
                intent.putExtra("title", YCTool.isStringNull(title) ? "巡查" : title);
                intent.putExtra("InspectionEventModelList", (ArrayList) eventAll);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (inspectionEventAdapter != null) {
            // Cleared before page 1 loads, so the reload replaces the list instead of appending to
            // it.
            eventAll.clear();
            inspectionEventAdapter.notifyDataSetChanged();
        }
        isPullRefresh = true;
        pageNumber = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        pageNumber++;
        initData();
    }

    /**
     * Does nothing for loads not started by a pull, and clears the flag so the layout is finished
     * only once per gesture.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onInspectionEventPictureClick(int postion, int curIndex,
                                              List<InspectionEventModel> listData) {
        // 跳转到图片浏览界面
        if (listData.size() > 0) {
            ArrayList<InspectionAttachmentModel> atts = listData.get(postion).getAttachments();
            if (atts != null && atts.size() > 0) {
                String url_raw = atts.get(0).getUrl_raw();
                // The extension comes from the last dot of the first attachment's URL and decides
                // image or video for the whole event.
                String substring = url_raw.substring(url_raw.lastIndexOf('.'));
                if (imgType.contains(substring)) {//图片类型
                    int currentIndex = 0;
                    // Counts the attachments of all events before postion; with events holding 2
                    // and 3 attachments, tapping picture curIndex 1 of event 2 gives 2 + 3 + 1 =
                    // 6, the seventh map.
                    for (int i = 0; i < listData.size(); i++) {
                        if (i < postion) {
                            InspectionEventModel eventModel = listData.get(i);
                            int size = eventModel.getAttachments().size();
                            currentIndex += size;
                        }
                    }
                    currentIndex += curIndex;
                    Intent intent = new Intent(InspectionEventActivity.this, GalleryActivity1.class);
                    intent.putExtra("curIndex", currentIndex);
                    intent.putExtra("inspectionPicMap", inspectionPicMap);
                    startActivity(intent);

                } else if (vidoType.contains(substring)) {//视频播放
                    Uri uri = Uri.parse(url_raw);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Hands the URL to an external viewer with the MIME type video/mp4 for every
                    // video extension.
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onInspectionEventAddressClick(LatLng latLng,
                                              InspectionEventModel eventModel) {
        Intent intent = new Intent(this, InspectionMapActivity.class);
        // Mode 1 centers the map on the tapped event's coordinates and passes that single event.
        intent.putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT);
        intent.putExtra("centerPoint", latLng);
        intent.putExtra("InspectionEventModel", eventModel);
        startActivity(intent);
    }

    /**
     * Delete taps do nothing on this screen.
     */
    @Override
    public void onInspectionEventDeleteClick(int curIndex,
                                             InspectionEventModel eventModel) {
    }

    @Override
    public void onInspectionEventCommentClick(int curIndex,
                                              InspectionEventModel eventModel, List<InspectionEventModel> listData) {
        // Saved so onActivityResult can put the updated event back at this index.
        currentPosition = curIndex;
        Intent intent = new Intent(mActivity, InspectionCommentActivity.class);
        intent.putExtra("eid", eventModel.getEid());
        intent.putExtra("data", eventModel);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the detail screen for a tapped row, reading from the list it was given.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        List<InspectionEventModel> list;

        public MyOnItemClickListener(List<InspectionEventModel> list) {
            super();
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row position is used directly as the index into the list and is saved for
            // onActivityResult.
            currentPosition = position;
            InspectionEventModel inspectionEventModel = list.get(position);
            Intent intent = new Intent(mActivity, InspectionEventDetailActivity.class);
            intent.putExtra("event", inspectionEventModel);
            startActivityForResult(intent, 0);
        }
    }
}
