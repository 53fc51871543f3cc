/*
 * Drives two screens through AppDriver against a StubServer started for each test: the station
 * comparison screen over a chosen range, and the approval list opening a station's approval
 * document. signIn pins the default zone to GMT+8 before starting the server and signing in, and
 * stop stops the server and restores the zone saved when the instance was built. The approval test
 * checks that the document is written once under an MD5 of its file name and that a second open
 * reuses that file.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalbevex.hydrology.Activity.HistoricalPeriodActivity;
import com.dalbevex.hydrology.Activity.StationApprovalActivity;
import com.dalbevex.hydrology.Activity.StationComparisonActivity;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.galbenia.Utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import stubserver.StubServer;

/** A group's stations compared over a range, and a station's approval document from the approval list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HistoryTest {
    StubServer server;
    AppDriver app = new AppDriver();
    /**
     * Read when the instance is built, before signIn changes the default, so stop can restore it
     * for later tests in the same JVM.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void signIn() throws Exception {
        // Set before the server starts and the app signs in, so the parsing in the tests and the
        // app's own times both use GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        server = AppDriver.startServer(AppDriver.DATA);
        app.signedIn();
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void groupStationsOverARange() throws Exception {
        StationComparisonActivity a = app.launch(StationComparisonActivity.class, new Intent().putExtra("stationCode", "60100100"));
        // SimpleDateFormat parses in the default zone, which signIn has made GMT+8.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The range callback is called directly instead of through the picker, with null as its
        // first argument; the screen is read only after settle.
        a.onDoubleTimeSelect(null, f.parse(AppDriver.moved("2026-12-16 00:00")), f.parse(AppDriver.moved("2026-12-16 23:59")));
        app.settle();
        String t = app.texts();
        // group 东江干流: 东江桥 and 西河口 at 12-16 08:00 and 12:00
        assertTrue(t, t.contains("东江干流") && t.contains("东江桥") && t.contains("西河口") && t.contains("12.71") && t.contains("8.74"));
        // The switch followed by 流量 changes the shown values, so the flow figures are checked
        // next.
        app.step("tap LinearLayout_StationComparison_switch");
        app.step("tapText 流量");
        t = app.texts();
        assertTrue(t, t.contains("371") && t.contains("138"));
    }

    @Test
    public void approvalDocumentDownloadedOnceThenCached() throws Exception {
        // Storage permission is granted up front so the download can be written to the app folder.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(com.hjq.permissions.Permission.Group.STORAGE);
        app.launch(HistoricalPeriodActivity.class, new Intent().putExtra("mode", 2).putExtra("title", "测站审批"));
        String t = app.texts();
        assertTrue(t, t.contains("青山水库") && t.contains("白云水库") && !t.contains("东江桥"));
        // The cached file's name is the MD5 of the document name under the app folder; deleting it
        // first forces the first open to download.
        File pdf = new File(PathUtil.getFolderPathOfAPP() + MD5.getMD5("青山水库2026年汛期调度运用计划批复.pdf"));
        pdf.delete();
        app.step("tapText 青山水库");
        assertTrue(app.top() instanceof StationApprovalActivity);
        assertTrue(pdf.exists());
        // ISO-8859-1 maps each byte to one char, so startsWith checks the file's raw leading bytes
        // against the PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // A fixed modification time is stamped on the file: a second download would rewrite it and
        // change this value, so equality after the reopen shows the cached file was used.
        pdf.setLastModified(1000000000000L);
        app.step("back");
        app.step("tapText 青山水库");
        assertTrue(app.top() instanceof StationApprovalActivity);
        assertEquals(1000000000000L, pdf.lastModified());
    }
}
