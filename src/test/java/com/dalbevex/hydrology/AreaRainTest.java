package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalbevex.hydrology.Activity.AreaPrecipitationActivity;
import com.dalbevex.hydrology.Activity.AreaPrecipitationHydrographActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Adapter.AreaPrecipitationFragmentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.StubServer;

/**
 * Area rainfall against the stub server's area tree (长江流域 → 清江流域/沙河流域 → ... → gauges) and
 * the rain-gauge readings around 2026-12-16 (moved to today).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AreaRainTest {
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

    @Test
    public void drillBasinToStationsAndBack() throws Exception {
        // the day tab opens on the day of the latest reading, day 12-17 (12-16 08:00 to 12-17 08:00):
        // 清江下游 = (清溪 16 + 白沙 0) / 2
        app.launch(AreaPrecipitationActivity.class, new Intent());
        String screen = app.texts();
        assertTrue(screen, screen.contains(AppDriver.moved("2026-12-17", "yyyy年MM月dd日")) && screen.contains("清江下游") && screen.contains("8.00mm"));
        // day 12-16 (12-15 08:00 to 12-16 08:00): 南坪's 10.5 + 8 mm, in its row and on its page
        AreaPrecipitationFragmentAdapter.areaPrecipitationDayFragment.onTimeSelect(null, new SimpleDateFormat("yyyy-MM-dd").parse(AppDriver.moved("2026-12-16")));
        app.settle();
        app.step("tapText 沙河干流");
        screen = app.texts();
        assertTrue(screen, screen.contains("南坪片") && screen.contains("北川片"));
        app.step("tapText 南坪片");
        ListView lv = (ListView) app.find("lv_list");
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(app.texts(), app.texts().contains("南坪") && app.texts().contains("18.50"));
        app.tap(app.findText("南坪"));
        assertTrue(app.top() instanceof StationDetailPPActivity);
        assertTrue(app.texts(), app.texts().contains("18.5"));
        app.back();
        app.step("tap Button_AreaPrecipitationDayFragment_back");
        assertTrue(app.texts(), app.texts().contains("北川片"));
        app.step("tap Button_AreaPrecipitationDayFragment_back");
        assertTrue(app.texts(), app.texts().contains("沙河干流"));
    }

    @Test
    public void menuDayTabBackKeyAndLeafBasinStations() throws Exception {
        // from the main menu; the day tab shows day 12-17 (12-16 08:00 to 12-17 08:00)
        app.step("tapText 主菜单");
        app.step("tapText 面雨量");
        assertTrue(app.top() instanceof AreaPrecipitationActivity);
        // the back key climbs from 沙河干流's sub-areas to the top list, the screen stays open
        app.step("tapText 沙河干流");
        assertTrue(app.texts(), app.texts().contains("南坪片"));
        app.back();
        assertTrue(app.top() instanceof AreaPrecipitationActivity);
        String screen = app.texts();
        assertTrue(screen, screen.contains("清江上游") && !screen.contains("南坪片"));
        // 清江上游 has no sub-areas: its gauges 东岗 (2 mm) and 西岭 (5 mm)
        app.step("tapText 清江上游");
        ListView lv = (ListView) app.find("lv_list");
        assertEquals(2, lv.getAdapter().getCount());
        screen = app.texts();
        assertTrue(screen, screen.contains("东岗") && screen.contains("(60101)") && screen.contains("2.00mm") && screen.contains("西岭") && screen.contains("(60102)") && screen.contains("5.00mm"));
    }

    @Test
    public void timeSpanTenDaysAndMonthTabs() throws Exception {
        // latest reading 2026-12-16 10:00: the time span runs from 12-15 08:00 to 12-16 11:00 (清溪's
        // 200 mm of 12-15 06:00 falls before it), the ten-day period is December's middle one and
        // holds every reading, as the month does
        String[] tabs = {"时段雨量", "旬雨量", "月雨量"}, ids = {"Time", "TenDays", "Month"};
        // (moved to today, the readings from 12-14 20:00 on may straddle a ten-day period: then only the time span)
        String ten = tenDays("2026-12-16 10:00:00");
        String[] periods = {"开始 " + AppDriver.moved("2026-12-15 08:00") + " 结束 " + AppDriver.moved("2026-12-16 11:00"), ten, ten.substring(0, 8)};
        // 清江下游 = (清溪 + 白沙) / 2: (66.5 + 8) / 2 and (266.5 + 8) / 2; 石门柳林 = 柳林's 5 / 2 in the
        // longer periods
        String[] lower = {"37.30mm", "137.30mm", "137.30mm"}, shimen = {"0.00mm", "2.50mm", "2.50mm"};
        app.launch(AreaPrecipitationActivity.class, new Intent());
        for (int i = 0; i < (ten.equals(tenDays("2026-12-14 20:00:00")) ? 3 : 1); i++) {
            // the tabs switch pages without animation, so the new page is on screen at once
            app.step("tapText " + tabs[i]);
            String screen = app.texts();
            assertTrue(screen, screen.contains(periods[i]) && screen.contains(lower[i]) && screen.contains(shimen[i]) && !screen.contains("8.00mm"));
            // 沙河干流 → 南坪片 (南坪 10.5 + 8) and 北川片 (北川 16 + 15) → 北川's gauge
            app.step("tapText 沙河干流");
            screen = app.texts();
            assertTrue(screen, screen.contains("南坪片") && screen.contains("18.50mm") && screen.contains("31.00mm"));
            app.step("tapText 北川片");
            screen = app.texts();
            assertTrue(screen, screen.contains("北川") && screen.contains("(60104)") && screen.contains("31.00mm") && !screen.contains("南坪片"));
            app.step("tap Button_AreaPrecipitation" + ids[i] + "Fragment_back");
            assertTrue(app.texts(), app.texts().contains("南坪片"));
            app.step("tap Button_AreaPrecipitation" + ids[i] + "Fragment_back");
            screen = app.texts();
            assertTrue(screen, screen.contains("清江下游") && screen.contains(lower[i]) && !screen.contains("南坪片"));
        }
    }

    /** The ten-day period (starting at 08:00) holding a time of the data file, moved as served. */
    static String tenDays(String tm) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(AppDriver.moved(tm)));
        c.add(Calendar.HOUR_OF_DAY, -8);
        return new SimpleDateFormat("yyyy年MM月").format(c.getTime()) + new String[]{"上旬", "中旬", "下旬"}[Math.min(2, (c.get(Calendar.DAY_OF_MONTH) - 1) / 10)];
    }

    @Test
    public void areaSeriesWithRunningTotals() throws Exception {
        // the area's series opens from its row
        app.launch(AreaPrecipitationActivity.class, new Intent());
        android.view.View row = (android.view.View) app.findText("沙河干流").getParent();
        app.tap(row.findViewById(com.dalbevex.hydrology.R.id.ll_left));
        assertTrue(app.top() instanceof AreaPrecipitationHydrographActivity);
        assertEquals("201", app.top().getIntent().getStringExtra("qyid"));
        String screen = app.texts();
        // daily means of 南坪 and 北川: day 12-16 (12-15 08:00 to 12-16 08:00) (18.5 + 31) / 2 = 24.8,
        // the only rainy day of the ten, so the running total ends at 24.8 too
        assertTrue(screen, screen.contains(AppDriver.moved("2026-12-16", "MM月dd日")) && screen.contains("24.8"));
        ListView lv = (ListView) app.find("ListView_StationPrecipitationFragment_data");
        assertTrue(lv.getAdapter().getCount() >= 10);
        // another interval from the dialog
        app.step("tap LinearLayout_StationPrecipitationFragment_filter");
        app.step("tapText 月");
        assertTrue(app.texts(), app.texts().contains("月") && !app.texts().contains(AppDriver.moved("2026-12-16", "MM月dd日")));
    }
}
