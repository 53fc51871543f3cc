/*
 * Robolectric tests drive the inspection screens through AppDriver against a StubServer, then
 * check texts on screen, list row counts, toasts and the server's Tables after each action. setUp
 * clears the static fragment caches, starts the server, signs in, launches the index and waits out
 * its first location result; tearDown stops the server and undoes placePhone. Several tests edit
 * Tables rows before opening a screen so that it loads an edge case, such as a record without a
 * place, a tag or a station name. Helpers wrap the parts the screens do asynchronously: polling a
 * text view until it shows a value, converting a map point to a touch, and scanning threads for
 * the map's marker workers.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Activity.InspectionEditActivity;
import com.dalbevex.hydrology.Fragment.InspectionMimeFragment;
import com.dalbevex.hydrology.Model.TagModel;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import org.robolectric.shadows.ShadowToast;
import stubserver.Tables;
import android.widget.ListView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalbevex.hydrology.Activity.InspectionMapActivity;
import com.dalbevex.hydrology.Activity.InspectionTeamActivity;
import com.dalbevex.hydrology.Activity.StationPropertyActivity;
import com.dalbevex.hydrology.Adapter.StationDetailFragmentAdapter;

import com.dalbevex.hydrology.Activity.GalleryActivity1;
import com.dalbevex.hydrology.Activity.InspectionEventDetailActivity;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Adapter.FragmentInspectionAdapter;
import com.dalbevex.hydrology.Fragment.InspectionAllFragment;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Utils.SharePreferenceUtils;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.StubServer;

/**
 * The inspection screens against the stub server, signed in as 张三 (uid 1) at 23.15N 114.35E.
 * The data holds six records: five public (张三's 1, 3, 5; 李四's 2, 4) and 李四's unpublished 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InspectionTest {
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // placePhone runs before the server and sign-in and is undone by unplacePhone in tearDown.
        AppDriver.placePhone();
        // the index's pages are static: start from fresh ones
        FragmentInspectionAdapter.inspectionAllFragment = null;
        FragmentInspectionAdapter.inspectionTeamFragment = null;
        FragmentInspectionAdapter.inspectionMapFragment = null;
        FragmentInspectionAdapter.inspectionMimeFragment2 = null;
        // This static delete-mode flag would otherwise carry one test's edit state into the next.
        InspectionMimeFragment.isDeleteEvent = false;
        // The station detail adapter also keeps its fragments in static fields, so they are
        // dropped here too.
        StationDetailFragmentAdapter.stationZQFragment = null;
        StationDetailFragmentAdapter.stationPropertyFragment = null;
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        app.signedIn();
        app.launch(InspectionIndexActivity.class, new Intent());
        // The index starts locating on launch, so every test begins with a position already set.
        located();
    }

    /** The first fix comes a second after a screen starts locating. */
    void located() {
        // Robolectric's main looper is advanced 1.5 s of virtual time, past the one-second delay,
        // and settle then runs whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        app.settle();
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.unplacePhone();
    }

    /**
     * This calls the manager directly with the given time, lets settle deliver the reply, fails on
     * any failure message and returns the count the manager stored. The one-element array lets the
     * anonymous callback write back.
     */
    int unread(String since) {
        final InspectionManager m = new InspectionManager(app.top());
        final String[] failed = {null};
        m.getUnreadEventCount(since, new ViewCallBack() {
            @Override public void onSuccess() { }
            @Override public void onFailure(String msg) { failed[0] = msg; }
        });
        app.settle();
        assertEquals(null, failed[0]);
        return m.eventCount;
    }

    /**
     * A failure reported through this callback throws during settle, so the test fails at that
     * call.
     */
    final ViewCallBack quiet = new ViewCallBack() {
        @Override public void onSuccess() { }
        @Override public void onFailure(String msg) { throw new AssertionError(msg); }
    };

    int rows(int id) {
        // The count comes from the list's adapter, not its visible children, so rows scrolled off
        // screen count too.
        return ((ListView) app.top().findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void feedPagedByTagAndUnreadCount() throws Exception {
        String t = app.texts();
        assertTrue(t, t.contains("[紧急事件]东江桥下游左岸护坡有一处约3米长的裂缝，已设置警示标志。"));
        assertFalse(t, t.contains("白云水库库区草稿记录（未公开）。"));
        // Five of the six records are public; the unpublished one stays out.
        assertEquals(5, rows(R.id.ListView_InspectionAllFragment_eventList));
        InspectionAllFragment all = FragmentInspectionAdapter.inspectionAllFragment;
        // All five public records arrive on the first page, so loading the second page raises
        // pageNumber but adds no rows.
        all.onLoadMore(null);
        app.settle();
        assertEquals(2, all.pageNumber);
        assertEquals(5, rows(R.id.ListView_InspectionAllFragment_eventList));
        // 李四's record now has nine photos: its row still shows
        JSONObject two = Tables.find("inspectionEvents", "eid", 2);
        // The first attachment is appended eight times to record 2's row in Tables, giving nine;
        // the refresh below makes the feed read it again.
        for (int i = 0; i < 8; i++) two.getJSONArray("attachments").add(two.getJSONArray("attachments").get(0));
        all.onRefresh(null);
        app.settle();
        assertEquals(5, rows(R.id.ListView_InspectionAllFragment_eventList));
        assertTrue(app.texts(), app.texts().contains("[巡查记录]青山水库坝顶巡查，水位正常，泄洪闸门运行良好。"));
        app.step("tapText 日常记录");
        t = app.texts();
        assertTrue(t, t.contains("[日常记录]长岭雨量站雨量筒清理完毕。"));
        assertFalse(t, t.contains("[紧急事件]东江桥下游左岸护坡有一处约3米长的裂缝，已设置警示标志。"));
        // The tag tab shows its rows in a list of its own, so it is counted by that list's id.
        assertEquals(2, rows(R.id.list3));
        // the feed keeps the newest record's time; nothing is newer, two records are newer than 12-15 12:00
        assertEquals(AppDriver.moved("2026-12-16 09:20:00"), SharePreferenceUtils.getString(app.top(), "UnreadEventCount", ""));
        assertEquals(0, unread(SharePreferenceUtils.getString(app.top(), "UnreadEventCount", "")));
        assertEquals(3, unread(AppDriver.moved("2026-12-15 12:00:00")));
    }

    @Test
    public void detailPhotosLikeAndComments() throws Exception {
        app.step("tapText [紧急事件]东江桥下游左岸护坡有一处约3米长的裂缝，已设置警示标志。");
        app.screen("detail");
        assertTrue(app.top() instanceof InspectionEventDetailActivity);
        String t = app.texts();
        assertTrue(t, t.contains("李四:已通知养护队前往处理") && t.contains("李四觉得很赞！"));
        // The first tap raises the like count to (2). The second tap asks for confirmation, which
        // the next step accepts.
        app.step("tap ll_event_like");
        t = app.texts();
        assertTrue(t, t.contains("(2)"));
        app.step("tap ll_event_like");
        app.step("tapText 狠心消赞");
        app.screen("unliked");
        app.step("type et_text 已到现场复核");
        // The posted comment appears under the signed-in user's name.
        app.step("tap tv_comment");
        t = app.texts();
        assertTrue(t, t.contains("张三:已到现场复核"));
        app.step("tap iv_imgage");
        app.screen("gallery");
        assertTrue(app.top() instanceof GalleryActivity1);
        t = app.texts();
        // The gallery opens on the first of the record's two photos.
        assertTrue(t, t.contains("1/2"));
        app.back();
        app.back();
        // a record nobody likes shows no likers' line
        app.step("tapText [巡查记录]青山水库坝顶巡查，水位正常，泄洪闸门运行良好。");
        t = app.texts();
        assertTrue(t, t.contains("(0)") && !t.contains("觉得很赞！"));
        app.back();
        // the feed row took the returned record: two comments now; delete the new one
        InspectionManager m = new InspectionManager(app.top());
        m.deleteEventComment(2, quiet);
        app.settle();
        assertEquals(1, m.inspectionEventModel.getEventComments().size());
        assertEquals(1, Tables.find("inspectionEvents", "eid", 1).getJSONArray("eventComments").getJSONObject(0).getIntValue("ecId"));
    }

    @Test
    public void publishShowsInFeedAndMineThenDelete() throws Exception {
        app.step("tapText 添加记录");
        assertTrue(app.top() instanceof InspectionEditActivity);
        // The edit screen locates on its own, so its location result is awaited before submitting.
        located();
        app.step("tap Button_titlebar_rightBtn");
        // Submitting with no text is refused with a toast and the screen stays open.
        assertEquals("请填写巡查内容", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof InspectionEditActivity);
        app.step("type EditText_InspectionEditActivity_text 东江桥上游右岸巡查，堤防完好。");
        app.step("tapText 紧急事件");
        String tag = null;
        // The station tag is looked up by its prefix among the tag cloud's tags. With several
        // matches the last one wins; with none, tag stays null and the tap looks for the text
        // "null".
        for (Object o : ((TagCloudLinkView) app.find("TagCloudLinkView_InspectionEditActivity_tags")).getTags())
            if (((TagModel) o).getTagText().startsWith("东江桥")) tag = ((TagModel) o).getTagText();
        app.step("tapText " + tag);
        // Each of the two photo slots goes through its own chooser, which yields the two
        // attachments checked below.
        app.step("tap ImageView_InspectionEditActivity_add00");
        app.step("tapText 拍照(照片或视频)");
        app.step("tapText 拍照");
        app.step("tap ImageView_InspectionEditActivity_add01");
        app.step("tapText 拍摄");
        app.step("tapText 拍照");
        app.screen("edit");
        assertEquals("惠州市惠城区江北街道", ((TextView) app.find("TextView_InspectionEditActivity_myLocation")).getText().toString());
        app.step("tap Button_titlebar_rightBtn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof InspectionIndexActivity);
        // The new record is taken to be the last row of the table.
        JSONObject e = (JSONObject) Tables.rows("inspectionEvents").get(Tables.rows("inspectionEvents").size() - 1);
        assertEquals("东江桥上游右岸巡查，堤防完好。", e.getString("description"));
        assertEquals("紧急事件", e.getString("eventTags"));
        // Choosing the station tag is what sets relatedSTCDs to that station's code.
        assertEquals("60100100", e.getString("relatedSTCDs"));
        assertEquals("惠州市惠城区江北街道", e.getString("locationText"));
        assertEquals(2, e.getJSONArray("attachments").size());
        // the feed shows it once, at the top of what has happened (the data's records of today keep their hour)
        int later = 0;
        // later counts how many of the data's two same-day records are newer than the new record's
        // eventTime, which is the row it should occupy in the newest-first feed. If its time falls
        // between them, later is 1.
        for (String tm : new String[]{"2026-12-16 09:20:00", "2026-12-16 08:10:00"})
            later += AppDriver.moved(tm).compareTo(e.getString("eventTime")) > 0 ? 1 : 0;
        assertEquals(6, rows(R.id.ListView_InspectionAllFragment_eventList));
        assertEquals(e.getIntValue("eid"), ((InspectionEventModel) ((ListView) app.find("ListView_InspectionAllFragment_eventList")).getItemAtPosition(later)).getEid().intValue());
        app.step("tapText 我的记录");
        // The fragment is refreshed directly so that its list reloads from the server, which now
        // holds the new record.
        FragmentInspectionAdapter.inspectionMimeFragment2.onRefresh(null);
        app.settle();
        app.screen("mine");
        String t = app.texts();
        assertTrue(t, t.contains("[紧急事件]东江桥上游右岸巡查，堤防完好。"));
        assertFalse(t, t.contains("[巡查记录]青山水库坝顶巡查，水位正常，泄洪闸门运行良好。"));
        app.step("tapText 编辑");
        ListView mine = (ListView) app.find("ListView_fragment_mime_eventList");
        View row = app.findText("[紧急事件]东江桥上游右岸巡查，堤防完好。");
        while (row.getParent() != mine) row = (View) row.getParent();
        app.tap(row.findViewById(R.id.TextView_InspectionEventItem_eventDelete));
        app.screen("confirm");
        assertTrue(app.texts().contains("确定要删除这条事件？"));
        app.step("tapText 删除");
        t = app.texts();
        assertFalse(t, t.contains("[紧急事件]东江桥上游右岸巡查，堤防完好。"));
        // A deleted record is no longer found by its eid.
        assertEquals(null, Tables.find("inspectionEvents", "eid", e.get("eid")));
    }
    /** Waits for a view's text to become the given one (the map builds its markers on worker threads). */
    String waitText(String id, String want) {
        String got = null;
        // Up to 50 settles are tried. The last text read is returned even if it never matched, so
        // the caller's assertEquals reports what was actually shown. The id is resolved from its
        // name through getIdentifier.
        for (int i = 0; i < 50 && !want.equals(got); i++) {
            app.settle();
            got = ((TextView) app.top().findViewById(app.top().getResources().getIdentifier(id, "id", app.top().getPackageName()))).getText().toString();
        }
        return got;
    }

    /** A tap on the map at a point, 4 dp above it (markers stand on their point). */
    void tapMap(MapView map, LatLng p) {
        MapStatus s = map.getMap().getMapStatus();
        // This gives pixels per degree at the map's zoom. For density 1 at zoom 10 it is 256 ×
        // 1024 / 360 ≈ 728 px per degree. Both longitude and latitude offsets are scaled by it.
        float ppd = (float) (256 * map.getResources().getDisplayMetrics().density * Math.pow(2, s.zoom) / 360);
        float x = map.getWidth() / 2f + (float) (p.longitude - s.target.longitude) * ppd;
        // The subtraction is needed because screen y grows downward while latitude grows upward.
        // The extra 4 dp moves the tap above the point, onto a marker that stands on it.
        float y = map.getHeight() / 2f - (float) (p.latitude - s.target.latitude) * ppd - 4 * map.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same spot make one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    @Test
    public void mapShowsStationsAndRecordsWithinRadiusAndOpensStation() throws Exception {
        app.step("tapText 巡查地图");
        // 50 km around 23.15N 114.35E: 东江桥 and 青山水库 (长岭 is 54 km off); records 1, 2 and 3
        assertEquals("2", waitText("TextView_InspectionMapFragment_stationNum", "2"));
        assertEquals("3", waitText("TextView_InspectionMapFragment_eventNum", "3"));
        app.step("tapText 记录");
        String t = app.texts();
        assertTrue(t, t.contains("青山水库坝顶巡查，水位正常，泄洪闸门运行良好。"));
        assertFalse(t, t.contains("长岭雨量站雨量筒清理完毕。"));
        app.step("tapText 站点");
        t = app.texts();
        assertTrue(t, t.contains("东江桥") && t.contains("青山水库") && !t.contains("长岭"));
        // a row centres the map on its station; zoom in until the records nearby stand apart
        app.step("tapText 东江桥");
        // Six zoom-ins are applied before tapping, so the nearby markers do not overlap.
        for (int i = 0; i < 6; i++) app.step("tap Button_InspectionMapFragment_zoomIn");
        // The station's point is converted from GPS coordinates before the tap, while the record's
        // marker further down is tapped at its raw coordinates.
        LatLng station = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(23.11, 114.42)).convert();
        MapView map = (MapView) app.find("MapView_InspectionMapFragment_map");
        tapMap(map, station);
        assertEquals("东江桥", ((TextView) app.find("TextView_InspectionMapFragment_popStationName")).getText().toString());
        assertEquals("60100100", ((TextView) app.find("TextView_InspectionMapFragment_popStationCode")).getText().toString());
        assertEquals("东江", ((TextView) app.find("TextView_InspectionMapFragment_popRiverName")).getText().toString());
        app.step("tap ll_ststion_info");
        assertTrue(app.top() instanceof StationPropertyActivity);
        // The station screen receives its code in the "stationCode" extra.
        assertEquals("60100100", app.top().getIntent().getStringExtra("stationCode"));
        app.back();
        assertTrue(app.top() instanceof InspectionIndexActivity);
        // a tap on a record's marker shows that record
        tapMap((MapView) app.find("MapView_InspectionMapFragment_map"), new LatLng(23.11, 114.42));
        t = app.texts();
        assertTrue(t, t.contains("东江桥水尺读数11.6米，水尺清晰无遮挡。"));
        assertEquals("惠州市惠城区东江桥水文站", ((TextView) app.find("TextView_InspectionMapFragment_popEventLocationText")).getText().toString());
    }

    @Test
    public void reopenedInspectionFiltersItsMapBeforeTheLocationFixAndShowsItsRecords() throws Exception {
        // once its map has placed the records around, leave 巡查 by the title bar's arrow and open it again
        waitText("TextView_InspectionMapFragment_eventNum", "3");
        app.step("tap Button_titlebar_back_arrow");
        app.step("tapText 主菜单");
        app.step("tapText 巡查");
        // on its map, leave out emergencies and reservoirs before the phone has a fix
        app.step("tapText 巡查地图");
        app.step("tapText 记录");
        app.step("tap Button_InspectionMapFragment_filterEvent");
        app.step("tap CheckBox_InspectionMapFragment_filterEventEmergency");
        app.step("tapText 站点");
        app.step("tap Button_InspectionMapFragment_filterStation");
        app.step("tap CheckBox_InspectionMapFragment_filterStationRR");
        assertTrue(app.top() instanceof InspectionIndexActivity);
        // Both filters are set before the location result arrives; the counts that follow must
        // already reflect them.
        located();
        // records 2 and 3 and the station 东江桥 within 50 km pass the filters
        assertEquals("1", waitText("TextView_InspectionMapFragment_stationNum", "1"));
        assertEquals("2", waitText("TextView_InspectionMapFragment_eventNum", "2"));
        String t = app.texts();
        assertTrue(t, t.contains("东江桥") && !t.contains("青山水库"));
        app.step("tapText 巡查动态");
        assertEquals(5, rows(R.id.ListView_InspectionAllFragment_eventList));
        t = app.texts();
        assertTrue(t, t.contains("[紧急事件]东江桥下游左岸护坡有一处约3米长的裂缝，已设置警示标志。"));
    }

    /** Threads still running one of InspectionMapActivity's marker workers. */
    int mapWorkers() {
        int n = 0;
        // Every live thread's stack is scanned for a frame in any nested or anonymous class of the
        // map activity. The break counts each thread at most once.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement f : stack)
                if (f.getClassName().startsWith(InspectionMapActivity.class.getName() + "$")) {
                    n++;
                    break;
                }
        return n;
    }

    /** 东江巡查组's records on the map, as the 巡查地图 opens them. */
    Intent teamMap() {
        return new Intent().putExtra("mode", InspectionMapActivity.MODE_ONE_TEAM).putExtra("itId", 1)
                .putExtra("title", "东江巡查组").putExtra("centerPoint", new LatLng(23.1, 114.4));
    }

    /** Record 3's own map, as a tap on its place opens it. */
    Intent recordMap() {
        // Record 3's Tables row is parsed with fastjson into the model that the screen takes as an
        // extra.
        InspectionEventModel three = JSONObject.parseObject(Tables.find("inspectionEvents", "eid", 3).toString(), InspectionEventModel.class);
        return new Intent().putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT)
                .putExtra("centerPoint", new LatLng(23.11, 114.42)).putExtra("InspectionEventModel", three);
    }

    @Test
    public void teamMapShowsRecordsWithoutPlaceOrTagAndItsWorkersEnd() throws Exception {
        // 李四's record 4 has no place: it stays off the map and its list; his record 2 has no
        // tag: it is marked on the map but not listed
        Tables.find("inspectionEvents", "eid", 4).remove("latitude");
        Tables.find("inspectionEvents", "eid", 2).remove("eventTags");
        app.launch(InspectionMapActivity.class, teamMap());
        assertEquals("2", waitText("TextView_InspectionMapActivity_eventNum", "2"));
        tapMap((MapView) app.find("MapView_InspectionMapActivity_map"), new LatLng(23.34, 114.6));
        assertEquals("青山水库坝顶巡查，水位正常，泄洪闸门运行良好。", ((TextView) app.find("TextView_InspectionMapActivity_popEventDescription")).getText().toString());
        assertEquals("", ((TextView) app.find("TextView_InspectionMapActivity_popEventType")).getText().toString());
        // the workers that placed the markers end once they are placed
        for (int i = 0; i < 100 && mapWorkers() > 0; i++) Thread.sleep(20);
        assertEquals(0, mapWorkers());
        // a record's own map shows the stations around the record; one without a name opens as "-"
        Tables.find("stations", "STCD", "60200100").remove("STNM");
        app.launch(InspectionMapActivity.class, recordMap());
        assertEquals("2", waitText("TextView_InspectionMapActivity_stationNum", "2"));
        tapMap((MapView) app.find("MapView_InspectionMapActivity_map"), new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(23.35, 114.61)).convert());
        assertEquals("-", ((TextView) app.find("TextView_InspectionMapActivity_popStationName")).getText().toString());
    }

    @Test
    public void mapFiltersAndOpensARecordWithoutItsStationsOrTeamRecords() throws Exception {
        // Both APIs fail with a server-busy message for the rest of the test, including the record
        // map opened below.
        server.api("inspectionApi.getSurroudingStationsWithBPRP", c -> { throw new StubServer.Fail("服务器繁忙"); });
        server.api("inspectionApi.getInspectionTeamEvent", c -> { throw new StubServer.Fail("服务器繁忙"); });
        app.launch(InspectionMapActivity.class, teamMap());
        app.step("tap LinearLayout_InspectionMapActivity_popEventListButton");
        app.step("tap Button_InspectionMapActivity_filterEvent");
        app.step("tap CheckBox_InspectionMapActivity_filterEventEmergency");
        app.step("tap LinearLayout_InspectionMapActivity_popStationListButton");
        app.step("tap Button_InspectionMapActivity_filterStation");
        app.step("tap CheckBox_InspectionMapActivity_filterStationRR");
        assertTrue(app.top() instanceof InspectionMapActivity);
        // After the tap, the reservoir filter box reads unchecked.
        assertFalse(((CheckBox) app.find("CheckBox_InspectionMapActivity_filterStationRR")).isChecked());
        // a record's own map opens the record though no station came
        app.launch(InspectionMapActivity.class, recordMap());
        tapMap((MapView) app.find("MapView_InspectionMapActivity_map"), new LatLng(23.11, 114.42));
        assertEquals("东江桥水尺读数11.6米，水尺清晰无遮挡。", ((TextView) app.find("TextView_InspectionMapActivity_popEventDescription")).getText().toString());
    }

    @Test
    public void teamsActiveNowThenMembersAndRecords() throws Exception {
        app.step("tapText 巡查组");
        app.screen("teams");
        String t = app.texts();
        // 东江巡查组 is still out (no end); 西江汛前检查组 ended in November
        assertTrue(t, t.contains("东江巡查组"));
        assertFalse(t, t.contains("西江汛前检查组"));
        ListView teams = (ListView) app.find("ListView_InspectionGroupList");
        View row = null;
        // Only visible children are searched for the team row. If it is absent, row stays null and
        // the next line throws.
        for (int i = 0; i < teams.getChildCount(); i++)
            if (((TextView) teams.getChildAt(i).findViewById(R.id.TextView_InspectionTeamItem_teamName)).getText().toString().equals("东江巡查组"))
                row = teams.getChildAt(i);
        assertEquals("张三", ((TextView) row.findViewById(R.id.TextView_InspectionTeamItem_leaderName)).getText().toString());
        // its members' (张三, 李四) public records since it set out on 12-15 08:00
        assertEquals("4", ((TextView) row.findViewById(R.id.TextView_InspectionTeamItem_eventCount)).getText().toString());
        // the screen fills its member grid only when the member reply comes before the records
        // (both are asked at once): open it again until they came in that order
        GridView members = null;
        // The screen is retried at most 20 times, going back before each attempt after the first.
        for (int i = 0; i < 20 && (members == null || members.getAdapter() == null); i++) {
            if (members != null) app.back();
            app.step("tapText 东江巡查组");
            assertTrue(app.top() instanceof InspectionTeamActivity);
            members = (GridView) app.find("gv_member");
        }
        app.screen("team");
        t = app.texts();
        assertTrue(t, t.contains("张三"));
        assertEquals(1, members.getAdapter().getCount());
        assertTrue(t, t.contains("李四"));
        assertEquals(4, rows(R.id.lv_events));
        assertTrue(t, t.contains("[紧急事件]东江桥下游左岸护坡有一处约3米长的裂缝，已设置警示标志。"));
        assertTrue(t, t.contains("[日常记录]长岭雨量站雨量筒清理完毕。"));
        assertFalse(t, t.contains("西河口左岸堤防巡查，未见险情。"));
        // the track opens the team's records on a map
        app.step("tap Button_titlebar_rightBtn");
        assertTrue(app.top() instanceof InspectionMapActivity);
        assertEquals("4", waitText("TextView_InspectionMapActivity_eventNum", "4"));
        app.step("tapText 记录");
        t = app.texts();
        assertTrue(t, t.contains("长岭雨量站雨量筒清理完毕。") && t.contains("青山水库坝顶巡查，水位正常，泄洪闸门运行良好。"));
    }
}
