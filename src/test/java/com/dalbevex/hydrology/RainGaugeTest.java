/*
 * Robolectric tests that sign in against a stub server serving the data file, open the rain-gauge
 * screens for one station with a time window passed in the launch Intent, and read back the list
 * adapter's rows or the visible texts. Each test pins the default zone and the formatter to GMT+8,
 * and teardown stops the server and restores the zone captured at construction. Expected strings
 * holding data-file dates pass through served so they match the shifted dates the server returns.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalbevex.hydrology.Activity.RainfallIntensityActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Activity.StationOriginalPrecipitationActivity;
import com.dalbevex.hydrology.Fragment.StationDetailPPFragment1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The rain gauge 长岭 (60600100) over fixed windows of the data file: its rain per period as bars
 * and list (window, step, a refused window), its original records and its intensity table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RainGaugeTest {
    StubServer server;
    AppDriver app = new AppDriver();
    /**
     * Captured before signIn changes the default, so stop can put it back for later tests.
     */
    TimeZone zone = TimeZone.getDefault();
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Before
    public void signIn() throws Exception {
        // Both the default zone and the formatter's zone are set, so the Date extras parsed here
        // and any default-zone formatting in the app agree on GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        server = AppDriver.startServer(AppDriver.DATA);
        app.signedIn();
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Station name and code go in under two key pairs, and both window bounds are shifted by
     * AppDriver.moved before parsing, so they fall on the served days.
     */
    Intent gauge(String from, String to) throws Exception {
        return new Intent().putExtra("stationName", "长岭").putExtra("stationCode", "60600100").putExtra("STCD", "60600100")
                .putExtra("STNM", "长岭").putExtra("byPassStartTime", f.parse(AppDriver.moved(from))).putExtra("byPassEndTime", f.parse(AppDriver.moved(to))).putExtra("dataType", 1);
    }

    /** Text with the data file's days 12-14 and 12-16 as served (moved to today). */
    static String served(String text) throws Exception {
        // 12-16 first: moved by two days, 12-14 becomes 12-16
        return text.replace("2026/12/16", AppDriver.moved("2026-12-16", "yyyy/MM/dd")).replace("2026/12/14", AppDriver.moved("2026-12-14", "yyyy/MM/dd"))
                .replace("12-16 ", AppDriver.moved("2026-12-16", "MM-dd "));
    }

    /** The list rows as "TM P count", newest first. */
    String rows() {
        ListAdapter a = ((ListView) app.find("ListView_StationPrecipitationFragment_data")).getAdapter();
        StringBuilder sb = new StringBuilder();
        // Rows follow adapter order, each ending in ';', so an empty adapter gives an empty
        // string.
        for (int i = 0; i < a.getCount(); i++) {
            @SuppressWarnings("unchecked") Map<String, String> r = (Map<String, String>) a.getItem(i);
            sb.append(r.get("TM")).append(' ').append(r.get("P")).append(' ').append(r.get("count")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void rainPerPeriodAsBarsAndList() throws Exception {
        StationDetailPPActivity a = app.launch(StationDetailPPActivity.class, gauge("2026-12-16 08:00", "2026-12-16 13:00"));
        // The count column accumulates from the oldest hour: 2.5, 2.5+4.0=6.5, 6.5+6.5=13.0,
        // 13.0+1.0=14.0, 14.0+0.0=14.0.
        assertEquals(served("2026/12/16 13:00 0.0 14.0;2026/12/16 12:00 1.0 14.0;2026/12/16 11:00 6.5 13.0;2026/12/16 10:00 4.0 6.5;2026/12/16 09:00 2.5 2.5;"), rows());
        // the list is on screen below the chart
        assertTrue(app.texts(), app.texts().contains(served("2026/12/16 11:00")) && app.texts().contains(served("开始：12-16 08:00")));
        StationDetailPPFragment1 page = null;
        // The last matching fragment wins; if none matches, page stays null and the next call
        // throws NullPointerException.
        for (android.support.v4.app.Fragment x : a.getSupportFragmentManager().getFragments())
            if (x instanceof StationDetailPPFragment1) page = (StationDetailPPFragment1) x;
        // another window: 12-14 from 08:00 to 14:00
        page.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-14 08:00")), f.parse(AppDriver.moved("2026-12-14 14:00")));
        app.settle();
        // Only the newest two rows are checked; 28.0 is the total over the new window.
        assertTrue(rows(), rows().startsWith(served("2026/12/14 14:00 0.0 28.0;2026/12/14 13:00 2.5 28.0;")));
        // 3-hour step through the interval dialog
        app.step("tapText 1小时");
        app.step("tapText 3小时");
        // Three-hour buckets sum the hourly values, so the top count is 20.5 + 7.5 = 28.0, the
        // same total as the hourly list.
        assertEquals(served("2026/12/14 14:00 7.5 28.0;2026/12/14 11:00 20.5 20.5;"), rows());
        assertTrue(app.texts().contains("3小时"));
        // a start after the end is refused and the list stays
        page.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-15 08:00")), f.parse(AppDriver.moved("2026-12-14 08:00")));
        app.settle();
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        // Comparing against the same three-hour rows shows the refused window left the list
        // unchanged.
        assertEquals(served("2026/12/14 14:00 7.5 28.0;2026/12/14 11:00 20.5 20.5;"), rows());
    }

    @Test
    public void originalRecordsAndIntensityTable() throws Exception {
        app.launch(StationOriginalPrecipitationActivity.class, gauge("2026-12-16 08:00", "2026-12-16 13:00"));
        String t = app.texts();
        assertTrue(t, t.contains("6.5") && t.contains("4.0") && t.contains("2.5"));
        // The intensity screen gets the same five-hour window as the records screen above.
        app.launch(RainfallIntensityActivity.class, gauge("2026-12-16 08:00", "2026-12-16 13:00"));
        t = app.texts();
        // the wettest hour 6.5 mm to 12-16 11:00, 3 hours 13.0 mm, 24 hours all 14.0 mm
        assertTrue(t, t.contains("最大雨量(mm)") && t.contains("6.5") && t.contains("13.0") && t.contains("14.0") && t.contains(served("12-16 11:00")));
    }
}
