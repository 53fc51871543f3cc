/*
 * Runs the cross-section screens through AppDriver against the stub server with a signed-in user.
 * It covers the paged search list with name and code search, and the detail screen's reading
 * series and daily averages. It also covers the base-info page with its duty-phone dial, and the
 * monthly statistics tabs before and after a month change. Assertions read the visible text
 * through app.texts() and text(id), and reach private activity and fragment fields by reflection
 * through field(). Expected dates pass through AppDriver.moved rather than appearing as literals.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.XsmtsBaseInfoActivity;
import com.dalbevex.hydrology.Activity.XsmtsCountActivity;
import com.dalbevex.hydrology.Activity.XsmtsSortActivity;
import com.dalbevex.hydrology.Manager.XsmtManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/**
 * Cross-sections against the stub server: 12 sections (pages of 10), readings 2026-12-14..16 for
 * four of them and one November reading each for 东江桥断面 and 博罗断面.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class XsmtsTest {
    StubServer server;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses getDeclaredField, which only searches the object's own runtime class. A field inherited
     * from a superclass therefore throws NoSuchFieldException. setAccessible lets private fields
     * be read.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView. String.valueOf
     * turns the CharSequence into a String for assertEquals.
     */
    String text(String id) {
        return String.valueOf(((TextView) app.find(id)).getText());
    }

    @Test
    public void searchPagesAndFindsByNameOrCode() throws Exception {
        app.step("tapText 主菜单");
        app.step("tapText 断面查询");
        XsmtsSortActivity a = (XsmtsSortActivity) app.top();
        // The first page holds 10 of the 12 sections. onLoadMore(null) below fetches the next
        // page, which adds the remaining 2 for 12.
        assertEquals(10, ((List<?>) field(a, "xsAlllist")).size());
        assertTrue(app.texts(), app.texts().contains("东江桥断面") && app.texts().contains("(70100101)"));
        a.onLoadMore(null);
        app.settle();
        assertEquals(12, ((List<?>) field(a, "xsAlllist")).size());
        // A name search for "博罗" leaves exactly one section, and 东江桥断面 must disappear from the
        // screen. The search by code 70100201 then finds 西河口断面 along with its district.
        app.type("AutoCompleteTextView_AllStationActivity_search", "博罗");
        app.step("tap btn_serch");
        assertEquals(1, ((List<?>) field(a, "xsAlllist")).size());
        assertTrue(app.texts(), app.texts().contains("博罗断面") && !app.texts().contains("东江桥断面"));
        app.type("AutoCompleteTextView_AllStationActivity_search", "70100201");
        app.step("tap btn_serch");
        assertTrue(app.texts(), app.texts().contains("西河口断面") && app.texts().contains("端州区"));
    }

    @Test
    public void detailSeriesBaseInfoAndDutyPhone() throws Exception {
        app.launch(XsmtsSortActivity.class, new Intent());
        app.step("tapText 东江桥断面");
        XsmtManager d = (XsmtManager) field(app.top(), "manager");
        // readings of 12-09 00:00 .. 12-16 12:00, newest first; the day's average 182.5 meets 180
        assertEquals(6, d.xSDataModelQ.records.size());
        // Records are newest first, so index 0 is the 12-16 12:00 reading, 190.
        assertEquals(190.0, d.xSDataModelQ.records.get(0).getQ(), 1e-9);
        // The period label joins the oldest and newest reading times in MM-dd HH:mm, separated by
        // two spaces.
        assertEquals("开始:" + AppDriver.moved("2026-12-09 00:00", "MM-dd HH:mm") + "  结束:" + AppDriver.moved("2026-12-16 12:00", "MM-dd HH:mm"), text("tv_time_show"));
        assertEquals(AppDriver.moved("2026-12-16") + "达标", text("tv_ismts"));
        assertTrue(app.texts(), app.texts().contains("王建国") && app.texts().contains("下泄流量控制断面"));
        // daily averages 202.5, 150 (below 180) and 182.5
        assertEquals(3, d.xSDataModelQDA.records.size());
        app.step("tapText 日均");
        // With the averages in the order 202.5, 150, 182.5, index 1 is 150. That value is below
        // 180, so the 日均 tab shows its day, 12-15, as 未达标.
        assertEquals(150.0, d.xSDataModelQDA.records.get(1).q_da, 1e-9);
        assertTrue(app.texts(), app.texts().contains("未达标") && app.texts().contains(AppDriver.moved("2026-12-15")));

        app.step("tap tv_data_entry");
        assertTrue(app.top() instanceof XsmtsBaseInfoActivity);
        assertEquals("0752-2281001", text("tv_text5"));
        // Tapping the phone number opens a confirmation first. Only after 继续 is clicked does the
        // dial intent start, and Robolectric's shadow returns that intent without running it.
        app.step("tap tv_text5");
        app.findText("继续").performClick();
        Intent dial = shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0752-2281001", String.valueOf(dial.getData()));

        // fetched by id when no model is passed
        app.launch(XsmtsBaseInfoActivity.class, new Intent().putExtra("xsid", "XS04"));
        assertEquals("白云断面", text("tv_text0"));
        assertEquals("生态水位断面", text("tv_text12"));
    }

    @Test
    public void monthStatisticsInThreeTabs() throws Exception {
        app.step("tapText 主菜单");
        app.step("tapText 断面统计");
        XsmtsCountActivity a = (XsmtsCountActivity) app.top();
        // December: 12 sections, 3 below the instantaneous limit, 4 below the daily one, all missing days
        assertEquals("12", text("tv_xstotal"));
        assertEquals("断面:3", text("tv_xsnmts"));
        assertEquals("断面:4", text("tv_xsnmts_da"));
        assertEquals("断面:12", text("tv_xsnmts_null"));
        // a table opens under its count with its header and rows
        assertFalse(app.texts().contains("所属河流"));
        // Opening the first table changes its toggle label to 收起, and the header (所属河流) and count
        // unit (次) appear.
        app.step("tap tv_show1");
        assertEquals("收起", text("tv_show1"));
        assertTrue(app.texts(), app.texts().contains("所属河流") && app.texts().contains("次"));
        // The 行政区 tab lists rows by district, here 惠城区 and 端州区.
        app.step("tapText 行政区");
        assertTrue(app.texts(), app.texts().contains("惠城区") && app.texts().contains("端州区"));

        // The adapter holds the count, region and river tab fragments, and the assertions below
        // read them directly.
        XsmtsCountActivity.FragmentAdapter pages = (XsmtsCountActivity.FragmentAdapter) field(a, "fragmentAdapter");
        Calendar nov = Calendar.getInstance();
        // Parses the moved November date into a Date, which is passed as the second argument of
        // onDoubleTimeSelect.
        nov.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(AppDriver.moved("2026-11-20")));
        a.onDoubleTimeSelect(null, nov.getTime());
        app.settle();
        // only the region tab reloaded
        assertEquals(AppDriver.moved("2026-11-20", "yyyy-MM"), pages.administrationFragment.requestTime);
        // The count fragment's field still holds December's 断面:3, which shows that picking the
        // month did not refresh it right away.
        assertEquals("断面:3", String.valueOf(((TextView) field(pages.countFragment, "tvXsnmts")).getText()));
        app.step("tapText 统计");
        // After the 统计 tab is shown again, it displays November's counts: one section below each
        // limit.
        assertEquals("断面:1", text("tv_xsnmts"));
        assertEquals("断面:1", text("tv_xsnmts_da"));
        // The river tab still requests December. substring(0, 7) keeps the yyyy-MM part of a
        // longer requestTime.
        assertEquals(AppDriver.moved("2026-12-16", "yyyy-MM"), String.valueOf(pages.riverFragment.requestTime).substring(0, 7));
    }
}
