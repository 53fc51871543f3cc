/*
 * Drives the signed-in app through the main menu into settings against a stub server that each
 * test starts and tearDown stops. The test then checks the account and version texts, and that the
 * auto-refresh switch is stored and still set after leaving the screen. It also checks that
 * signing out returns to login. The setup's taps run in order, because the settings entry is
 * tapped only after the menu is open.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalbevex.hydrology.Activity.LoginActivity;
import com.dalbevex.hydrology.Activity.SettingsActivity;
import com.dalbevex.hydrology.Manager.UserManager;
import com.galbenia.Utils.SimpleStorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;

/** Settings from the main menu: account, version, the kept auto-refresh switch, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        app.signedIn();
        app.step("tapText 主菜单");
        app.step("tapText 设置");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountVersionSwitchAndSignOut() {
        assertTrue(app.top() instanceof SettingsActivity);
        assertEquals("当前登录账户：138****0001", ((TextView) app.find("TextView_SettingsActivity_account")).getText().toString());
        assertTrue(((TextView) app.find("TextView_SettingsActivity_version")).getText().toString().startsWith("当前版本:"));

        // The screen is left and opened again before the stored key is read, so the switch's value
        // must have been written by the time the screen was left.
        app.step("tap Button_SettingsActivity_autoRefresh");
        app.back();
        app.step("tapText 设置");
        assertEquals(Boolean.TRUE, new SimpleStorageUtil().load("isAutoRefresh"));

        // Sign-out takes effect only after the confirmation tap, which brings the login screen to
        // the top and ends the session.
        app.step("tap Button_SettingsActivity_logout");
        app.step("tapText 确定注销");
        assertTrue(app.top() instanceof LoginActivity);
        assertFalse(UserManager.isLogin());
    }
}
