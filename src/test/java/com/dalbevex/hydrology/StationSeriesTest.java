package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dalbevex.hydrology.Activity.SWJMapActivity;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The other stations' series pages (reservoir, tide, sluice, pump, sediment and temperature), the
 * rain gauge's property page and its map, the landscape level/flow screens, the storage and
 * stage-discharge curves, and a station's years compared over a month-day range. As in
 * StationDetailTest the data's latest readings (2026-12-16 12:00) are moved to one hour before
 * the current hour; the year comparison instead moves whole years so that 2026 is this year.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StationSeriesTest {
    StubServer server;
    AppDriver app = new AppDriver();
    TimeZone zone = TimeZone.getDefault();
    long shift;
    int years;
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void clearPages() {
        StationDetailFragmentAdapter.stationZQFragment = null;
        StationDetailFragmentAdapter.stationPropertyFragment = null;
        StationDetailFragmentAdapter.stationDDFragment = null;
        StationDetailFragmentAdapter.stationDPFragment = null;
        StationDetailFragmentAdapter.stationSedFragment = null;
        StationDetailFragmentAdapter.stationTTMPRFragment = null;
    }

    void start(boolean wholeYears) throws Exception {
        server = AppDriver.startServer(moved(wholeYears));
        app.signedIn();
    }

    @After
    public void stop() {
        clearPages();
        if (server != null) server.stop();
        TimeZone.setDefault(zone);
    }

    StationDetailActivity detail(int type, String code, String name) {
        return app.launch(StationDetailActivity.class, new Intent().putExtra("stationType", type)
                .putExtra("stationCode", code).putExtra("stationName", name));
    }

    @Test
    public void reservoirTideSluiceAndPumpPages() throws Exception {
        start(false);
        StationDetailActivity a = detail(StationModel.STATION_TYPE_RESERVOIR, "60200100", "青山水库");
        // level, inflow and outflow in the list; the storage with each reading
        assertEquals(9, a.manager.reservoirZQModels.size());
        double storage = 0;
        for (StationDetailReservoirZQModel m : a.manager.reservoirZQModels)
            if (m.getRZ() == 96.41) storage = m.getW();
        assertEquals(2340.0, storage, 1e-9);
        String t = app.texts();
        assertTrue(t, t.contains("96.41 | 50.6 | 30") && t.contains("95.96 | 42.8 | 30") && t.contains("工程特性"));
        clearPages();
        detail(StationModel.STATION_TYPE_TT, "60300100", "海门");
        t = app.texts();
        assertTrue(t, t.contains("潮位") && t.contains("2.46") && t.contains("1.80"));
        clearPages();
        detail(StationModel.STATION_TYPE_DD, "60400100", "北闸");
        t = app.texts();
        assertTrue(t, t.contains("7.05") && t.contains("4.31") && t.contains("96"));
        clearPages();
        detail(StationModel.STATION_TYPE_DP, "60500100", "新围泵站");
        t = app.texts();
        assertTrue(t, t.contains("3.25") && t.contains("1.05") && t.contains("24"));
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void reservoirPropertiesScrolledIntoView() throws Exception {
        start(false);
        detail(StationModel.STATION_TYPE_RESERVOIR, "60200100", "青山水库");
        app.step("tapText 工程特性");
        // the dam crest and the check flood level, below the station's own fields
        app.findText("103.50 m");
        app.findText("99.40 m");
    }

    @Test
    public void sedimentAndTemperaturePages() throws Exception {
        start(false);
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
        // a start after the end is refused and the page keeps its readings
        StationZQFragment1 zq = StationDetailFragmentAdapter.stationZQFragment;
        zq.onDoubleTimeSelect(null, new Date(), new Date(System.currentTimeMillis() - 86400000L));
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(21, a.manager.riverZQModels.size());
    }

    @Test
    public void rainGaugePropertiesOpenTheMap() throws Exception {
        start(false);
        app.launch(StationDetailPPActivity.class, new Intent().putExtra("stationName", "长岭").putExtra("stationCode", "60600100")
                .putExtra("dataType", 1));
        app.step("tapText 站点信息");
        String t = app.texts();
        assertTrue(t, t.contains("60600100") && t.contains("长岭"));
        app.step("tap LinearLayout_StationPropertyFragment_location");
        assertTrue(app.top() instanceof SWJMapActivity);
        assertTrue(app.texts().contains("长岭"));
    }

    @Test
    public void landscapeLevelAndFlowScreens() throws Exception {
        start(false);
        // as the inspection map opens a station's data
        StationZQChartActivity c = app.launch(StationZQChartActivity.class, new Intent().putExtra("stationName", "东江桥")
                .putExtra("stationCode", "60100100").putExtra("stationType", StationModel.STATION_TYPE_RIVER));
        assertEquals(21, c.manager.riverZQModels.size());
        // the 长江委 forecast line: its nine points, the last 13.26 m
        double last = 0;
        int points = 0;
        for (com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel m : c.manager.getForeCastZQList(new Date()))
            if (m.getZ() != null && m.getZ() > 0) {
                points++;
                last = m.getZ();
            }
        assertEquals(9, points);
        assertEquals(13.26, last, 1e-9);
        String t = app.texts();
        assertTrue(t, t.contains("12.71 | 371") && t.contains("12.58 | 356"));
        // full screen: the window's highest and lowest level and flow
        app.step("tapText 全屏");
        assertTrue(app.top() instanceof StationZQActivity);
        t = app.texts();
        assertTrue(t, t.contains("东江桥") && t.contains("12.71m(") && t.contains("11.57m(") && t.contains("371m³/s(") && t.contains("191m³/s("));
        // the filter hides the flow line
        app.step("tapText 筛选");
        app.step("tapText √ 流量");
        assertTrue(app.texts(), app.texts().contains("| 流量 |"));
    }

    @Test
    public void storageAndStageDischargeCurves() throws Exception {
        start(false);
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
        assertTrue(app.texts(), !app.texts().contains("库容曲线"));
        app.step("tapText 水位流量关系线");
        assertTrue(app.top() instanceof ZQRelationCurveActivity);
        t = app.texts();
        assertTrue(t, t.contains("4515") && t.contains("2025"));
    }

    @Test
    public void yearsComparedOverAMonthDayRange() throws Exception {
        start(true);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        StationIntervalCompareActivity a = app.launch(StationIntervalCompareActivity.class, new Intent().putExtra("stationCode", "60100100")
                .putExtra("stationName", "东江桥").putExtra("stationType", StationModel.STATION_TYPE_RIVER));
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        a.onDoubleTimeSelect(null, d.parse(year + "-12-14"), d.parse(year + "-12-16"));
        app.settle();
        String t = app.texts();
        // this year's readings of the day's first hour
        assertTrue(t, t.contains(year + "：") && t.contains("11.62") && t.contains("12.58") && !t.contains("10.85"));
        // add the two years before, then take the first away again
        app.step("tap LinearLayout_IntervalCompareFragment_filter");
        app.step("tapText " + (year - 1));
        app.step("tapText " + (year - 2));
        app.step("back");
        t = app.texts();
        assertTrue(t, t.contains((year - 1) + "：") && t.contains((year - 2) + "：") && t.contains("11.18") && t.contains("10.20"));
        app.step("tap LinearLayout_IntervalCompareFragment_filter");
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

    /** The data file with its readings moved: by hours to now, or by whole years so that 2026 is this year. */
    File moved(boolean wholeYears) throws Exception {
        File data = AppDriver.DATA;
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, -1);
        shift = c.getTimeInMillis() - f.parse("2026-12-16 12:00:00").getTime();
        years = c.get(Calendar.YEAR) - 2026;
        for (String table : new String[]{"sTRIVERR", "sTRSVRR", "sTPPTNR", "sTFORECASTF", "sTTIDER", "sTWASR", "sTPUMPR", "sTSEDR", "sTTMPR"})
            for (Object o : root.getJSONArray(table))
                for (String k : new String[]{"TM", "YMDH", "FYMDH"})
                    if (((JSONObject) o).containsKey(k))
                        ((JSONObject) o).put(k, move(((JSONObject) o).getString(k), wholeYears));
        // 青山水库's engineering levels for its property page
        for (Object o : root.getJSONArray("stations"))
            if ("60200100".equals(((JSONObject) o).getString("STCD")))
                ((JSONObject) o).put("rsvrFcchb", JSON.parseObject("{\"DAMEL\":103.5,\"CKFLZ\":101.2,\"DSFLZ\":100.6,\"NORMZ\":98,\"DDZ\":80,\"DDCP\":0.12,\"HHRZ\":99.4}"));
        File out = File.createTempFile("stationseries", ".json");
        out.deleteOnExit();
        Files.write(out.toPath(), root.toJSONString().getBytes(StandardCharsets.UTF_8));
        return out;
    }

    String move(String tm, boolean wholeYears) throws Exception {
        if (!wholeYears) return f.format(new Date(f.parse(tm).getTime() + shift));
        return (Integer.parseInt(tm.substring(0, 4)) + years) + tm.substring(4);
    }
}
