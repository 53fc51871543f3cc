/*
 * Robolectric tests open the forecast and live rainfall screens from the main menu and check which
 * images each day or range loads. They read the pager adapter's private image list and set the
 * screens' private time pickers by reflection, instead of scrolling through the views. data()
 * writes a temporary copy of the shared data with 52 added rain gauges and their readings. signIn
 * serves that copy, and rainyGauges recounts the expected per-station list from the same Tables
 * rows. Times in the data are passed through AppDriver.moved and then parsed with the test's
 * format in the phone's zone.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dalbevex.hydrology.Activity.GraphicActivity;
import com.dalbevex.hydrology.Activity.RainfallLiveMapActivity;
import com.dalbevex.hydrology.Activity.RainfallLiveMapActivityTest;
import com.dalbevex.hydrology.Activity.SingleRainfallActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;
import stubserver.Tables;

/**
 * Forecast products by day, the live rainfall maps and rainfall per station. The server serves the
 * product days (2026-12-15/16) moved so that 2026-12-16 is today (the maps refuse a day more than
 * 15 days back, and the day screens open on the current month); 52 rain gauges with rain at
 * 2026-12-16 10:00 are added so the per-station list has a second page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductTest {
    StubServer server;
    AppDriver app = new AppDriver();
    /**
     * This parses the "yyyy-MM-dd HH:mm:ss" strings that AppDriver.moved returns; signIn sets its
     * zone.
     */
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void signIn() throws Exception {
        server = AppDriver.startServer(data());
        // the format was made before the driver set the phone's zone
        f.setTimeZone(TimeZone.getDefault());
        app.signedIn();
        app.step("tapText 主菜单");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void forecastImagesOfADay() throws Exception {
        // 长江委预报 → 降雨预报图: the month's index marks the two days, the latest day opens
        app.step("tapText 长江委预报");
        app.step("tapText 降雨预报图");
        assertTrue(app.top() instanceof GraphicActivity);
        assertEquals(2, urls().size());
        app.step("tap Button_GraphicActivity_date");
        Calendar day15 = moved("2026-12-15 08:00:00");
        // When the earlier day falls in the previous month, the calendar must first be paged back
        // with "<" before the day can be tapped.
        boolean sameMonth = day15.get(Calendar.MONTH) == moved("2026-12-16 08:00:00").get(Calendar.MONTH);
        if (sameMonth) {
            // Opaque white text marks a day that has images.
            assertEquals(0xFFFFFFFF, ((TextView) app.findText(String.valueOf(day15.get(Calendar.DAY_OF_MONTH)))).getCurrentTextColor());
        } else {
            app.step("tapText <");
        }
        app.step("tapText " + day15.get(Calendar.DAY_OF_MONTH));
        // Picking a single day shows only that day's image.
        assertEquals(1, urls().size());
        assertTrue(urls().get(0).endsWith("cjh-rain-20261215.png"));
        app.back();
        app.back();

        // 模式预报 → 欧洲中心资料: the latest day's 20:00 run; its month's marks load with the month
        app.step("tapText 模式预报");
        app.step("tapText 欧洲中心资料");
        assertEquals(1, urls().size());
        assertTrue(urls().get(0), urls().get(0).endsWith("EC_RAIN_24H_SURF_202612162000_024_A.png"));
        assertEquals("依据时间:20", ((TextView) app.find("Button_GraphicActivity_changeTime")).getText().toString());
        app.step("tap Button_GraphicActivity_date");
        // Paging back and then forward again makes the month reload with its marks; when the two
        // days lie in different months, the single step back already reaches the earlier day.
        app.step("tapText <");
        if (sameMonth)
            app.step("tapText >");
        TextView cell = (TextView) app.findText(String.valueOf(day15.get(Calendar.DAY_OF_MONTH)));
        assertEquals(0xFFFFFFFF, cell.getCurrentTextColor());
        app.tap(cell);
        assertEquals(1, urls().size());
        assertTrue(urls().get(0), urls().get(0).endsWith("EC_RAIN_24H_SURF_202612152000_024_A.png"));
    }

    @Test
    public void liveRainfallMapsForARange() throws Exception {
        app.step("tapText 实况雨量图");
        // mode, row, range start, end, images of the range
        Object[][] modes = {
                {"日雨量", "2026-12-15 08:00:00", "2026-12-16 09:00:00", 2},
                {"逐小时雨量", "2026-12-15 08:00:00", "2026-12-16 08:00:00", 2},
                {"逐时段累计雨量", "2026-12-16 08:00:00", "2026-12-16 12:00:00", 2},
                {"6小时时段雨量", "2026-12-12 08:00:00", "2026-12-16 09:00:00", 2}};
        for (Object[] m : modes) {
            app.step("tapText " + m[0]);
            assertTrue(app.top() instanceof RainfallLiveMapActivity);
            // first the latest image of each kind
            assertEquals(1, urls().size());
            assertTrue(app.texts(), app.texts().contains((String) m[0]));
            pick(moved((String) m[1]).getTime(), moved((String) m[2]).getTime());
            assertFalse(app.texts().contains("选择时间段"));
            // The failure message carries the mode and the URLs actually loaded.
            assertEquals(m[0] + " " + urls(), (int) (Integer) m[3], urls().size());
            String end = new SimpleDateFormat("MM月dd日").format(moved("2026-12-16 08:00:00").getTime());
            String label = ((TextView) app.find("tv_startTime")).getText().toString();
            // The range label must hold "至" and the range end's day in month-day form.
            assertTrue(label, label.contains("至") && label.contains(end));
            app.step("tapText 实况微波产品");
            assertEquals(1, urls().size());
            // the pager's one page is the one whose dot is filled
            assertEquals(0, (int) ReflectionHelpers.getField(app.find("indicator"), "currentPage"));
            app.step("tap Button_GraphicActivity_back");
        }
        // the hourly map takes two days at most: the picker stays open with the message
        app.step("tapText 逐小时雨量");
        // A three-day range is over the two-day limit of the hourly map.
        pick(moved("2026-12-13 08:00:00").getTime(), moved("2026-12-16 08:00:00").getTime());
        assertEquals("最多允许跨度为2天", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("选择时间段"));
        app.step("tapText 取消");
        app.step("tap Button_GraphicActivity_back");
        app.back();

        // 日雨量图: the current month's days, the latest day's full-day images; then the day before
        app.step("tapText 日雨量图");
        assertTrue(app.top() instanceof RainfallLiveMapActivityTest);
        assertEquals(2, urls().size());
        assertTrue(urls().get(0).endsWith("live-day-20261216-1.png"));
        Calendar day15 = moved("2026-12-15 08:00:00");
        app.step("tap Button_GraphicActivity_date");
        if (day15.get(Calendar.MONTH) != moved("2026-12-16 08:00:00").get(Calendar.MONTH))
            app.step("tapText <");
        app.step("tapText " + day15.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, urls().size());
        assertTrue(urls().get(1).endsWith("live-day-20261215-2.png"));
    }

    @Test
    public void newRangeWithTheMicrowaveProductShowsTheHighlightedProduct() throws Exception {
        app.step("tapText 实况雨量图");
        app.step("tapText 日雨量");
        app.step("tapText 实况微波产品");
        pick(moved("2026-12-15 08:00:00").getTime(), moved("2026-12-16 09:00:00").getTime());
        // the pager holds the images of the product whose button is highlighted
        int blue = app.top().getResources().getColor(R.color.theme_blue);
        boolean microwave = ((TextView) app.find("btn_mproduct")).getCurrentTextColor() == blue;
        // Exactly one of the two product buttons is in theme blue. The != between two booleans
        // acts as an exclusive or.
        assertTrue(((TextView) app.find("btn_product")).getCurrentTextColor() == blue != microwave);
        assertFalse(urls().isEmpty());
        for (String url : urls())
            assertEquals(url + (microwave ? " under 实况微波产品" : " under 实况融合产品"), microwave, url.contains("-m-"));
    }

    @Test
    public void rainfallPerStationFiftyAPage() throws Exception {
        app.step("tapText 单站雨量");
        SingleRainfallActivity a = (SingleRainfallActivity) app.top();
        app.step("tap Button_SingleRainfallActivity_timeStart");
        // The picker is a private field, so its times are set directly and then confirmed with the
        // screen's own button.
        Field picker = SingleRainfallActivity.class.getDeclaredField("timePickerView");
        picker.setAccessible(true);
        com.galbenia.Widget.PickerView.DoubleTimePickerView p = (com.galbenia.Widget.PickerView.DoubleTimePickerView) picker.get(a);
        p.setTimeStart(f.parse(AppDriver.moved("2026-12-15 08:00:00")));
        p.setTimeEnd(f.parse(AppDriver.moved("2026-12-16 12:00:00")));
        app.step("tapText 确定");
        assertTrue(app.texts(), app.texts().contains("开始：" + AppDriver.moved("2026-12-15 08:00")) && app.texts().contains("结束：" + AppDriver.moved("2026-12-16 12:00")));
        ListView lv = (ListView) app.find("lv_list");
        // The first page holds 50 stations.
        assertEquals(50, lv.getAdapter().getCount());
        // heaviest first: 雨站52 (26.0 mm) comes before 雨站51 (25.5 mm), 雨站2 (1.0 mm) is on the next page
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            names.add(((TextView) lv.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        assertTrue(names.toString(), names.indexOf("雨站51") == names.indexOf("雨站52") + 1 && !names.contains("雨站2"));
        // Gauge i gets i × 0.5 mm in data(), so gauge 52 shows 26.0 mm.
        assertEquals("26.0mm", ((TextView) lv.getChildAt(names.indexOf("雨站52")).findViewById(R.id.text3)).getText().toString());
        a.onLoadMore((PullToRefreshLayout) app.find("PullToRefreshLayout_SingleRainfallActivity_pullToRefresh"));
        app.settle();
        // After loading more, the list must hold every gauge with rain in the range, counted from
        // the same Tables rows the server uses.
        assertEquals(rainyGauges("2026-12-15 08:00:00", "2026-12-16 12:00:00"), lv.getAdapter().getCount());
        app.tap(lv.getChildAt(names.indexOf("雨站52")));
        assertTrue(app.top() instanceof StationDetailPPActivity);
        // its own page shows the same rain
        assertTrue(app.texts(), app.texts().contains("雨站52") && app.texts().contains("26.0"));
    }

    /** Sets the open range picker of the live map and confirms. */
    void pick(Date start, Date end) throws Exception {
        Activity a = app.top();
        app.step("tap Button_GraphicActivity_date");
        // The field is looked up on the live map class, so the top activity must be of that class.
        Field field = RainfallLiveMapActivity.class.getDeclaredField("timePickerView");
        field.setAccessible(true);
        com.galbenia.Widget.PickerView.RainfallTimePickerView p = (com.galbenia.Widget.PickerView.RainfallTimePickerView) field.get(a);
        p.setTimeStart(start);
        p.setTimeEnd(end);
        app.step("tapText 确定");
    }

    @SuppressWarnings("unchecked")
    List<String> urls() throws Exception {
        Object adapter = ((ViewPager) app.find("pager")).getAdapter();
        // getDeclaredField finds only fields declared by the adapter's own class, not inherited
        // ones.
        Field images = adapter.getClass().getDeclaredField("images");
        images.setAccessible(true);
        return (List<String>) images.get(adapter);
    }

    Calendar moved(String tm) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(AppDriver.moved(tm)));
        return c;
    }

    /** Rain gauges (rainStations, the added ones too) with at least 0.1 mm in start < TM <= end, as served. */
    int rainyGauges(String start, String end) throws Exception {
        Map<String, Double> sums = new HashMap<>();
        for (Object o : Tables.rows("sTPPTNR")) {
            JSONObject r = (JSONObject) o;
            // Times are compared as strings, which follows time order for this fixed-width format.
            // Start is excluded and end is included, and only readings whose station is listed in
            // rainStations count.
            if (r.getString("TM").compareTo(AppDriver.moved(start)) > 0 && r.getString("TM").compareTo(AppDriver.moved(end)) <= 0
                    && Tables.find("rainStations", "stcd", r.get("STCD")) != null)
                sums.merge(r.getString("STCD"), r.getDoubleValue("DRP"), Double::sum);
        }
        int n = 0;
        // A gauge counts when its summed rainfall reaches 0.1 mm; gauge 1, for example, has 0.5 mm
        // from its added reading alone.
        for (double v : sums.values())
            if (v >= 0.1) n++;
        return n;
    }

    File data() throws Exception {
        // OrderedField keeps the file's key order when it is written back out.
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(AppDriver.DATA.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        List<JSONObject> gauges = new ArrayList<>();
        for (int i = 1; i <= 52; i++) {
            JSONObject st = new JSONObject(true), r = new JSONObject(true);
            // The codes run from "61901" to "619052", each with a matching reading below.
            st.put("stcd", "6190" + i);
            st.put("stnm", "雨站" + i);
            st.put("hnnm", "测试水系");
            st.put("rvnm", "测试河");
            st.put("bsnm", "长江流域");
            gauges.add(st);
            r.put("STCD", "6190" + i);
            // The reading's time is the moved time shifted by Tables.move, using minus the day
            // count that Tables.days gives for the file's writtenFor value.
            r.put("TM", Tables.move(AppDriver.moved("2026-12-16 10:00:00"), -Tables.days(root.getString("writtenFor"))));
            r.put("DRP", i * 0.5);
            root.getJSONArray("sTPPTNR").add(r);
        }
        root.getJSONArray("rainStations").addAll(gauges);
        // The copy is written to a temporary file that is deleted when the JVM exits.
        File out = File.createTempFile("products", ".json");
        out.deleteOnExit();
        Files.write(out.toPath(), root.toJSONString().getBytes(StandardCharsets.UTF_8));
        return out;
    }
}
