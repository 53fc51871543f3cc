package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Model.StationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * A station's detail screens in their default windows: the river station 东江桥 (water level and
 * flow with the active forecast, station properties) and the rain gauge 长岭 (hourly rain).
 * The phone keeps China time; the server moves the data to today, so the windows ending at the
 * next full hour hold the readings of 12-16 08:00 and 12:00 (moved) once those hours have come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StationDetailTest {
    StubServer server;
    AppDriver app = new AppDriver();
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void signIn() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        server = AppDriver.startServer(AppDriver.DATA);
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        for (String step : new String[]{"tap Button_LoginActivity_changeLoginMode", "tapText 用户名密码登录", "type EditText_LoginActivity_username 13800000001",
                "type EditText_LoginActivity_password 123456", "tap iv_private_select", "tap Button_LoginActivity_login"})
            app.step(step);
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void riverStationShowsItsReadingsForecastAndProperties() throws Exception {
        Intent intent = new Intent().putExtra("stationType", StationModel.STATION_TYPE_RIVER)
                .putExtra("stationCode", "60100100").putExtra("stationName", "东江桥");
        StationDetailActivity a = app.launch(StationDetailActivity.class, intent);
        // 18 readings from 12-14 08:00 every 2 hours, then 12-15 20:00, 12-16 08:00 and 12:00 as far as come
        String[] times = {"2026-12-15 20:00:00", "2026-12-16 08:00:00", "2026-12-16 12:00:00"};
        int at = AppDriver.lastByNextHour(times);
        assertEquals(19 + at, a.manager.riverZQModels.size());
        assertEquals(AppDriver.moved("2026-12-14 08:00:00"), a.manager.riverZQModels.get(0).getTM());
        assertEquals(11.57, a.manager.riverZQModels.get(3).getZ(), 1e-9);
        // the newest forecast (长江委) is the active one; its points after the window end lead the table
        assertEquals(9, a.manager.forecastdataList.size());
        String t = app.texts();
        assertTrue(t, t.contains("东江桥") && t.contains(new String[]{"12.35", "12.58", "12.71"}[at]) && t.contains(AppDriver.moved(times[at], "MM-dd HH:mm")));
        app.step("tapText 测站特性");
        t = app.texts();
        assertTrue(t, t.contains("60100100") && t.contains("惠城区东江桥"));
        a.finish();

        // another station's screen, opened before the first is gone, shows its own readings
        app.launch(StationDetailActivity.class, intent.putExtra("stationCode", "60100200").putExtra("stationName", "西河口"));
        t = app.texts();
        assertTrue(t, t.contains("西河口") && t.contains(new String[]{"8.92", "8.80", "8.74"}[at]) && !t.contains("东江桥"));
    }

    @Test
    public void rainGaugeShowsHourlyRainOfTheWindow() throws Exception {
        // as the all-stations list opens a rain gauge: from 08:00 (of yesterday before noon) to the next hour
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        Date end = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        if (hour < 12)
            c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        Intent intent = new Intent().putExtra("stationName", "长岭").putExtra("stationCode", "60600100")
                .putExtra("byPassStartTime", c.getTime()).putExtra("byPassEndTime", end)
                .putExtra("dataType", 1).putExtra("form", "AllStationOnLineActivity");
        app.launch(StationDetailPPActivity.class, intent);
        // the table, newest hour first: 2.5, 4.0, 6.5 and 1.0 mm in the hours to 12-16 12:00 (14.0 mm in
        // all), as far as those hours have come
        ListAdapter rows = ((ListView) app.find("ListView_StationPrecipitationFragment_data")).getAdapter();
        Map<String, String> newest = new HashMap<>(), at12 = null, at11 = null;
        for (int i = 0; i < rows.getCount(); i++) {
            @SuppressWarnings("unchecked") Map<String, String> r = (Map<String, String>) rows.getItem(i);
            if (i == 0) newest = r;
            if (r.get("TM").equals(AppDriver.moved("2026-12-16 12:00", "yyyy/MM/dd HH:mm"))) at12 = r;
            if (r.get("TM").equals(AppDriver.moved("2026-12-16 11:00", "yyyy/MM/dd HH:mm"))) at11 = r;
        }
        int come = AppDriver.lastByNextHour("2026-12-16 09:00:00", "2026-12-16 10:00:00", "2026-12-16 11:00:00", "2026-12-16 12:00:00");
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(end), newest.get("TM"));
        assertEquals(new String[]{"0.0", "2.5", "6.5", "13.0", "14.0"}[come + 1], newest.get("count"));
        if (come == 3) assertEquals("1.0", at12.get("P"));
        if (come >= 2) assertEquals("6.5", at11.get("P"));
        if (come >= 2) assertEquals("13.0", at11.get("count"));
        assertTrue(app.texts().contains("开始：" + new SimpleDateFormat("MM-dd HH:mm").format(c.getTime())));
    }
}
