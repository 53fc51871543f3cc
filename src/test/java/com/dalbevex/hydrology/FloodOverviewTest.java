package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalbevex.hydrology.Activity.FloodRainStationActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.StubServer;

/**
 * The flood overview tab (the default tab after sign-in) against the stub server: its default
 * window is 2026-12-15 08:00 to 2026-12-16 11:00 (moved to today; the latest rain reading is 10:00), where the
 * data's rain gauges sum to 3.5, 12, 18.5, 31, 66.5, 0 and 8 mm (one gauge has no reading and a
 * 200 mm reading falls before the window).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h640dp")
public class FloodOverviewTest {
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        app.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String text(String id) {
        return String.valueOf(((TextView) app.find(id)).getText());
    }

    @Test
    public void overviewCountsAndLevelList() throws Exception {
        assertEquals("8", text("TextView_FloodFragment_rainStationTotalCount"));
        assertEquals("7", text("TextView_FloodFragment_rainStationCount"));
        assertEquals("6", text("TextView_FloodFragment_rainingStationCount"));
        assertEquals("清溪", text("TextView_FloodFragment_rainMaxStationName"));
        assertEquals("66.5", text("TextView_FloodFragment_rainMaxStationPrecipitation"));
        assertEquals("开始：" + AppDriver.moved("2026-12-15 08:00", "MM-dd HH:mm"), text("Button_FloodFragment_timeStart"));
        // river levels: 3 over warning, 2 over guarantee, 1 at the record; 2 reservoirs over the limit
        assertEquals("3", text("TextView_FloodFragment_riverStationWarningCount"));
        assertEquals("2", text("TextView_FloodFragment_riverStationGuaranteeCount"));
        assertEquals("1", text("TextView_FloodFragment_riverStationHighestCount"));
        assertEquals("2", text("TextView_FloodFragment_reservoirStationControlCount"));
        // the river and reservoir blocks below, scrolled to
        app.findText("青山站");
        app.findText("红岩水库");

        // level 10-25mm holds 西岭 (12.0) and 南坪 (18.5), largest first
        app.tap(app.findText("10-25mm"));
        assertTrue(app.top() instanceof FloodRainStationActivity);
        String screen = app.texts();
        assertTrue(screen, screen.indexOf("南坪") >= 0 && screen.indexOf("南坪") < screen.indexOf("西岭"));
        assertTrue(screen, screen.contains("18.5mm") && screen.contains("12.0mm") && !screen.contains("北川"));
        // 西岭's own page shows the same rain
        app.tap(app.findText("西岭"));
        assertTrue(app.top() instanceof StationDetailPPActivity);
        app.findText("12.0");
    }
}
