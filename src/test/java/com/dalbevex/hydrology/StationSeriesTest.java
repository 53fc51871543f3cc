/*
 * Exercises a station's series screens against the stub server. Each test launches an activity
 * with an intent carrying the station's type, code and name, then checks the manager's lists, the
 * screen texts or the chart renderer. Because the server moves the data to today, come counts how
 * many of the latest readings the next full hour has reached, and it indexes the arrays of
 * expected values. The detail adapter keeps its page fragments in static fields, so clearPages
 * nulls them before each test, between screens and after each test.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Activity.SWJMapActivity;
import com.dalbevex.hydrology.Activity.StationComparisonActivity;
import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Activity.StationIntervalCompareActivity;
import com.dalbevex.hydrology.Activity.StationZQActivity;
import com.dalbevex.hydrology.Activity.StationZQChartActivity;
import com.dalbevex.hydrology.Activity.WChartActivity;
import com.dalbevex.hydrology.Activity.ZQRelationCurveActivity;
import com.dalbevex.hydrology.Adapter.StationDetailFragmentAdapter;
import com.dalbevex.hydrology.Fragment.StationZQFragment1;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The other stations' series pages (reservoir, tide, sluice, pump, sediment and temperature), the
 * rain gauge's property page and its map, the landscape level/flow screens, the storage and
 * stage-discharge curves, and a station's years compared over a month-day range. The server moves
 * the data to today; the pages' windows (ten days back to the next full hour) always hold the
 * readings up to 12-15 20:00 (moved), those of 12-16 08:00 and 12:00 once their hours have come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StationSeriesTest {
    /**
     * Stays null until start() runs, which is why stop() checks it before stopping.
     */
    StubServer server;
    AppDriver app = new AppDriver();
    /**
     * The default zone at construction, restored in stop() after every test.
     */
    TimeZone zone = TimeZone.getDefault();
    /** How many of the latest readings (12-16 08:00, 12:00, moved) have come by the next full hour. */
    int come;

    @Before
    public void clearPages() {
        // All six page fields are static and outlive an activity, so nulling them lets the next
        // detail screen start without the previous screen's fragments.
        StationDetailFragmentAdapter.stationZQFragment = null;
        StationDetailFragmentAdapter.stationPropertyFragment = null;
        StationDetailFragmentAdapter.stationDDFragment = null;
        StationDetailFragmentAdapter.stationDPFragment = null;
        StationDetailFragmentAdapter.stationSedFragment = null;
        StationDetailFragmentAdapter.stationTTMPRFragment = null;
    }

    /**
     * Each test calls this first. For example, if the next full hour lies between the moved 12-16
     * 08:00 and 12:00, come is 1 and the river list is expected to hold 20 readings.
     */
    void start() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        come = AppDriver.lastByNextHour("2026-12-15 20:00:00", "2026-12-16 08:00:00", "2026-12-16 12:00:00");
        app.signedIn();
    }

    @After
    public void stop() {
        clearPages();
        // A test that failed before calling start() leaves server null.
        if (server != null) server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the detail screen as a station list would, with the type choosing which pages the
     * screen shows.
     */
    StationDetailActivity detail(int type, String code, String name) {
        return app.launch(StationDetailActivity.class, new Intent().putExtra("stationType", type)
                .putExtra("stationCode", code).putExtra("stationName", name));
    }

    @Test
    public void reservoirTideSluiceAndPumpPages() throws Exception {
        start();
        StationDetailActivity a = detail(StationModel.STATION_TYPE_RESERVOIR, "60200100", "青山水库");
        // level, inflow and outflow in the list; the storage with each reading
        assertEquals(7 + come, a.manager.reservoirZQModels.size());
        // Stays 0 if no reading has exactly 96.2 m, which the next assertion would catch.
        double storage = 0;
        for (StationDetailReservoirZQModel m : a.manager.reservoirZQModels)
            if (m.getRZ() == 96.2) storage = m.getW();
        assertEquals(2310.0, storage, 1e-9);
        String t = app.texts();
        assertTrue(t, t.contains("96.20 | 45.2 | 30") && t.contains("95.96 | 42.8 | 30") && t.contains("工程特性"));
        // Clearing here lets the tide screen build its own pages instead of reusing the
        // reservoir's.
        clearPages();
        detail(StationModel.STATION_TYPE_TT, "60300100", "海门");
        t = app.texts();
        // 12-15 20:00 2.15 rising (code 5), 12-16 08:00 1.80 falling (code 4)
        assertTrue(t, t.contains("潮位") && t.contains("2.15") && t.contains("涨") && (come < 1 || t.contains("1.80") && t.contains("落")));
        clearPages();
        // The sluice screen, checked by its values from the stub data.
        detail(StationModel.STATION_TYPE_DD, "60400100", "北闸");
        t = app.texts();
        assertTrue(t, t.contains("6.80") && t.contains("4.20") && t.contains("85"));
        clearPages();
        // The pump station, checked the same way.
        detail(StationModel.STATION_TYPE_DP, "60500100", "新围泵站");
        t = app.texts();
        assertTrue(t, t.contains("3.10") && t.contains("1.20") && t.contains("12"));
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void reservoirPropertiesScrolledIntoView() throws Exception {
        start();
        detail(StationModel.STATION_TYPE_RESERVOIR, "60200100", "青山水库");
        app.step("tapText 工程特性");
        // the dam crest and the check flood level, below the station's own fields
        app.findText("103.50 m");
        app.findText("99.40 m");
    }

    @Test
    public void sedimentAndTemperaturePages() throws Exception {
        start();
        // The showsed and showtmp extras set to "1" make the sediment and temperature tabs
        // available to tap.
        StationDetailActivity a = app.launch(StationDetailActivity.class, new Intent().putExtra("stationType", StationModel.STATION_TYPE_RIVER)
                .putExtra("stationCode", "60100100").putExtra("stationName", "东江桥").putExtra("showsed", "1").putExtra("showtmp", "1"));
        app.step("tapText 含沙量");
        assertEquals(3, a.manager.sedStationDDModels.size());
        String t = app.texts();
        assertTrue(t, t.contains("0.51") && t.contains("0.47"));
        app.step("tapText 气温水温");
        assertEquals(3, a.manager.ttmprStationDDModels.size());
        t = app.texts();
        assertTrue(t, t.contains("15.0") && t.contains("13.8"));
        // a window without temperatures keeps neither the old chart nor the old rows
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Calls the fragment's picker handler directly with a moved November window, as a
        // confirmed picker would.
        StationDetailFragmentAdapter.stationTTMPRFragment.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-11-01 08:00:00")),
                f.parse(AppDriver.moved("2026-11-02 08:00:00")));
        // Runs the pending work so the reply is handled before the views are checked.
        app.settle();
        assertEquals(0, ((ViewGroup) app.find("LinearLayout_TTMPR_chartContainer")).getChildCount());
        assertNull(((ListView) app.find("ListView_TTMPR_data")).getAdapter());
        // a start after the end is refused and the page keeps its readings
        StationZQFragment1 zq = StationDetailFragmentAdapter.stationZQFragment;
        // The start is now and the end is one day (86400000 ms) earlier, so the start is after the
        // end.
        zq.onDoubleTimeSelect(null, new Date(), new Date(System.currentTimeMillis() - 86400000L));
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        // The list still holds the default window's readings, so the refused window changed
        // nothing.
        assertEquals(19 + come, a.manager.riverZQModels.size());
    }

    @Test
    public void rainGaugePropertiesOpenTheMap() throws Exception {
        start();
        app.launch(StationDetailPPActivity.class, new Intent().putExtra("stationName", "长岭").putExtra("stationCode", "60600100")
                .putExtra("dataType", 1));
        app.step("tapText 站点信息");
        String t = app.texts();
        assertTrue(t, t.contains("60600100") && t.contains("长岭"));
        // The location row opens the map screen, which shows the gauge's name.
        app.step("tap LinearLayout_StationPropertyFragment_location");
        assertTrue(app.top() instanceof SWJMapActivity);
        assertTrue(app.texts().contains("长岭"));
    }

    @Test
    public void landscapeLevelAndFlowScreens() throws Exception {
        start();
        // as the inspection map opens a station's data
        StationZQChartActivity c = app.launch(StationZQChartActivity.class, new Intent().putExtra("stationName", "东江桥")
                .putExtra("stationCode", "60100100").putExtra("stationType", StationModel.STATION_TYPE_RIVER));
        // The landscape screen loads the same river readings as the detail screen.
        assertEquals(19 + come, c.manager.riverZQModels.size());
        // the 长江委 forecast line: its nine points, the last 13.26 m
        double last = 0;
        int points = 0;
        // Entries without a level or with a level of 0 or below are skipped, so points counts only
        // the forecast's real values and last keeps the final one.
        for (com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel m : c.manager.getForeCastZQList(new Date()))
            if (m.getZ() != null && m.getZ() > 0) {
                points++;
                last = m.getZ();
            }
        assertEquals(9, points);
        assertEquals(13.26, last, 1e-9);
        String t = app.texts();
        assertTrue(t, t.contains("12.35 | 320") && t.contains("12.32 | 311"));
        // full screen: the window's highest and lowest level and flow
        app.step("tapText 全屏");
        assertTrue(app.top() instanceof StationZQActivity);
        t = app.texts();
        assertTrue(t, t.contains("东江桥") && t.contains(new String[]{"12.35", "12.58", "12.71"}[come] + "m(") && t.contains("11.57m(")
                && t.contains(new String[]{"320", "356", "371"}[come] + "m³/s(") && t.contains("191m³/s("));
        // readings every 2 hours from 12-14 07:00 to 12-15 09:00: a day of the 长江委 forecast is as wide on
        // the time axis as a day of readings
        app.step("tap Button_StationZQFragment_timeStart");
        // The picker is private, so reflection sets its window without driving its wheels.
        Field picker = StationZQActivity.class.getDeclaredField("timePickerView");
        picker.setAccessible(true);
        DoubleTimePickerView p = (DoubleTimePickerView) picker.get(app.top());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        p.setTimeStart(f.parse(AppDriver.moved("2026-12-14 07:00:00")));
        p.setTimeEnd(f.parse(AppDriver.moved("2026-12-15 09:00:00")));
        app.step("tapText 确定");
        GraphicalView chart = (GraphicalView) ((ViewGroup) app.find("LinearLayout_StationZQFragment_chartContainer")).getChildAt(0);
        // The renderer is also private to the chart view, which holds the x labels.
        Field renderer = GraphicalView.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        Map<String, Double> x = new HashMap<>();
        // Inverts the labels into a map from label text to x position, so two days can be compared
        // by their distance on the axis.
        for (Map.Entry<Double, String> label : ((XYMultipleSeriesRenderer) renderer.get(chart)).getXTextLabels().entrySet())
            x.put(label.getValue(), label.getKey());
        String[] days = {"2026-12-14 08:00:00", "2026-12-15 08:00:00", "2026-12-16 08:00:00", "2026-12-17 08:00:00"};
        for (int i = 0; i < 4; i++)
            days[i] = AppDriver.moved(days[i], "MM-dd HH:mm");
        // 24 hours at one reading every 2 hours make 12 steps, and the forecast days from 12-16 to
        // 12-17 must span the same 12.
        assertEquals(x.toString(), 12, x.get(days[1]) - x.get(days[0]), 0);
        assertEquals(x.toString(), 12, x.get(days[3]) - x.get(days[2]), 0);
        // the filter hides the flow line
        app.step("tapText 筛选");
        app.step("tapText √ 流量");
        // Once unchecked, the flow option shows without its check mark.
        assertTrue(app.texts(), app.texts().contains("| 流量 |"));
    }

    @Test
    public void landscapeScreenWithoutReadingsOrForecast() throws Exception {
        start();
        // From here on, every call to the forecast endpoint fails with this message.
        server.api("sTFORECASTFApi.query4MapList", c -> {
            throw new StubServer.Fail("预报服务不可用");
        });
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A moved November window, for which the data holds no readings.
        Date[] none = {f.parse(AppDriver.moved("2026-11-01 08:00:00")), f.parse(AppDriver.moved("2026-11-02 08:00:00"))};
        StationZQActivity z = app.launch(StationZQActivity.class, new Intent().putExtra("stationName", "东江桥").putExtra("stationCode", "60100100")
                .putExtra("stationType", StationModel.STATION_TYPE_RIVER).putExtra("dateStart", none[0]).putExtra("dateEnd", none[1]));
        // no readings yet: the filter's toggles change nothing
        app.step("tapText 筛选");
        app.step("tapText √ 实测流量");
        app.step("back");
        // the readings are drawn without the forecast that failed
        z.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-14 07:00:00")), f.parse(AppDriver.moved("2026-12-15 09:00:00")));
        app.settle();
        assertTrue(app.texts(), app.texts().contains("11.57m("));
        // a window without readings leaves no chart of the last one to drag
        z.onDoubleTimeSelect(null, none[0], none[1]);
        app.settle();
        // The container is emptied rather than keeping the previous chart.
        assertEquals(0, ((ViewGroup) app.find("LinearLayout_StationZQFragment_chartContainer")).getChildCount());
    }

    @Test
    public void groupComparedOverWindowsWithoutReadings() throws Exception {
        start();
        StationComparisonActivity a = app.launch(StationComparisonActivity.class, new Intent().putExtra("stationCode", "60100100"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date from = f.parse(AppDriver.moved("2026-12-16 00:00")), to = f.parse(AppDriver.moved("2026-12-16 23:59"));
        ViewGroup chart = (ViewGroup) app.find("LinearLayout_StationComparisonActivity_chartContainer");
        ListView table = (ListView) app.find("lv_list");
        // the group's stations without readings in the window: neither the old chart nor the old rows
        a.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-11-01 00:00")), f.parse(AppDriver.moved("2026-11-01 23:59")));
        app.settle();
        assertEquals(0, chart.getChildCount());
        assertNull(table.getAdapter());
        a.onDoubleTimeSelect(null, from, to);
        app.settle();
        // A whole day with readings draws exactly one chart.
        assertEquals(1, chart.getChildCount());
        // a reply without any station, nor after switching to flow
        server.api("stGroupApi.getCSGData", c -> new JSONObject());
        a.onDoubleTimeSelect(null, from, to);
        app.settle();
        app.step("tap LinearLayout_StationComparison_switch");
        // Switching to flow with the empty reply must draw nothing either.
        app.step("tapText 流量");
        assertEquals(0, chart.getChildCount());
        assertNull(table.getAdapter());
    }

    @Test
    public void storageAndStageDischargeCurves() throws Exception {
        start();
        // through the detail's 更多: a reservoir has 库容曲线, a river 水位流量关系线
        detail(StationModel.STATION_TYPE_RESERVOIR, "60200100", "青山水库");
        app.step("tapText 更多");
        app.step("tapText 库容曲线");
        assertTrue(app.top() instanceof WChartActivity);
        String t = app.texts();
        assertTrue(t, t.contains("2022"));
        clearPages();
        detail(StationModel.STATION_TYPE_RIVER, "60100100", "东江桥");
        app.step("tapText 更多");
        // A river's menu offers the stage-discharge curve but not the storage curve.
        assertTrue(app.texts(), !app.texts().contains("库容曲线"));
        app.step("tapText 水位流量关系线");
        assertTrue(app.top() instanceof ZQRelationCurveActivity);
        t = app.texts();
        assertTrue(t, t.contains("4515") && t.contains("2025"));
    }

    @Test
    public void yearsComparedOverAMonthDayRange() throws Exception {
        start();
        // The moved year, so the years tapped below follow today's date.
        int year = Integer.parseInt(AppDriver.moved("2026-12-16", "yyyy"));
        StationIntervalCompareActivity a = app.launch(StationIntervalCompareActivity.class, new Intent().putExtra("stationCode", "60100100")
                .putExtra("stationName", "东江桥").putExtra("stationType", StationModel.STATION_TYPE_RIVER));
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        // Picks 12-14 to 12-16 (moved) through the handler the picker would call.
        a.onDoubleTimeSelect(null, d.parse(AppDriver.moved("2026-12-14")), d.parse(AppDriver.moved("2026-12-16")));
        app.settle();
        String t = app.texts();
        // this year's readings of the day's first hour
        assertTrue(t, t.contains(year + "：") && t.contains("11.62") && t.contains("12.58") && !t.contains("10.85"));
        // add the two years before, then take the first away again
        app.step("tap LinearLayout_IntervalCompareFragment_filter");
        // Each tap on a year that is not yet chosen adds it to the comparison.
        app.step("tapText " + (year - 1));
        app.step("tapText " + (year - 2));
        app.step("back");
        t = app.texts();
        assertTrue(t, t.contains((year - 1) + "：") && t.contains((year - 2) + "：") && t.contains("11.18") && t.contains("10.20"));
        app.step("tap LinearLayout_IntervalCompareFragment_filter");
        // A chosen year shows with a check mark in front, and tapping it removes that year.
        app.step("tapText √ " + (year - 1));
        app.step("back");
        t = app.texts();
        assertTrue(t, !t.contains((year - 1) + "：") && !t.contains("11.18") && t.contains((year - 2) + "：") && t.contains("12.58"));
        // flow
        app.step("tap Button_IntervalCompareFragment_mode");
        app.step("tapText 流量(m³/s)");
        t = app.texts();
        assertTrue(t, t.contains("134") && t.contains("138"));
    }
}
