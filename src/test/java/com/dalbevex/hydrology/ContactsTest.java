/*
 * Checks address-book sync and the contact screens, then the per-centre telemetry receipt
 * statistics, under Robolectric against a stub server. setUp starts the server and marks the app
 * as signed in. The tests call the managers directly, passing one shared ViewCallBack that stores
 * "ok" or the failure message in result. After each call, settle lets the reply land before the
 * test reads the manager's lists. Sync must come before the contact list opens, and each
 * statistics call is settled before its list is read.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalbevex.hydrology.Activity.ContactListActivity;
import com.dalbevex.hydrology.Activity.ContactPageActivity;
import com.dalbevex.hydrology.Manager.AddressBook.AddressBookManager;
import com.dalbevex.hydrology.Manager.NotificationStatisticsManager;
import com.dalbevex.hydrology.Model.StationStatisticDetalModel;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.StubServer;

/**
 * The address book (市水文局 with 水情科, 站网科 and 预报组) and the telemetry receipt statistics of
 * 东江遥测中心 and 西江遥测中心 for 2026-12-16 08:00 and 09:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ContactsTest {
    StubServer server;
    AppDriver app = new AppDriver();
    /**
     * Outcome of the latest callback: "ok" on success, the error message on failure, and null
     * until one fires.
     */
    String result;

    /**
     * Shared by every manager call in a test, so result only reflects the most recent reply.
     */
    ViewCallBack callback = new ViewCallBack() {
        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onFailure(String errorMsg) {
            result = errorMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void organisationContactsAndContactPage() {
        AddressBookManager book = new AddressBookManager(app.top());
        // The sync is settled and checked before ContactListActivity is launched, so the lists
        // draw on synced data.
        book.syncAddressBook(callback);
        app.settle();
        assertEquals("ok", result);
        // Opens organisation 1 with its title; the screen shows its contact and both
        // sub-organisations.
        app.launch(ContactListActivity.class, new Intent().putExtra("orgId", "1").putExtra("title", "市水文局"));
        String screen = app.texts();
        assertTrue(screen, screen.contains("市水文局") && screen.contains("赵局长") && screen.contains("水情科") && screen.contains("站网科"));
        app.step("tapText 水情科");
        screen = app.texts();
        // by pinyin: lisi, wangwu, zhangsan; then the sub-organisation
        assertTrue(screen, screen.indexOf("李四") < screen.indexOf("王五") && screen.indexOf("王五") < screen.indexOf("张三")
                && screen.indexOf("张三") < screen.indexOf("预报组") && !screen.contains("赵局长"));
        app.step("tapText 李四");
        assertTrue(app.top() instanceof ContactPageActivity);
        screen = app.texts();
        assertTrue(screen, screen.contains("李四") && screen.contains("水情科") && screen.contains("13800000002"));
        // After clearAll, organisation 1 reads back with no users.
        book.clearAll();
        assertEquals(0, book.getChildOfOrg("1").userArray.size());
    }

    @Test
    public void telemetryReceiptsPerCentre() throws Exception {
        NotificationStatisticsManager m = new NotificationStatisticsManager();
        m.getTelemetryCenters(callback);
        app.settle();
        assertEquals(2, m.telemetryCenterModelList.size());
        assertEquals("东江遥测中心", m.telemetryCenterModelList.get(0).getTcName());
        // The hour key uses the yyyy-MM-dd HH pattern, moved to today like the served data.
        m.getCountOfTeleReceivedOnTCs(AppDriver.moved("2026-12-16 08:00", "yyyy-MM-dd HH"), callback);
        app.settle();
        // Received over total per centre at 08:00: 2 of 3 for the first centre and 1 of 2 for the
        // second.
        assertEquals("2/3", m.telestatisticsModelList.get(0).getStatisticsNum() + "/" + m.telestatisticsModelList.get(0).getTotal());
        assertEquals("1/2", m.telestatisticsModelList.get(1).getStatisticsNum() + "/" + m.telestatisticsModelList.get(1).getTotal());
        m.getCountOfTeleReceivedOnTCs(AppDriver.moved("2026-12-16 09:00", "yyyy-MM-dd HH"), callback);
        app.settle();
        // At 09:00 the counts drop to 1 and 0.
        assertEquals("1", m.telestatisticsModelList.get(0).getStatisticsNum());
        assertEquals("0", m.telestatisticsModelList.get(1).getStatisticsNum());
        m.getTelemetryStations(1, callback);
        app.settle();
        assertEquals(3, m.telemetryStationModelList.size());
        assertEquals("长岭", m.telemetryStationModelList.get(2).getStnm());
        // The detail for centre 1 at 08:00 gives each station's received (REC) and sent (SND)
        // records; the second station has no received Z but does have a sent Z with its time.
        m.getTSDetialOfTC(AppDriver.moved("2026-12-16 08:00", "yyyy-MM-dd HH"), 1, callback);
        app.settle();
        StationStatisticDetalModel east = m.stationStatisticDetalModelList.get(0);
        assertEquals("东江桥", east.getItemKw());
        assertEquals(AppDriver.moved("2026-12-16 08:03:05"), east.getREC().getP().getRSTM());
        StationStatisticDetalModel hill = m.stationStatisticDetalModelList.get(1);
        assertEquals(null, hill.getREC().getZ());
        assertEquals(AppDriver.moved("2026-12-16 08:01:40"), hill.getSND().getZ().getRSTM());
        // Centre 9 is unknown, so the failure message lands in result.
        m.getTelemetryStations(9, callback);
        app.settle();
        assertEquals("遥测中心不存在", result);
    }
}
