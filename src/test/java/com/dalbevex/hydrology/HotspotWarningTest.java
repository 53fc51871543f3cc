/*
 * Opens the flood summary, the over-warning list, the key stations, the hydrological events,
 * reservoir storage and discharge, and the forecast tables, each against a StubServer started and
 * stopped around every test. open launches an activity through AppDriver with the current top
 * activity as the intent's context, and field reads private members up the class chain so the
 * tests can check managers, adapters and lists the screens fill. Several tests change the data
 * through Tables before opening a screen, so the server answers with the changed rows.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalbevex.hydrology.Activity.AboveWarningActivity;
import com.dalbevex.hydrology.Activity.FloodActivity;
import com.dalbevex.hydrology.Activity.HotspotActivity;
import com.dalbevex.hydrology.Activity.HotspotNewActivity;
import com.dalbevex.hydrology.Activity.HotspotNewDetailActivity;
import com.dalbevex.hydrology.Activity.StationForcastingActivity;
import com.dalbevex.hydrology.Activity.StoreDischargeActivity;
import com.dalbevex.hydrology.Activity.TableActivity;
import com.dalbevex.hydrology.Manager.StationForcastingManager;
import com.dalbevex.hydrology.Manager.StoreDischargeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.StubServer;
import stubserver.Tables;

/**
 * Flood summary, warnings, key stations, hydrological events, reservoir storage and the forecast
 * tables against the stub server (data of 2026-12-14..16, moved to today; "over a level" is by the
 * latest reading).
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotWarningTest {
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // the phone's zone: the screens' default days start at 08:00 Beijing time
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        app.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts at the runtime class and walks up the superclasses, so a field declared in a subclass
     * is found before a same-named one higher up; private fields are read through setAccessible.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    <T extends android.app.Activity> T open(Class<T> cls, Intent extras) {
        // A null argument gets a fresh Intent; otherwise the caller's Intent is changed in place
        // and launched.
        Intent i = extras == null ? new Intent() : extras;
        // The current top activity is the context the target class is resolved against.
        i.setClass(app.top(), cls);
        return app.launch(cls, i);
    }

    @Test
    public void floodSummaryDefaultAndChosenRange() throws Exception {
        // The summary opens on its default window, where the largest total is 66.5 at 清溪.
        FloodActivity a = open(FloodActivity.class, null);
        app.findText("清溪");
        app.findText("66.5");
        // a chosen night: only 清溪's 200 mm falls in it
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The range callback is called directly with a null first argument; the window covers only
        // the night before the default start.
        a.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-15 00:00")), f.parse(AppDriver.moved("2026-12-15 08:00")));
        app.settle();
        app.findText("开始：" + AppDriver.moved("2026-12-15 00:00", "MM-dd HH:mm"));
        app.findText("200.0");
        String screen = app.texts();
        // 66.5 falls outside the chosen night, so it must be gone.
        assertTrue(screen, !screen.contains("66.5"));
        // The default window is restored before the 10-25mm list is opened, so that list holds the
        // same two stations as on the overview tab.
        a.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-15 08:00")), f.parse(AppDriver.moved("2026-12-16 11:00")));
        app.settle();
        app.tap(app.findText("10-25mm"));
        screen = app.texts();
        assertTrue(screen, screen.contains("南坪") && screen.contains("西岭"));
        // back to the summary, and back out of it
        app.back();
        app.back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stationsOverWarningLevels() throws Exception {
        AboveWarningActivity a = open(AboveWarningActivity.class, null);
        // The manager is read reflectively to count the lists it built from the latest readings.
        com.dalbevex.hydrology.Manager.AboveWarningManager m = (com.dalbevex.hydrology.Manager.AboveWarningManager) field(a, "manager");
        // 长滩站 peaked over its warning level two days ago but its latest reading is below it
        assertEquals(3, m.listHotspotRiverStations.size());
        assertEquals(2, m.listHotspotReservoirStations.size());
        app.findText("青山站");
        // a row opens its station
        app.tap(app.findText("沙河站"));
        assertTrue(app.top() instanceof com.dalbevex.hydrology.Activity.StationDetailActivity);
        assertEquals("沙河站", app.top().getIntent().getStringExtra("stationName"));
        app.step("back");
        // Switching to the reservoir tab replaces the river rows, so no river station may remain
        // in the text.
        app.step("tapText 水库站");
        String screen = app.texts();
        assertTrue(screen, screen.contains("红岩水库") && !screen.contains("沙河站"));
    }

    /** Runs the pager's page slide: the pager scrolls while the window draws, which a phone does every frame. */
    void slide(android.app.Activity a) {
        // The canvas is sized to the decor view, so each draw runs over the whole window.
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each give the main looper about one second, with a draw after each
        // step so work done while drawing runs.
        for (int frame = 0; frame < 60; frame++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
        app.settle();
    }

    @Test
    public void keyStationsInFourTabs() throws Exception {
        HotspotActivity a = open(HotspotActivity.class, null);
        // The loop takes pages[i] as the page of tabs[i], so the adapter's fragment order must
        // match the tab order.
        android.support.v4.app.Fragment[] pages = ((com.dalbevex.hydrology.Adapter.StationTypeFragmentAdapter) field(a, "fragmentAdapter")).fragments;
        // key group 1 of table hotspot: two stations of each type, each with its latest reading of
        // the tabs' window (08:00 yesterday to the next hour): the latest of 12-15 20:00, 12-16 08:00, 12:00
        String[] times = {"2026-12-15 20:00:00", "2026-12-16 08:00:00", "2026-12-16 12:00:00"};
        // The same index picks the reading time and each tab's value from the three-element
        // arrays.
        int at = AppDriver.lastByNextHour(times);
        String[] tabs = {"河道站", "水库站", "潮位站", "闸坝站"}, names = {"东江桥", "青山水库", "海门", "北闸"};
        // Each tab's expected value comes from its own array at the picked reading; the getter
        // checked for tab i is chosen in the same order below.
        String[] values = {new String[]{"12.35", "12.58", "12.71"}[at], new String[]{"96.2", "96.35", "96.41"}[at], new String[]{"2.15", "1.8", "2.46"}[at], new String[]{"6.8", "6.92", "7.05"}[at]};
        for (int i = 0; i < 4; i++) {
            java.util.List<?> data = (java.util.List<?>) field(pages[i], "data");
            assertEquals(tabs[i], 2, data.size());
            com.dalbevex.hydrology.Model.StationDetailModel m = (com.dalbevex.hydrology.Model.StationDetailModel) data.get(0);
            assertEquals(names[i], m.getSTNM());
            assertEquals(AppDriver.moved(times[at]), m.getTM());
            // String.valueOf on a Double drops trailing zeros, so 1.8 and 96.2 are written that
            // way in the expected values.
            assertEquals(values[i], String.valueOf(new Double[]{m.getZ(), m.getRZ(), m.getTDZ(), m.getUPZ()}[i]));
            // After the tap the pager is slid and the screen must show the tab's first station and
            // its value.
            app.step("tapText " + tabs[i]);
            slide(a);
            String screen = app.texts();
            assertTrue(screen, screen.contains(names[i]) && screen.contains(values[i]));
        }
    }

    @Test
    public void hydrologicalEventsAndOneEventPage() throws Exception {
        HotspotNewActivity a = open(HotspotNewActivity.class, null);
        // the history holds every event, newest first
        java.util.List<?> all = (java.util.List<?>) field(a, "hEventAll");
        // The history keeps three events; the oldest is last because the list is newest first.
        assertEquals(3, all.size());
        assertEquals("北江2026年春汛回顾", ((com.dalbevex.hydrology.Model.HydrologicalEventModel) all.get(2)).getTitle());
        app.tap(app.findText("东江2026年第1号洪水"));
        assertTrue(app.top() instanceof HotspotNewDetailActivity);
        // The detail's WebView is read reflectively to check the URL it last loaded.
        android.webkit.WebView web = (android.webkit.WebView) field(app.top(), "wWebView");
        assertEquals("http://api.example:8016/swjapp/hydrologicalEvent/1.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        ((android.view.View) field(app.top(), "btnTitlebarRight")).performClick();
        app.settle();
        app.tap(app.findText("微信"));
        assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageAndDischargeByGroup() throws Exception {
        // a flood-season period without its begin day is passed over when the nearest one is chosen
        Tables.find("stations", "STCD", "60200100").getJSONArray("rsvrFsrbs").getJSONObject(0).put("BGMD", "");
        StoreDischargeActivity a = open(StoreDischargeActivity.class, new Intent().putExtra("mode", StoreDischargeActivity.MODE_STORE));
        StoreDischargeManager m = (StoreDischargeManager) field(a, "storeDischargeManager");
        assertEquals("东江水系", m.riverWDFModel.RVS.get(0).HNNM);
        // at the latest 08:00 by now: today's, or before 08:00 yesterday's
        boolean today = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) >= 8;
        // Storage of the first river group at the chosen reading: the later reading when it is
        // 08:00 or later, otherwise the earlier one.
        assertEquals(today ? "2330.0" : "2278.0", m.riverWDFModel.RVS.get(0).W);
        assertEquals(AppDriver.moved(today ? "2026-12-16 08:00:00" : "2026-12-15 08:00:00"), m.dataMap.get("60200100").getTM());
        // The same activity in discharge mode builds its own manager, so it is read again.
        a = open(StoreDischargeActivity.class, new Intent().putExtra("mode", StoreDischargeActivity.MODE_DISCHARGE));
        m = (StoreDischargeManager) field(a, "storeDischargeManager");
        // 2330 (2278) against the December flood-limit storage 2600: nothing above it
        assertEquals("0.0", m.riverWDFModel.RVS.get(0).W);
        // texts is called twice, once for the message shown if the check fails.
        assertTrue(app.texts(), app.texts().contains("青山水库"));
    }

    @Test
    public void forecastTablesOfTwoUnitsAndRainTables() throws Exception {
        StationForcastingActivity a = open(StationForcastingActivity.class, null);
        StationForcastingManager m = (StationForcastingManager) field(a, "stationForcastingManager");
        // With no choice made, the first unit's latest run is listed first and its list holds two
        // stations.
        assertEquals(AppDriver.moved("2026-12-15 08:00:00"), m.lastTimeList.get(0));
        assertEquals(2, m.stationForcastingList.size());
        assertEquals("东江桥", m.stationForcastingList.get(0).getStnm());
        // Choosing another unit and then its sub-unit reloads both the run times and the station
        // list on the same manager.
        app.step("tapText 长江委");
        app.step("tapText 三峡");
        assertEquals(AppDriver.moved("2026-12-16 08:00:00"), m.lastTimeList.get(0));
        assertEquals("西河口", m.stationForcastingList.get(0).getStnm());
        // another forecast run of the unit
        String run = m.lastTimeList.get(m.lastTimeList.size() - 1);
        app.step("tap Button_select_time");
        app.step("tapText " + run);
        // The screen states the run it is based on after the pick.
        assertTrue(app.texts(), app.texts().contains("依据时间：" + run));

        // The index extra selects the table; the region rows are read from the manager's loaded
        // model.
        TableActivity t = open(TableActivity.class, new Intent().putExtra("index", 1));
        StationForcastingManager tm = (StationForcastingManager) field(t, "manager");
        assertEquals("东江上游", tm.dzqjyybBaseMobel.data.get(0).rgnm);
        t = open(TableActivity.class, new Intent().putExtra("index", 2));
        tm = (StationForcastingManager) field(t, "manager");
        assertEquals("韩江流域", tm.dzqjyybBaseMobel.data.get(1).rgnm);
        // 延伸期: the rows' numbers, each day's cell its value on its colour
        java.util.List<?> rows = ((com.bin.david.form.data.table.TableData<?>) field(field(t, "table"), "tableData")).getData();
        com.dalbevex.hydrology.Model.forecast.TableItemDataModel row = (com.dalbevex.hydrology.Model.forecast.TableItemDataModel) rows.get(0);
        // The first row's number and its first two day cells, each cell holding a value and its
        // colour.
        assertEquals("1", row.no);
        assertEquals("20", row.qxz0.value);
        assertEquals("#3399FF", row.qxz0.color);
        assertEquals("-10", row.qxz1.value);
    }
}
