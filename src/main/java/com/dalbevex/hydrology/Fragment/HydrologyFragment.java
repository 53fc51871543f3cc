/*
 * Embeds the river hydrology website in a WebView under a title bar. The page is loaded once in
 * initUI. The nested client keeps every link inside the view, shows progress while a page loads
 * and hides it when loading finishes or fails. A back press steps back through the WebView history
 * before letting the host handle it.
 */
package com.dalbevex.hydrology.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;

/**
 * 长江水文网
 */
public class HydrologyFragment extends BaseFragment {

    WebView wbContent;
    YeedrivingWebViewClient webViewClient;

    /**
     * Loaded only when non-null and starting with "http".
     */
    private String defaultUrl = "http://www.cjh.com.cn/data/sc.action?scid=3g.page&pid=583&head=no";

    @Override
    protected int setContentView() {
        return R.layout.fragment_hydrology;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitlebar("长江水文网");
        initUI();
    }

    private void initUI() {
        wbContent = (WebView) findViewById(R.id.WebView_HydrologyFragment_webview);
        webViewClient = new YeedrivingWebViewClient();
        wbContent.setWebViewClient(webViewClient);

        WebSettings setting = wbContent.getSettings();
        // Leaves network images unblocked so the page's pictures load.
        setting.setBlockNetworkImage(false);
        setting.setSavePassword(false);

        // The three named JavaScript interfaces are removed before any page is loaded and before
        // JavaScript is switched on.
        wbContent.removeJavascriptInterface("searchBoxJavaBridge_");
        wbContent.removeJavascriptInterface("accessibility");
        wbContent.removeJavascriptInterface("accessibilityTraversal");
        if  (defaultUrl!=null && defaultUrl.startsWith("http")) {
            wbContent.loadUrl(defaultUrl);
        }
        wbContent.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a history step was taken; false leaves the back press to the
        // caller.
        boolean isConsume = false;
        if (wbContent.canGoBack()) {
            wbContent.goBack();
            isConsume = true;
        } else {
            isConsume = false;
        }
        return isConsume;
    }

    private class YeedrivingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every clicked link in this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Shown on each page start, including redirects; it is hidden by onPageFinished or
            // onReceivedError.
            progressShow("加载中", true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressHide();


        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The progress indicator is hidden on error as well, so a failed load does not leave
            // it showing.
            progressHide();
            makeToast("加载错误，请稍后再试");

        }
    }

}
