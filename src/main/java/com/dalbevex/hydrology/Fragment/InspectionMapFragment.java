/*
 * Shows a Baidu map of hydrological stations and inspection events around a point, with side
 * panels that list them and popups that show details. The first location callback,
 * onGetMyLocationSuccess or onGetMyLocationFailure, calls initData, which clears the map and asks
 * InspectionManager for the stations and events within curRadius. Each success callback builds
 * markers and list rows on a worker thread, then refreshes the filtered list through a Handler.
 * Every marker carries a type and an index into the manager's lists, which onMarkerClick uses to
 * open a station or event popup. Checkbox filters are saved through SimpleStorageUtil and toggle
 * marker groups; dragging the map past curRadius, or changing the radius, reloads everything.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalbevex.hydrology.Activity.GalleryActivity;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Activity.InspectionMapActivity;
import com.dalbevex.hydrology.Activity.StationPropertyActivity;
import com.dalbevex.hydrology.Activity.StationZQChartActivity;
import com.dalbevex.hydrology.Adapter.InspectionMapEventListAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.InspectionTeamModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.TagModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 巡查地图
 */
public class InspectionMapFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapTouchListener, AdapterView.OnItemClickListener{

    /**
     * Parallel arrays read by getZoomLevelByRange: each radius in metres maps to the zoom level at
     * the same index, so both arrays must keep the same length and the radii must stay in
     * ascending order.
     */
    private final int[] RADIUS = {10000, 50000, 100000, 200000, 500000};
    private final float[] ZOOM_LEVEL = {13, 10, 9.5F, 8.5F, 7};
    /**
     * Search radius in metres, passed to every surrounding-data request and compared against the
     * drag distance in onTouch. It starts at 50000, which is why initUI checks the 50 button.
     */
    int curRadius = 50000;

    /**
     * Storage keys for the persisted checkbox states; initUI reads a missing value as checked, and
     * the filter listeners write the new state on every change.
     */
    private final String SP_KEY_DISPLAY_STATION_ZQ = "displayStationZQ";
    private final String SP_KEY_DISPLAY_STATION_ZZ = "displayStationZZ";
    private final String SP_KEY_DISPLAY_STATION_RR = "displayStationRR";
    private final String SP_KEY_DISPLAY_STATION_TT = "displayStationTT";
    private final String SP_KEY_DISPLAY_STATION_DD = "displayStationDD";
    private final String SP_KEY_DISPLAY_EVENT_EMERGENCY = "displayEventEmergency";
    private final String SP_KEY_DISPLAY_EVENT_INSPECTION = "displayEventInspection";
    private final String SP_KEY_DISPLAY_EVENT_NORMAL = "displayEventNormal";

    private final String SP_KEY_RADIUS = "inspectionRadius";
    /**
     * Last known map centre. onTouch updates it after each drag, and onRadiusChange reloads around
     * it.
     */
    LatLng centerPoint = new LatLng(30.616514, 114.31321);//地图中心
    /**
     * Point where the current stations and events were requested, set by initData; onTouch
     * measures the drag distance from here to decide whether to reload.
     */
    LatLng lastRequestLoc;//上次请求数据的位置
    /**
     * Own position, replaced on each location fix. When the first fix fails, initData queries this
     * default value instead.
     */
    LatLng myLoc = new LatLng(30.616514, 114.31321);//我的位置
    /**
     * Set in initUI to convert from GPS coordinates; displayStations feeds it each station
     * position and reads back the coordinates used on the map.
     */
    CoordinateConverter converter;//坐标转换
    BaiduMap baiduMap;
    DisplayUtil displayUtil;
    MapView mvMap;
    /**
     * Query window for station readings and team lists, filled by initTime before each request
     * that needs it.
     */
    Date dateStart;//开始时间
    Date dateEnd;//结束时间

    TextView tvEventNum;
    LinearLayout llPopInspectionTeam;
    ListView lvPopInspectionTeam;
    ListAdapter inspectionTeamAdapter;
    TextView tvPopRiverName;
    TextView tvPopStationName;
    TextView tvPopStationCode;
    TextView tvPopQ1Title;
    TextView tvPopQ1;
    TextView tvPopQ2;
    TextView tvPopZ;
    TextView tvPopW;
    TextView tvPopTime;
    ImageView ImageView_Video;
    /**
     * Five thumbnail views for event attachments; popEventLayout shows at most this many, and any
     * attachment past the fifth is not shown.
     */
    ImageView[] ivPopEventPics;
    TextView tvPopEventUsername;
    TextView tvPopEventType;
    TextView tvPopEventDescription;
    TextView tvPopEventTime;
    TextView tvPopEventLocationText;
    TextView tvTeamNum;
    TextView tvStationNum;

    ProgressBar pbPopProgress;
    Button btnZoomIn;
    Button btnZoomOut;
    Button btnCenterToMyLoc;
    Button btnFilterStation;
    Button btnFilterEvent;
    LinearLayout llFilterStationLayout;
    LinearLayout llFilterEventLayout;

    LinearLayout llPopEventListButton;
    LinearLayout llPopStationListButton;
    LinearLayout llPopEventList;
    LinearLayout llPopStationList;
    LinearLayout ll_ststion_info;
    LinearLayout ll_ststion_data;

    TagCloudLinkView tcTags;

    CheckBox cbStationZQ;
    CheckBox cbStationZZ;
    CheckBox cbStationRR;
    CheckBox cbStationTT;
    CheckBox cbStationDD;

    CheckBox cbEventEmergency;
    CheckBox cbEventInspection;
    CheckBox cbEventNormal;

    ListView lvPopEventList;
    InspectionMapEventListAdapter eventListAdapter;
    ListView lvPopStationList;
    ListAdapter stationListAdapter;

    Button btnPopSettings;
    ScrollView svPopSettings;
    RadioButton rbRadius50;
    RadioButton rbRadius100;
    RadioButton rbRadius200;

    /**
     * 点搜索气泡的view
     */
    View popView;
    /**
     * 搜索气泡中控件
     */
    TextView tvPopViewdName;
    TextView tvPopViewAddress;
    LinearLayout llPopStationInfo;
    LinearLayout llPopZ;
    LinearLayout llPopQ1;
    LinearLayout llPopW;
    LinearLayout llPopQ2;
    LinearLayout llPopEventLayout;

    InspectionIndexActivity inspectionActivity;



    InfoWindow infoWindow;
    boolean isFirstIn;
    /**
     * True until the first location result arrives; it guards the one-time data load in the
     * location callbacks and the one-time toast and recentre in displayMyLocation.
     */
    boolean isFirstLocate;
    /**
     * Default station icon, left on stations whose type matches none of the five named types.
     */
    BitmapDescriptor overlayIcon;

    BitmapDescriptor overlayIconRR;
    BitmapDescriptor overlayIconZQ;
    BitmapDescriptor overlayIconZZ;
    BitmapDescriptor overlayIconDD;
    BitmapDescriptor overlayIconTT;
    StationManager stationManager;
    InspectionManager inspectionManager;

    /**
     * 巡查事件列表数据
     */
    List<Map<String, Object>> popEventListData;
    /**
     * 水文站列表数据
     */
    List<Map<String, Object>> popStationListData;
    Map<String, Object> queriedStationData;
    /**
     * Cache of team location results keyed by the team id as a string, filled by
     * moveToInspectionTeam so each team's location is fetched only once.
     */
    Map<String, Object> inspectionTeamLocations;

