package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ConsultActivity;
import com.dalbevex.hydrology.Activity.ConsultFileActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.NewsDetailActivity;
import com.dalbevex.hydrology.Activity.NewsIndexActivity;
import com.dalbevex.hydrology.Activity.WebViewActivity;
import com.dalbevex.hydrology.Fragment.NewsItemFragment;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.galbenia.Utils.MD5;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Analysis results (consult documents of categories 1..3), the news (channels as tabs, a channel's
 * news paged, a news page) and the login screen's agreement links, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultNewsTest {
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(new File("stubs/server/data.json"));
        app = new AppDriver();
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void signIn() {
        app.signIn("13800000001", "123456");
        // the sign-in reply may come late: wait for the tab shell
        for (int i = 0; i < 40 && !(app.top() instanceof MainActivity && app.texts().contains("主菜单")); i++)
            app.settle();
    }

    @Test
    public void analysisResultsOpenAndDownloadADocument() throws Exception {
        signIn();
        app.launch(ConsultActivity.class, new Intent().putExtra("mode", 0));
        String screen = app.texts();
        assertTrue(screen, screen.contains("水情分析") && screen.contains("雨情分析") && screen.contains("洪水预报"));

        app.tap(app.findText("洪水预报"));
        assertTrue(app.top() instanceof ConsultFileActivity);
        screen = app.texts();
        assertTrue(screen, screen.contains("短期降雨预报2026年12月16日") && screen.contains("中期降雨预报2026年12月14日"));
        app.back();

        app.tap(app.findText("水情分析"));
        screen = app.texts();
        // pdf files with a node name only, ordered by name; the .doc and the unnamed file are left out
        assertTrue(screen, screen.indexOf("2025年07月20日水情分析") < screen.indexOf("2026年12月09日水情分析")
                && screen.indexOf("2026年12月09日水情分析") < screen.indexOf("2026年12月16日水情分析"));
        assertTrue(screen, !screen.contains("水情简报") && screen.indexOf("2025年07月20日水情分析") >= 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(app.findText("2026年12月16日水情分析"));
        String target = "http://203.0.113.67:9999/fhybdd/resources/consoltFileTemp/sqfx20261216.pdf";
        File pdf = new File(PathUtil.getFolderPathOfAPP() + MD5.getMD5(target) + ".pdf");
        assertTrue(pdf.exists());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // no viewer installed: the screen asks to fetch one
        screen = app.texts();
        assertTrue(screen, screen.contains("没有安装WPS"));
    }

    @Test
    public void newsChannelsPagesAndANewsPage() throws Exception {
        signIn();
        NewsIndexActivity index = app.launch(NewsIndexActivity.class, new Intent());
        String screen = app.texts();
        assertTrue(screen, screen.contains("水情要闻") && screen.contains("水文动态") && screen.contains("通知公告")
                && !screen.contains("科技交流"));

        ViewPager pager = (ViewPager) app.find("vp_FindFragment_pager");
        assertEquals(3, pager.getAdapter().getCount());
        NewsItemFragment first = (NewsItemFragment) index.getSupportFragmentManager().getFragments().get(0);
        PullToRefreshLayout pull = (PullToRefreshLayout) first.getView().findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        first.onRefresh(pull);
        app.settle();
        // pinned first, then newest; 10 a page; the user sees the staff-only item
        assertEquals(10, first.newsPagerAll.size());
        assertEquals("置顶：冬季水文测报工作安排", first.newsPagerAll.get(0).getTitle());
        assertEquals("水情要闻第12期", first.newsPagerAll.get(1).getTitle());
        assertEquals("内部：水情要闻第11期（内部）", first.newsPagerAll.get(2).getTitle());
        first.onLoadMore(pull);
        app.settle();
        assertEquals(12, first.newsPagerAll.size());
        assertEquals("水情要闻第2期", first.newsPagerAll.get(11).getTitle());

        app.tap(app.findText("水情要闻第12期"));
        assertTrue(app.top() instanceof NewsDetailActivity);
        WebView web = (WebView) app.find("wv_news_content");
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("第12期水情要闻：各站水位平稳。"));
        assertEquals("1", String.valueOf(((TextView) app.find("tv_like_total")).getText()));
        app.step("tap btn_like");
        assertEquals("2", String.valueOf(((TextView) app.find("tv_like_total")).getText()));
        app.back();
    }

    @Test
    public void loginAgreementLinksOpenWebPages() {
        TextView tv = (TextView) app.find("tv_user_private");
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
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
