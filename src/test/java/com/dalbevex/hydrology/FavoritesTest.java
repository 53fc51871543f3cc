package com.dalbevex.hydrology;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.AllStationOnLineActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The favourites tab (我的关注): the signed-in user's stations with their latest readings; removing
 * and adding favourites (FavoriteManager, the all-stations search) changes what it shows.
 * The tab asks for readings of a window around "now" (08:00 yesterday to the next full hour): each
 * station shows its latest reading by then of the data served (12-15 20:00, 12-16 08:00 or 12:00,
 * moved to today).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    StubServer server;
    AppDriver app = new AppDriver();

    @Before
    public void signIn() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        for (String step : new String[]{"tap Button_LoginActivity_changeLoginMode", "tapText 用户名密码登录", "type EditText_LoginActivity_username 13800000001",
                "type EditText_LoginActivity_password 123456", "tap iv_private_select", "tap Button_LoginActivity_login", "tapText 我的关注"})
            app.step(step);
        assertTrue(app.top() + " " + app.texts(), app.top() instanceof MainActivity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tabShowsFavouritesWithReadingsAndFollowsChanges() throws Exception {
        int at = AppDriver.lastByNextHour("2026-12-15 20:00:00", "2026-12-16 08:00:00", "2026-12-16 12:00:00");
        String t = rows("ListView_ReservoirStationFragment_list");
        assertTrue(t, t.contains("青山水库") && t.contains(new String[]{"96.20", "96.35", "96.41"}[at]));
        assertFalse(t, t.contains("白云水库")); // 李四's favourite
        t = rows("ListView_GateDamStationFragmrnt_list");
        assertTrue(t, t.contains("北闸") && t.contains(new String[]{"6.80", "6.92", "7.05"}[at]));
        t = rows("ListView_RiverStationFragment_list");
        // 东江桥 (warning level 14.00) and 西河口 with their latest Z
        for (String s : new String[]{"东江桥", new String[]{"12.35", "12.58", "12.71"}[at], "14.00", "西河口", new String[]{"8.92", "8.80", "8.74"}[at]})
            assertTrue(s + " in " + t, t.contains(s));

        // unfollow 西河口 as the screens do, follow 白云水库 through the all-stations search
        new FavoriteManager().removeStation("60100200", new ViewCallBack() {
            @Override public void onSuccess() { }
            @Override public void onFailure(String errorMsg) { throw new AssertionError(errorMsg); }
        });
        app.settle();
        app.step("tapText 搜索");
        assertTrue(app.top() instanceof AllStationOnLineActivity);
        ((TextView) app.find("AutoCompleteTextView_AllStationActivity_search")).setText("白云");
        app.step("tap btn_serch");
        t = rows("PullableListView_Search");
        assertTrue(t, t.contains("白云水库") && t.contains("60200200"));
        assertFalse(t, t.contains("青山水库"));
        ListView found = (ListView) app.find("PullableListView_Search");
        found.getAdapter().getView(0, null, found).findViewById(R.id.iv_favorite).performClick(); // the row's follow toggle
        app.settle();
        app.step("back");
        assertTrue(app.top() instanceof MainActivity);

        t = rows("ListView_ReservoirStationFragment_list");
        assertTrue(t, t.contains("白云水库") && t.contains(new String[]{"152.10", "152.05", "152.00"}[at]) && t.contains("青山水库"));
        t = rows("ListView_RiverStationFragment_list");
        assertTrue(t, t.contains("东江桥"));
        assertFalse(t, t.contains("西河口"));
    }

    /** The texts of every row of a list (its adapter's views; rows need not fit on the screen). */
    String rows(String listId) {
        View v = app.top().findViewById(app.top().getResources().getIdentifier(listId, "id", app.top().getPackageName()));
        ListView list = (ListView) v;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