    /**
     * Event markers grouped by the checkbox that controls them, so a filter change can show or
     * hide one group without touching the rest.
     */
    List<Overlay> markerEventNormal;
    List<Overlay> markerEventEmergency;
    List<Overlay> markerEventInspection;

    /**
     * Station markers grouped by station type; each station adds two overlays to its group, the
     * icon marker and the name label, so both follow the same checkbox.
     */
    List<Overlay> markerStationZQ;
    List<Overlay> markerStationZZ;
    List<Overlay> markerStationRR;
    List<Overlay> markerStationTT;
    List<Overlay> markerStationDD;

    SimpleStorageUtil simpleStorageUtil;
    /**
     * Counts initData calls; results and workers of an older load stop once it has moved on.
     */
    private int loadGeneration;

    /**
     * Semicolon-joined extension lists matched with String.contains: a suffix such as ".png" is
     * found in the image list and ".mp4" in the video list.
     */
    String imgType = ".jpg;.png;.jpeg;.gif";
    String vidoType = ".mp4;.avi;.mov";
    @Override
    protected int setContentView() {
        return R.layout.fragment_inspection_map;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title bar back button finishes the host activity, while the hardware back key goes
        // through onBackPressed and only switches tabs.
        super.onActivityCreated(savedInstanceState);
        // 初始化 标题部件
        initTitlebar("巡查地图");
        btnTitlebarBack.setVisibility(View.VISIBLE);
        btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        displayUtil = new DisplayUtil(getActivity());
        // The managers and storage helper must exist before initUI, because initUI reads saved
        // filter states through simpleStorageUtil.
        simpleStorageUtil = new SimpleStorageUtil();
        inspectionActivity = (InspectionIndexActivity) getActivity();
        inspectionManager = new InspectionManager(getActivity());
        queriedStationData = new HashMap<>();
        inspectionTeamLocations = new HashMap<>();
        stationManager = new StationManager();
        // The marker lists start empty, not null, so a filter listener that fires before any data
        // arrives iterates nothing instead of failing.
        markerEventNormal = new ArrayList<>();
        markerEventEmergency = new ArrayList<>();
        markerEventInspection = new ArrayList<>();
        markerStationZQ = new ArrayList<>();
        markerStationZZ = new ArrayList<>();
        markerStationRR = new ArrayList<>();
        markerStationTT = new ArrayList<>();
        markerStationDD = new ArrayList<>();

        isFirstIn = true;
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Baidu MapView needs the fragment's resume, pause and destroy forwarded to it.
        mvMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mvMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mvMap.onDestroy();
        baiduMap.setMyLocationEnabled(false);
    }

    @Override
    public boolean onBackPressed() {
        // 此时Fragment在Activity中.返回到第一个Tab
        inspectionActivity.tabBar.setSelectedItem(0);
        // Reports the back press as handled after switching the host activity to its first tab.
        return true;
    }



    /**
     * Looks up every view, wires listeners and restores the saved filter states; called once from
     * onActivityCreated before any location or data exists.
     */
    private void initUI() {
        // 获取地图控件引用
        mvMap = (MapView) findViewById(R.id.MapView_InspectionMapFragment_map);
        mvMap.showZoomControls(false);
        baiduMap = mvMap.getMap();
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapTouchListener(this);
        // Opens at the default centre with the zoom for the starting radius: 50000 fails the 10000
        // entry at index 0 and matches 50000 at index 1, giving ZOOM_LEVEL[1], which is 10.
        MapStatus mMapStatus = new MapStatus.Builder().target(centerPoint).zoom(getZoomLevelByRange(curRadius)).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(msu);
        baiduMap.showMapPoi(false);
        // 点搜索气泡的view
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.map_popview, null);
        tvPopViewdName = (TextView) popView.findViewById(R.id.TextView_MapPopView_name);
        tvPopViewAddress = (TextView) popView.findViewById(R.id.TextView_MapPopView_address);

        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // Turns on the own-location layer that displayMyLocation feeds with each fix.
        baiduMap.setMyLocationEnabled(true);

        overlayIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mark);

        overlayIconRR = BitmapDescriptorFactory.fromResource(R.drawable.overlay_rr);
        overlayIconZQ = BitmapDescriptorFactory.fromResource(R.drawable.overlay_zq);
        overlayIconZZ = BitmapDescriptorFactory.fromResource(R.drawable.overlay_zz);
        overlayIconDD = BitmapDescriptorFactory.fromResource(R.drawable.overlay_dd);
        overlayIconTT = BitmapDescriptorFactory.fromResource(R.drawable.overlay_tt);


        isFirstLocate = true;

        llPopStationInfo = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popStationInfo);
        llPopZ = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popZ);
        llPopQ1 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popQ1);
        llPopW = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popW);
        llPopQ2 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popQ2);

        tvPopStationName = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popStationName);
        tvPopStationCode = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popStationCode);
        tvPopStationType = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popStationType);
        tvPopRiverName = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popRiverName);
        tvPopTime = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popTime);
        tvPopZ = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popZ);
        tvPopQ1Title = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popQ1title);
        tvPopQ1 = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popQ1);
        tvPopW = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popW);
        tvPopQ2 = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popQ2);

        pbPopProgress = (ProgressBar) findViewById(R.id.ProgressBar_InspectionMapFragment_popProgress);
        btnZoomIn = (Button) findViewById(R.id.Button_InspectionMapFragment_zoomIn);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut = (Button) findViewById(R.id.Button_InspectionMapFragment_zoomOut);
        btnZoomOut.setOnClickListener(this);
        btnCenterToMyLoc = (Button) findViewById(R.id.Button_InspectionMapFragment_moveToMyLoc);
        btnCenterToMyLoc.setOnClickListener(this);

        llPopEventLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popEventLayout);
        tvPopEventUsername = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popEventUsername);
        tvPopEventType = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popEventType);
        tvPopEventDescription = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popEventDescription);
        tvPopEventTime = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popEventTime);
        tvPopEventLocationText = (TextView) findViewById(R.id.TextView_InspectionMapFragment_popEventLocationText);


        ImageView_Video = (ImageView) findViewById(R.id.ImageView_InspectionMapActivity_popEventPic00Video);
        int popEventImageViewID[] = {
                R.id.ImageView_InspectionMapFragment_popEventPic00,
                R.id.ImageView_InspectionMapFragment_popEventPic01,
                R.id.ImageView_InspectionMapFragment_popEventPic02,
                R.id.ImageView_InspectionMapFragment_popEventPic03,
                R.id.ImageView_InspectionMapFragment_popEventPic04
        };
        ivPopEventPics = new ImageView[popEventImageViewID.length];
        for (int i = 0; i < popEventImageViewID.length; i++) {
            ivPopEventPics[i] = (ImageView) findViewById(popEventImageViewID[i]);
        }

        tcTags = (TagCloudLinkView) findViewById(R.id.TagCloudLinkView_InspectionMapActivity_popEventRelatedStations);

        llPopEventListButton = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popEventListButton);
        llPopEventListButton.setOnClickListener(this);

        tvEventNum = (TextView) findViewById(R.id.TextView_InspectionMapFragment_eventNum);
        lvPopEventList = (ListView) findViewById(R.id.ListView_InspectionMapFragment_popEventList);
        lvPopEventList.setOnItemClickListener(this);
        llPopEventList = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popEventList);
        btnFilterEvent = (Button) findViewById(R.id.Button_InspectionMapFragment_filterEvent);
        btnFilterEvent.setOnClickListener(this);
        llFilterEventLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_filterEventLayout);
        cbEventEmergency = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterEventEmergency);
        // A null load means no saved choice, so the box defaults to checked; the cast expects the
        // Boolean that onEventFilterChange stores.
        Boolean displayEventEmergency = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_EMERGENCY);
        cbEventEmergency.setChecked(displayEventEmergency == null ? true : displayEventEmergency);
        cbEventInspection = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterEventInspection);
        Boolean displayEventInspection = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_INSPECTION);
        cbEventInspection.setChecked(displayEventInspection == null ? true : displayEventInspection);
        cbEventNormal = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterEventNormal);
        Boolean displayEventNormal = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_NORMAL);
        cbEventNormal.setChecked(displayEventNormal == null ? true : displayEventNormal);

        // Listeners are attached only after the restored states are set, so restoring neither
        // saves the values again nor calls filterEventsBySetting while popEventListData is still
        // null.
        cbEventEmergency.setOnCheckedChangeListener(onEventFilterChange);
        cbEventInspection.setOnCheckedChangeListener(onEventFilterChange);
        cbEventNormal.setOnCheckedChangeListener(onEventFilterChange);

        llPopInspectionTeam = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popInspectionTeam);
        lvPopInspectionTeam = (ListView) findViewById(R.id.ListView_InspectionMapFragment_popInspectionGroupList);
        lvPopInspectionTeam.setOnItemClickListener(this);
        tvTeamNum = (TextView) findViewById(R.id.TextView_InspectionMapFragment_teamNum);

        llPopStationListButton = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popStationListButton);
        llPopStationListButton.setOnClickListener(this);
        tvStationNum = (TextView) findViewById(R.id.TextView_InspectionMapFragment_stationNum);
        llPopStationList = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_popStationList);
        lvPopStationList = (ListView) findViewById(R.id.ListView_InspectionMapFragment_popStationList);
        lvPopStationList.setOnItemClickListener(this);
        btnFilterStation = (Button) findViewById(R.id.Button_InspectionMapFragment_filterStation);
        btnFilterStation.setOnClickListener(this);
        llFilterStationLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapFragment_filterStationLayout);
        cbStationZQ = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterStationZQ);
        Boolean displayStationZQ = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_ZQ);
        cbStationZQ.setChecked(displayStationZQ == null ? true : displayStationZQ);
        cbStationZZ = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterStationZZ);
        Boolean displayStationZZ = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_ZZ);
        cbStationZZ.setChecked(displayStationZZ == null ? true : displayStationZZ);
        cbStationRR = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterStationRR);
        Boolean displayStationRR = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_RR);
        cbStationRR.setChecked(displayStationRR == null ? true : displayStationRR);
        cbStationTT = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterStationTT);
        Boolean displayStationTT = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_TT);
        cbStationTT.setChecked(displayStationTT == null ? true : displayStationTT);
        cbStationDD = (CheckBox) findViewById(R.id.CheckBox_InspectionMapFragment_filterStationDD);
        Boolean displayStationDD = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_DD);
        cbStationDD.setChecked(displayStationDD == null ? true : displayStationDD);

        // Same order as for events: attaching after setChecked keeps startup from running
        // filterStationsBySetting over a null popStationListData.
        cbStationZQ.setOnCheckedChangeListener(onStationFilterChange);
        cbStationZZ.setOnCheckedChangeListener(onStationFilterChange);
        cbStationRR.setOnCheckedChangeListener(onStationFilterChange);
        cbStationTT.setOnCheckedChangeListener(onStationFilterChange);
        cbStationDD.setOnCheckedChangeListener(onStationFilterChange);

        ll_ststion_info =(LinearLayout) findViewById(R.id.ll_ststion_info);
        ll_ststion_data  =(LinearLayout) findViewById(R.id.ll_ststion_data);

        btnPopSettings = (Button) findViewById(R.id.Button_InspectionMapFragment_popSettings);
        btnPopSettings.setOnClickListener(this);
        btnPopSettings.setVisibility(View.GONE);
        svPopSettings = (ScrollView) findViewById(R.id.ScrollView_InspectionMapFragment_popSettings);

        rbRadius50 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapFragment_radius50);
        rbRadius100 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapFragment_radius100);
        rbRadius200 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapFragment_radius200);

        // Checks the radio button that matches curRadius; any value other than 100000 or 200000
        // selects the 50 button.
        if(curRadius==100000){
        	rbRadius100.setChecked(true);
        }
        else if(curRadius==200000){
        	 rbRadius200.setChecked(true);
        }
        else{
        	rbRadius50.setChecked(true);
        }


        // The radius listener is attached after the initial check as well, so startup does not
        // call initData before a location is known.
        rbRadius50.setOnCheckedChangeListener(onRadiusChange);
        rbRadius100.setOnCheckedChangeListener(onRadiusChange);
        rbRadius200.setOnCheckedChangeListener(onRadiusChange);
    }

    /**
     * Reloads everything around a point: refreshes the time window, removes every overlay, records
     * the request point for onTouch, then fires the station and event requests, which complete
     * independently of each other. The arguments are longitude first, the reverse of LatLng's
     * order.
     */
    private void initData(double longi, double lati) {
        initTime();
        final int generation;
        synchronized (this) {
            generation = ++loadGeneration;
            baiduMap.clear();
        }
        lastRequestLoc = new LatLng(lati, longi);
        inspectionManager.getSurroundingStations(longi, lati, curRadius,
                new ViewCallBack() {
                    @Override
                    public void onSuccess() {
                        // Publishes the station codes and group model on the activity;
                        // popEventLayout later reads that group model to label related stations,
                        // so event tags depend on this request having succeeded.
                        inspectionActivity.relatedSTCDs = (ArrayList<String>) inspectionManager.surroundingStationsList;
                        inspectionActivity.surroundingStationGroupModel = inspectionManager.surroundingStationGroupModel;
                        if (generation == loadGeneration)
                            displayStations();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        makeToast(errorMsg);
                    }
                });
        inspectionManager.getEventsByLocation(longi, lati, curRadius,
                new ViewCallBack() {
                    @Override
                    public void onSuccess() {
                        if (generation == loadGeneration)
                            displayEvents();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        makeToast(errorMsg);
                    }
                });
    }

    /**
     * 请求巡查组列表。由我的位置请求触发。
     */
    private void requestInspectionTeam() {
        // Uses the dateStart and dateEnd window, so initTime must have run first; both location
        // callbacks call initData, which runs it, just before this request.
        inspectionManager.getInspectionTeams(dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillInspectionTeamList();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        });
    }

    /**
     * Turns the manager's team models into SimpleAdapter rows, with placeholders for a missing
     * name, leader or count, and keeps each model under "InspectionTeamModel" so onItemClick can
     * read it back by row position.
     */
    private void fillInspectionTeamList() {
        List<Map<String, Object>> listDataInspectionTeam = new ArrayList<>();
        for (int i = 0; i < inspectionManager.inspectionTeamModelList.size(); i++) {
            InspectionTeamModel data = inspectionManager.inspectionTeamModelList.get(i);
            Map<String, Object> map = new HashMap<>();
            String teamName = data.getTeamName();
            if (YCTool.isStringNull(teamName))
                teamName = "巡查组";
            map.put("teamName", teamName);
            String leaderName = data.getLeaderUsername();
            if (YCTool.isStringNull(leaderName))
                leaderName = "-";
            map.put("leaderName", leaderName);
            Integer eventCount = data.getEventCount();
            // A null event count shows as "-"; otherwise the number is stored in its string form.
            map.put("eventCount", eventCount == null ? "-" : "" + eventCount);
            map.put("InspectionTeamModel", data);
            listDataInspectionTeam.add(map);
        }
        inspectionTeamAdapter = new SimpleAdapter(getActivity(), listDataInspectionTeam, R.layout.item_inspection_map_team,
                new String[]{"teamName", "leaderName", "eventCount"},
                new int[]{R.id.TextView_InspectionTeamItem_teamName,
                        R.id.TextView_InspectionTeamItem_leaderName,
                        R.id.TextView_InspectionTeamItem_eventCount
                });
        lvPopInspectionTeam.setAdapter(inspectionTeamAdapter);

        // The badge is hidden when there are no teams and shows the count otherwise.
        int teamCount = listDataInspectionTeam.size();
        tvTeamNum.setVisibility(teamCount == 0 ? View.GONE : View.VISIBLE);
        tvTeamNum.setText("" + teamCount);
    }

    /**
     * 显示指定位置的监测站。当有位置请求成功时触发。
     */
    private void displayStations() {
        final int generation = loadGeneration;
        // Fresh lists replace the old ones instead of clearing them; the old overlays were already
        // removed by baiduMap.clear in initData.
        popStationListData = new ArrayList<>();

        markerStationZQ = new ArrayList<Overlay>();
        markerStationZZ = new ArrayList<Overlay>();
        markerStationRR = new ArrayList<Overlay>();
        markerStationTT = new ArrayList<Overlay>();
        markerStationDD = new ArrayList<Overlay>();

        // The Handler binds to the looper of the thread that calls displayStations, so
        // filterStationsBySetting runs there once the worker has built every marker and row.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (generation == loadGeneration)
                    filterStationsBySetting();
            }
        };
        // Markers and rows are built on a worker thread, which prepares its own Looper and, after
        // posting the message, quits that Looper so Looper.loop returns and the thread ends.
        new Thread() {
            public void run() {
                Looper.prepare();
                // With no station data the worker returns before sending the message, so the
                // station list keeps its previous adapter.
                if (inspectionManager.surroundingStationModel == null)
                    return;
                for (int i = 0; i < inspectionManager.surroundingStationModel.size(); i++) {
                    StationBaseModel element = inspectionManager.surroundingStationModel.get(i);
                    String STNM = element.getStnm();
                    if (YCTool.isStringNull(STNM))
                        STNM = "";

                    // The icon is picked by the type string; a type matching none of the five
                    // keeps the default icon.
                    BitmapDescriptor tempIcon = overlayIcon;
                    if (element.getStationTypeString().equals(StationModel.TYPE_NAME_ZQ)) {
                        tempIcon = overlayIconZQ;
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_ZZ)) {
                        tempIcon = overlayIconZZ;
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_RR)) {
                        tempIcon = overlayIconRR;
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_TT)) {
                        tempIcon = overlayIconTT;
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_DD)) {
                        tempIcon = overlayIconDD;
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_UNKNOW)) {
                    }

                    Double LTTD = element.getLttd();
                    Double LGTD = element.getLgtd();
                    // 基本要素为空的数据不显示
                    if (LTTD == null || LGTD == null)
                        continue;
                    // Station coordinates arrive as GPS values; coord must be set before convert
                    // on the shared converter, whose source type was set once in initUI.
                    LatLng latitudeLongtitude = new LatLng(element.getLttd(), element.getLgtd());
                    converter.coord(latitudeLongtitude);
                    latitudeLongtitude = converter.convert();//将GPS转换成BD09

                    // 额外信息，用于响应覆盖物点击事件
                    Bundle b = new Bundle();
                    b.putString("type", "StationModel");
                    // The index is the position in surroundingStationModel, counted before
                    // stations without coordinates are skipped, so onMarkerClick can fetch the
                    // model directly with it.
                    b.putInt("index", i);
                    // Marker图层
                    MarkerOptions oo = new MarkerOptions().anchor(0.5f, 1f)
                            .position(latitudeLongtitude).zIndex(0)
                            .extraInfo(b).icon(tempIcon).visible(false);
                    // Both overlays start hidden and are shown below only for one of the five
                    // named types, so a station of any other type stays invisible and joins no
                    // filter group.
                    synchronized (InspectionMapFragment.this) {
                    if (generation != loadGeneration)
                        return;
                    Marker marker = (Marker) baiduMap.addOverlay(oo);
                    // 文字图层，水平居中、顶部对齐
                    TextOptions to = new TextOptions()
                            .position(latitudeLongtitude).zIndex(0)
                            .extraInfo(b).text(STNM)
                            .fontSize(displayUtil.sp2px(12))
                            .align(4, 8)
                            .visible(false);
                    Text textMarker = (Text) baiduMap.addOverlay(to);
                    // 根据监测站类型加入到对应的集合
                    if (element.getStationTypeString().equals(StationModel.TYPE_NAME_ZQ)) {
                        marker.setVisible(cbStationZQ.isChecked());
                        markerStationZQ.add(marker);
                        textMarker.setVisible(cbStationZQ.isChecked());
                        markerStationZQ.add(textMarker);
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_ZZ)) {
                        marker.setVisible(cbStationZZ.isChecked());
                        markerStationZZ.add(marker);
                        textMarker.setVisible(cbStationZZ.isChecked());
                        markerStationZZ.add(textMarker);
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_RR)) {
                        marker.setVisible(cbStationRR.isChecked());
                        markerStationRR.add(marker);
                        textMarker.setVisible(cbStationRR.isChecked());
                        markerStationRR.add(textMarker);
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_TT)) {
                        marker.setVisible(cbStationTT.isChecked());
                        markerStationTT.add(marker);
                        textMarker.setVisible(cbStationTT.isChecked());
                        markerStationTT.add(textMarker);
                    } else if (element.getStationTypeString().equals(StationModel.TYPE_NAME_DD)) {
                        marker.setVisible(cbStationDD.isChecked());
                        markerStationDD.add(marker);
                        textMarker.setVisible(cbStationDD.isChecked());
                        markerStationDD.add(textMarker);
                    }

                    // Every station with coordinates gets a row, including unmatched types;
                    // filterStationsBySetting later leaves those rows out because they match no
                    // checkbox.
                    Map<String, Object> map = new HashMap<>();
                    map.put("STNM", STNM);
                    map.put("STTP", element.getStationTypeString());
                    map.put("STCD", element.getStcd());
                    map.put("LatLng", latitudeLongtitude);
                    map.put("StationModel", element);
                    popStationListData.add(map);
                    }
                }
                // The message content is never read; any message triggers the list refresh on the
                // Handler's thread.
                handler.sendEmptyMessage(1);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 显示指定位置的巡查事件
     */
    private void displayEvents() {
        final int generation = loadGeneration;
        // Fresh event lists replace the old ones, whose markers initData already removed from the
        // map.
        popEventListData = new ArrayList<>();
        markerEventNormal = new ArrayList<>();
        markerEventEmergency = new ArrayList<>();
        markerEventInspection = new ArrayList<>();
        // Runs on the thread that called displayEvents and rebuilds the event list once the worker
        // has finished.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (popEventListData != null && popEventListData.size() > 0) {
                }
                if (generation == loadGeneration)
                    filterEventsBySetting();
            }
        };
        new Thread() {
            public void run() {
                Looper.prepare();

                // 填充地图标记
                for (int i = 0; i < inspectionManager.eventModelList.size(); i++) {
                    // 定制覆盖物
                    View vOverlay = LayoutInflater.from(getActivity()).inflate(R.layout.overlay_event, null);
                    // Each event marker is a custom view inflated per event and turned into a
                    // bitmap, showing the first attachment image and the event tag on a background
                    // chosen by the tag.
                    TextView tvEventType = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type);
                    TextView tvEventType2 = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type2);
                    ImageView ivOverlayIcon = (ImageView) vOverlay.findViewById(R.id.ImageView_EventOverlay_icon);
                    RelativeLayout rlBackground = (RelativeLayout) vOverlay.findViewById(R.id.RelativeLayout_EventOverlay_bg);

                    InspectionEventModel element;
                    // This check runs inside the loop after the view is inflated; if the list has
                    // become empty, the remaining iterations are skipped.
                    if (inspectionManager.eventModelList == null || inspectionManager.eventModelList.size() == 0) {
                        YCDebug.Print("Null Exception", "inspectionManager.eventModelList reaches EMPTY");
                        continue;
                    }
                    element = inspectionManager.eventModelList.get(i);
                    // 基本要素为空的数据不显示
                    Double longitude = element.getLongitude();
                    Double latitude = element.getLatitude();
                    if (longitude == null || latitude == null)
                        continue;
                    LatLng latitudeLongtitude = new LatLng(latitude,longitude);

                    // 额外信息，用于响应覆盖物点击事件
                    Bundle b = new Bundle();
                    b.putString("type", "InspectionEventModel");
                    // As with stations, the index is the original list position, kept even when
                    // events without coordinates are skipped.
                    b.putInt("index", i);

                    // 定制覆盖物的图片
                    ArrayList<InspectionAttachmentModel> pics = element.getAttachments();
                    if (pics != null && pics.size() > 0) {
                        InspectionAttachmentModel firstPic = pics.get(0);
                        // loadImageSync blocks until the marker image is loaded, which happens on
                        // this worker thread; if it returns null, the layout's default icon stays.
                        Bitmap tempPic = ImageLoader.getInstance().loadImageSync(firstPic.getUrl_marker());
                        if (tempPic != null) {
                            ivOverlayIcon.setImageBitmap(tempPic);
                        }
                    }
                    String eventTag = element.getEventTags();
                    if (YCTool.isStringNull(eventTag)) eventTag = "";
                    tvEventType.setText(eventTag);
                    tvEventType2.setText(eventTag);
                    if (eventTag.equals("巡查记录")) {
                        rlBackground.setBackgroundResource(R.drawable.event_inspection);
                    } else if (eventTag.equals("紧急事件")) {
                        rlBackground.setBackgroundResource(R.drawable.event_emergency);
                    }

                    // fromView takes a snapshot of the view as it is now, so the text, image and
                    // background must all be set before this line.
                    BitmapDescriptor tempOverlay = BitmapDescriptorFactory.fromView(vOverlay);
                    MarkerOptions oo = new MarkerOptions().anchor(0.5f, 0.6f)
                            .position(latitudeLongtitude).zIndex(1)
                            .extraInfo(b).icon(tempOverlay);
                    synchronized (InspectionMapFragment.this) {
                    if (generation != loadGeneration)
                        return;
                    Marker marker = (Marker) baiduMap.addOverlay(oo);
                    // 根据巡查事件类型加入到对应的集合
                    if (eventTag.equals("巡查记录")) {
                        marker.setVisible(cbEventInspection.isChecked());
                        markerEventInspection.add(marker);
                    } else if (eventTag.equals("紧急事件")) {
                        marker.setVisible(cbEventEmergency.isChecked());
                        markerEventEmergency.add(marker);
                    } else {
                        marker.setVisible(cbEventNormal.isChecked());
                        markerEventNormal.add(marker);
                    }

                    String eventUserName = element.getAuthor();
                    String eventTime = element.getEventTime();
                    String description = element.getDescription();
                    Map<String, Object> map = new HashMap<>();
                    map.put("eventType", eventTag);
                    if (YCTool.isStringNull(eventUserName)) eventUserName = "-";
                    map.put("userName", eventUserName);
                    if (YCTool.isStringNull(eventTime)) eventTime = "";
                    map.put("eventTime", eventTime);
                    // An event without a description is listed with the placeholder "[图片]".
                    if (YCTool.isStringNull(description)) description = "[图片]";
                    map.put("description", description);
                    map.put("LatLng", latitudeLongtitude);
                    map.put("InspectionEventModel", element);
                    popEventListData.add(map);
                    }
                }

                if (isFirstIn) {
                    isFirstIn = false;
                }

                handler.sendEmptyMessage(1);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The list and settings buttons first close every other panel
        // so only one shows; the filter buttons toggle their own panel without touching the
        // others.
        if (v == llPopStationListButton) {
            hideAllInfoWindow();
            llPopStationList.setVisibility(View.VISIBLE);
        } else if (v == llPopEventListButton) {
            hideAllInfoWindow();
            llPopEventList.setVisibility(View.VISIBLE);

        } else if (v == btnPopSettings) {
            hideAllInfoWindow();
            svPopSettings.setVisibility(View.VISIBLE);
        } else if (v == btnZoomIn) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
        } else if (v == btnZoomOut) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
        } else if (v == btnCenterToMyLoc) {
            // Recentres on the latest fix, or on the default myLoc if no fix has arrived yet.
            LatLng ll = new LatLng(myLoc.latitude,
                    myLoc.longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(update);
        } else if (v == btnFilterEvent) {
            llFilterEventLayout.setVisibility(llFilterEventLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == btnFilterStation) {
            llFilterStationLayout.setVisibility(llFilterStationLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 当获取我的位置成功时触发。
     */
    public void onGetMyLocationSuccess(BDLocation bdLocation) {
        // Order matters here: the first-load check must come before displayMyLocation, which
        // clears isFirstLocate, and requestInspectionTeam follows initData so its date window is
        // already set.
        myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        if (isFirstLocate) {
            initData(myLoc.longitude, myLoc.latitude);
            requestInspectionTeam();
        }
        displayMyLocation(bdLocation);
    }

    /**
     * 当获取我的位置失败时触发。
     */
    public void onGetMyLocationFailure() {
        // When the first fix fails, data is loaded around the default myLoc and the flag is
        // cleared, so a later successful fix only moves the location dot and neither reloads nor
        // recentres.
        if (isFirstLocate) {
            initData(myLoc.longitude, myLoc.latitude);
            requestInspectionTeam();
            isFirstLocate = false;
        }
    }

    /**
     * Toasts and recentres only on the first fix, then always pushes the position to the map's
     * own-location layer.
     */
    private void displayMyLocation(final BDLocation myLocation) {
        if (isFirstLocate) {
            makeToast("定位成功");
            LatLng ll = new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude());
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(update);
            isFirstLocate = false;
        }
        MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
        locationBuilder.latitude(myLocation.getLatitude());
        locationBuilder.longitude(myLocation.getLongitude());
        MyLocationData locationData = locationBuilder.build();
        baiduMap.setMyLocationData(locationData);
    }

    /**
     * Lets other code animate the map to a point; it does not reload data, which only happens
     * through initData.
     */
    public void setMapCenter(LatLng latLng) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(update);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Hidden markers are reported as not handled. Visible ones recentre the map and open the
        // matching popup using the type and index stored in extraInfo; that index is only valid
        // while the manager lists still match the markers initData last built.
        if (!marker.isVisible())
            return false;
        LatLng ll = marker.getPosition();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(update);
        Bundle extendInfo = marker.getExtraInfo();
        String type = extendInfo.getString("type");
        int index = extendInfo.getInt("index");
        if (type.equals("StationModel")) {
            hideAllInfoWindow();
            StationBaseModel model = inspectionManager.surroundingStationModel.get(index);
            popStationInfo(model);
        } else if (type.equals("InspectionEventModel")) {
            hideAllInfoWindow();
            InspectionEventModel model = inspectionManager.eventModelList.get(index);
            popEventLayout(model);
        }
        return true;
    }

    TextView tvPopStationType;
    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap closes both the SDK info window and every panel of this fragment.
        baiduMap.hideInfoWindow();
        hideAllInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI taps unhandled.
        return false;
    }

    /**
     * Shows the station popup at once with placeholders, then requests readings for the query
     * window and fills them in through fillPopStationInfo. It also rebinds the two row click
     * handlers to this station, replacing those of the previously shown station.
     */
    private void popStationInfo(final StationBaseModel stationModel) {
        llPopStationInfo.setVisibility(View.VISIBLE);
        tvPopTime.setText("");

        // Placeholders overwrite the values left from the previous station while the new request
        // is in flight.
        tvPopZ.setText("-");
        tvPopQ1.setText("-");
        tvPopQ2.setText("-");
        tvPopW.setText("-");

        tvPopStationCode.setText("");
        String stnm = stationModel.getStnm();
        tvPopStationName.setText(YCTool.isStringNull(stnm)?"-":stnm);
        String stcd = stationModel.getStcd();
        tvPopStationCode.setText(YCTool.isStringNull(stcd)?"":stcd);
        String RVNM = stationModel.getRvnm();
        tvPopRiverName.setText(YCTool.isStringNull(RVNM)?"-":RVNM);

        tvPopStationType.setText(stationModel.getStationTypeString());
        final int stationType = stationModel.getStationType();//监测站类型
        // Row visibility follows the type: a river shows Z and Q1 titled as flow, a reservoir
        // shows all four rows with Q1 titled as inflow, and ZZ shows only Z. Any other type keeps
        // the previous layout.
        if (stationType == StationModel.STATION_TYPE_RIVER) {
            tvPopQ1Title.setText("流量：");
            llPopZ.setVisibility(View.VISIBLE);
            llPopQ1.setVisibility(View.VISIBLE);
            llPopW.setVisibility(View.GONE);
            llPopQ2.setVisibility(View.GONE);
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            tvPopQ1Title.setText("入库流量：");
            llPopZ.setVisibility(View.VISIBLE);
            llPopQ1.setVisibility(View.VISIBLE);
            llPopW.setVisibility(View.VISIBLE);
            llPopQ2.setVisibility(View.VISIBLE);
        } else if (stationType == StationModel.STATION_TYPE_ZZ) {
            llPopZ.setVisibility(View.VISIBLE);
            llPopQ1.setVisibility(View.GONE);
            llPopW.setVisibility(View.GONE);
            llPopQ2.setVisibility(View.GONE);
        }

        // Refreshes the window so the readings reach the next full hour at the moment of the
        // click.
        initTime();
        pbPopProgress.setVisibility(View.VISIBLE);
        final ViewCallBack viewCallBack = new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillPopStationInfo(stationType);
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        };
        // River and ZZ stations share the river request and the reservoir type has its own; other
        // types send no request, so fillPopStationInfo is not called for them.
        if (stationType == StationModel.STATION_TYPE_RIVER
                || stationType == StationModel.STATION_TYPE_ZZ) {
            inspectionManager.getRiverStationZQ(stationModel.getStcd(), dateStart, dateEnd, viewCallBack);
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            inspectionManager.getReservoirtationZQ(stationModel.getStcd(), dateStart, dateEnd, viewCallBack);
        }
        // Name and code are trimmed and captured as final copies for the two click handlers below.
        final String stationName=stnm==null?"":stnm.trim();
        final String stationCode=stcd==null?"":stcd.trim();
        ll_ststion_info
				.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {							
						// The property screen and the chart screen below both receive the name,
						// the code and the numeric station type.
						Intent intent=new Intent(getActivity(),StationPropertyActivity.class);
						intent.putExtra("stationName", stationName);
						intent.putExtra("stationCode", stationCode);
						intent.putExtra("stationType", stationType);
						getActivity().startActivity(intent);						
					}  
              
                }
				);
        ll_ststion_data.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			    
				Intent intent=new Intent(getActivity(),StationZQChartActivity.class);
				intent.putExtra("stationName", stationName);
				intent.putExtra("stationCode", stationCode);
				intent.putExtra("stationType", stationType);
				getActivity().startActivity(intent);	
				
			}
		});
        
    }

    private void fillPopStationInfo(int stationType) {
        // Hides the spinner and shows the last element of the returned list, formatted by
        // BaseData; a null or empty list leaves the placeholders. River and ZZ read Z and Q, while
        // a reservoir reads RZ, INQ, OTQ and W.
        pbPopProgress.setVisibility(View.GONE);
        if (stationType == StationModel.STATION_TYPE_RIVER
                || stationType == StationModel.STATION_TYPE_ZZ) {
            if (inspectionManager.riverZQModels != null
                    && inspectionManager.riverZQModels.size() > 0) {
                StationDetailRiverZQModel riverZQModel = inspectionManager.riverZQModels.get(inspectionManager.riverZQModels.size() - 1);
                String TM = riverZQModel.getTM();
                tvPopTime.setText(YCTool.isStringNull(TM) ? "" : TM);

                Double Z = riverZQModel.getZ();
                tvPopZ.setText(BaseData.getZ(Z));

                Double Q = riverZQModel.getQ();
                tvPopQ1.setText(BaseData.getQ(Q));
            }
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            if (inspectionManager.reservoirZQModels != null
                    && inspectionManager.reservoirZQModels.size() > 0) {
                StationDetailReservoirZQModel reservoirZQModel = inspectionManager.reservoirZQModels.get(inspectionManager.reservoirZQModels.size() - 1);
                String TM = reservoirZQModel.getTM();
                tvPopTime.setText(YCTool.isStringNull(TM) ? "" : TM);

                Double Z = reservoirZQModel.getRZ();
                tvPopZ.setText(BaseData.getZ(Z));

                Double Q1 = reservoirZQModel.getINQ();
                tvPopQ1.setText(BaseData.getQ(Q1));

                Double Q2 = reservoirZQModel.getOTQ();
                tvPopQ2.setText(BaseData.getQ(Q2));

                Double W = reservoirZQModel.getW();
                tvPopW.setText(BaseData.getW(W));
            }
        }
    }

    /**
     * Opens the event popup: clears the fields, fills author, description, time, place and tag,
     * shows up to five attachment thumbnails, and lists the related stations as tags.
     */
    private void popEventLayout(InspectionEventModel model) {
        llPopEventLayout.setVisibility(View.VISIBLE);

        tvPopEventUsername.setText("");
        tvPopEventDescription.setText("");
        tvPopEventTime.setText("");
        tvPopEventLocationText.setText("");
        tvPopEventType.setText("");
        // 隐藏所有图片
        for (ImageView element : ivPopEventPics) {
            element.setVisibility(View.GONE);
        }

        String name = model.getAuthor();
        tvPopEventUsername.setText(YCTool.isStringNull(name) ? "-" : name);
        String description = model.getDescription();
        // An empty description hides its line instead of showing a blank one.
        if (YCTool.isStringNull(description)) {
            tvPopEventDescription.setVisibility(View.GONE);
        } else {
            tvPopEventDescription.setVisibility(View.VISIBLE);
            tvPopEventDescription.setText(description);
        }
        String time = model.getEventTime();
        tvPopEventTime.setText(YCTool.isStringNull(time) ? "" : time);
        String locationText = model.getLocationText();
        tvPopEventLocationText.setText(YCTool.isStringNull(locationText) ? ""
                : locationText);

        String eventType = model.getEventTags();

        tvPopEventType.setText(YCTool.isStringNull(eventType) ? "" : eventType);
        // Only the two special tags change the text colour; for any other tag the colour is left
        // as it was.
        if ("巡查记录".equals(eventType)) {
            tvPopEventType.setTextColor(res.getColor(R.color.theme_orange));
        } else if ("紧急事件".equals(eventType)) {
            tvPopEventType.setTextColor(res.getColor(R.color.theme_red));
        }

        // 填充图片
        ArrayList<InspectionAttachmentModel> atts = model.getAttachments();

        if (atts != null) {
            for (int i = 0; i < atts.size(); i++) {
                // Attachments past the fifth are skipped. The suffix is taken from the last '.' of
                // the raw URL, so ".mp4" is found in vidoType and shows the video icon. The icon
                // is set again for every attachment, so the last one shown decides its state.
                if (i < ivPopEventPics.length) {
                    ImageView iv = ivPopEventPics[i];
                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(atts.get(i).getUrl_thumb(), ivPopEventPics[i]);
                    
                    String url_raw = atts.get(i).getUrl_raw();
                    String substring = url_raw == null || url_raw.lastIndexOf('.') < 0 ? null : url_raw.substring(url_raw.lastIndexOf('.'));// 后缀名
                    if (substring != null && imgType.contains(substring )) {
                        ImageView_Video.setVisibility(View.GONE);
                    } else if (substring != null && vidoType.contains(substring )) {
                        ImageView_Video.setVisibility(View.VISIBLE);
                    }
                    // Each thumbnail gets its own handler carrying its position and the full
                    // attachment list.
                    iv.setOnClickListener(new OnPicClick(i, atts));
                }
            }
        }

        // Related station codes are comma-separated. Each is looked up in the group model from the
        // last station request, unknown codes are skipped, and tag ids are positions in the split
        // list: "A,B" with only B known gives one tag whose id is 1.
        tcTags.clearAllTags();
        String relatedSTCDs = model.getRelatedSTCDs();
        if (!YCTool.isStringNull(relatedSTCDs)) {
            tcTags.setVisibility(View.VISIBLE);
            String[] stcds = relatedSTCDs.split(",");
            for (int i = 0; i < stcds.length; i++) {
                String stcd = stcds[i];
                StationBaseModel stationModel = inspectionActivity.surroundingStationGroupModel.stationBaseModelMap.get(stcd);
                if (stationModel != null) {
                    TagModel tag = new TagModel();
                    tag.setTid(i);
                    StringBuilder tagText = new StringBuilder(stationModel.getStnm());
                    tagText.append("("+stationModel.getStationTypeString()+")");
                    tag.setTagText(tagText.toString());
                    tcTags.add(tag);
                }
            }
            tcTags.drawTags();
        } else {
            tcTags.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件附件时，打开图片浏览或视频播放
     */
    private class OnPicClick implements View.OnClickListener {
        /**
         * Position of the clicked thumbnail within the full attachment list, passed to the gallery
         * as its start index.
         */
        int curIndex;
        ArrayList<InspectionAttachmentModel> realUrl;

        public OnPicClick(int index,
                          ArrayList<InspectionAttachmentModel> urls) {
            curIndex = index;
            realUrl = urls;
        }

        @Override
        public void onClick(View v) {
            // The action depends on the first attachment's suffix, not on the clicked one. For
            // images it opens GalleryActivity with every non-empty raw URL and the clicked
            // position; for video it opens the first attachment's URL with ACTION_VIEW as
            // video/mp4.
            if (realUrl.size() > 0) {

            	 String url_raw = realUrl.get(0).getUrl_raw();
                 String substring = url_raw.substring(url_raw.lastIndexOf('.'));// 后缀名
                if (imgType.contains(substring )) {
                    ArrayList<String> URLs = new ArrayList<String>();
                    for (InspectionAttachmentModel element : realUrl) {
                        if (!YCTool.isStringNull(element.getUrl_raw()))
                            URLs.add(element.getUrl_raw());
                    }
                    Intent intent = new Intent(getActivity(),
                            GalleryActivity.class);
                    intent.putExtra("curIndex", curIndex);
                    intent.putExtra("urls", URLs);
                    startActivity(intent);
                } else if (vidoType.contains(substring )) {
                            Uri uri = Uri.parse(url_raw);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);
                        }
                    }
        }
    }

    /**
     * 初始化时间，前一天8点至当前整点后一小时
     */
    private void initTime() {
        // Builds the window in GMT+8. At 14:37, minutes and seconds are zeroed to 14:00 and one
        // hour is added, giving an end of 15:00; one day back with the hour set to 8 gives
        // yesterday 08:00. At 23:20 the end rolls over to 00:00 the next day; the added hour is
        // taken back before stepping back one day, so the start is still yesterday 08:00.
        // Milliseconds are not zeroed.
        Calendar c = Calendar.getInstance();
        // 设置时区
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are read through the current adapters, so positions refer to the filtered lists.
        // Station and event rows recentre the map on their stored LatLng, and team rows go to
        // moveToInspectionTeam.
        if (parent == lvPopStationList) {
            LatLng location = (LatLng) ((Map) stationListAdapter.getItem(position)).get("LatLng");
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
            baiduMap.animateMapStatus(u);
        } else if (parent == lvPopInspectionTeam) {
            InspectionTeamModel model = (InspectionTeamModel) ((Map) inspectionTeamAdapter.getItem(position)).get("InspectionTeamModel");
            moveToInspectionTeam(model);
        } else if (parent == lvPopEventList) {
            LatLng location = (LatLng) ((Map) eventListAdapter.getItem(position)).get("LatLng");
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
            baiduMap.animateMapStatus(u);
        }
    }

    private void moveToInspectionTeam(final InspectionTeamModel model) {
        // The first call for a team fetches its location, caches it and calls itself again to take
        // the cached branch. A cached entry opens InspectionMapActivity in mode 2, centred on the
        // team. A null team id returns at once, and a cached entry without coordinates does
        // nothing.
        final Integer itId = model.getItId();
        if (itId == null)
            return;
        Map<String, Object> result = (Map<String, Object>) inspectionTeamLocations.get("" + itId);
        if (result == null) {
            // 该巡查组位置没有被请求过
            progressShow("正在查询巡查组位置", true);
            inspectionManager.getInspectionTeamLocation(itId, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    progressHide();
                }

                @Override
                public void onSuccess(Object extendData) {
                    super.onSuccess(extendData);
                    Map<String, Object> resultData = (Map<String, Object>) extendData;
                    // The key "" + String.valueOf(itId) builds the same string as the lookup key
                    // "" + itId, so the recursive call finds this entry.
                    inspectionTeamLocations.put("" + String.valueOf(itId), resultData);
                    moveToInspectionTeam(model);
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    makeToast(errorMsg);
                }
            });
        } else {
            Integer integer = (Integer) result.get("radius");
            Double latitude = (Double) result.get("latitude");
            Double longitude = (Double) result.get("longitude");
            if (longitude != null && latitude != null) {
                LatLng ll = new LatLng(latitude, longitude);
                Intent intent = new Intent(getActivity(), InspectionMapActivity.class);
                intent.putExtra("mode", InspectionMapActivity.MODE_ONE_TEAM);
                intent.putExtra("title", model.getTeamName());
                intent.putExtra("centerPoint", ll);
                intent.putExtra("myLoc", myLoc);
                intent.putExtra("itId", itId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // On finger lift it reads the new centre and reloads only when that centre is farther than
        // curRadius metres from lastRequestLoc: with 50000, a 30 km drag keeps the current data
        // and a 60 km drag reloads.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MapStatus status = baiduMap.getMapStatus();
            centerPoint = status.target;
            double distance = DistanceUtil.getDistance(centerPoint, lastRequestLoc);
            if (distance > curRadius) {
                initData(centerPoint.longitude, centerPoint.latitude);
            }
            YCDebug.Print(this, "Centre = " + centerPoint.toString());
        }
    }

    private void filterEventsBySetting() {
        // Rebuilds the event list from popEventListData, keeping only rows whose tag's box is
        // checked, and updates the count badge. Tags must match exactly, so an event whose tag is
        // none of the three shows on the map under the normal box but never appears in the list.
        if (popEventListData == null)
            return;
        List<Map<String, Object>> tempListData = new ArrayList<>();
        for (Map<String, Object> element : popEventListData) {
            InspectionEventModel model = (InspectionEventModel) element.get("InspectionEventModel");
            if ("巡查记录".equals(model.getEventTags()) && cbEventInspection.isChecked()) {
                tempListData.add(element);
            } else if ("紧急事件".equals(model.getEventTags()) && cbEventEmergency.isChecked()) {
                tempListData.add(element);
            } else if ("日常记录".equals(model.getEventTags()) && cbEventNormal.isChecked()) {
                tempListData.add(element);
            }
        }
        eventListAdapter = new InspectionMapEventListAdapter(getActivity(), tempListData);
        lvPopEventList.setAdapter(eventListAdapter);
        int eventCount = tempListData.size();
        tvEventNum.setVisibility(eventCount == 0 ? View.GONE : View.VISIBLE);
        tvEventNum.setText("" + eventCount);
    }

    private void filterStationsBySetting() {
        // Rebuilds the station list from popStationListData, keeping only rows whose type box is
        // checked, and updates the count badge; rows of unmatched types never pass.
        if (popStationListData == null)
            return;
        List<Map<String, Object>> tempListData = new ArrayList<>();
        for (Map<String, Object> element : popStationListData) {
            StationBaseModel model = (StationBaseModel) element.get("StationModel");
            if (model.getStationTypeString().equals(StationModel.TYPE_NAME_ZQ) && cbStationZQ.isChecked()) {
                tempListData.add(element);
            } else if (model.getStationTypeString().equals(StationModel.TYPE_NAME_ZZ) && cbStationZZ.isChecked()) {
                tempListData.add(element);
            } else if (model.getStationTypeString().equals(StationModel.TYPE_NAME_RR) && cbStationRR.isChecked()) {
                tempListData.add(element);
            } else if (model.getStationTypeString().equals(StationModel.TYPE_NAME_TT) && cbStationTT.isChecked()) {
                tempListData.add(element);
            } else if (model.getStationTypeString().equals(StationModel.TYPE_NAME_DD) && cbStationDD.isChecked()) {
                tempListData.add(element);
            }
        }
        stationListAdapter = new SimpleAdapter(getActivity(), tempListData, R.layout.item_inspection_map_station,
                new String[]{"STNM", "STCD", "STTP"},
                new int[]{R.id.TextView_InspectionMapStationItem_stnm,
                        R.id.TextView_InspectionMapStationItem_stcd,
                        R.id.TextView_InspectionMapStationItem_type});
        lvPopStationList.setAdapter(stationListAdapter);
        int stationCount = tempListData.size();
        tvStationNum.setVisibility(stationCount == 0 ? View.GONE : View.VISIBLE);
        tvStationNum.setText("" + stationCount);
    }

    /**
     * @param radio 监测站检测半径
     * @return 放大等级
     */
    private float getZoomLevelByRange(int radio) {
        // Returns the zoom for the first RADIUS entry not smaller than the given radius: 100000
        // gives 9.5, 150000 gives 8.5, and anything above 500000 falls through to the default 10.
        float result = 10;
        for (int i = 0; i < RADIUS.length; i++) {
            if (radio <= RADIUS[i]) {
                result = ZOOM_LEVEL[i];
                break;
            }
        }
        return result;
    }

    private void zoomToSpan(List<InspectionEventModel> eventModelList) {
        // Fits the map to a box around every given event plus the activity's myLoc, not this
        // fragment's field; with an empty list the box holds only that point. Each event needs
        // both coordinates set.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (eventModelList.size() > 0) {
            for (InspectionEventModel model : eventModelList) {
                LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());
                builder.include(latLng);
            }
        }
        builder.include(inspectionActivity.myLoc);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    private void hideAllInfoWindow() {
        // Hides all six panels, so the caller can then show exactly one of them.
        llPopStationInfo.setVisibility(View.GONE);
        llPopEventLayout.setVisibility(View.GONE);
        llPopStationList.setVisibility(View.GONE);
        llPopInspectionTeam.setVisibility(View.GONE);
        llPopEventList.setVisibility(View.GONE);
        svPopSettings.setVisibility(View.GONE);
    }

    private CompoundButton.OnCheckedChangeListener onEventFilterChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the new state, shows or hides that group's markers, then rebuilds the list;
            // tempList starts empty, so an unrecognised source only rebuilds the list.
            List<Overlay> tempList = new ArrayList<>();
            if (buttonView == cbEventEmergency) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_EVENT_EMERGENCY, isChecked);
                tempList = markerEventEmergency;
            } else if (buttonView == cbEventInspection) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_EVENT_INSPECTION, isChecked);
                tempList = markerEventInspection;
            } else if (buttonView == cbEventNormal) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_EVENT_NORMAL, isChecked);
                tempList = markerEventNormal;
            }
            for (Overlay element: tempList) {
                element.setVisible(isChecked);
            }
            filterEventsBySetting();
        }
    };

    private CompoundButton.OnCheckedChangeListener onStationFilterChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same steps as the event filter: save the state, toggle that station group's icons
            // and labels together, then rebuild the station list.
            List<Overlay> tempList = new ArrayList<>();
            if (buttonView == cbStationZQ) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_STATION_ZQ, isChecked);
                tempList = markerStationZQ;
            } else if (buttonView == cbStationZZ) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_STATION_ZZ, isChecked);
                tempList = markerStationZZ;
            } else if (buttonView == cbStationRR) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_STATION_RR, isChecked);
                tempList = markerStationRR;
            } else if (buttonView == cbStationTT) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_STATION_TT, isChecked);
                tempList = markerStationTT;
            } else if (buttonView == cbStationDD) {
                simpleStorageUtil.save(SP_KEY_DISPLAY_STATION_DD, isChecked);
                tempList = markerStationDD;
            }
            for (Overlay element: tempList) {
                element.setVisible(isChecked);
            }
            filterStationsBySetting();
        }
    };

    private CompoundButton.OnCheckedChangeListener onRadiusChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Converts the radio label to metres, so "100" becomes 100000, zooms to that radius's
            // level and reloads around the last map centre; the label must parse as an integer.
            RadioButton radioButton = (RadioButton) buttonView;
            curRadius = Integer.parseInt(radioButton.getText().toString()) * 1000;
            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(getZoomLevelByRange(curRadius)));
            initData(centerPoint.longitude, centerPoint.latitude);
        }
    };


}
