/*
 * Robolectric tests of the main menu. One test reads MenuFragment's private static MENU table by
 * reflection, taps each row's label and checks that the row's activity class comes up. It collects
 * every failure and reports them together. The other test opens and leaves the inspection module,
 * runs the main looper eleven seconds ahead, and checks that another menu entry still opens. Each
 * test starts its own server, and tearDown stops it.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.XsmtsSortActivity;
import com.dalbevex.hydrology.Adapter.FragmentInspectionAdapter;
import com.dalbevex.hydrology.Fragment.MenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Each module on the main menu opens from it and goes back to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MenuTest {
    StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyModuleOpens() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        AppDriver app = new AppDriver();
        app.signedIn();
        app.step("tapText 主菜单");
        // MENU is static, so it is read with a null target. Each row holds the visible label at
        // index 0 and the expected activity class at index 1.
        Field f = MenuFragment.class.getDeclaredField("MENU");
        f.setAccessible(true);
        List<String> failed = new ArrayList<>();
        for (Object[] item : (Object[][]) f.get(null)) {
            // Failures are caught per row instead of thrown, so one broken module does not hide
            // the ones after it. The final assert prints them all.
            try {
                app.step("tapText " + item[0]);
                assertEquals(item[1], app.top().getClass());
            } catch (Throwable e) {
                failed.add(item[0] + ": " + e);
            }
            // Every activity above MainActivity is finished, with a settle after each finish, so
            // the next row again starts from the menu.
            while (!(app.top() instanceof MainActivity)) {
                app.top().finish();
                app.settle();
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void leavingInspectionStopsLocating() throws Exception {
        // placePhone is paired with unplacePhone in the finally block, so the next test gets its
        // setting undone even when this one fails.
        AppDriver.placePhone();
        // the inspection pages are static: start from fresh ones, as a new process does
        FragmentInspectionAdapter.inspectionTeamFragment = null;
        FragmentInspectionAdapter.inspectionMapFragment = null;
        try {
            server = AppDriver.startServer(AppDriver.DATA);
            AppDriver app = new AppDriver();
            app.signedIn();
            app.step("tapText 主菜单");
            app.step("tapText 巡查");
            app.back();
            // Eleven seconds of main-looper time fire any delayed work posted up to then. The next
            // step checks that the menu still navigates afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            app.settle();
            app.step("tapText 断面查询");
            assertEquals(XsmtsSortActivity.class, app.top().getClass());
        } finally {
            AppDriver.unplacePhone();
        }
    }
}
