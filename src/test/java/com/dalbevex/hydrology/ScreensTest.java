/*
 * Covers four screens of the signed-in main shell under Robolectric against the stub server. Each
 * test calls signIn with the data file, which starts the server and checks that the shell is on
 * top, and stop() ends the server after the test. Lists are read by building each adapter row view
 * and taking text from it, either the first TextView or the station name view. Gestures are sent
 * as synthetic MotionEvents through touch, and the main looper is advanced so that long presses
 * and timed closing can run. The pull test wraps one stub API handler by reflection to record
 * which pages are requested.
 */
package com.dalbevex.hydrology;

import static com.dalbevex.hydrology.TestScreensTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Activity.AboveWarningActivity;
import com.dalbevex.hydrology.Activity.ConsultActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.MessageActivity;
import com.dalbevex.hydrology.Activity.MessageDetailActivity;
import com.dalbevex.hydrology.Activity.MessageReadActivity;
import com.dalbevex.hydrology.Activity.SortActivity;
import com.dalbevex.hydrology.Fragment.MessageItemFragment;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Widget.DragSortListView.DragSortListView;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Screens of the main shell not covered elsewhere: the favourites' sort screen, a system message's
 * read screen and an event message's detail, and pull-to-refresh by a finger drag both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Assigned only in signIn, so stop() depends on every test calling it.
     */
    StubServer server;
    AppDriver app = new AppDriver();

    @After
    public void stop() {
        server.stop();
    }

    void signIn(File data) throws Exception {
        server = AppDriver.startServer(data);
        app.signedIn();
        assertTrue(app.top() + " " + app.texts(), app.top() instanceof MainActivity);
    }

    /** The first TextView of each row of a list, in order. */
    static List<String> firsts(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row view is built with no recycled view, so every row is read, not only those on
        // screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.valueOf(first(list.getAdapter().getView(i, null, list)).getText()));
        return out;
    }

    /**
     * Like firsts, but reads the station name view by id; a row without that view throws
     * NullPointerException.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextView_IndexFragmentItem_stationName)).getText()));
        return out;
    }

    /**
     * Searches depth first with children in order, so it finds the first TextView in layout order,
     * or returns null if there is none.
     */
    static TextView first(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = first(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void sortScreenReordersTheFavouritesTab() throws Exception {
        signIn(AppDriver.DATA);
        app.step("tapText 我的关注");
        ListView river = (ListView) app.find("ListView_RiverStationFragment_list");
        List<String> before = names(river);
        assertEquals(2, before.size());
        assertTrue(before.toString(), before.contains("东江桥") && before.contains("西河口"));

        app.step("tapText 编辑顺序");
        assertTrue(app.top() instanceof SortActivity);
        DragSortListView list = (DragSortListView) app.find("DragSortListView_SortActivity_listView");
        assertEquals(before, firsts(list));
        // a long press on the first row picks it up; dropping it below the second moves it there
        View a = list.getChildAt(0), b = list.getChildAt(1);
        float x = list.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, (a.getTop() + a.getBottom()) / 2f);
        // One second of main looper time lets the long-press timeout pass, so the row is picked up
        // before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving to 2 px above the second row's bottom drops the picked row past that row's
        // middle, so it lands below it.
        touch(list, MotionEvent.ACTION_MOVE, x, b.getBottom() - 2);
        touch(list, MotionEvent.ACTION_UP, x, b.getBottom() - 2);
        app.settle();
        List<String> after = firsts(list);
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(0), after.get(1));

        app.step("tapText 完成");
        assertTrue(app.top() instanceof MainActivity);
        // The saved order maps station codes to positions, stored as doubles; the station moved to
        // the top must have 0.0.
        Map<?, ?> order = (Map<?, ?>) new SimpleStorageUtil().load(SortActivity.KEY_FAVORITE_ORDER);
        // 60100100 is 东江桥's code and 60100200 the other favourite's.
        String firstCode = "东江桥".equals(after.get(0)) ? "60100100" : "60100200";
        assertEquals(0.0, order.get(firstCode));
        river = (ListView) app.find("ListView_RiverStationFragment_list");
        // Back on the shell, the favourites tab shows the new order.
        assertEquals(after, names(river));
    }

    @Test
    public void messageReadFontSizeAndActions() throws Exception {
        signIn(AppDriver.DATA);
        app.launch(MessageActivity.class, new Intent());
        app.step("tapText 西河站超警戒水位");
        assertTrue(app.top() instanceof MessageReadActivity);
        TextView content = (TextView) app.find("TextView_MessageReadActivity_content");
        assertEquals("西河站水位12.35米，超警戒水位0.35米，请做好防范。", content.getText().toString());
        // sp is the number of pixels per sp on this display, so sizes compare across densities: 15
        // sp by default and 25 sp for the large font.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, content.getResources().getDisplayMetrics());
        assertEquals(15 * sp, content.getTextSize(), 0.01);
        app.step("tapText 字体设置");
        app.step("tapText 大字体");
        assertEquals(25 * sp, content.getTextSize(), 0.01);
        app.step("tapText 前往超警查询");
        assertTrue(app.top() instanceof AboveWarningActivity);
        app.back();
        // Two backs leave the warning query screen and then the read screen.
        app.back();
        assertTrue(app.top() instanceof MessageActivity);

        // the saved size holds for the next message; action 2 leads to the analysis results
        app.step("tapText 定制");
        app.step("tapText 定制信息：东湖水库日报");
        assertTrue(app.top() instanceof MessageReadActivity);
        content = (TextView) app.find("TextView_MessageReadActivity_content");
        assertEquals("东湖水库今日水位45.20米，入库流量35立方米每秒。", content.getText().toString());
        // The size chosen on the first message still holds here.
        assertEquals(25 * sp, content.getTextSize(), 0.01);
        app.step("tapText 前往分析成果");
        assertTrue(app.top() instanceof ConsultActivity);
        assertTrue(app.texts(), app.texts().contains("水情分析"));
        app.back();
        app.back();

        // a message without action has no button
        app.step("tapText 实况");
        app.step("tapText 城北站实况雨量");
        // The bar is GONE, not merely empty.
        assertEquals(View.GONE, app.top().findViewById(R.id.LinearLayout_MessageReadActivity_bottomBar).getVisibility());
        assertTrue(app.texts(), !app.texts().contains("前往"));
    }

    @Test
    public void messageDetailShowsTheEventPage() throws Exception {
        signIn(AppDriver.DATA);
        app.step("tapText 消息中心");
        app.step("tapText 水情信息：西河水位上涨");
        assertTrue(app.top() instanceof MessageDetailActivity);
        assertTrue(app.texts(), app.texts().contains("水情信息：西河水位上涨"));
        WebView web = (WebView) app.find("wv_news_content");
        assertEquals("http://api.example:8016/swjapp/msgEvent/2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pullDownReloadsAndPullUpLoadsTheNextPage() throws Exception {
        signIn(AppDriver.DATA);
        // every page the server is asked for
        final List<Integer> pages = new ArrayList<>();
        // The handler map is private, so it is reached by reflection to wrap one entry.
        Field f = StubServer.class.getDeclaredField("apis");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StubServer.Api> apis = (Map<String, StubServer.Api>) f.get(server);
        final StubServer.Api real = apis.get("hydrologicalEventApi.getUserMsgEvent");
        apis.put("hydrologicalEventApi.getUserMsgEvent", call -> {
            // Calls with evtp are left out, so only requests without a type filter are recorded;
            // each call is then passed on to the original handler, so the replies are unchanged.
            if (!call.params.containsKey("evtp")) pages.add(call.params.getInteger("pageNumber"));
            return real.handle(call);
        });

        app.step("tapText 消息中心");
        // Private fields are read in turn: the shell's fragment adapter, then its message
        // fragment.
        Fragment messages = (Fragment) TestScreensTest.field(TestScreensTest.field(app.top(), "fragmentAdapter"), "messageFragment");
        ViewPager pager = (ViewPager) messages.getView().findViewById(R.id.vp_message_pager);
        MessageItemFragment all = (MessageItemFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        PullToRefreshLayout pull = (PullToRefreshLayout) all.getView().findViewById(R.id.PullToRefreshLayout_MessageListActivity_pullToRefresh);
        ListView list = (ListView) all.getView().findViewById(R.id.PullableListView_MessageFragment_list);
        assertEquals(10, list.getAdapter().getCount());
        // The first page holds 10 events and was requested once, as page 1.
        assertEquals("[1]", pages.toString());

        // a finger drags the list down from its top and lets go: page 1 again
        drag(pull, 1);
        // the head shows the result a moment, then closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[1, 1]", pages.toString());
        assertEquals(10, list.getAdapter().getCount());
        // A refresh keeps the page number at 1.
        assertEquals(1, all.pageno);

        // scrolled to its last row, a drag up loads page 2 (the eleventh event)
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
        drag(pull, -1);
        assertEquals("[1, 1, 2]", pages.toString());
        // The second page adds one event: 10+1=11 rows, and pageno is now 2.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(2, all.pageno);
        StringBuilder last = new StringBuilder();
        FavoritesTest.texts(list.getAdapter().getView(10, null, list), last);
        assertTrue(last.toString(), last.toString().contains("雨情信息：降雨结束"));
    }

    /** Down, several moves of 150 px in all (direction 1 down, -1 up), up; then waits for the replies. */
    void drag(View v, int direction) {
        // The drag starts 20 px inside the edge it pulls from, the top for down and the bottom for
        // up. It moves in six steps of 50 dp, scaled by density, and releases 300 dp from the
        // start; at density 1 a downward drag goes from y=20 to y=320.
        float x = v.getWidth() / 2f, y = direction > 0 ? 20 : v.getHeight() - 20;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) touch(v, MotionEvent.ACTION_MOVE, x, y + direction * i * 50f * v.getResources().getDisplayMetrics().density);
        touch(v, MotionEvent.ACTION_UP, x, y + direction * 300f * v.getResources().getDisplayMetrics().density);
        // settle lets the request and its reply finish before the caller checks pages and rows.
        app.settle();
    }
}
