/*
 * Drives the app under Robolectric against a stub server to check the consult documents, the news
 * channels, pages and carousel, channel customisation, and the login screen's agreement links.
 * setUp runs before each test: it starts a server and launches the main activity. Every test
 * except the agreement-links one then signs in through signIn. Interactions go through AppDriver
 * steps or through synthetic touches from TestScreensTest.touch, each followed by settle so that
 * queued work and server replies land before the assertions read the screen. One test edits a stub
 * table before it opens a screen, so the screen loads the edited row.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ConsultActivity;
import com.dalbevex.hydrology.Activity.ConsultFileActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.NewsChannelActivity;
import com.dalbevex.hydrology.Activity.NewsDetailActivity;
import com.dalbevex.hydrology.Activity.NewsIndexActivity;
import com.dalbevex.hydrology.Activity.WebViewActivity;
import com.dalbevex.hydrology.Fragment.NewsItemFragment;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.dalbevex.hydrology.Widget.Banner;
import com.galbenia.Utils.MD5;
import com.galbenia.Widget.DragSortListView.DragSortListView;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Tables;

/**
 * Analysis results (consult documents of categories 1..3), the news (channels as tabs, a channel's
 * news paged, a news page) and the login screen's agreement links, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultNewsTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        // ACTION_MAIN puts the app on its entry screen; the agreement-links test never signs in
        // and reads the login screen's text view from here.
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void signIn() {
        // The loop after this runs at most 40 settle rounds, until the top activity is
        // MainActivity showing 主菜单; if that never happens it just stops, and later assertions fail
        // instead.
        app.signIn("13800000001", "123456");
        // the sign-in reply may come late: wait for the tab shell
        for (int i = 0; i < 40 && !(app.top() instanceof MainActivity && app.texts().contains("主菜单")); i++)
            app.settle();
    }

    @Test
    public void analysisResultsOpenAndDownloadADocument() throws Exception {
        signIn();
        // Opened with mode 0, the screen lists the three analysis categories asserted next.
        app.launch(ConsultActivity.class, new Intent().putExtra("mode", 0));
        String screen = app.texts();
        assertTrue(screen, screen.contains("水情分析") && screen.contains("雨情分析") && screen.contains("洪水预报"));

        // Tapping a category opens ConsultFileActivity with that category's documents.
        app.tap(app.findText("洪水预报"));
        assertTrue(app.top() instanceof ConsultFileActivity);
        screen = app.texts();
        assertTrue(screen, screen.contains("短期降雨预报2026年12月16日") && screen.contains("中期降雨预报2026年12月14日"));
        // the year picker opens and cancels
        app.step("tapText 年份选择");
        // Cancelling closes the picker, so the next check expects 取消 to be gone from the screen
        // text.
        app.step("tapText 取消");
        assertTrue(app.texts(), !app.texts().contains("取消"));
        app.back();

        app.tap(app.findText("水情分析"));
        screen = app.texts();
        // pdf files with a node name only, ordered by name; the .doc and the unnamed file are left out
        assertTrue(screen, screen.indexOf("2025年07月20日水情分析") < screen.indexOf("2026年12月09日水情分析")
                && screen.indexOf("2026年12月09日水情分析") < screen.indexOf("2026年12月16日水情分析"));
        // Being absent, 水情简报 confirms the filter, while the index check confirms the oldest named
        // pdf is still listed.
        assertTrue(screen, !screen.contains("水情简报") && screen.indexOf("2025年07月20日水情分析") >= 0);

        // Storage permissions are granted before the tap so the download is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(app.findText("2026年12月16日水情分析"));
        String target = "http://203.0.113.67:9999/fhybdd/resources/consoltFileTemp/sqfx20261216.pdf";
        // The expected local file is the app folder plus the MD5 of the document URL plus .pdf, so
        // the test rebuilds the name from the same URL the app downloads.
        File pdf = new File(PathUtil.getFolderPathOfAPP() + MD5.getMD5(target) + ".pdf");
        assertTrue(pdf.exists());
        // ISO-8859-1 maps each byte to one char, so the check on the first five chars tests the
        // file's PDF header bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // no viewer installed: the screen asks to fetch one
        screen = app.texts();
        // Once the file is saved, the progress text is gone and the screen asks for a viewer to be
        // installed.
        assertTrue(screen, screen.contains("没有安装WPS") && !screen.contains("正在取得文档"));
    }

    @Test
    public void newsChannelsPagesAndANewsPage() throws Exception {
        signIn();
        // The launched activity is kept to reach its fragment manager and, later, to check that
        // back returns to the same instance.
        NewsIndexActivity index = app.launch(NewsIndexActivity.class, new Intent());
        String screen = app.texts();
        assertTrue(screen, screen.contains("水情要闻") && screen.contains("水文动态") && screen.contains("通知公告")
                && !screen.contains("科技交流"));

        ViewPager pager = (ViewPager) app.find("vp_FindFragment_pager");
        // Only the three subscribed channels become pages; 科技交流 is not subscribed.
        assertEquals(3, pager.getAdapter().getCount());
        NewsItemFragment first = null;
        // Keeps the first NewsItemFragment the fragment manager returns and ignores any other
        // fragments.
        for (android.support.v4.app.Fragment f : index.getSupportFragmentManager().getFragments())
            if (first == null && f instanceof NewsItemFragment) first = (NewsItemFragment) f;
        PullToRefreshLayout pull = (PullToRefreshLayout) first.getView().findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        // Calling onRefresh directly with the fragment's own pull layout loads the first page
        // without a pull gesture.
        first.onRefresh(pull);
        app.settle();
        // pinned first, then newest; 10 a page; the user sees the staff-only item
        assertEquals(10, first.newsPagerAll.size());
        assertEquals("置顶：冬季水文测报工作安排", first.newsPagerAll.get(0).getTitle());
        assertEquals("水情要闻第12期", first.newsPagerAll.get(1).getTitle());
        assertEquals("内部：水情要闻第11期（内部）", first.newsPagerAll.get(2).getTitle());
        // a finger drags the list up from its bottom row and lets go: the next page is added
        View list = first.getView().findViewById(R.id.lv_news);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The touch starts 40 px in from the list's left edge and 10 px above its bottom, in
        // window coordinates; the drag covers 150 dp, so 150 px at density 1.0 or 300 px at 2.0.
        float x = at[0] + 40, y = at[1] + list.getHeight() - 10, d = 150 * list.getResources().getDisplayMetrics().density;
        // Events go to the root view so they pass through the pull-to-refresh container and not
        // only the list.
        View window = list.getRootView();
        TestScreensTest.touch(window, MotionEvent.ACTION_DOWN, x, y);
        TestScreensTest.touch(window, MotionEvent.ACTION_MOVE, x, y - d / 2);
        TestScreensTest.touch(window, MotionEvent.ACTION_MOVE, x, y - d);
        TestScreensTest.touch(window, MotionEvent.ACTION_UP, x, y - d);
        app.settle();
        // The second page brings two more items, making 12, and the last is the oldest, 第2期.
        assertEquals(12, first.newsPagerAll.size());
        assertEquals("水情要闻第2期", first.newsPagerAll.get(11).getTitle());

        app.tap(app.findText("水情要闻第12期"));
        assertTrue(app.top() instanceof NewsDetailActivity);
        WebView web = (WebView) app.find("wv_news_content");
        // The detail page fills its WebView with loadDataWithBaseURL, and the shadow keeps the
        // last data passed.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("第12期水情要闻：各站水位平稳。"));
        assertEquals("1", String.valueOf(((TextView) app.find("tv_like_total")).getText()));
        // Liking raises the shown total from the server's 1 to 2.
        app.step("tap btn_like");
        assertEquals("2", String.valueOf(((TextView) app.find("tv_like_total")).getText()));
        app.back();
    }

    @Test
    public void newsCarouselAndChannelCustomisation() throws Exception {
        signIn();
        // Changing the second carousel item's link before launch means the banner is built from
        // the edited row.
        Tables.rows("newsCarousel").getJSONObject(1).put("url", "http://www.cjh.com.cn/sqxx/news_201");
        NewsIndexActivity index = app.launch(NewsIndexActivity.class, new Intent());
        // the carousel: the server's two pictures with their titles; a tap opens the linked news
        FrameLayout box = (FrameLayout) app.find("fl_img_content");
        assertTrue(box.getChildAt(0) instanceof Banner);
        // A positive height shows the carousel box was laid out with real size.
        assertTrue(box.getHeight() > 0);
        String screen = app.texts();
        assertTrue(screen, screen.contains("冬季水文测报工作安排"));
        ViewPager banner = (ViewPager) box.getChildAt(0).findViewById(R.id.vp);
        tapImage(banner, "冬季水文测报工作安排");
        assertTrue(app.top() instanceof NewsDetailActivity);
        // For a link ending in an extension the intent carries the URL and the id 101; the
        // extensionless link below carries the URL and no id.
        assertEquals("http://www.cjh.com.cn/sqxx/news_101.html", app.top().getIntent().getStringExtra("url"));
        assertEquals("101", app.top().getIntent().getStringExtra("id"));
        app.back();
        // a link without an extension opens as it is, with no id
        tapImage(banner, "西河站完成流量测验");
        assertEquals("http://www.cjh.com.cn/sqxx/news_201", app.top().getIntent().getStringExtra("url"));
        assertNull(app.top().getIntent().getStringExtra("id"));
        app.back();

        // channel customisation: subscribed channels above, the others below
        app.step("tapText 栏目定制");
        assertTrue(app.top() instanceof NewsChannelActivity);
        assertEquals("[水情要闻, 水文动态, 通知公告]", titles("DragSortListView_NewsChannelActivity_mine"));
        assertEquals("[科技交流]", titles("ListView_NewsChannelActivity_more"));
        app.step("tapText 科技交流");
        app.step("tapText 水文动态");
        assertEquals("[水情要闻, 通知公告, 科技交流]", titles("DragSortListView_NewsChannelActivity_mine"));
        assertEquals("[水文动态]", titles("ListView_NewsChannelActivity_more"));
        // a long press on 水情要闻 and a drop on the second row: the new order goes to the server
        DragSortListView mine = (DragSortListView) app.find("DragSortListView_NewsChannelActivity_mine");
        View a = mine.getChildAt(0), b = mine.getChildAt(1);
        // Pressing mid-row and idling the main looper for one second lets the long-press timeout
        // pass, so the drag starts before the move to just above the second row's bottom edge.
        TestScreensTest.touch(mine, MotionEvent.ACTION_DOWN, mine.getWidth() / 2f, (a.getTop() + a.getBottom()) / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestScreensTest.touch(mine, MotionEvent.ACTION_MOVE, mine.getWidth() / 2f, b.getBottom() - 2);
        TestScreensTest.touch(mine, MotionEvent.ACTION_UP, mine.getWidth() / 2f, b.getBottom() - 2);
        app.settle();
        // The dragged item lands below 通知公告, so the order becomes 通知公告, 水情要闻, 科技交流.
        assertEquals("[通知公告, 水情要闻, 科技交流]", titles("DragSortListView_NewsChannelActivity_mine"));
        app.back();
        // the news screen reloads its tabs in the stored order
        assertTrue(app.top() == index);
        ViewPager pager = (ViewPager) app.find("vp_FindFragment_pager");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("通知公告", String.valueOf(pager.getAdapter().getPageTitle(0)));
        assertEquals("水情要闻", String.valueOf(pager.getAdapter().getPageTitle(1)));
        assertEquals("科技交流", String.valueOf(pager.getAdapter().getPageTitle(2)));
    }

    /**
     * Scans only the pages the banner currently holds as children for one whose title text equals
     * the given title, then taps its image at (10, 10) with a down and an up event.
     */
    void tapImage(ViewPager banner, String title) {
        View image = null;
        for (int i = 0; i < banner.getChildCount() && image == null; i++) {
            View page = banner.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tv_new_title)).getText().toString().equals(title)) image = page.findViewById(R.id.iv_news_img);
        }
        TestScreensTest.touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        TestScreensTest.touch(image, MotionEvent.ACTION_UP, 10, 10);
        app.settle();
    }

    /**
     * Collects String.valueOf of every adapter item, so List.toString gives the "[a, b, c]" form
     * the assertions compare.
     */
    String titles(String listId) {
        ListView list = (ListView) app.find(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out.toString();
    }

    @Test
    public void loginAgreementLinksOpenWebPages() {
        // No sign-in here: the screen is still the login screen opened in setUp.
        TextView tv = (TextView) app.find("tv_user_private");
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds two links: the first opens the service agreement page and the
        // second opens the privacy policy page.
        assertEquals(2, spans.length);
        spans[0].onClick(tv);
        app.settle();
        assertTrue(app.top() instanceof WebViewActivity);
        WebView web = (WebView) app.find("WebView_WebViewActivity_webview");
        assertEquals("http://hydrology.example:8016/swjapp/ysxy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(app.texts().contains("服务协议"));
        app.back();
        spans[1].onClick(tv);
        app.settle();
        web = (WebView) app.find("WebView_WebViewActivity_webview");
        assertEquals("http://hydrology.example:8016/swjapp/yszc.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(app.texts().contains("隐私政策"));
    }
}
