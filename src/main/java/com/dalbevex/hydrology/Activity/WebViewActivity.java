/*
 * Shows a web page in a WebView, taking the title, a URL under "url" and optional HTML under
 * "action" from the launching intent. The URL is loaded only when it starts with "http". Non-empty
 * action HTML is then rendered with that URL as its base, and links followed on the page open
 * inside the same WebView. A progress dialog shows while each page loads, and back steps through
 * web history before closing the screen.
 */
package com.dalbevex.hydrology.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;

public class WebViewActivity extends BaseActivity {

    android.webkit.WebView wbContent;

    private String defaultUrl = "http://www.weather.com.cn/index/zxqxgg1/wlstyb.shtml";
    String action = "http://www.weather.com.cn/index/zxqxgg1/wlstyb.shtml";
    YeedrivingWebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        if (YCTool.isStringNull(title)) {
            title = "";
        }

        // The intent values replace both field initial values. A missing extra leaves the field
        // null, which skips the matching load.
        action = getIntent().getStringExtra("action");
        defaultUrl = getIntent().getStringExtra("url");

        // 初始化标题栏
        initTitlebar(title, true);
        // 初始化界面UI
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化布局UI
     */
    private void initUI() {
        YCDebug.Print("WebViewActivity:" + defaultUrl);
        wbContent = (android.webkit.WebView) findViewById(R.id.WebView_WebViewActivity_webview);

        webViewClient = new YeedrivingWebViewClient();
        wbContent.setWebViewClient(webViewClient);
        wbContent.getSettings().setBlockNetworkImage(false);
        wbContent.getSettings().setSavePassword(false);

        // These named JavaScript interfaces are removed before any content is loaded.
        wbContent.removeJavascriptInterface("searchBoxJavaBridge_");
        wbContent.removeJavascriptInterface("accessibility");
        wbContent.removeJavascriptInterface("accessibilityTraversal");
        if (defaultUrl != null && defaultUrl.startsWith("http")) {
            wbContent.loadUrl(defaultUrl);
        }
        // When both extras are present, this HTML load follows the URL load and replaces it in the
        // view.
        if (action != null && action.length() > 0) {
            wbContent.loadDataWithBaseURL(defaultUrl, action, "text/html", "UTF-8", defaultUrl);
        }

        // 支持JavaScript
        wbContent.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first, and only closes the activity when there is no
        // earlier page.
        if (wbContent.canGoBack()) {
            wbContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Webview 回调
     */
    private class YeedrivingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            progressShow("加载中", true);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            progressHide();
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The progress dialog shown in onPageStarted is hidden here too, so an error does not
            // leave it open.
            progressHide();
            makeToast("加载错误，请稍后再试");

        }

    }

}
