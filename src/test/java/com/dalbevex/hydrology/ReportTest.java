/*
 * Exercises filing, viewing and reviewing data reports, and the water information form, against a
 * stub server that is restarted and signed into before each test. Tests move through screens with
 * AppDriver steps (tapping texts or view ids and typing into fields). Results are checked in two
 * ways: by row counts of the lists on screen through rows(), and by reading the stub server's
 * tables directly through record() and count(). file() holds the shared path of opening a new
 * report and choosing first a station, then a report item.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Activity.ReportAddDataActivity;
import com.dalbevex.hydrology.Activity.ReportCheckListActivity;
import com.dalbevex.hydrology.Activity.ReportListActivity;
import com.dalbevex.hydrology.Activity.WaterInformationReportActivity;
import com.galbenia.Widget.PickerView.FloatTimePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubserver.StubServer;
import stubserver.Tables;

/**
 * Data reports against the stub server, signed in as 张三 (uid 1): own filings are 东江桥 (pending)
 * and 青山水库 (passed); the reviewer's pending list holds 李四's rainfall filing for 东江桥 and
 * 张三's own river filing. Water information: 东江桥 has 7 river records (pages of 5).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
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

    int rows(String listId) {
        ListView lv = (ListView) app.find(listId);
        // A ListView's adapter also counts its header views, so they are subtracted; a list with
        // no adapter yet counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    /**
     * The form is expected to refuse an item before a station, so this first taps the item chooser
     * to check the toast, then picks the station and the item. The caller is left on the add
     * screen, ready for values and submit.
     */
    void file(String station, String item) {
        app.step("tapText +创建报送");
        assertTrue(app.top() instanceof ReportAddDataActivity);
        app.step("tapText 选择报汛项目");
        assertEquals("请选择测站", ShadowToast.getTextOfLatestToast());
        app.step("tapText 选择测站");
        app.step("tapText " + station);
        app.step("tapText 选择报汛项目");
        app.step("tapText " + item);
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void fileViewAndReview() {
        app.launch(ReportListActivity.class, new Intent());
        // The two own filings from the data file.
        assertEquals(2, rows("ListView_ReportListActivity_list"));
        // rainfall report for 长岭 (a rain gauge of centre 东江遥测中心)
        file("长岭", "雨情");
        app.step("tap tv_report_hour_rain");
        // "-." is no number: OK keeps the dialog open for a correction
        app.step("type et_value1 -.");
        app.step("tapText 确定");
        // The field still holds the invalid text, which shows that OK did not close the dialog.
        assertEquals("-.", ((EditText) app.find("et_value1")).getText().toString());
        app.step("type et_value1 8.5");
        app.step("tapText 确定");
        app.step("tap Button_submit");
        assertTrue(app.top() instanceof ReportListActivity);
        // river level report for 东江桥
        file("东江桥", "水情");
        app.step("tap Button_submit");
        // The two filings from the data plus the two just submitted: 2+2=4.
        assertEquals(4, rows("ListView_ReportListActivity_list"));
        String screen = app.texts();
        assertTrue(screen, screen.contains("长岭") && screen.contains("水情") && screen.contains("待审核"));
        // view the filed rainfall report
        app.step("tapText 长岭");
        assertTrue(app.top() instanceof ReportAddDataActivity);
        screen = app.texts();
        assertTrue(screen, screen.contains("8.5 mm"));
        app.step("back");

        // review: the pending list holds both pending 东江桥 filings and the two new ones
        app.launch(ReportCheckListActivity.class, new Intent());
        assertEquals(4, rows("ListView_check"));
        assertEquals(1, rows("ListView_end"));
        ListView lv = (ListView) app.find("ListView_check");
        // Header views come first in the adapter, so index getHeaderViewsCount() is the first data
        // row; its view is built and tapped directly.
        app.tap(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv));
        app.step("tapText 审核");
        app.step("tapText 选择审核结论");
        app.step("tapText 审核通过");
        app.step("tapText 填写审核注记");
        app.step("type et_value1 核对无误");
        app.step("tapText 确定");
        app.step("tap btn_ok");
        app.step("tapText 继续");
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        // The server table is checked as well as the toast: exactly one record must carry the note
        // typed above together with rvst 1.
        int reviewed = 0;
        for (Object o : Tables.rows("reportRecords"))
            if ("核对无误".equals(((JSONObject) o).getString("rvnt")) && ((JSONObject) o).getIntValue("rvst") == 1) reviewed++;
        assertEquals(1, reviewed);
        app.launch(ReportCheckListActivity.class, new Intent());
        // Passing one filing moves it across: pending drops from 4 to 3 and the done list grows
        // from 1 to 2.
        assertEquals(3, rows("ListView_check"));
        assertEquals(2, rows("ListView_end"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void waterInformation() throws Exception {
        WaterInformationReportActivity a = app.launch(WaterInformationReportActivity.class, new Intent());
        assertEquals("东江桥 - 60100100", ((android.widget.TextView) app.find("tv_select_station")).getText().toString());
        // 7 river records in pages of 5 give 5 rows on the first page and 7-5=2 on the second.
        assertEquals(5, rows("lv_list"));
        app.step("tap btn_next_page");
        assertEquals(2, rows("lv_list"));
        assertTrue(app.findText(AppDriver.moved("2026-12-15 16:00:00")) != null);
        // load a record into the form, change the level and submit it again
        ((View) app.findText(AppDriver.moved("2026-12-15 20:00:00")).getParent()).performClick();
        app.settle();
        EditText level = (EditText) app.find("et_report_water_level");
        assertEquals("12.91", level.getText().toString());
        level.setText("12.95");
        app.step("tap btn_submit_data");
        app.step("tapText 提交");
        assertEquals("12.95", record("60100100", "RIVER", AppDriver.moved("2026-12-15 20:00:00")).getJSONObject("data").getString("z"));
        // The count stays at 7, so resubmitting an existing time replaced the record instead of
        // adding one.
        assertEquals(7, count("60100100", "RIVER"));
        // delete the newest record
        ((View) app.findText(AppDriver.moved("2026-12-16 08:00:00")).getParent()).performLongClick();
        app.step("tapText 删除");
        // The long press and delete remove exactly one record: 7 becomes 6.
        assertEquals(6, count("60100100", "RIVER"));
        // a report time after now is refused by the form
        ((FloatTimePickerView.OnDoubleTimeSelectListener) a.getReportViewBase("PPTN"))
                .onDoubleTimeSelect(null, new Date(System.currentTimeMillis() + 3600_000L));
        assertEquals("报送时间不能超出当前时间，请重新选择。", ShadowToast.getTextOfLatestToast());
        // a sluice's gate form takes numbers
        app.step("tapText 东江桥 - 60100100");
        app.step("tapText 北闸");
        app.step("tapText 闸门启闭");
        app.step("type et_report_gate_flow 85");
        assertEquals("85", ((EditText) app.find("et_report_gate_flow")).getText().toString());
    }

    /**
     * Returns the first record that matches station, type and time, or null; a null makes the
     * caller's getJSONObject throw rather than fail an assertion.
     */
    JSONObject record(String stcd, String chtype, String tm) {
        for (Object o : Tables.rows("chReportRecords"))
            if (stcd.equals(((JSONObject) o).getString("stcd")) && chtype.equals(((JSONObject) o).getString("chtype")) && tm.equals(((JSONObject) o).getString("tm"))) return (JSONObject) o;
        return null;
    }

    /**
     * Counts the table rows for one station and type, whatever their time.
     */
    int count(String stcd, String chtype) {
        int n = 0;
        for (Object o : Tables.rows("chReportRecords"))
            if (stcd.equals(((JSONObject) o).getString("stcd")) && chtype.equals(((JSONObject) o).getString("chtype"))) n++;
        return n;
    }
}
