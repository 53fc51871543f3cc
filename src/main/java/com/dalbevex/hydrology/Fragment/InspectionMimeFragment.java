/*
 * Shows the signed-in user's own inspection events as a paged pull-to-refresh list and opens the
 * screens that act on them. initData asks InspectionManager for one page of the user's events, and
 * fillUI appends that page to eventAll, rebuilds the flat picture list and sets a new adapter.
 * Pulling down resets the list to page 1, and pulling up adds the next page. Clicks on a row or a
 * comment remember the row in currentPosition, so that onActivityResult can put the returned event
 * back in the same slot. The list header toggles delete mode or opens a map of all the loaded
 * events.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Activity.GalleryActivity1;
import com.dalbevex.hydrology.Activity.InspectionCommentActivity;
import com.dalbevex.hydrology.Activity.InspectionEditActivity;
import com.dalbevex.hydrology.Activity.InspectionEventDetailActivity;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Activity.InspectionMapActivity;
import com.dalbevex.hydrology.Adapter.InspectionEventAdapter1;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionMimeFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, InspectionEventAdapter1.InspectionEventAdapterCallback, View.OnClickListener {

    PullableListView lvEventList;
    InspectionIndexActivity mActivity;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Set only by the pull-to-refresh callbacks, so stopPullRefresh ends the refresh animation
     * only for loads that a pull gesture started, not for the first load or for a reload after a
     * delete.
     */
    boolean isPullRefresh;
    /**
     * Page numbers start at 1. onRefresh resets this value and onLoadMore increases it before the
     * next initData call.
     */
    int pageNumber = 1;
    InspectionManager inspectionManager;
    /**
     * One entry per attachment of every loaded event, in list order, carrying the event's text
     * fields next to the raw URL; the gallery index worked out in onInspectionEventPictureClick
     * points into this list.
     */
    ArrayList<HashMap<String, String>> inspectionPicMap;
    /**
     * Holds every page loaded since the last reset, because fillUI appends each new page instead
     * of replacing the list.
     */
    public List<InspectionEventModel> eventAll = new ArrayList<>();
    List<InspectionEventModel> listData;
    /**
     * The event index whose detail or comment screen was opened last; onActivityResult writes the
     * returned event back at this index.
     */
    int currentPosition;

    /**
     * Static, so the delete-mode flag outlives this fragment instance and is shared by every
     * instance of it.
     */
    public static boolean isDeleteEvent = false;

    LinearLayout llContrail, llEdit;
    TextView tvContrail, tvEdit;

    public InspectionMimeFragment() {
    }

    InspectionEventAdapter1 inspectionEventAdapter;


    View vListHead;
    /**
     * Extensions joined by semicolons and matched with String.contains, so a clicked file's
     * extension including its dot, such as ".png", must appear in one of these strings.
     */
    String imgType = ".jpg;.png;.jpeg;.gif";
    String vidoType = ".mp4;.avi;.mov";

    @Override
    protected int setContentView() {
        return R.layout.fragment_inspection_mime;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (InspectionIndexActivity) getActivity();
        // The header view is inflated here before initUI runs, because initUI adds it to the list
        // and looks up its buttons.
        vListHead=View.inflate(mActivity,R.layout.inspection_list_header_view,null);
        inspectionManager = new InspectionManager(getActivity());
        initTitlebar("我的记录");
        btnTitlebarBack.setVisibility(View.VISIBLE);
        btnTitlebarBack.setOnClickListener(this);
        btnTitlebarRight.setVisibility(View.VISIBLE);
        btnTitlebarRight.setText("添加记录");
        btnTitlebarRight.setOnClickListener(this);
        initUI();
        initData();
    }

    private void initUI() {
        lvEventList = (PullableListView) findViewById(R.id.ListView_fragment_mime_eventList);
        lvEventList.setCanUp(true);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_fragment_mime_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        isPullRefresh = false;
        eventAll = new ArrayList<>();
        // The header takes list position 0, so MyOnItemClickListener ignores clicks there.
        lvEventList.addHeaderView(vListHead);
        tvContrail=(TextView)vListHead.findViewById(R.id.tv_contrail);
        tvEdit=(TextView)vListHead.findViewById(R.id.tv_edit);
        llContrail=(LinearLayout)vListHead.findViewById(R.id.ll_contrail);
        llEdit=(LinearLayout)vListHead.findViewById(R.id.ll_edit);
        llContrail.setOnClickListener(this);
        llEdit.setOnClickListener(this);
    }

    /**
     * 获取事件列表
     */
    private void initData() {
        progressShow("正在加载事件列表", true);
        HydrologyApplication.getInstance();
        // The uid comes from the application-wide user model, so every request is limited to the
        // signed-in user's events.
        int uid = HydrologyApplication.userModel.getUid();
        inspectionManager.getEventsByUid(pageNumber, uid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // A result of 0 marks success and a result of 1 marks failure when the refresh
                // layout is told to finish.
                stopPullRefresh(0);
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                if (pageNumber > 1) {
                    pageNumber--;
                }
                stopPullRefresh(1);
                makeToast(errorMsg);
            }
        });
    }

    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    private void fillUI() {
        // The manager keeps only the page it fetched last; that page is read here after the
        // callback fires.
        listData = inspectionManager.eventModelList;
        if (listData != null) {
            eventAll.addAll(listData);
            // Rebuilt from all accumulated events on every page, so the picture indexes stay in
            // line with eventAll.
            inspectionPicMap = new ArrayList<>();
            for (int i = 0; i < eventAll.size(); i++) {
                InspectionEventModel model = eventAll.get(i);
                ArrayList<InspectionAttachmentModel> attachments = model.getAttachments();
                if (attachments.size() > 0) {
                    for (InspectionAttachmentModel inspectionAttachmentModel : attachments) {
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


            // A new adapter over the whole accumulated list is set on every load.
            inspectionEventAdapter = new InspectionEventAdapter1(mActivity, eventAll, this, false, true, true);
            lvEventList.setAdapter(inspectionEventAdapter);
            // The listener keeps a reference to the current eventAll. A refresh replaces that
            // list, and the next fillUI sets a new listener.
            lvEventList.setOnItemClickListener(new MyOnItemClickListener(eventAll));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contrail:
                // The trail map opens only when at least one event is loaded, and it receives the
                // whole list in mode 4.
                if (eventAll!=null && eventAll.size()>0) {
                    Intent it = new Intent(mActivity, InspectionMapActivity.class);
                    it.putExtra("mode", InspectionMapActivity.MODE_ONE_CONTRAIL);
                    it.putExtra("title", "我");
                    it.putExtra("InspectionEventModelList", (ArrayList)eventAll);
                    startActivity(it);
                }
                break;
            case R.id.ll_edit:
                // Each tap flips delete mode, and the label changes to show what the next tap will
                // do: "完成" while delete mode is on and "编辑" while it is off.
                if (isDeleteEvent) {
                    tvEdit.setText("编辑");
                    isDeleteEvent = isDeleteEvent ? false : true;
                } else {
                    tvEdit.setText("完成");
                    isDeleteEvent = isDeleteEvent ? false : true;
                }
                if (inspectionEventAdapter != null) {
                    // The list is redrawn so each row can pick up the new delete-mode state.
                    inspectionEventAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // Title bar buttons have no case in the switch, so they are matched by object identity
        // after it.
        if (v == btnTitlebarRight) {
            Intent it = new Intent(mActivity, InspectionEditActivity.class);
            it.putExtra("surroundingStationGroupModel", mActivity.surroundingStationGroupModel);
            startActivity(it);
        }else if(v==btnTitlebarBack){
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // If the result has no intent, the exception is caught and ignored, and the list stays
            // unchanged.
            InspectionEventModel event = (InspectionEventModel) data.getSerializableExtra("event");
            if (event != null) {
                eventAll.set(currentPosition, event);
                inspectionEventAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /*
    上下拉刷新监听
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A fresh list is used so that fillUI rebuilds from page 1 instead of appending to the old
        // pages.
        eventAll = new ArrayList<>();
        isPullRefresh = true;
        pageNumber = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        // fillUI appends the next page to the events already loaded.
        pageNumber++;
        initData();
    }

    /*
        图片点击回调
         */
    @Override
    public void onInspectionEventPictureClick(int postion, int curIndex, List<InspectionEventModel> listData) {
        if (listData.size() > 0) {
            ArrayList<InspectionAttachmentModel> atts = listData.get(postion).getAttachments();
            if (atts != null && atts.size() > 0) {
                String url_raw = atts.get(0).getUrl_raw();
                // Only the first attachment's extension decides between gallery and video, for
                // example "a/b.jpg" gives ".jpg".
                String substring = url_raw.substring(url_raw.lastIndexOf('.'));
                if (imgType.contains(substring)) {
                    int currentIndex = 0;
                    // The gallery index is the total number of attachments of all earlier events
                    // plus the picture's index within its event. With attachment counts 2 and 3
                    // before the clicked event and curIndex 1, the gallery opens at 2+3+1 = 6.
                    for (int i = 0; i < listData.size(); i++) {
                        if (i < postion) {
                            InspectionEventModel inspectionEventModel = listData.get(i);
                            int size = inspectionEventModel.getAttachments().size();
                            currentIndex += size;
                        }
                    }
                    currentIndex += curIndex;
                    Intent intent = new Intent(getActivity(), GalleryActivity1.class);
                    intent.putExtra("curIndex", currentIndex);
                    intent.putExtra("inspectionPicMap", inspectionPicMap);
                    startActivity(intent);
                } else if (vidoType.contains(substring)) {
                    Uri uri = Uri.parse(url_raw);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The video is handed to any app that can view video/mp4, whatever its real
                    // extension is.
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            }
        }
    }

    /*
    地图图标监听
     */
    @Override
    public void onInspectionEventAddressClick(LatLng latLng, InspectionEventModel eventModel) {
        Intent intent = new Intent(getActivity(), InspectionMapActivity.class);
        intent.putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT);
        intent.putExtra("centerPoint", latLng);
        intent.putExtra("myLoc", mActivity.myLoc);
        intent.putExtra("InspectionEventModel", eventModel);
        intent.putExtra("title", eventModel.getAuthor());
        startActivity(intent);
    }

    /*
    删除监听
     */
    @Override
    public void onInspectionEventDeleteClick(int curIndex, InspectionEventModel eventModel) {
        Integer eid = eventModel.getEid();
        // Nothing is deleted until the user confirms in the dialog.
        showDeleteDialog(eid);
    }

    /*
    评论监听
     */
    @Override
    public void onInspectionEventCommentClick(int curIndex, InspectionEventModel eventModel, List<InspectionEventModel> listData) {
        // The index is remembered so that onActivityResult can replace this row with the event the
        // comment screen returns.
        currentPosition = curIndex;
        Intent intent = new Intent(getActivity(), InspectionCommentActivity.class);
        intent.putExtra("eid", eventModel.getEid());
        intent.putExtra("data", eventModel);
        startActivityForResult(intent, 0);
    }

    private void showDeleteDialog(final Integer eid) {
        final YCDialog ycDialog = new YCDialog(getActivity());
        ycDialog.setTitleAndMessage("提示", "确定要删除这条事件？");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ycDialog.dismiss();
                deleteEvent(eid);
            }
        });
        ycDialog.setRightButtonText("删除");
        ycDialog.show();
    }

    private void deleteEvent(Integer eid) {
        inspectionManager.deleteEvent(eid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // After a delete, the list is cleared and reloaded from the server so that the
                // removed event disappears.
                eventAll = new ArrayList<>();
                pageNumber = 1;
                initData();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        });
    }

    // 监听ListView的item点击事件
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        List<InspectionEventModel> list;

        // 构造方法
        public MyOnItemClickListener(List<InspectionEventModel> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position 0 is the header view, which has no event behind it.
            if (position != 0) {
                // The id that the adapter reports for the position is used as the index into list
                // and kept for onActivityResult.
                int itemIdAtPosition = (int) parent.getItemIdAtPosition(position);
                currentPosition = itemIdAtPosition;
                InspectionEventModel inspectionEventModel = list.get(itemIdAtPosition);
                Intent intent = new Intent(mActivity, InspectionEventDetailActivity.class);
                intent.putExtra("event", inspectionEventModel);
                startActivityForResult(intent, 0);
            }
        }
    }

}
