/*
 * Shows the full text of one hydrological event in a WebView and lets the user share a fixed link
 * card. onCreate reads the share title, text and URL and the event model from the launching
 * Intent, falling back to built-in defaults, then builds a one-day time window. initUI binds a
 * two-tab bar that switches between the web page and a pull-to-refresh station panel. initWebUI
 * configures the WebView and loads the event's detail URL. The back key first walks back through
 * web history, and the title-bar button opens the share board.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.HydrologicalEventModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableScrollView;
import com.galbenia.Widget.YCTabBar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HotspotNewDetailActivity extends BaseActivity implements YCTabBar.YCTabBarCallback, PullToRefreshLayout.OnRefreshListener, View.OnClickListener
{

    YCTabBar tabBar;

    WebView wWebView;

    PullToRefreshLayout pullToRefreshLayout;
    PullableScrollView pullableScrollView;

    View vHotspotStationControlForm;
    LinearLayout llReservoirStationControlForm;

    /**
     * Filled once in onCreate and read only by openShare, which builds the share card from them.
     */
    String shareTitle;
    String shareText;
    String shareURL;
    HydrologicalEventModel hydrologicalEventModel;

    HotspotManager hotspotManager;
    StationManager stationManager;
    /**
     * Set in onCreate to a window that ends one hour after creation and starts one day before that
     * end.
     */
    Date dateStart;
    Date dateEnd;
    List<StationDetailReservoirZQModel> rrStationList;
    List<StationDetailRiverZQModel> zzStationList;
    List<String> RRSTCDList;
    List<String> ZZSTCDList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotspot_new_detail);

        // Any of the three share extras may be absent from the Intent, so each is checked before
        // use.
        Intent getIntent = getIntent();
        shareTitle = getIntent.getStringExtra("shareTitle");
        shareText = getIntent.getStringExtra("shareText");
        shareURL = getIntent.getStringExtra("shareURL");
        // Whenever YCTool.isStringNull reports an extra as empty, a fixed default replaces it, so
        // openShare gets either the caller's value or the default.
        shareTitle = YCTool.isStringNull(shareTitle)? "长江水情APP" : shareTitle;
        shareText = YCTool.isStringNull(shareText)? "下载长江水情APP，获取最快最及时的长江水情信息，时刻运筹帷幄" : shareText;
        shareURL = YCTool.isStringNull(shareURL)? "https://www.pgyer.com/cjsw2017" : shareURL;

        initTitlebar("查看全文", true);
        setTitlebarRightButton("分享", this);
        // initWebUI reads getDetailUrl from this model, so the Intent must carry it under
        // "hydrologicalEventModel" before the page can load.
        hydrologicalEventModel = (HydrologicalEventModel) getIntent().getSerializableExtra("hydrologicalEventModel");
        stationManager = new StationManager();
        hotspotManager = new HotspotManager();

        // Setting the zone changes only how calendar fields are read; getTime still returns an
        // absolute instant. For example, created at 10:00 gives an end of 11:00 today and a start
        // of 11:00 yesterday.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        c.add(Calendar.DATE, -1);
        dateStart = c.getTime();
        initUI();
        initWebUI();
    }

    private void initUI()
    {
        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_HotspotFragment_tabbar);
        // The bar is cleared before tabs are added, so "详情" is always index 0 and "相关站点" index 1,
        // matching the cases in selectedYCTabBarIndex.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("详情");
        tabBar.addTabItemNoIcon("相关站点");
        tabBar.setYCTabBarCallback(this);

        wWebView = (WebView) findViewById(R.id.wWebView);

        // Reset here so that no stale pull is waiting to be finished when the layout is rebound.
        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView) findViewById(R.id.pullableScrollView);
        pullableScrollView.setCanUp(false);
        vHotspotStationControlForm = (View)findViewById(R.id.View_hotspotStationControlForm);
        // The reservoir form is looked up inside the included station-form view rather than the
        // activity root, so its id only needs to be unique within that view.
        llReservoirStationControlForm = (LinearLayout)vHotspotStationControlForm.findViewById(R.id.LinearLayout_FloodReservoirStation_form);
    }
    /**
     * True only between onRefresh and the next stopPullRefresh, so refreshFinish is called at most
     * once for each pull.
     */
    boolean isPullRefresh;
    private void stopPullRefresh(int result)
    {
        if (isPullRefresh)
        {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // Only records that a pull is in progress; stopPullRefresh later clears the flag and
        // passes the result code to the layout.
        isPullRefresh = true;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
    }


    public void onClick(View v)
    {
        // Only the title-bar right button, registered in onCreate, is handled here.
        if(v == this.btnTitlebarRight) {
            openShare();
        }
    }

    private void initWebUI(){
        // The URL goes to loadUrl unchanged.
        String detailUrl = hydrologicalEventModel.getDetailUrl();
        WebSettings webSettings = wWebView.getSettings();   //获取webView的属性设置器
        webSettings.setDomStorageEnabled(true);           //访问DOM storage的API
        WebSettings settings = wWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        wWebView.getSettings().setUseWideViewPort(false);
        wWebView.getSettings().setLoadWithOverviewMode(true);
        wWebView.getSettings().setBuiltInZoomControls(true); //启动内置缩放装置
        wWebView.getSettings().setSupportZoom(true);//设置是否支持缩放
        wWebView.getSettings().setDisplayZoomControls(false);//设置不显示控件
        wWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        wWebView.setVerticalScrollBarEnabled(false);
        wWebView.loadUrl(detailUrl);
        wWebView.getSettings().setSavePassword(false);//设置是否保存密码
        // These interface names can be registered by the system WebView, and JavaScript is enabled
        // above, so they are removed to keep page scripts from reaching them.
        wWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        wWebView.removeJavascriptInterface("accessibility");
        wWebView.removeJavascriptInterface("accessibilityTraversal");
        wWebView.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this same WebView and reported as handled, so navigation
            // stays inside the activity and builds the history that toBack walks.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void toBack()
    {
        // Back steps through the page history first, and the activity finishes only when the
        // WebView is on its first page.
        if (wWebView.canGoBack())
        {
            wWebView.goBack();
        } else
        {
            this.finish();
        }
    }
    //复写监听返回按钮方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFlag = false;
        // Only the first back-key event is taken over; auto-repeats from a held key and all other
        // keys go to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            toBack();
            isFlag = true;
        }else{
            isFlag = super.onKeyDown(keyCode, event);
        }
        return isFlag;
    }


    @Override
    public void selectedYCTabBarIndex(int index)
    {
        // Any index other than 0 or 1 leaves both views as they are.
        if (index == 0) {
            wWebView.setVisibility(View.VISIBLE);
            pullToRefreshLayout.setVisibility(View.GONE);
        } else if (index == 1) {
            wWebView.setVisibility(View.GONE);
            pullToRefreshLayout.setVisibility(View.VISIBLE);
        }
    }



    private UMShareListener umShareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            makeToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null throwable produces no toast, so a failure without a cause is silent.
            if(t != null){
                makeToast("分享失败:" + t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so that replies from the share targets can reach
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    private void openShare() {
        // The card uses the share fields with the launcher icon as its thumbnail, and the board
        // offers only the WEIXIN and WEIXIN_CIRCLE targets.
        UMWeb web = new UMWeb(shareURL);
        web.setTitle(shareTitle);
        web.setDescription(shareText);
        UMImage thumb = new UMImage(this, R.drawable.ic_launcher);  //资源文件
        web.setThumb(thumb);
        ShareAction shareAction = new ShareAction(this)
                .withText(shareText)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener);
        shareAction.open();
    }
}
