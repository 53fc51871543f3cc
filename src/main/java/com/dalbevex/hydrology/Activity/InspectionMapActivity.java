/*
 * Shows hydrological stations around a map centre, plus inspection events, on a Baidu map, in one
 * of four modes chosen by the launching intent. Station and event markers are built on worker
 * threads. Each worker then posts to a main-thread Handler, which rebuilds the filtered station or
 * event list panel. Station data is fetched through InspectionManager for a circle of curRadius
 * metres around a point. The fetch repeats whenever a finished touch leaves the map centre farther
 * than that radius from the last request point. Checkbox filters hide markers by category, refresh
 * the list panels and persist through SimpleStorageUtil. Tapping a marker or list row centres the
 * map and opens a station or event popup.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalbevex.hydrology.Adapter.InspectionMapEventListAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.TagModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.SimpleStorageUtil;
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
 * One activity serves as its own listener for map clicks, marker clicks, map touches, button
 * clicks and list-row clicks; each handler tells its sources apart by comparing the view or
 * adapter against fields set in initUI.
 */
public class InspectionMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    // When Click "我"
    public final static int MODE_ONE_EVENT = 1;

    // When Click One Event of a Team.
    public final static int MODE_ONE_TEAM = 2;

    // When Click Name of a Person wes sent message.
    public final static int MODE_ONE_PERSON = 3;

    // Shows the trail made by a list of events.
    public final static int MODE_ONE_CONTRAIL = 4;

    /**
     * Holds one of the MODE_ constants, read once from the "mode" intent extra; 0 (no matching
     * constant) loads stations only and never pops event details.
     */
    int mode = 0;

    /**
     * Cached launch intent; initData reads extras from it again on every reload, so MODE_ONE_EVENT
     * re-centres on the event each time stations are refetched.
     */
    Intent getIntent;

    InspectionManager inspectionManager;
    StationManager stationManager;
    SimpleStorageUtil simpleStorageUtil;
    /**
     * Set only in MODE_ONE_EVENT; onMarkerClick shows this model for any event marker in that
     * mode, ignoring the marker's stored index.
     */
    InspectionEventModel inspectionEventModel; //需要显示的事件

    DisplayUtil displayUtil;

    /**
     * Rebuilt by initTime before every station fetch and before each station popup request; used
     * as the query window for the latest ZQ readings.
     */
    Date dateStart;    //开始时间，任意设定
    Date dateEnd;      //结束时间，任意设定

    BaiduMap baiduMap;
    /**
     * overlayIcon is the fallback used for stations whose type string matches none of the five
     * known types; the others are picked by type in displayStations.
     */
    BitmapDescriptor overlayIcon, overlayIconZQ, overlayIconZZ, overlayIconRR, overlayIconTT, overlayIconDD;
    /**
     * Configured once in initUI to take GPS input; displayStations feeds each station's LTTD/LGTD
     * through it, while event coordinates are placed on the map unconverted.
     */
    CoordinateConverter converter; // GPS坐标转百度地图坐标
    /**
     * Each list holds both the pin Marker and the name Text overlay of every station of that type,
     * so one checkbox toggle hides or shows both together. Empty until displayStations has run.
     */
    List<Overlay> markerStationZQ = new ArrayList<>(), markerStationZZ = new ArrayList<>(),
            markerStationRR = new ArrayList<>(), markerStationTT = new ArrayList<>(), markerStationDD = new ArrayList<>();
    /**
     * Filled by displayEvents or displayContrail, and empty until then. Events whose tag is neither
     * "巡查记录" nor "紧急事件" all go into markerEventNormal, including those with an empty tag.
     */
    List<Overlay> markerEventNormal = new ArrayList<>(), markerEventInspection = new ArrayList<>(),
            markerEventEmergency = new ArrayList<>();
    /**
     * Row maps for the station list, keyed "STNM", "STTP", "STCD", "LatLng" and "StationModel";
     * only stations with both coordinates get a row. The filter methods copy matching rows into a
     * new adapter list. Both lists are empty until their stations or events are drawn.
     */
    List<Map<String, Object>> popStationListData = new ArrayList<>();
    List<Map<String, Object>> popEventListData = new ArrayList<>();

    MapView mvMap;
    LinearLayout llPopStationInfo;
    LinearLayout llPopZ, llPopQ1, llPopW, llPopQ2;
    LinearLayout llPopEventLayout;
    LinearLayout ll_ststion_info, ll_ststion_data;

    //视频图标
    ImageView ImageView_Video;//视频图标
    /**
     * Five thumbnail slots for the event popup, so at most the first five attachments of an event
     * are shown.
     */
    ImageView[] ivPopEventPics;

    TextView tvPopStationName, tvPopStationCode, tvPopStationType, tvPopRiverName;
    TextView tvPopTime;
    //Q1标题：河道站为“流量：”，水库站为“入库流量：”，数值为空时显示“-”
    TextView tvPopZ, tvPopQ1, tvPopW, tvPopQ1Title;
    //Q2仅水库站显示，其他保持为“-”不变
    TextView tvPopQ2;
    ProgressBar pbPopProgress; //读取站点信息滚图
    TextView tvPopEventUsername, tvPopEventType, tvPopEventDescription, tvPopEventTime, tvPopEventLocationText;
    TagCloudLinkView tcTags;
    Button btnCenterToMyLoc; //回到我的位置按钮
    Button btnPopSettings;   //弹出设置界面按钮

    ListView lvPopStationList; //站点列表菜单
    LinearLayout llPopStationList;
    LinearLayout llPopStationListButton;
    ListAdapter stationListAdapter;
    TextView tvStationNum;
    Button btnZoomIn;
    Button btnZoomOut;

    ListView lvPopEventList; //事件列表菜单
    LinearLayout llPopEventList;
    LinearLayout llPopEventListButton;
    InspectionMapEventListAdapter eventListAdapter;
    TextView tvEventNum;
    Button btnFilterStation;
    LinearLayout llFilterStationLayout;
    Button btnFilterEvent;
    LinearLayout llFilterEventLayout;
    CheckBox cbStationZQ, cbStationZZ, cbStationRR, cbStationTT, cbStationDD;
    CheckBox cbEventNormal, cbEventInspection, cbEventEmergency;

    ScrollView svPopSettings;
    RadioButton rbRadius50, rbRadius100, rbRadius200;

    /**
     * Paired arrays of equal length: getZoomLevelByRange picks the ZOOM_LEVEL at the first RADIUS
     * index that is not below the requested radius, so ordering must stay ascending in RADIUS.
     */
    private final int[] RADIUS = {10000, 50000, 100000, 200000, 500000};
    private final float[] ZOOM_LEVEL = {13f, 10f, 9.5f, 8.5f, 7f};

    /**
     * Metres; compared against DistanceUtil distances in onTouch and passed to
     * getSurroundingStations as the search radius.
     */
    int curRadius = 50000; //当前半径，默认50KM

    /**
     * Storage keys for SimpleStorageUtil; a missing value means the default is used (50000 for the
     * radius, checked for every filter box).
     */
    private final String SP_KEY_RADIUS = "inspectionRadius";
    private final String SP_KEY_DISPLAY_STATION_ZQ = "displayStationZQ";
    private final String SP_KEY_DISPLAY_STATION_ZZ = "displayStationZZ";
    private final String SP_KEY_DISPLAY_STATION_RR = "displayStationRR";
    private final String SP_KEY_DISPLAY_STATION_TT = "displayStationTT";
    private final String SP_KEY_DISPLAY_STATION_DD = "displayStationDD";
    private final String SP_KEY_DISPLAY_EVENT_EMERGENCY = "displayEventEmergency";
    private final String SP_KEY_DISPLAY_EVENT_INSPECTION = "displayEventInspection";
    private final String SP_KEY_DISPLAY_EVENT_NORMAL = "displayEventNormal";

    /**
     * Filled only when the surrounding-stations request succeeds, and empty until then;
     * popEventLayout looks up each related STCD here to label the station tags.
     */
    Map<String, StationBaseModel> stationBaseModelMap = new HashMap<>(); //根据STCD作为key保存站点模型
    /**
     * Starting centre used until a MODE_ONE_TEAM or MODE_ONE_EVENT extra or a map touch replaces
     * it; onTouch updates it from the map status after each drag.
     */
    LatLng centerPoint = new LatLng(30.616514, 114.31321); //地图中点位置，从百度地图回调获取
    LatLng myLoc; //自身精确位置，
    /**
     * Centre of the latest station request; onTouch measures from here, not from the previous
     * touch, so small drags add up until they cross curRadius.
     */
    LatLng lastRequestLoc; // 最后一次请求数据的位置

    /**
     * Team id from the "itId" extra, with -99 meaning absent; initData skips the team event
     * request in that case.
     */
    int itId;

    /**
     * Lets the camera fit the events only the first time they are drawn, so later reloads
     * triggered by panning do not yank the view back.
     */
    private boolean isFirstIn = true; //首次进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_map);

        displayUtil = new DisplayUtil(this);
        getIntent = getIntent();
        inspectionManager = new InspectionManager(this);
        stationManager = new StationManager();
        simpleStorageUtil = new SimpleStorageUtil();

        // Mode must be read before initTitlebar and initData, since both branch on it.
        mode = getIntent.getIntExtra("mode", 0);
        String activityTitle = getIntent.getStringExtra("title");
        // The title gets one suffix in trail mode and another otherwise; with no "title" extra the
        // bar is left empty rather than showing only the suffix.
        if (mode == MODE_ONE_CONTRAIL) {
            initTitlebar(YCTool.isStringNull(activityTitle) ? "" : activityTitle + "的轨迹", true);
        } else {
            initTitlebar(YCTool.isStringNull(activityTitle) ? "" : activityTitle + "的发布", true);
        }

        // The stored radius is read before initUI because initUI checks the matching radio button
        // from curRadius.
        Integer spRadius = (Integer) simpleStorageUtil.load(SP_KEY_RADIUS);
        curRadius = spRadius == null ? 50000 : spRadius;

        // Reset before initUI so the first event drawing fits the camera even if the activity
        // object is reused.
        isFirstIn = true;
        initUI();

        // May be null when the caller had no fix; displayMyLocation then does nothing, and the
        // move-to-my-location button shows a toast instead.
        myLoc = getIntent.getParcelableExtra("myLoc");
        displayMyLocation(myLoc);

        // For a team or single-event view the map is moved to the passed centre before initData,
        // so the first station request is made around that point rather than the default centre.
        if (mode == MODE_ONE_TEAM || mode == MODE_ONE_EVENT) {
            LatLng getCenter = getIntent.getParcelableExtra("centerPoint");
            if (getCenter != null) {
                centerPoint = getCenter;
                MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(centerPoint);
                baiduMap.animateMapStatus(msUpdate);
            }

            // itId must be set here, before initData, because initData only requests team events
            // when itId is not -99.
            itId = getIntent.getIntExtra("itId", -99);
        }

        // Longitude is passed first, latitude second, matching the initData signature, which swaps
        // them back into LatLng's latitude-first order.
        initData(centerPoint.longitude, centerPoint.latitude);
    }

    private void initUI() {
        // Listeners are registered before the starting status is applied; the map starts at zoom
        // 12 on centerPoint.
        mvMap = (MapView) findViewById(R.id.MapView_InspectionMapActivity_map);
        baiduMap = mvMap.getMap();
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapTouchListener(this);

        // DefaultData
        MapStatus mMapStatus = new MapStatus.Builder().target(centerPoint).zoom(12)
                .build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(msu);

        // The source type is fixed once here; displayStations then only calls coord and convert
        // per point.
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        // Map POIs and built-in zoom controls are hidden; the custom zoom buttons wired below
        // replace the controls.
        baiduMap.showMapPoi(false);
        mvMap.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);

        // -----------Marker overlay------------------------------------------

        overlayIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mark);
        // Station type icons are created once and shared by every station marker of that type
        // across reloads.
        overlayIconRR = BitmapDescriptorFactory.fromResource(R.drawable.overlay_rr);
        overlayIconZQ = BitmapDescriptorFactory.fromResource(R.drawable.overlay_zq);
        overlayIconZZ = BitmapDescriptorFactory.fromResource(R.drawable.overlay_zz);
        overlayIconDD = BitmapDescriptorFactory.fromResource(R.drawable.overlay_dd);
        overlayIconTT = BitmapDescriptorFactory.fromResource(R.drawable.overlay_tt);

        //部分界面控件初始化

        llPopStationInfo = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popStationInfo);
        llPopZ = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popZ);
        llPopQ1 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popQ1);
        llPopW = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popW);
        llPopQ2 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popQ2);
        tvPopStationName = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popStationName);
        tvPopStationCode = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popStationCode);
        tvPopStationType = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popStationType);
        tvPopRiverName = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popRiverName);
        tvPopTime = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popTime);
        tvPopZ = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popZ);
        tvPopQ1Title = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popQ1title);
        tvPopQ1 = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popQ1);
        tvPopW = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popW);
        tvPopQ2 = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popQ2);
        pbPopProgress = (ProgressBar) findViewById(R.id.ProgressBar_InspectionMapActivity_popProgress);

        btnZoomIn = (Button) findViewById(R.id.Button_InspectionMapActivity_zoomIn);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut = (Button) findViewById(R.id.Button_InspectionMapActivity_zoomOut);
        btnZoomOut.setOnClickListener(this);
        btnCenterToMyLoc = (Button) findViewById(R.id.Button_InspectionMapActivity_moveToMyLoc);
        btnCenterToMyLoc.setOnClickListener(this);

        llPopStationListButton = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popStationListButton);
        llPopStationListButton.setOnClickListener(this);
        tvStationNum = (TextView) findViewById(R.id.TextView_InspectionMapActivity_stationNum);
        llPopStationList = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popStationList);
        lvPopStationList = (ListView) findViewById(R.id.ListView_InspectionMapActivity_popStationList);
        lvPopStationList.setOnItemClickListener(this);
        btnFilterStation = (Button) findViewById(R.id.Button_InspectionMapActivity_filterStation);
        btnFilterStation.setOnClickListener(this);
        llFilterStationLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_filterStationLayout);
        cbStationZQ = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterStationZQ);
        // Each filter box restores its saved state before its listener is attached, so restoring
        // does not fire a save or a filter pass.
        Boolean displayStationZQ = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_ZQ);
        cbStationZQ.setChecked(displayStationZQ == null ? true : displayStationZQ);
        cbStationZZ = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterStationZZ);
        Boolean displayStationZZ = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_ZZ);
        cbStationZZ.setChecked(displayStationZZ == null ? true : displayStationZZ);
        cbStationRR = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterStationRR);
        Boolean displayStationRR = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_RR);
        cbStationRR.setChecked(displayStationRR == null ? true : displayStationRR);
        cbStationTT = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterStationTT);
        Boolean displayStationTT = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_TT);
        cbStationTT.setChecked(displayStationTT == null ? true : displayStationTT);
        cbStationDD = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterStationDD);
        Boolean displayStationDD = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_STATION_DD);
        cbStationDD.setChecked(displayStationDD == null ? true : displayStationDD);
        // One shared listener handles all five station boxes; it finds which category to toggle by
        // comparing buttonView with these fields.
        cbStationZQ.setOnCheckedChangeListener(onStationFilterChange);
        cbStationZZ.setOnCheckedChangeListener(onStationFilterChange);
        cbStationRR.setOnCheckedChangeListener(onStationFilterChange);
        cbStationTT.setOnCheckedChangeListener(onStationFilterChange);
        cbStationDD.setOnCheckedChangeListener(onStationFilterChange);

        llPopEventLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popEventLayout);

        tvPopEventUsername = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popEventUsername);
        tvPopEventType = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popEventType);
        tvPopEventDescription = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popEventDescription);
        tvPopEventTime = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popEventTime);
        tvPopEventLocationText = (TextView) findViewById(R.id.TextView_InspectionMapActivity_popEventLocationText);
        //视频播放控件
        ImageView_Video = (ImageView) findViewById(R.id.ImageView_InspectionMapActivity_popEventPic00Video);//播放按钮
        //图片显示控件
        int[] popEventImageViewID = {R.id.ImageView_InspectionMapActivity_popEventPic00,
                R.id.ImageView_InspectionMapActivity_popEventPic01,
                R.id.ImageView_InspectionMapActivity_popEventPic02,
                R.id.ImageView_InspectionMapActivity_popEventPic03,
                R.id.ImageView_InspectionMapActivity_popEventPic04};

        // Array length follows the id list, so adding an id here adds a thumbnail slot without
        // other changes.
        ivPopEventPics = new ImageView[popEventImageViewID.length];

        for (int i = 0; i < popEventImageViewID.length; i++) {
            ivPopEventPics[i] = (ImageView) findViewById(popEventImageViewID[i]);
        }
        tcTags = (TagCloudLinkView) findViewById(R.id.TagCloudLinkView_InspectionMapActivity_popEventRelatedStations);
        llPopEventListButton = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popEventListButton);
        llPopEventListButton.setOnClickListener(this);
        tvEventNum = (TextView) findViewById(R.id.TextView_InspectionMapActivity_eventNum);
        lvPopEventList = (ListView) findViewById(R.id.ListView_InspectionMapActivity_popEventList);
        lvPopEventList.setOnItemClickListener(this);
        llPopEventList = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_popEventList);
        btnFilterEvent = (Button) findViewById(R.id.Button_InspectionMapActivity_filterEvent);
        btnFilterEvent.setOnClickListener(this);
        llFilterEventLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionMapActivity_filterEventLayout);
        cbEventEmergency = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterEventEmergency);
        Boolean displayEventEmergency = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_EMERGENCY);
        cbEventEmergency.setChecked(displayEventEmergency == null ? true : displayEventEmergency);
        cbEventInspection = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterEventInspection);
        Boolean displayEventInspection = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_INSPECTION);
        cbEventInspection.setChecked(displayEventInspection == null ? true : displayEventInspection);
        cbEventNormal = (CheckBox) findViewById(R.id.CheckBox_InspectionMapActivity_filterEventNormal);
        Boolean displayEventNormal = (Boolean) simpleStorageUtil.load(SP_KEY_DISPLAY_EVENT_NORMAL);
        cbEventNormal.setChecked(displayEventNormal == null ? true : displayEventNormal);
        cbEventEmergency.setOnCheckedChangeListener(onEventFilterChange);
        cbEventInspection.setOnCheckedChangeListener(onEventFilterChange);
        cbEventNormal.setOnCheckedChangeListener(onEventFilterChange);
        btnPopSettings = (Button) findViewById(R.id.Button_InspectionMapActivity_popSettings);
        btnPopSettings.setOnClickListener(this);
        // The settings button starts hidden, so the radius panel opened through it is not
        // reachable from this screen unless the button is shown elsewhere.
        btnPopSettings.setVisibility(View.GONE);
        svPopSettings = (ScrollView) findViewById(R.id.ScrollView_InspectionMapActivity_popSettings);
        rbRadius50 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapActivity_radius50);
        rbRadius100 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapActivity_radius100);
        rbRadius200 = (RadioButton) findViewById(R.id.RadioButton_InspectionMapActivity_radius200);
        // Only 100000 and 200000 select their own buttons; any other stored radius, 50000
        // included, checks the 50 km button. The radius listeners are attached afterwards so this
        // does not trigger a reload.
        if (curRadius == 100000)
            rbRadius100.setChecked(true);
        else if (curRadius == 200000)
            rbRadius200.setChecked(true);
        else
            rbRadius50.setChecked(true);
        rbRadius50.setOnCheckedChangeListener(onRadiusChange);
        rbRadius100.setOnCheckedChangeListener(onRadiusChange);
        rbRadius200.setOnCheckedChangeListener(onRadiusChange);
        ll_ststion_info = (LinearLayout) findViewById(R.id.ll_ststion_info);
        ll_ststion_data = (LinearLayout) findViewById(R.id.ll_ststion_data);

    }

    /**
     * Reloads everything around a point: refreshes the time window, removes every overlay,
     * requests stations, then re-adds events by mode. Clearing removes event markers too, so each
     * mode branch must redraw them.
     */
    private void initData(double longitude, double latitude) {
        initTime();
        // The map removes every overlay here, but the marker lists keep their old entries until
        // displayStations or displayEvents replace them, so checkbox toggles in between act on
        // overlays no longer on the map.
        baiduMap.clear();//清除所有Overlay

        // Recorded before the request starts, so onTouch measures from this point even while the
        // station data is still loading.
        lastRequestLoc = new LatLng(latitude, longitude);

        // On success the shared map and station list are taken from inspectionManager and drawn;
        // failures only show a toast and leave the map without stations.
        inspectionManager.getSurroundingStations(longitude, latitude, curRadius, new ViewCallBack() {
            @Override
            public void onSuccess() {

                stationBaseModelMap = inspectionManager.stationBaseModelMap;
                displayStations();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        });

        // Single-event mode rebuilds inspectionManager.eventModelList as a one-element list, so
        // onMarkerClick and zoomToSpan see just that event.
        if (mode == MODE_ONE_EVENT) {//1
            //单事件模式，以事件的位置为中点
            LatLng getCenter = getIntent.getParcelableExtra("centerPoint");
            if (getCenter != null) {
                centerPoint = getCenter;
                MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(centerPoint);
                baiduMap.animateMapStatus(msUpdate);
            }

            inspectionEventModel = (InspectionEventModel) getIntent.getSerializableExtra("InspectionEventModel");

            if (inspectionEventModel != null) {
                inspectionManager.eventModelList = new ArrayList<>();
                inspectionManager.eventModelList.add(inspectionEventModel);
                displayEvents();
            }
        } else if (mode == MODE_ONE_TEAM && itId != -99) {//2
            // Team events are fetched again on every reload, since initData's clear removed the
            // previous markers.
            inspectionManager.getEventsByInspectionTeam(1, itId, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    displayEvents();
                }

                @Override
                public void onFailure(String errorMsg) {
                    makeToast(errorMsg);
                }
            });

        } else if (mode == MODE_ONE_CONTRAIL) {
            // Trail mode redraws from the intent extra each time; the list is not refetched.
            ArrayList<InspectionEventModel> InspectionEventModelList = (ArrayList<InspectionEventModel>) getIntent.getSerializableExtra("InspectionEventModelList");
            displayContrail(InspectionEventModelList);//显示轨迹
        }
    }

    /**
     * 根据传入的轨迹绘制轨迹
     *
     * @param InspectionEventModelList
     */
    private void displayContrail(final ArrayList<InspectionEventModel> InspectionEventModelList) {
        // Fresh collections are assigned before the worker starts, so the filter listeners and
        // handler work on this pass's markers and rows.
        popEventListData = new ArrayList<>();
        markerEventNormal = new ArrayList<>();
        markerEventEmergency = new ArrayList<>();
        markerEventInspection = new ArrayList<>();
        // Created on the calling thread and used by the worker to get back there once all markers
        // and rows are built, where the event list panel is rebuilt.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (popEventListData != null && popEventListData.size() > 0) {

                }

                filterEventsBySetting();
            }
        };

        // Building runs on a worker because loadImageSync blocks while it fetches each event's
        // first picture for the marker icon.
        new Thread() {
            @Override
            public void run() {
                // Prepares a Looper for this worker; it is quit once the work is posted, so
                // Looper.loop at the end returns and the thread ends.
                Looper.prepare();

                View vOverlay;
                Marker marker;
                TextView tvEventType;
                TextView tvEventType2;//显示事件类型文字
                ImageView ivOverlayIcon;
                RelativeLayout rlBackground;
                List<LatLng> points = new ArrayList<>();//轨迹显示的点
                // The loop index is stored as the marker's "index" even when events are skipped
                // for missing coordinates, so indices always match positions in
                // InspectionEventModelList.
                for (int i = 0; i < InspectionEventModelList.size(); i++) {
                    vOverlay = LayoutInflater.from(InspectionMapActivity.this).inflate(R.layout.overlay_event, null);
                    tvEventType = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type);
                    tvEventType2 = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type2);
                    ivOverlayIcon = (ImageView) vOverlay.findViewById(R.id.ImageView_EventOverlay_icon);
                    rlBackground = (RelativeLayout) vOverlay.findViewById(R.id.RelativeLayout_EventOverlay_bg);

                    InspectionEventModel element = InspectionEventModelList.get(i);

                    Double longitude = element.getLongitude();
                    Double latitude = element.getLatitude();

                    // Events lacking either coordinate get no marker, no trail point and no list
                    // row.
                    if (longitude != null && latitude != null) {
                        LatLng latitudeLongtitude = new LatLng(latitude, longitude);
                        points.add(latitudeLongtitude);//显示轨迹的点

                        // The marker's extra info carries "type" and "index"; onMarkerClick uses
                        // "type" to choose between station and event handling.
                        Bundle b = new Bundle();
                        b.putString("type", "InspectionEventModel");
                        b.putInt("index", i);

                        //marker overlay
                        ArrayList<InspectionAttachmentModel> pics = element.getAttachments();
                        // Only the first attachment becomes the marker icon; if it fails to load,
                        // the layout's default icon stays.
                        if (pics != null && pics.size() > 0) {
                            InspectionAttachmentModel firstPic = pics.get(0);
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            Bitmap tempPic = imageLoader.loadImageSync(firstPic.getUrl_marker());
                            if (tempPic != null) {
                                ivOverlayIcon.setImageBitmap(tempPic);
                            }
                        }

                        String eventTag = element.getEventTags();
                        eventTag = YCTool.isStringNull(eventTag) ? "" : eventTag;
                        tvEventType.setText(eventTag);
                        tvEventType2.setText(eventTag);
                        // The tag string picks the bubble background; any other tag keeps the
                        // layout's default background.
                        if (eventTag.equals("巡查记录")) {
                            rlBackground.setBackgroundResource(R.drawable.event_inspection);
                        } else if (eventTag.equals("紧急事件")) {
                            rlBackground.setBackgroundResource(R.drawable.event_emergency);
                        }
                        BitmapDescriptor tempOverlay = BitmapDescriptorFactory.fromView(vOverlay);
                        // Event markers sit at zIndex 1, above station overlays at zIndex 0, with
                        // the anchor slightly below the icon's centre.
                        MarkerOptions oo = new MarkerOptions().anchor(.5f, .6f).position(latitudeLongtitude)
                                .zIndex(1).extraInfo(b).icon(tempOverlay);
                        marker = (Marker) baiduMap.addOverlay(oo);

                        // Each marker starts visible or hidden according to its category checkbox,
                        // matching what a later toggle would do.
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

                        //data margin
                        String eventUserName = element.getAuthor();
                        String eventTime = element.getEventTime();
                        String description = element.getDescription();
                        // Row map for the event list; a missing author becomes "-", and a missing
                        // description becomes "[图片]".
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("eventType", eventTag);
                        map.put("userName", (YCTool.isStringNull(eventUserName) ? "-" : eventUserName));
                        map.put("eventTime", YCTool.isStringNull(eventTime) ? "" : eventTime);
                        map.put("description", YCTool.isStringNull(description) ? "[图片]" : description);
                        map.put("LatLng", latitudeLongtitude);
                        map.put("InspectionEventModel", element);

                        popEventListData.add(map);
                    }

                }

                // Fits the camera to all events with both coordinates and a latitude other than
                // zero; any exception while building the bounds is swallowed and the view stays
                // where it was.
                if (isFirstIn) {
                    try {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        if (InspectionEventModelList.size() > 0) {
                            LatLng latLng;
                            for (InspectionEventModel model : InspectionEventModelList) {
                                //轨迹视角范围.
                                if (model.getLatitude() == null || model.getLongitude() == null) continue;
                                latLng = new LatLng(model.getLatitude(), model.getLongitude());
                                if (latLng.latitude != 0 && latLng.latitude != 0) {
                                    builder.include(latLng);
                                }
                            }
                        }

                        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                    } catch (Exception e) {

                    }
                    isFirstIn = false;
                }

                // A line needs at least two points; the trail is drawn in input order, skipping
                // events without coordinates.
                if (points != null && points.size() > 1) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(10).color(res.getColor(R.color.theme_blue)).points(points);
                    baiduMap.addOverlay(ooPolyline);
                }

                // Sent only after every marker and row is built, so filterEventsBySetting sees the
                // complete popEventListData.
                handler.sendEmptyMessage(1);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Same marker and row building as displayContrail but reads inspectionManager.eventModelList,
     * draws no trail line, and fits the camera through zoomToSpan.
     */
    private void displayEvents() {

        popEventListData = new ArrayList<>();
        markerEventNormal = new ArrayList<>();
        markerEventEmergency = new ArrayList<>();
        markerEventInspection = new ArrayList<>();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (popEventListData != null && popEventListData.size() > 0) {

                }

                filterEventsBySetting();
            }
        };

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                View vOverlay;
                Marker marker;
                TextView tvEventType;
                TextView tvEventType2;
                ImageView ivOverlayIcon;
                RelativeLayout rlBackground;

                // "index" is the position in inspectionManager.eventModelList; onMarkerClick in
                // team mode reads the model back from that same list.
                for (int i = 0; i < inspectionManager.eventModelList.size(); i++) {
                    vOverlay = LayoutInflater.from(InspectionMapActivity.this).inflate(R.layout.overlay_event, null);
                    tvEventType = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type);
                    tvEventType2 = (TextView) vOverlay.findViewById(R.id.TextView_EventOverlay_type2);
                    ivOverlayIcon = (ImageView) vOverlay.findViewById(R.id.ImageView_EventOverlay_icon);
                    rlBackground = (RelativeLayout) vOverlay.findViewById(R.id.RelativeLayout_EventOverlay_bg);

                    InspectionEventModel element = inspectionManager.eventModelList.get(i);

                    Double longitude = element.getLongitude();
                    Double latitude = element.getLatitude();

                    // Events without both coordinates are left off the map and out of the list,
                    // but they still occupy their index.
                    if (longitude != null && latitude != null) {
                        LatLng latitudeLongtitude = new LatLng(latitude, longitude);

                        //marker overlay
                        Bundle b = new Bundle();
                        b.putString("type", "InspectionEventModel");
                        b.putInt("index", i);

                        ArrayList<InspectionAttachmentModel> pics = element.getAttachments();
                        if (pics != null && pics.size() > 0) {
                            InspectionAttachmentModel firstPic = pics.get(0);
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            Bitmap tempPic = imageLoader.loadImageSync(firstPic.getUrl_marker());
                            if (tempPic != null) {
                                ivOverlayIcon.setImageBitmap(tempPic);
                            }
                        }

                        String eventTag = element.getEventTags();
                        eventTag = YCTool.isStringNull(eventTag) ? "" : eventTag;
                        tvEventType.setText(eventTag);
                        tvEventType2.setText(eventTag);
                        if (eventTag.equals("巡查记录")) {
                            rlBackground.setBackgroundResource(R.drawable.event_inspection);
                        } else if (eventTag.equals("紧急事件")) {
                            rlBackground.setBackgroundResource(R.drawable.event_emergency);
                        }
                        BitmapDescriptor tempOverlay = BitmapDescriptorFactory.fromView(vOverlay);

                        MarkerOptions oo = new MarkerOptions().anchor(.5f, .6f).position(latitudeLongtitude)
                                .zIndex(1).extraInfo(b).icon(tempOverlay);
                        // Grouping by tag here drives both the initial visibility and which
                        // checkbox later hides the marker.
                        marker = (Marker) baiduMap.addOverlay(oo);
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

                        //data margin
                        String eventUserName = element.getAuthor();
                        String eventTime = element.getEventTime();
                        String description = element.getDescription();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("eventType", eventTag);
                        map.put("userName", (YCTool.isStringNull(eventUserName) ? "-" : eventUserName));
                        map.put("eventTime", YCTool.isStringNull(eventTime) ? "" : eventTime);
                        map.put("description", YCTool.isStringNull(description) ? "[图片]" : description);
                        map.put("LatLng", latitudeLongtitude);
                        map.put("InspectionEventModel", element);

                        popEventListData.add(map);
                    }

                }

                // Only the first drawing fits the view; reloads after panning keep the user's
                // camera.
                if (isFirstIn) {
                    zoomToSpan(inspectionManager.eventModelList);
                    isFirstIn = false;
                }

                handler.sendEmptyMessage(1);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Builds a pin and a name label per surrounding station on a worker thread, groups both by
     * type for the filter boxes, then rebuilds the station list on the Handler's thread.
     */
    private void displayStations() {
        popStationListData = new ArrayList<>();

        // Replaced before the worker starts so toggles during a rebuild act on the new lists.
        markerStationZQ = new ArrayList<>();
        markerStationZZ = new ArrayList<>();
        markerStationRR = new ArrayList<>();
        markerStationTT = new ArrayList<>();
        markerStationDD = new ArrayList<>();

        //Station
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                filterStationsBySetting();
            }
        };

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                Marker marker;
                Text textMarker;
                // "index" is the position in inspectionManager.surroundingStationModel, which
                // onMarkerClick uses to fetch the model again.
                for (int i = 0; i < inspectionManager.surroundingStationModel.size(); i++) {
                    StationBaseModel element = inspectionManager.surroundingStationModel.get(i);
                    String STNM = element.getStnm();
                    STNM = YCTool.isStringNull(STNM) ? "" : STNM;
                    // Default icon stays for types matching none of the five known type names.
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

                    // Stations lacking latitude or longitude get no overlays and no list row.
                    if (LTTD != null && LGTD != null) {
                        LatLng latitudeLongtitude = new LatLng(element.getLttd(), element.getLgtd());
                        // Station coordinates are GPS and are converted to map coordinates; the
                        // converted point is also stored in the row, so list taps centre on the
                        // drawn pin.
                        converter.coord(latitudeLongtitude);
                        latitudeLongtitude = converter.convert();

                        //marker overlay
                        Bundle b = new Bundle();
                        b.putString("type", "StationModel");
                        b.putInt("index", i);
                        // Pins anchor at their bottom centre and sit under event markers; they are
                        // created hidden and then shown only if their type's box is checked.
                        MarkerOptions oo = new MarkerOptions().anchor(.5f, 1f).position(latitudeLongtitude)
                                .zIndex(0).extraInfo(b).icon(tempIcon).visible(false);

                        // The name label shares the pin's extra info and position and is added as
                        // a separate Text overlay.
                        marker = (Marker) baiduMap.addOverlay(oo);

                        //marker text
                        TextOptions textOpt = new TextOptions()
                                .position(latitudeLongtitude)
                                .zIndex(0)
                                .extraInfo(b)
                                .text(STNM)
                                .fontSize(displayUtil.sp2px(12))
                                .align(4, 8)
                                .visible(false);

                        textMarker = (Text) baiduMap.addOverlay(textOpt);

                        // A station whose type is none of the five known names is drawn but joins
                        // no group, so no checkbox can hide it.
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

                        //list
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("STNM", STNM);
                        map.put("STTP", element.getStationTypeString());
                        map.put("STCD", element.getStcd());
                        map.put("LatLng", latitudeLongtitude);
                        map.put("StationModel", element);

                        popStationListData.add(map);
                    }

                }

                // Posted after the loop so the list reflects every station just placed.
                handler.sendEmptyMessage(1);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();

    }

    /**
     * 显示站点过滤效果，刷新列表
     */
    private void filterStationsBySetting() {
        // Rebuilds the station list from popStationListData, keeping only rows whose type box is
        // checked; markers are toggled separately by the checkbox listener.
        List<Map<String, Object>> tempListData = new ArrayList<>();
        StationBaseModel model;
        // Iterates the full row list each time, so unchecking and rechecking a box restores its
        // rows without refetching.
        for (Map<String, Object> element : popStationListData) {
            model = (StationBaseModel) element.get("StationModel");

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

        // A new adapter on each call, with columns STNM, STCD and STTP bound to the item's three
        // text views; onItemClick reads rows back through this adapter.
        stationListAdapter = new SimpleAdapter(
                InspectionMapActivity.this,
                tempListData,
                R.layout.item_inspection_map_station,
                new String[]{"STNM", "STCD", "STTP"},
                new int[]{R.id.TextView_InspectionMapStationItem_stnm,
                        R.id.TextView_InspectionMapStationItem_stcd,
                        R.id.TextView_InspectionMapStationItem_type});
        lvPopStationList.setAdapter(stationListAdapter);

        int stationCount = tempListData.size();

        // The count badge is hidden at zero rather than showing 0.
        tvStationNum.setVisibility(stationCount == 0 ? View.GONE : View.VISIBLE);
        tvStationNum.setText("" + stationCount);
    }

    /**
     * 显示事件过滤效果，刷新列表
     */
    private void filterEventsBySetting() {
        // Keeps only rows whose tag exactly equals one of the three checkable tags and whose box
        // is checked; rows with any other tag never appear in the list, though their markers
        // belong to the normal group.
        List<Map<String, Object>> tempListData = new ArrayList<>();
        InspectionEventModel model;
        // Reads popEventListData, which stays empty until displayEvents or displayContrail fills it.
        for (Map<String, Object> element : popEventListData) {
            model = (InspectionEventModel) element.get("InspectionEventModel");
            if ("巡查记录".equals(model.getEventTags()) && cbEventInspection.isChecked()) {
                tempListData.add(element);
            } else if ("紧急事件".equals(model.getEventTags()) && cbEventEmergency.isChecked()) {
                tempListData.add(element);
            } else if ("日常记录".equals(model.getEventTags()) && cbEventNormal.isChecked()) {
                tempListData.add(element);
            }
        }

        // The adapter is replaced each time; onItemClick reads rows through the current one, so
        // positions match the filtered list.
        eventListAdapter = new InspectionMapEventListAdapter(InspectionMapActivity.this, tempListData);
        lvPopEventList.setAdapter(eventListAdapter);

        int eventCount = tempListData.size();

        tvEventNum.setVisibility(eventCount == 0 ? View.GONE : View.VISIBLE);
        tvEventNum.setText("" + eventCount);
    }

    /**
     * Panel buttons first close every popup so only one panel is open at a time; filter buttons
     * only flip their own layout between shown and gone.
     */
    @Override
    public void onClick(View v) {
        // Station list panel.
        if (v == llPopStationListButton) {
            hideAllInfoWindow();
            llPopStationList.setVisibility(View.VISIBLE);
        } else if (v == btnZoomIn) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
        } else if (v == btnZoomOut) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
        } else if (v == btnCenterToMyLoc) {
            if (myLoc == null) {
                makeToast("暂时未获取到您的地理位置");
            } else {
                LatLng ll = new LatLng(myLoc.latitude, myLoc.longitude);
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(update);
            }
        } else if (v == llPopEventListButton) {
            hideAllInfoWindow();
            llPopEventList.setVisibility(View.VISIBLE);
        } else if (v == btnPopSettings) {
            hideAllInfoWindow();
            svPopSettings.setVisibility(View.VISIBLE);
        } else if (v == btnFilterStation) {
            // Toggle between VISIBLE and GONE; INVISIBLE counts as not visible, so it becomes
            // VISIBLE.
            llFilterStationLayout.setVisibility((llFilterStationLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        } else if (v == btnFilterEvent) {
            llFilterEventLayout.setVisibility((llFilterEventLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Centres the map on the tapped row's stored point; station points are already converted,
     * event points are raw.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == lvPopStationList) {
            LatLng location = (LatLng) ((Map<String, Object>) stationListAdapter.getItem(position)).get("LatLng");
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
            baiduMap.animateMapStatus(u);
        } else if (parent == lvPopEventList) {
            // Rows come from the filtered adapter, so position indexes the filtered list, not
            // popEventListData.
            LatLng location = (LatLng) ((Map<String, Object>) eventListAdapter.getItem(position)).get("LatLng");
            // An event at exactly (0, 0) is treated as having no location and the map does not
            // move.
            if (location.latitude == 0 && location.longitude == 0) {
                makeToast("无定位信息");
            } else {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
                baiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * A tap on empty map closes the SDK info window and all of this screen's popups.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        baiduMap.hideInfoWindow();

        hideAllInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Returns false for hidden markers so a tap on a filtered-out marker is not consumed. Visible
     * markers centre the map and open the matching popup.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!marker.isVisible()) return false;

        //移到中心
        LatLng ll = marker.getPosition();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(update);

        // Extra info is set on every marker this screen creates; "type" selects the model list and
        // "index" the position within it.
        Bundle extendInfo = marker.getExtraInfo();
        String type = extendInfo.getString("type");
        int index = extendInfo.getInt("index");
        if (type.equals("StationModel")) {

            hideAllInfoWindow();

            // Relies on surroundingStationModel being the same list the marker was built from; a
            // later reload that changes the list before the tap would shift the index.
            StationBaseModel model = inspectionManager.surroundingStationModel.get(index);
            popStationInfo(model);
        } else if (type.equals("InspectionEventModel")) {
            hideAllInfoWindow();

            // Only single-event and team modes open the event popup; trail mode and mode 0 just
            // centre the map.
            switch (mode) {
                case MODE_ONE_EVENT:
                    popEventLayout(inspectionEventModel);
                    break;
                case MODE_ONE_TEAM:
                    InspectionEventModel model = inspectionManager.eventModelList.get(index);
                    popEventLayout(model);
                    break;
                default:
                    break;
            }
        }

        return true;
    }


    /**
     * Opens the station popup at once with placeholders, then fills the readings when the latest
     * ZQ request succeeds. It also sets the click targets for the property and chart screens for
     * this station.
     */
    private void popStationInfo(StationBaseModel stationModel) {
        llPopStationInfo.setVisibility(View.VISIBLE);
        // Placeholders are reset before the request so a previous station's values never show
        // while loading.
        tvPopTime.setText("");
        tvPopZ.setText("-");
        tvPopQ1.setText("-");
        tvPopQ2.setText("-");
        tvPopW.setText("-");

        tvPopStationCode.setText("");
        String stnm = stationModel.getStnm();
        tvPopStationName.setText(YCTool.isStringNull(stnm) ? "-" : stnm);
        final String stcd = stationModel.getStcd();
        tvPopStationCode.setText(YCTool.isStringNull(stcd) ? "" : stcd);
        String RVNM = stationModel.getRvnm();
        tvPopRiverName.setText(YCTool.isStringNull(RVNM) ? "-" : RVNM);
        tvPopStationType.setText(stationModel.getStationTypeString());
        final int stationType = stationModel.getStationType();
        // Row layout by station type: river shows level and flow, reservoir adds storage and
        // outflow, ZZ shows level only; other types keep whatever rows the last station left
        // visible.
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

        // Refreshes the window so the request asks for readings up to the next whole hour.
        initTime();
        pbPopProgress.setVisibility(View.VISIBLE);
        ViewCallBack viewCallBack = new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillPopStationInfo(stationType);
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        };

        // River and ZZ stations share the river query and reservoirs use their own; other types
        // start no request, so the progress bar stays visible.
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            inspectionManager.getRiverStationZQ(stationModel.getStcd(), dateStart, dateEnd, viewCallBack);
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            inspectionManager.getReservoirtationZQ(stationModel.getStcd(), dateStart, dateEnd, viewCallBack);
        }

        //站点基本信息
        final String stationName = stnm == null ? "" : stnm.trim();
        final String stationCode = stcd == null ? "" : stcd.trim();


        // Listeners are replaced on each popup, so the buttons always open the station most
        // recently shown.
        ll_ststion_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InspectionMapActivity.this, StationPropertyActivity.class);
                intent.putExtra("stationName", stationName);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("stationType", stationType);
                startActivity(intent);
            }
        });
        ll_ststion_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InspectionMapActivity.this, StationZQChartActivity.class);
                intent.putExtra("stationName", stationName);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("stationType", stationType);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from the request's success callback; hides the spinner and shows the last element of
     * the returned list as the latest reading.
     */
    private void fillPopStationInfo(int stationType) {
        pbPopProgress.setVisibility(View.GONE);

        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            if (inspectionManager.riverZQModels != null && inspectionManager.riverZQModels.size() > 0) {
                // The last element is treated as the newest, so an empty or null list keeps the
                // "-" placeholders.
                StationDetailRiverZQModel riverZQModel = inspectionManager.riverZQModels.get(inspectionManager.riverZQModels.size() - 1);
                String TM = riverZQModel.getTM();
                tvPopTime.setText(YCTool.isStringNull(TM) ? "" : TM);
                Double Z = riverZQModel.getZ();
                tvPopZ.setText(BaseData.getZ(Z));
                Double Q1 = riverZQModel.getQ();
                tvPopQ1.setText(BaseData.getQ(Q1));
            }
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            if (inspectionManager.reservoirZQModels != null && inspectionManager.reservoirZQModels.size() > 0) {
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
     * Fills the event popup: clears old text and hides all thumbnails, then shows this event's
     * fields, up to five attachments and tags for related stations known to stationBaseModelMap.
     */
    private void popEventLayout(InspectionEventModel model) {
        llPopEventLayout.setVisibility(View.VISIBLE);

        // Cleared first so fields missing from this event do not keep the previous event's values.
        tvPopEventUsername.setText("");
        tvPopEventDescription.setText("");
        tvPopEventTime.setText("");
        tvPopEventLocationText.setText("");
        tvPopEventType.setText("");
        // Every slot is hidden before the attachments are shown, so an event with fewer pictures
        // leaves no stale thumbnails.
        for (ImageView element : ivPopEventPics) {
            element.setVisibility(View.GONE);
        }

        String name = model.getAuthor();
        tvPopEventUsername.setText(YCTool.isStringNull(name) ? "-" : name);
        String description = model.getDescription();
        if (YCTool.isStringNull(description)) {
            tvPopEventDescription.setVisibility(View.GONE);
        } else {
            tvPopEventDescription.setVisibility(View.VISIBLE);
            tvPopEventDescription.setText(description);
        }
        String time = model.getEventTime();
        tvPopEventTime.setText(YCTool.isStringNull(time) ? "" : time);
        String locationText = model.getLocationText();
        tvPopEventLocationText.setText(YCTool.isStringNull(locationText) ? "" : locationText);
        String eventType = model.getEventTags();
        tvPopEventType.setText(YCTool.isStringNull(eventType) ? "" : eventType);
        // Only the two special tags change the type colour; other tags keep whatever colour was
        // set last.
        if ("巡查记录".equals(eventType)) {
            tvPopEventType.setTextColor(res.getColor(R.color.theme_orange));
        } else if ("紧急事件".equals(eventType)) {
            tvPopEventType.setTextColor(res.getColor(R.color.theme_red));
        }

        // Attachments past the fifth are skipped; each visible thumbnail opens the gallery at its
        // own index.
        ArrayList<InspectionAttachmentModel> atts = model.getAttachments();
        if (atts != null) {
            for (int i = 0; i < atts.size(); i++) {
                if (i < ivPopEventPics.length) {
                    ImageView iv = ivPopEventPics[i];
                    iv.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage(atts.get(i).getUrl_thumb(), ivPopEventPics[i]);
                    iv.setOnClickListener(new OnPicClick(i, atts));
                }
            }
        }

        // Old tags are removed before adding, and the tag view is hidden when the event names no
        // related stations.
        tcTags.clearAllTags();
        String relatedSTCDs = model.getRelatedSTCDs();
        if (!YCTool.isStringNull(relatedSTCDs)) {
            tcTags.setVisibility(View.VISIBLE);
            // relatedSTCDs is a comma-separated STCD list, e.g. "A,B" gives two lookups; codes not
            // in stationBaseModelMap add no tag, and the tag id is the code's position in the
            // split list.
            String[] stcds = relatedSTCDs.split(",");
            for (int i = 0; i < stcds.length; i++) {
                String stcd = stcds[i];
                StationBaseModel stationModel = stationBaseModelMap.get(stcd);
                if (stationModel != null) {
                    TagModel tag = new TagModel();
                    tag.setTid(i);
                    StringBuilder tagText = new StringBuilder(stationModel.getStnm());
                    tagText.append("(" + stationModel.getStationTypeString() + ")");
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
     * On each finger lift the map centre is read back; a reload happens only when it lies farther
     * than curRadius from lastRequestLoc. With 50000 m, a centre 60 km away reloads and one 40 km
     * away does not.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MapStatus status = baiduMap.getMapStatus();
            centerPoint = status.target;

            // Distance is in metres, matching the units of curRadius.
            double distance = DistanceUtil.getDistance(centerPoint, lastRequestLoc);

            //中心超过指定范围则重新请求半径范围内的站点数据
            if (distance > curRadius) {
                initData(centerPoint.longitude, centerPoint.latitude);
            }
        }
    }

    /**
     * Returns the zoom paired with the smallest listed radius that covers the request. For 50000
     * the first covering value is 50000 at index 1, giving 10; 100000 gives 9.5, 200000 gives 8.5.
     * Anything above 500000 falls through to 10.
     */
    private float getZoomLevelByRange(int radius) {
        float result = 10;
        float target;
        // Radii are checked in ascending order and the loop stops at the first match.
        for (int i = 0; i < RADIUS.length; i++) {
            target = RADIUS[i];
            if (radius <= target) {
                result = ZOOM_LEVEL[i];
                break;
            }
        }
        return result;
    }

    /**
     * Draws the user's position dot; a null location leaves the dot unset.
     */
    private void displayMyLocation(LatLng myLocation) {
        if (myLocation == null) {
            return;
        }
        MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
        locationBuilder.latitude(myLocation.latitude);
        locationBuilder.longitude(myLocation.longitude);
        MyLocationData locationData = locationBuilder.build();
        baiduMap.setMyLocationData(locationData);
    }

    /**
     * Sets the reading window from yesterday 08:00 to the next whole hour in GMT+8. At 14:37
     * dateEnd becomes 15:00 today and dateStart 08:00 yesterday; milliseconds are left as they
     * were.
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Minutes and seconds are zeroed before adding the hour, so the end is always on the hour.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Adding across midnight rolls the date, e.g. 23:10 gives 00:00 the next day.
        c.add(Calendar.HOUR_OF_DAY, 1);

        dateEnd = c.getTime();
        // The start is one day before the current hour's date, then set to 08:00 on that day.
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime();
    }

    /**
     * Closes every popup and panel; callers use it so only one overlay panel is open at a time.
     */
    private void hideAllInfoWindow() {
        llPopStationInfo.setVisibility(View.GONE);
        llPopEventLayout.setVisibility(View.GONE);
        llPopStationList.setVisibility(View.GONE);
        llPopEventList.setVisibility(View.GONE);
        svPopSettings.setVisibility(View.GONE);
    }

    /**
     * Saves the box state, shows or hides every pin and label of that station type, then rebuilds
     * the station list.
     */
    private CompoundButton.OnCheckedChangeListener onStationFilterChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Starts as an empty list so an unmatched button only triggers the list
                    // refresh.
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

                    // Before displayStations has run the marker lists are empty and this loop
                    // hides nothing.
                    for (Overlay element : tempList) {
                        element.setVisible(isChecked);
                    }

                    // The list is rebuilt from all rows on each toggle.
                    filterStationsBySetting();
                }
            };

    /**
     * Same pattern as the station filter: save the box state, toggle that category's event
     * markers, then rebuild the event list.
     */
    private CompoundButton.OnCheckedChangeListener onEventFilterChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

                    for (Overlay element : tempList) {
                        element.setVisible(isChecked);
                    }

                    filterEventsBySetting();
                }
            };

    /**
     * Fired for the button being unchecked as well as the one being checked, since isChecked is
     * not read; each call uses its own button's text.
     */
    private CompoundButton.OnCheckedChangeListener onRadiusChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RadioButton radioButton = (RadioButton) buttonView;
                    // The radio text is the radius in kilometres: text "100" gives 100000 metres.
                    curRadius = Integer.parseInt(radioButton.getText().toString()) * 1000;
                    // The zoom is chosen to suit the new radius before stations are refetched
                    // around the current centre.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(getZoomLevelByRange(curRadius)));
                    // Reloads around the last known centre, clearing and redrawing all overlays.
                    initData(centerPoint.longitude, centerPoint.latitude);
                }
            };

    /**
     * 自动缩放地图到能显示所有的点的视角
     */
    private void zoomToSpan(List<InspectionEventModel> eventModelList) {
        // Builds bounds from every event with both coordinates and a latitude other than zero,
        // applies them, then zooms out half a level so edge markers are not cut off.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (eventModelList.size() > 0) {
            LatLng latLng;
            for (InspectionEventModel model : eventModelList) {
                //轨迹视角范围.
                if (model.getLatitude() == null || model.getLongitude() == null) continue;
                latLng = new LatLng(model.getLatitude(), model.getLongitude());
                if (latLng.latitude != 0 && latLng.latitude != 0) {
                    builder.include(latLng);
                }
            }
        }
        // Status is set without animation so the zoom read back on the next line is the fitted
        // one.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        // E.g. a fitted zoom of 12 becomes 11.5.
        float bdz = baiduMap.getMapStatus().zoom;//自动缩放到适合的视角
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(bdz - 0.5f));


        // With a single event the bounds collapse to a point, so the view animates to a fixed zoom
        // of 14 instead.
        if (inspectionManager.eventModelList.size() == 1) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
        }
    }

    /**
     * 图片点击事件
     */
    private class OnPicClick implements View.OnClickListener {
        /**
         * Position of the tapped thumbnail among the event's attachments, passed on as the
         * gallery's start index.
         */
        int curIndex;
        ArrayList<InspectionAttachmentModel> realUrl;

        /**
         * Holds the event's full attachment list so the gallery can page through all pictures, not
         * only the five thumbnails.
         */
        public OnPicClick(int index, ArrayList<InspectionAttachmentModel> urls) {
            this.curIndex = index;
            this.realUrl = urls;
        }

        /**
         * Collects every non-empty raw URL and opens GalleryActivity at curIndex; attachments
         * without a raw URL are left out of the list.
         */
        @Override
        public void onClick(View v) {
            ArrayList<String> URLs = new ArrayList<>();
            for (InspectionAttachmentModel element : realUrl) {
                if (!YCTool.isStringNull(element.getUrl_raw())) {

                    URLs.add(element.getUrl_raw());
                }
            }
            Intent intent = new Intent(InspectionMapActivity.this, GalleryActivity.class);
            intent.putExtra("curIndex", curIndex);
            intent.putExtra("urls", URLs);
            startActivity(intent);
        }

    }
}
