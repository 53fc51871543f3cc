/*
 * Robolectric tests of the message tab and of the system-message screen. Before each test, the
 * user signs in with a password through the same steps a user takes. Because replies arrive
 * asynchronously, tests wait with until, which settles the driver until a condition holds. The
 * tab's unread count is read by reflection from a private view of MainActivity's tab bar (badge).
 * Read and delete effects are checked in the stub server's tables. One test signs out and in as
 * another user to show that both the list and the count follow whoever is signed in.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.MessageActivity;
import com.dalbevex.hydrology.Activity.MessageDetailActivity;
import com.dalbevex.hydrology.Activity.MessageReadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.StubServer;
import stubserver.Tables;

/** The message tab (event types, a type's events, opening one marks it read) and the system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    StubServer server;
    /**
     * JUnit makes a new instance per test, so each test gets a fresh driver.
     */
    AppDriver app = new AppDriver();

    @Before
    public void signIn() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Switches to password mode, fills in the number and password, ticks the box, then taps
        // login.
        for (String step : new String[]{"tap Button_LoginActivity_changeLoginMode", "tapText 用户名密码登录", "type EditText_LoginActivity_username 13800000001",
                "type EditText_LoginActivity_password 123456", "tap iv_private_select", "tap Button_LoginActivity_login"})
            app.step(step);
        // The login reply is asynchronous, so the driver settles until the shell is on top.
        until(() -> app.top() instanceof MainActivity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageTabOpensAndMarksRead() throws Exception {
        // the user grants the storage access the message tab asks for
        shadowOf(app.top().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.step("tapText 消息中心");
        // The list and the badge can update at different times, so the wait covers both: four
        // unread events before any is opened.
        until(() -> app.texts().contains("水情信息：西河水位上涨") && badge().equals("4"));
        String t = app.texts();
        for (String tab : new String[]{"全部", "雨情信息", "水情信息", "水库概况", "雨情信息：城区小时雨量超20毫米", "水情信息：西河水位上涨"})
            assertTrue(tab + " in " + t, t.contains(tab));
        assertEquals("4", badge());

        // Opening an event reports it read. The wait lasts until the stub's userMsgEvent row with
        // msgid 1 has isopen set to "1".
        app.step("tapText 雨情信息：城区小时雨量超20毫米");
        until(() -> "1".equals(Tables.find("userMsgEvent", "msgid", 1).getString("isopen")));
        assertTrue(app.top() instanceof MessageDetailActivity);
        // the back key as a phone delivers it (MessageDetailActivity answers it in onKeyDown)
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The settle lets the detail screen finish and the tab refresh, so the count drops from 4
        // to 3.
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        assertEquals("3", badge());
    }

    @Test
    public void changeOfUserListsTheirMessages() throws Exception {
        shadowOf(app.top().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.step("tapText 消息中心");
        // The first user's version of the rain message ends with an extra sentence. The check
        // after the user switch relies on that difference.
        until(() -> app.texts().contains("城北站1小时降雨22.5毫米，请注意防范。") && badge().equals("4"));
        // Logs out from the settings screen and confirms in the dialog.
        for (String step : new String[]{"tapText 主菜单", "tapText 设置", "tap Button_SettingsActivity_logout", "tapText 确定注销"})
            app.step(step);
        app.signIn("19999999907", "abc123");
        until(() -> app.top() instanceof MainActivity);
        app.step("tapText 消息中心");
        // The second user's shorter text, their water-level message, and a count of 1 show that
        // the list was reloaded for them.
        until(() -> app.texts().contains("城北站1小时降雨22.5毫米。"));
        assertFalse(app.texts().contains("请注意防范"));
        assertTrue(app.texts().contains("西河站水位12.35米"));
        assertEquals("1", badge());
    }

    @Test
    public void systemMessagesReadAndDelete() throws Exception {
        // The system-message screen is launched directly, not through the tab.
        app.launch(MessageActivity.class, new Intent());
        until(() -> app.texts().contains("城北站实况雨量"));
        assertFalse(app.texts().contains("北河站实况水位")); // another user's message
        assertTrue(app.texts().contains("城北站实况雨量"));
        // msgid 1 starts unread in the stub table. Opening it below must set isread to 1.
        assertEquals(0, Tables.find("systemMsg", "msgid", 1).getIntValue("isread"));
        app.step("tapText 西河站超警戒水位");
        until(() -> app.texts().contains("超警戒水位0.35米"));
        assertTrue(app.top() instanceof MessageReadActivity);
        assertTrue(app.texts().contains("超警戒水位0.35米"));
        assertEquals(1, Tables.find("systemMsg", "msgid", 1).getIntValue("isread"));
        app.back();

        // The text view is nested inside its row, so the loop climbs parents until it reaches the
        // view that is a direct child of the AdapterView. That row is what the long-click listener
        // expects.
        View row = app.findText("城北站实况雨量");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        // Calls the list's long-click listener with the row's position and id, as a long press
        // would, and so opens the delete menu.
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        app.settle();
        app.step("tapText 删除");
        until(() -> !app.texts().contains("城北站实况雨量"));
        // Deleting removes the message from the stub server: its row with msgid 2 is gone.
        assertNull(Tables.find("systemMsg", "msgid", 2));
        assertFalse(app.texts().contains("城北站实况雨量"));
        assertTrue(app.texts().contains("西河站超警戒水位"));
    }

    /** Settles until cond holds (replies may take a while on a busy machine), at most 30 s. */
    private void until(Check cond) throws Exception {
        // The deadline is wall-clock time. The condition is checked once more after the loop, so a
        // timeout fails with the top screen and its texts in the message.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.ok() && System.currentTimeMillis() < end) app.settle();
        assertTrue("timed out on " + app.top() + ": " + app.texts(), cond.ok());
    }

    /**
     * Like a supplier of booleans that may throw, so conditions can call badge(), which uses
     * reflection.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** The unread number on MainActivity's message tab ("" when hidden). */
    private String badge() throws Exception {
        // Tab item 1 is the message tab. Its count view is the private field tvNumber, read by
        // reflection.
        Object item = ((MainActivity) app.top()).tabBar.listItem.get(1);
        Field f = item.getClass().getDeclaredField("tvNumber");
        f.setAccessible(true);
        TextView tv = (TextView) f.get(item);
        // A hidden count reads as "", so callers can compare against "4" without checking
        // visibility.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }
}
